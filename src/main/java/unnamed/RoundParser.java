/*
 * parseRounds builds on parseRoundList, which walks the keys of the "round" object, and stores
 * each parsed Round under round.id rather than under its JSON key. parseHistory reads
 * "stats_series" separately. Both accept a null response or missing members and then return empty
 * results.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.melriria.game.data.model.Round;
import org.melriria.game.data.model.RoundOverAllStats;
import org.melriria.game.data.model.object.MyLongSparseArray;

/**
 * Parses the "round" object of a response, whose entries are keyed by round id, and a user's
 * per-round statistics.
 */
public abstract class RoundParser {

    public static MyLongSparseArray<Round> parseRounds(JSONObject response) {
        MyLongSparseArray<Round> rounds = new MyLongSparseArray<>();
        for (Round round : parseRoundList(response)) {
            rounds.put(round.id, round);
        }
        return rounds;
    }

    /**
     * The per-round statistics of one user ("stats_series", keyed by user id), in the order of
     * the response.
     */
    public static ArrayList<RoundOverAllStats> parseHistory(JSONObject response, long userId) {
        ArrayList<RoundOverAllStats> history = new ArrayList<>();
        JSONObject series = response == null ? null : response.optJSONObject("stats_series");
        JSONArray rounds = series == null ? null : series.optJSONArray(String.valueOf(userId));
        // The null check sits in the loop condition, so a missing array yields an empty list.
        // Entries that aren't objects are skipped, and each remaining one is reparsed from its
        // JSON text into RoundOverAllStats.
        for (int i = 0; rounds != null && i < rounds.length(); i++) {
            JSONObject round = rounds.optJSONObject(i);
            if (round != null) {
                history.add(JsonUtils.parseString(round.toString(), RoundOverAllStats.class));
            }
        }
        return history;
    }

    private static ArrayList<Round> parseRoundList(JSONObject response) {
        ArrayList<Round> rounds = new ArrayList<>();
        JSONObject roundsJson = response == null ? null : response.optJSONObject("round");
        if (roundsJson != null) {
            for (Iterator<String> keys = roundsJson.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject roundJson = roundsJson.optJSONObject(key);
                // Only keys that pass UnitUtils.isNumeric and hold an object are parsed; a
                // non-numeric key is skipped even when its value is an object.
                if (UnitUtils.isNumeric(key) && roundJson != null) {
                    Round round = Round.parseString(roundJson.toString());
                    // A round that Round.parseString returns as null is dropped instead of being
                    // stored.
                    if (round != null) {
                        rounds.add(round);
                    }
                }
            }
        }
        return rounds;
    }
}
