/*
 * Serializable and parcelable scorecard hole entry. It holds the hole number, male and female
 * handicap indexes, men's and women's par, and several tee yardages and coordinate ids.
 * parseString builds an instance through JsonUtils.
 */
package org.melriria.game.data.model;

import java.io.Serializable;

import unnamed.JsonUtils;

public class Hole_Index extends LazyParcelable implements Serializable {

    private static final long serialVersionUID = 9106085493763594674L;
    public static final Creator<Hole_Index> CREATOR = new Creator<>(Hole_Index.class);

    public String created_utc_timestamp = "";
    public String modified_utc_timestamp = "";
    public String application_version = "1.0";
    public long lifecycle_status = 0;
    public long id = 0;
    public long scorecard_id = 0;
    public int holeno = 0;
    public int indexmale = 0;
    public int indexfemale = 0;
    /**
     * Yardage fields mix long and int types, so callers that combine them work in long.
     */
    public long men_champ_tee_yard = 0;
    public int men_par = 0;
    public int women_par = 0;
    public int women_tee_yard = 0;
    public int men1_tee_yard = 0;
    public long men1_tee_coordinate_id = 0;
    public long green_centre_coordinate_id = 0;
    public long pro_tee_yard = 0;

    /**
     * Delegates to the generic parser with Hole_Index as the target class.
     */
    public static Hole_Index parseString(String jsonAsString) {
        return JsonUtils.parseString(jsonAsString, Hole_Index.class);
    }

}
