package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;
import org.melriria.game.data.model.Round;
import org.melriria.game.data.model.object.MyLongSparseArray;

/**
 * Parses the "round" object of a response, whose entries are keyed by round id.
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
     * The rounds of one user, in the order of the response.
     */
    public static ArrayList<Round> parseHistory(JSONObject response, long userId) {
        ArrayList<Round> history = new ArrayList<>();
        for (Round round : parseRoundList(response)) {
            if (round.userId == userId) {
                history.add(round);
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
                if (UnitUtils.isNumeric(key) && roundJson != null) {
                    Round round = Round.parseString(roundJson.toString());
                    if (round != null) {
                        rounds.add(round);
                    }
                }
            }
        }
        return rounds;
    }
}
