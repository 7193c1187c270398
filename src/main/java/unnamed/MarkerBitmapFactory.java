package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/** Draws the shot label bubbles and the pin dot of the round maps. */
public final class MarkerBitmapFactory {

    /** The bubble colour tells a detected shot, the AI's first shot and its later shots apart. */
    public enum MarkerStyle {
        DEFAULT(0xff333333), DETECTED(0xffe07b00), AI_ON(0xff1b8e3a), AI_OFF(0xff6d6d6d);

        public final int color;

        MarkerStyle(int color) {
            this.color = color;
        }
    }

    private MarkerBitmapFactory() {
    }

    /**
     * A bubble with the label above the distance and the penalty; on the left of the shot when
     * left is set (its right edge on the shot), else on the right.
     */
    public static Bitmap createShotBitmap(Resources res, String label, String distance, String penalty, boolean left, MarkerStyle style) {
        float textSize = UnitUtils.spToPx(res, 13f);
        Paint text = TextPaintStyle.WHITE_CENTER_BOLD.paintForSize(textSize);
        String second = penalty == null || penalty.isEmpty() ? distance : distance + " " + penalty;
        float pad = DpDimension.Companion.toPixels(6f);
        float width = Math.max(text.measureText(label == null ? "" : label), text.measureText(second == null ? "" : second)) + 2 * pad;
        float height = 2 * textSize + 3 * pad;
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width), (int) Math.ceil(height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(style.color);
        canvas.drawRoundRect(new RectF(0, 0, width, height), pad, pad, fill);
        canvas.drawText(label == null ? "" : label, width / 2, pad + textSize, text);
        canvas.drawText(second == null ? "" : second, width / 2, 2 * pad + 2 * textSize, text);
        return bitmap;
    }

    /** A white dot ringed in red, the pin's place on the map. */
    public static Bitmap createPinBitmap() {
        int size = DpDimension.Companion.toPixelsInt(16f);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, PaletteColor.RED_HIGHLIGHT.getPaint());
        canvas.drawCircle(size / 2f, size / 2f, size / 3.5f, PaletteColor.WHITE.getPaint());
        return bitmap;
    }
}
