package unnamed;

import org.json.JSONObject;

/**
 * How a round with others is scored. The server names it in a challenge's game_type: "stroke",
 * "match", or for Nassau "nassau_stroke" or "nassau_match" (Nassau counted by strokes or by holes).
 */
public enum GameType {
    STROKE("stroke"), MATCH("match"), NASSAU("nassau");

    public static final String NASSAU_STROKE = "nassau_stroke";
    public static final String NASSAU_MATCH = "nassau_match";

    public final String value;

    GameType(String value) {
        this.value = value;
    }

    /** The type a game_type names, or null when it names none. */
    public static GameType fromString(String gameType) {
        if (gameType == null) {
            return null;
        }
        String name = gameType.trim().toLowerCase(java.util.Locale.US);
        if (name.startsWith(NASSAU.value)) {
            return NASSAU;
        }
        for (GameType type : values()) {
            if (type.value.equals(name)) {
                return type;
            }
        }
        return null;
    }

    /** The type a game_type names; stroke play when it names none. */
    public static GameType fromName(String gameType) {
        GameType type = fromString(gameType);
        return type != null ? type : STROKE;
    }

    public static GameType fromValue(String gameType) {
        return fromName(gameType);
    }

    public static GameType fromId(String gameType) {
        return fromName(gameType);
    }

    public static GameType fromGameType(String gameType) {
        return fromName(gameType);
    }

    /** The type of a challenge as the server returns it (attribute_value.game_type). */
    public static GameType fromChallenge(JSONObject challenge) {
        JSONObject attributes = challenge != null ? challenge.optJSONObject("attribute_value") : null;
        return fromName(attributes != null ? attributes.optString("game_type", null) : null);
    }

    public static GameType fromOrdinal(int ordinal) {
        GameType[] all = values();
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : STROKE;
    }
}
