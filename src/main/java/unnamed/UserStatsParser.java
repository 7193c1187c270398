/*
 * Turns a JSON object whose numeric keys map to stats objects into a list of User_Stats. Each
 * method reads one container object, falling back to a second key where one is given. It skips
 * non-numeric keys and parses the rest in the order the JSONObject iterator yields them. A missing
 * container gives an empty list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

import org.melriria.game.data.model.User_Stats;
import org.json.JSONObject;

public abstract class UserStatsParser {

    public static ArrayList<User_Stats> parseBestStats(JSONObject request_action_data) {
        ArrayList<User_Stats> statsList = new ArrayList<>();

        // Prefers stats_best and falls back to user_stats, which parseUserStats reads first.
        JSONObject user_stats = request_action_data.optJSONObject("stats_best");
        if (user_stats == null) {
            user_stats = request_action_data.optJSONObject("user_stats");
        }
        if (user_stats != null) {
            Iterator keys = user_stats.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                // Every key, numeric or not, is printed to standard output.
                System.out.println(key);
                if (UnitUtils.isNumeric(key)) {
                    // optJSONObject yields null when the value is not a JSON object, and that null
                    // is passed to User_Stats.parse.
                    User_Stats stats = User_Stats.parse(user_stats.optJSONObject(key));
                    statsList.add(stats);
                }
            }
        }
        return statsList;
    }

    public static ArrayList<User_Stats> parseUserStats(JSONObject request_action_data) {
        ArrayList<User_Stats> statsList = new ArrayList<>();
        JSONObject user_stats = request_action_data.optJSONObject("user_stats");
        if (user_stats == null) {
            user_stats = request_action_data.optJSONObject("stats_user");
        }
        if (user_stats != null) {
            Iterator keys = user_stats.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (UnitUtils.isNumeric(key)) {
                    User_Stats stats = User_Stats.parse(user_stats.optJSONObject(key));
                    statsList.add(stats);
                }
            }

        }
        return statsList;
    }

    /**
     * Same loop with no fallback: only the given key is read.
     */
    public static ArrayList<User_Stats> parseStatsByKey(JSONObject request_action_data, String key) {
        ArrayList statsList = new ArrayList();
        JSONObject user_stats = request_action_data.optJSONObject(key);
        if (user_stats != null) {
            Iterator keys = user_stats.keys();

            while (keys.hasNext()) {
                String k = (String) keys.next();
                if (UnitUtils.isNumeric(k)) {
                    User_Stats us = User_Stats.parse(user_stats.optJSONObject(k));
                    statsList.add(us);
                }
            }
        }

        return statsList;
    }
}
