/*
 * A scorecard record parsed from JSON and made parcelable through LazyParcelable's Creator. Field
 * initializers set empty strings, zeros and an application_version of "1.0" as starting values.
 * parseAll reads the scorecard object, keeps only numeric keys, parses each entry through
 * parseString and stores it by its own id.
 */
package org.melriria.game.data.model;

import java.io.Serializable;
import java.util.Iterator;

import org.melriria.game.data.model.object.MyLongSparseArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UnitUtils;
import unnamed.JsonUtils;
import unnamed.Logger4;
import unnamed.AppUtils;

public class Scorecard extends LazyParcelable implements Serializable
{
    private static final long serialVersionUID = -1385828376374562960L;

    private static final String TAG = AppUtils.getClassName(Scorecard.class);

    public long id = 0;
    public long golfcourse_id = 0;
    public String name = "";
    public String validtime_start_utc_timestamp = "";
    public String validtime_end_utc_timestamp = "";
    public String created_utc_timestamp = "";
    public String modified_utc_timestamp = "";
    public String application_version = "1.0";
    public long lifecycle_status = 0;
    public boolean geomapped = false;
    public long polygon_count = 0;
    public long issue_count = 0;
    public long workflow_state = 0;
    public long scorecard_provenance_id = 0;
    public String url = "";
    public long geofence_map_provider_id = 0;

    /**
     * A missing scorecard key gives an empty array. A JSONException is logged rather than thrown,
     * and whatever was stored before the failure is returned. With keys "5" and "7", where "7"
     * holds a non-object, the result depends on the order the keys are visited: either 5 alone or
     * nothing.
     */
    public static MyLongSparseArray<Scorecard> parseAll(JSONObject jo_result)
    {
        MyLongSparseArray<Scorecard> scorecards = new MyLongSparseArray<Scorecard>();

        if (jo_result.has("scorecard"))
        {
            try
            {
                JSONObject jo_scorecard = jo_result.optJSONObject("scorecard");
                if (jo_scorecard != null)
                {
                    Iterator<?> itr_scorecard = jo_scorecard.keys();
                    while (itr_scorecard.hasNext())
                    {
                        String key = (String) itr_scorecard.next();
                        if (!UnitUtils.isNumeric(key))
                        {
                            continue;
                        }

                        // getJSONObject throws when the value is not an object, which ends the
                        // whole loop through the catch; Round_Stats.parseResult uses optJSONObject
                        // and only skips such an entry.
                        String scorecard_json = jo_scorecard.getJSONObject(key).toString();
                        Scorecard scorecard = parseString(scorecard_json);
                        // Stored by the parsed id, not by the JSON key, so entries sharing an id
                        // overwrite each other.
                        scorecards.put(scorecard.id, scorecard);
                    }
                }
            }
            catch (JSONException e)
            {
                Logger4.logException(TAG, "parseAll " + e, e);
            }
        }

        return scorecards;
    }

    public static Scorecard parseString(String json)
    {
        return JsonUtils.parseString(json, Scorecard.class);
    }

    public static final LazyParcelable.Creator<Scorecard> CREATOR = new LazyParcelable.Creator<Scorecard>(Scorecard.class);
}
