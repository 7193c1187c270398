/*
 * Requests the overview statistics once per filter, in order, then has combine flatten the answers
 * into float and string arrays keyed by each figure's name. doInBackground returns null as soon as
 * any answer is missing, the task is cancelled, or an exception occurs. The caller therefore gets
 * either every filter's figures or none.
 */
package org.melriria.game.async;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.melriria.game.data.model.OverviewFilter;

import unnamed.ApiUrls;
import unnamed.CallbackTask;
import unnamed.DataCallback;
import unnamed.Logger4;
import unnamed.ServerApi;

/**
 * Loads the overview statistics of a user once per filter and lays them side by side as the
 * overview chart reads them: strokes gained as (first filter, second filter) pairs per category,
 * approach misses as one block of five per filter, and every other figure as one value (and
 * label) per filter. The server answers each filter with a "stats_overview" object.
 */
public class FilterStatsTask extends CallbackTask<OverviewFilter, Map<String, Object>> {

    public static final String[] SINGLE_KEYS = {"stats_tee_miss_left", "stats_tee_miss_hit", "stats_tee_miss_right",
            "stats_tee_miss_dist", "stats_benchmark_gir", "stats_benchmark_putt", "stats_benchmark_scram",
            "stats_benchmark_sand", "stats_benchmark_driver"};
    /**
     * Each of these keys also gets a key_text string array, read from the answer's key + "_text".
     * stats_tee_miss_dist is in both lists, so it has a number and a text per filter.
     */
    public static final String[] TEXT_KEYS = {"stats_tee_miss_dist", "stats_benchmark_putt", "stats_benchmark_driver"};
    public static final String[] APPROACH_KEYS = {"stats_approach_miss_short", "stats_approach_miss_mid", "stats_approach_miss_long"};
    public static final String STROKES_KEY = "stats_strokes_gained";
    public static final int STROKES_CATEGORIES = 4;
    public static final int APPROACH_VALUES = 5;

    public final long userId;
    public final String tag;
    public final boolean initialLoad;

    public FilterStatsTask(long userId, String tag, boolean initialLoad, DataCallback callback) {
        super(callback, tag);
        this.userId = userId;
        this.tag = tag;
        this.initialLoad = initialLoad;
    }

    @Override
    public Map<String, Object> doInBackground(OverviewFilter... filters) {
        try {
            JSONObject[] stats = new JSONObject[filters.length];
            for (int f = 0; f < filters.length; f++) {
                JSONObject body = ServerApi.requestJson(0, ApiUrls.statsBaseUrl() + "?with[]=stats_overview&user_id=" + userId
                        + filters[f].getUrlParams(), tag);
                if (body == null || isCancelled()) {
                    return null;
                }
                // A missing stats_overview becomes an empty object, so combine reads zeros and
                // empty strings for that filter instead of failing.
                stats[f] = body.optJSONObject("stats_overview") != null ? body.optJSONObject("stats_overview") : new JSONObject();
            }
            return combine(stats);
        } catch (Exception e) {
            Logger4.logError(tag, "Handled - doInBackground:" + e);
            return null;
        }
    }

    /** The figures of each filter's answer, side by side. */
    public static Map<String, Object> combine(JSONObject[] stats) {
        int n = stats.length;
        Map<String, Object> data = new HashMap<>();
        float[] strokes = new float[STROKES_CATEGORIES * n];
        // Strokes are interleaved by category at index c * n + f. With two filters, the eight
        // values run category 0 of filter 0, category 0 of filter 1, category 1 of filter 0, and
        // so on. Filter 1's category 2 therefore sits at 2 * 2 + 1 = 5.
        for (int f = 0; f < n; f++) {
            JSONArray values = stats[f].optJSONArray(STROKES_KEY);
            for (int c = 0; c < STROKES_CATEGORIES; c++) {
                strokes[c * n + f] = values == null ? 0 : (float) values.optDouble(c, 0);
            }
        }
        data.put(STROKES_KEY, strokes);
        for (String key : APPROACH_KEYS) {
            float[] misses = new float[APPROACH_VALUES * n];
            // Approach misses are grouped by filter instead, at index f * 5 + i. With two filters,
            // the second filter's five values fill indexes 5 to 9.
            for (int f = 0; f < n; f++) {
                JSONArray values = stats[f].optJSONArray(key);
                for (int i = 0; i < APPROACH_VALUES; i++) {
                    misses[f * APPROACH_VALUES + i] = values == null ? 0 : (float) values.optDouble(i, 0);
                }
            }
            data.put(key, misses);
        }
        // A missing or non-numeric figure reads as 0, and a missing text reads as an empty string.
        // With no filters, every array is empty.
        for (String key : SINGLE_KEYS) {
            float[] values = new float[n];
            for (int f = 0; f < n; f++) {
                values[f] = (float) stats[f].optDouble(key, 0);
            }
            data.put(key, values);
        }
        for (String key : TEXT_KEYS) {
            String[] texts = new String[n];
            for (int f = 0; f < n; f++) {
                texts[f] = stats[f].optString(key + "_text", "");
            }
            data.put(key + "_text", texts);
        }
        return data;
    }
}
