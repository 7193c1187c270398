/*
 * A statistics record for one round, filled from JSON through JsonUtils.parseString and made
 * parcelable through LazyParcelable's Creator. parseResult walks a round_stats object whose
 * numeric keys hold one object per round. It parses each entry through parse and then parseString,
 * stamps it with the given user id and collects it into a MyLongSparseArray keyed by round_id.
 */
package org.melriria.game.data.model;

import java.io.Serializable;
import java.util.Iterator;

import org.melriria.game.data.model.object.MyLongSparseArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UnitUtils;
import unnamed.JsonUtils;

public class Round_Stats extends LazyParcelable implements Serializable
{
    private static final long serialVersionUID = -7654042243542484624L;

    public long id;
    public long user_id;
    public long round_id;
    public int score;
    public int par;
    public long under_over;
    public String total_drive_distance;
    public String longest_drive_distance;
    public long drive_distance;
    public long total_drives;
    public long fairway_accuracy;
    public long total_fairway_accuracy_attempt;
    public long total_fairway_accuracy_success;
    public long green_hit_in_regulation;
    public long total_green_hit_in_regulation;
    public long total_putt_attempt;
    public long total_putt_success;
    public long total_shots;
    public long total_scrambling_success;
    public int total_holes;
    public long scorecard_total_holes;
    public long normalized_score;
    public long normalized_par;
    public long normalized_under_over;
    public double putts_per_hole;
    public long scorecard_par;
    public long scrambling;
    public long longest_drive_shot_id;

    /**
     * Example: {"round_stats":{"12":{round_id 12},"count":3}} gives one entry, because "count" is
     * not numeric and is skipped. A missing round_stats object, or a non-object value under a
     * numeric key, is skipped without throwing. Entries are stored by their parsed round_id rather
     * than the JSON key, so two entries with the same round_id leave only the last one read.
     */
    public static MyLongSparseArray<Round_Stats> parseResult(JSONObject jo_result, final long user_id) throws JSONException
    {
        MyLongSparseArray<Round_Stats> stats = new MyLongSparseArray<Round_Stats>();

        JSONObject jo_round_stats = jo_result.optJSONObject("round_stats");
        if (jo_round_stats != null)
        {
            Iterator<?> itr_round_stats = jo_round_stats.keys();
            while (itr_round_stats.hasNext())
            {
                final String key = (String) itr_round_stats.next();
                if (!UnitUtils.isNumeric(key))
                {
                    continue;
                }

                JSONObject jo_round_stat = jo_round_stats.optJSONObject(key);
                if (jo_round_stat != null)
                {
                    Round_Stats stat = parse(jo_round_stat);
                    // The caller's user id replaces any user_id read from the JSON.
                    stat.user_id = user_id;
                    stats.put(stat.round_id, stat);
                }
            }
        }
        return stats;
    }

    public static Round_Stats parse(JSONObject jo)
    {
        // Converts the object back to text because the JsonUtils parser takes a string.
        return parseString(jo.toString());
    }

    public static Round_Stats parseString(String json)
    {
        return JsonUtils.parseString(json, Round_Stats.class);
    }

    public static final LazyParcelable.Creator<Round_Stats> CREATOR = new LazyParcelable.Creator<Round_Stats>(Round_Stats.class);
}
