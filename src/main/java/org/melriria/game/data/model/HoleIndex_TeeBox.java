/*
 * Parcelable and serializable link between a hole index and a scorecard tees attribute. It carries
 * the tee yardage and the handicap index for that hole.
 */
package org.melriria.game.data.model;

import java.io.Serializable;

public class HoleIndex_TeeBox extends LazyParcelable implements Serializable {

    public static final String OBJECT = "org.melriria.game.holeindex_teebox_object";
    private static final long serialVersionUID = -4313171830099534871L;
    /**
     * Parcelable creator given to Android for rebuilding instances of this class.
     */
    public static final LazyParcelable.Creator<HoleIndex_TeeBox> CREATOR = new LazyParcelable.Creator<>(HoleIndex_TeeBox.class);

    /**
     * Fields are private; only the handicap index, id, tees attribute id and tee yard have getters
     * here.
     */
    private long hole_index_id;
    private long scorecard_tees_attribute_id;
    private long lifecycle_status;
    private int tee_yard;
    private String modified_utc_timestamp;
    private String application_version;
    private int hole_handicap_index;
    private long id;
    private String created_utc_timestamp;

    public int getHoleHandicapIndex() {
        return hole_handicap_index;
    }

    public long getId() {
        return id;
    }

    public long getScorecardTeesAttributeId() {
        return scorecard_tees_attribute_id;
    }

    public int getTeeYard() {
        return tee_yard;
    }
}
