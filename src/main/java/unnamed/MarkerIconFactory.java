package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Makes marker icons: a text label on a background drawable, turned by a rotation (as set up by
 * LockMapView), and the pulsing shot icon with its three rings.
 */
public final class MarkerIconFactory {

    /** Gives the colour of a pulsing icon. */
    public interface Callback {
        int getColor();
    }

    private final TextView textView;
    private Drawable background;
    private int rotation;
    private int offset;

    public MarkerIconFactory(Context context) {
        textView = new TextView(context);
    }

    public void setTextAppearance(Context context, int resId) {
        textView.setTextAppearance(resId);
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /** Turns the finished icon by a multiple of 90 degrees. */
    public void setRotation(int degrees) {
        rotation = ((degrees % 360) + 360) % 360;
    }

    /** Turns the text back inside the icon, so that it stays upright once the icon is turned. */
    public void setOffset(int degrees) {
        offset = degrees;
    }

    public Bitmap createBitmap(String text) {
        Paint paint = new Paint(textView.getPaint());
        paint.setTextAlign(Paint.Align.CENTER);
        String label = text == null ? "" : text;
        int pad = (int) DpDimension.Companion.toPixels(4f);
        int w = (int) Math.ceil(paint.measureText(label)) + 2 * pad;
        int h = (int) Math.ceil(paint.getFontSpacing()) + 2 * pad;
        boolean turned = offset % 180 != 0;
        int bw = turned ? h : w, bh = turned ? w : h;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, bw), Math.max(1, bh), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (background != null) {
            background.setBounds(0, 0, bw, bh);
            background.draw(canvas);
        }
        canvas.save();
        canvas.rotate(offset, bw / 2f, bh / 2f);
        canvas.drawText(label, bw / 2f, bh / 2f - (paint.ascent() + paint.descent()) / 2, paint);
        canvas.restore();
        if (rotation == 0) {
            return bitmap;
        }
        android.graphics.Matrix m = new android.graphics.Matrix();
        m.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /**
     * The pulsing shot icon: three rings whose alpha follows the pulse values around a dot with the
     * label, laid to the left of its anchor when withinScreen, else to the right.
     */
    public static Bitmap createIcon(Resources res, String label, ShotMarkerRunnable.PulseValue[] pulseValues, boolean withinScreen, Callback callback) {
        int size = DpDimension.Companion.toPixelsInt(48f);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(DpDimension.Companion.toPixels(2f));
        int color = callback != null ? callback.getColor() : Color.WHITE;
        for (int i = 0; i < pulseValues.length; i++) {
            ring.setColor((color & 0x00ffffff) | (Math.max(0, Math.min(255, pulseValues[i].value)) << 24));
            canvas.drawCircle(size / 2f, size / 2f, size / 2f * (i + 2) / (pulseValues.length + 2), ring);
        }
        Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
        dot.setColor(color);
        canvas.drawCircle(size / 2f, size / 2f, size / 6f, dot);
        if (label != null) {
            canvas.drawText(label, size / 2f, size / 2f + UnitUtils.spToPx(res, 4f), TextPaintStyle.WHITE_CENTER_BOLD.paintForSize(UnitUtils.spToPx(res, 10f)));
        }
        return bitmap;
    }
}
