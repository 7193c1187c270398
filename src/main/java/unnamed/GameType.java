package unnamed;

import org.json.JSONObject;
import org.melriria.game.R;

/**
 * How a round with others is scored. The server names it in a challenge's game_type: "stroke_play",
 * "match_play", or for Nassau "nassau_stroke" or "nassau_match" (Nassau counted by strokes or by holes).
 */
public enum GameType {
    STROKE("stroke_play", R.string.game_type_title_stroke_play, R.string.game_type_info_stroke_play, false),
    MATCH("match_play", R.string.game_type_title_match_play, R.string.game_type_info_match_play, false),
    // Nassau opens its own setup screen before it is picked.
    NASSAU("nassau", R.string.nassau_screen_title, R.string.game_type_info_nassau, true);

    public static final String NASSAU_STROKE = "nassau_stroke";
    public static final String NASSAU_MATCH = "nassau_match";

    public final String value;
    private final int titleRes;
    private final int descriptionRes;
    private final boolean actionItem;

    GameType(String value, int titleRes, int descriptionRes, boolean actionItem) {
        this.value = value;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.actionItem = actionItem;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getDescriptionRes() {
        return descriptionRes;
    }

    public boolean isActionItem() {
        return actionItem;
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

    /** The type of a challenge as the server returns it (attribute_value.game_type), also as a created challenge's answer groups it under its id. */
    public static GameType fromChallenge(JSONObject challenge) {
        JSONObject grouped = challenge != null ? challenge.optJSONObject("challenge") : null;
        JSONObject created = grouped != null ? grouped.optJSONObject(challenge.optString("id")) : null;
        if (created != null) challenge = created;
        JSONObject attributes = challenge != null ? challenge.optJSONObject("attribute_value") : null;
        return fromName(attributes != null ? attributes.optString("game_type", null) : null);
    }

    public static GameType fromOrdinal(int ordinal) {
        GameType[] all = values();
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : STROKE;
    }
}
