/*
 * Names twelve drawing colours, and each one holds a single anti-aliased Paint built once when the
 * enum is first loaded. The colour comes from a colour resource and the style from the constant.
 * Callers share that Paint instance, so a stroke width set through getPaintWithStroke stays on it
 * for every later user.
 */
package unnamed;

import androidx.core.content.res.ResourcesCompat;

import android.graphics.Paint;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;

public enum PaletteColor {
    RED_HIGHLIGHT(R.color.american_red, Paint.Style.FILL_AND_STROKE),
    ORANGE_DETECTED(R.color.orange_detected, Paint.Style.FILL_AND_STROKE),
    BLUE_MATCH_PLAY(R.color.leaderboard_matchplay_as, Paint.Style.FILL_AND_STROKE),
    AI_OFF(R.color.ai_off, Paint.Style.FILL_AND_STROKE),
    WHITE(R.color.cgWhite, Paint.Style.FILL_AND_STROKE),
    WHITE_STROKE(R.color.cgWhite, Paint.Style.STROKE),
    USER_LOCATION(R.color.user_location, Paint.Style.FILL_AND_STROKE),
    USER_DEVICE(R.color.user_device, Paint.Style.FILL_AND_STROKE),
    LIGHT(R.color.leaderboard_holes_title, Paint.Style.FILL_AND_STROKE),
    TEXT_GREEN(R.color.cgTextGreen, Paint.Style.FILL_AND_STROKE),
    BLACK(R.color.cgBlack, Paint.Style.FILL_AND_STROKE),
    DARK_LIVER(R.color.dark_liver, Paint.Style.FILL_AND_STROKE);

    /**
     * There is one Paint per constant, shared by every caller.
     */
    private final Paint paint;
    private final int colorResId;
    private final Paint.Style style;

    PaletteColor(int color, Paint.Style style) {
        colorResId = color;
        this.style = style;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The colour is read through the application singleton with no theme, so that instance
        // must exist before any constant is first touched.
        paint.setColor(ResourcesCompat.getColor(MelriRiaApplication.getInstance().getResources(),
                colorResId, null));
        paint.setStyle(style);
    }

    public final Paint getPaintWithStroke(float strokeWidth) {
        // This changes the shared Paint, so the last width set applies to every caller of either
        // getter.
        paint.setStrokeWidth(strokeWidth);
        return paint;
    }

    public static final PaletteColor[] getPaletteSubset() {
        // A new array is built on each call, holding all twelve constants in declaration order.
        return new PaletteColor[] {
                RED_HIGHLIGHT,
                ORANGE_DETECTED,
                BLUE_MATCH_PLAY,
                AI_OFF,
                WHITE,
                WHITE_STROKE,
                USER_LOCATION,
                USER_DEVICE,
                LIGHT,
                TEXT_GREEN,
                BLACK,
                DARK_LIVER };
    }

    public final Paint getPaint() {
        return paint;
    }
}
