package unnamed;

import android.content.Context;

import org.melriria.game.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The three Nassau bets a press can be called on: the front nine, the back nine and the overall
 * result. The key is the name the server uses for the bet.
 */
public enum PressSide {
    FRONT("front", R.string.press_side_front),
    BACK("back", R.string.press_side_back),
    OVERALL("overall", R.string.press_side_overall);

    public final String key;
    public final int titleRes;

    PressSide(String key, int titleRes) {
        this.key = key;
        this.titleRes = titleRes;
    }

    public String getKey() {
        return key;
    }

    public String getTitle(Context context) {
        return context.getString(titleRes);
    }

    /**
     * The side with this key, case ignored, or null for any other text.
     */
    public static PressSide fromString(String key) {
        for (PressSide side : values()) {
            if (side.key.equalsIgnoreCase(key)) {
                return side;
            }
        }
        return null;
    }

    /**
     * The sides named in a press's options, in their order; unknown options are left out.
     */
    public static List<PressSide> parseOptions(List<String> options) {
        List<PressSide> sides = new ArrayList<>();
        for (String option : options) {
            PressSide side = fromString(option);
            if (side != null) {
                sides.add(side);
            }
        }
        return sides;
    }
}
