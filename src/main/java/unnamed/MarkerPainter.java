/*
 * Paints marker icons into new 60 by 50 dp ARGB bitmaps in two layouts, drawMarker and
 * drawCompactMarker. Both layouts layer the same pieces in order: a small status dot, a circle and
 * an arrow between them. These are drawn first in the shared grey shadowed paint, then covered by
 * a light or white fill. Flagged markers also get an inner circle and arrow in a highlight color.
 * The label, or a pin icon when the label is "pin", goes on the circle last, and the dot color
 * comes from Companion.paintForState. The constructor stores the flagged flag and index, but each
 * draw call takes its own isFlagged value.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.gms.maps.model.LatLng;

import org.melriria.game.R;

public abstract class MarkerPainter extends AbstractMarker {

    /**
     * Single shared instance holding paintForState, the dot color lookup that both drawing methods
     * use.
     */
    public static final Companion COMPANION = new Companion();

    public final Paint paint;
    public final int index;
    public final boolean flagged;

    /**
     * includeLabel is handed to setIncludeLabel rather than stored in this class.
     */
    public MarkerPainter(LatLng position, boolean flagged, boolean includeLabel, int index, MarkerListener markerListener) {
        super(position, markerListener);
        Preconditions4.checkNotNullParameter(position, "position");
        this.flagged = flagged;
        this.index = index;
        setIncludeLabel(includeLabel);
        // Every bitmap this marker draws reuses this paint.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#555555"));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.paint = paint;
    }

    /**
     * Returns a new bitmap on each call and draws a null label as "?". isHighlighted only affects
     * the flagged layout, where it picks orange over red for the inner shapes.
     */
    public final Bitmap drawMarker(Resources res, String label, boolean isHighlighted, boolean isFlagged, ToggleState isOnGreen) {

        Preconditions4.checkNotNullParameter(res, "res");
        Preconditions4.checkNotNullParameter(isOnGreen, "isOnGreen");
        if(label==null){
            label = "?";
        }
        DpDimension.Companion dimens= DpDimension.Companion;
        Bitmap bmp = Bitmap.createBitmap(dimens.toPixelsInt(60F), dimens.toPixelsInt(50F), Bitmap.Config.ARGB_8888);
        Canvas bmpCanvas = new Canvas(bmp);
        bmpCanvas.save();
        // Shifts all drawing left by 40 dp so the coordinates below land in the 60 dp bitmap. The
        // dot at x=90 ends up at 50 dp, the flagged circle at x=60 with radius 17 spans 3 to 37
        // dp, and the arrow tip at x=85 sits at 45 dp, pointing right toward the dot.
        bmpCanvas.translate(-dimens.toPixels(40F), 0F);

        // Changes the shared paint field, so every shape drawn with paint below casts a small grey
        // shadow; the setting stays on the field after the call.
        paint.setShadowLayer(dimens.toPixels(1.5F), dimens.toPixels(.5f), dimens.toPixels(.5f), Color.parseColor("#888888"));

        if (isFlagged) {
            Path arrow = new Path();
            arrow.setFillType(Path.FillType.EVEN_ODD);
            arrow.moveTo(dimens.toPixels(85F),dimens.toPixels(25F));
            arrow.lineTo(dimens.toPixels(64F),dimens.toPixels(8F));
            arrow.lineTo(dimens.toPixels(64F),dimens.toPixels(42F));
            arrow.lineTo(dimens.toPixels(85F),dimens.toPixels(25F));
            arrow.close();

            // Grey shadowed base shapes; the fills drawn over the same geometry below cover them,
            // so mainly their shadow shows.
            bmpCanvas.drawCircle(dimens.toPixels(90F), dimens.toPixels(25F), dimens.toPixels(4F), paint);
            bmpCanvas.drawCircle(dimens.toPixels(60F), dimens.toPixels(25F), dimens.toPixels(17F), paint);
            bmpCanvas.drawPath(arrow, paint);

            // Repaints the dot in the state color on top of its grey base.
            bmpCanvas.drawCircle(dimens.toPixels(90F), dimens.toPixels(25F), dimens.toPixels(4F), COMPANION.paintForState(isOnGreen));
            PaletteColor tmp = PaletteColor.LIGHT;
            bmpCanvas.drawPath(arrow, tmp.getPaint());

            // The light circle has radius 17 and the highlight circle below has radius 13, which
            // leaves a 4 dp light band around the inner disc.
            bmpCanvas.drawCircle(dimens.toPixels(60F), dimens.toPixels(25F), dimens.toPixels(17F), tmp.getPaint());

            // A smaller inner arrow, tip at x=79 and base at x=65, sits inside the light arrow so
            // that a light border remains.
            Path arrow2 = new Path();
            arrow2.setFillType(Path.FillType.EVEN_ODD);
            arrow2.moveTo(dimens.toPixels(79F),dimens.toPixels(25F));
            arrow2.lineTo(dimens.toPixels(65F),dimens.toPixels(13F));
            arrow2.lineTo(dimens.toPixels(65F),dimens.toPixels(37F));
            arrow2.lineTo(dimens.toPixels(79F),dimens.toPixels(25F));
            arrow2.close();

            tmp = isHighlighted ? PaletteColor.ORANGE_DETECTED : PaletteColor.RED_HIGHLIGHT;
            bmpCanvas.drawPath(arrow2, tmp.getPaint());
            bmpCanvas.drawCircle(dimens.toPixels(60F), dimens.toPixels(25F), dimens.toPixels(13F), tmp.getPaint());
            // label cannot be null here because null was replaced by "?" above.
            if (Preconditions4.areEqual("pin", label)) {
                VectorDrawableCompat vector = VectorDrawableCompat.create(res, R.drawable.pin_light, null);
                // If the drawable cannot be created, the inner disc stays without an icon.
                if (vector != null) {
                    // A 17 dp square from 53 to 70 by 16 to 33 dp, which after the 40 dp shift
                    // lies over the circle centred at 20 dp.
                    vector.setBounds(dimens.toPixelsInt(53F),dimens.toPixelsInt(16F),dimens.toPixelsInt(70F),dimens.toPixelsInt(33F));
                    vector.draw(bmpCanvas);
                }
            } else {
                float px = UnitUtils.spToPx(res, 15F);

                // Centres the text at x=60, which is 20 dp after the shift, in white bold at 15
                // sp; the baseline comes from DpDimension.THIRTY.
                bmpCanvas.drawText(label, dimens.toPixels(60F), DpDimension.THIRTY.getDimension(), TextPaintStyle.WHITE_CENTER_BOLD.paintForSize(px));

            }
        } else {
            // Unflagged layout: a radius 13 circle at x=65 (25 dp in the bitmap), an arrow from
            // x=70 to a tip at x=85, one white fill and black 14 sp text, with no highlight color.
            Path arrow = new Path();
            arrow.setFillType(Path.FillType.EVEN_ODD);
            arrow.moveTo(dimens.toPixels(85F),dimens.toPixels(25F));
            arrow.lineTo(dimens.toPixels(70F),dimens.toPixels(13F));
            arrow.lineTo(dimens.toPixels(70F),dimens.toPixels(37F));
            arrow.lineTo(dimens.toPixels(85F),dimens.toPixels(25F));
            arrow.close();
            bmpCanvas.drawCircle(dimens.toPixels(90F), dimens.toPixels(25F), dimens.toPixels(4F), paint);
            bmpCanvas.drawCircle(dimens.toPixels(65F), dimens.toPixels(25F), dimens.toPixels(13F), paint);
            bmpCanvas.drawCircle(dimens.toPixels(65F), dimens.toPixels(25F), dimens.toPixels(13F), paint);
            bmpCanvas.drawPath(arrow, paint);
            bmpCanvas.drawCircle(dimens.toPixels(90F), dimens.toPixels(25F), dimens.toPixels(4F), COMPANION.paintForState(isOnGreen));
            PaletteColor tmp = PaletteColor.WHITE;
            bmpCanvas.drawPath(arrow, tmp.getPaint());
            bmpCanvas.drawCircle(dimens.toPixels(65F), dimens.toPixels(25F), dimens.toPixels(13F), tmp.getPaint());
            float px = UnitUtils.spToPx(res, 14F);
            bmpCanvas.drawText(label,dimens.toPixels(65F),DpDimension.THIRTY.getDimension(),TextPaintStyle.BLACK_CENTER_BOLD.paintForSize(px));

        }
        // Pops the save made before the 40 dp translation.
        bmpCanvas.restore();

        Preconditions4.checkNotNullExpressionValue(bmp, "bmp");
        return bmp;
    }

    /**
     * Draws the same layers as drawMarker, mirrored and without translation. The dot sits on the
     * left at DpDimension.TEN and the arrow points left toward it. The circle is at 40 dp when
     * flagged and at 35 dp otherwise, in the same 60 by 50 dp bitmap.
     */
    public final Bitmap drawCompactMarker(Resources res, String label, boolean isHighlighted, boolean isFlagged, ToggleState isOnGreen) {

        Preconditions4.checkNotNullParameter(res, "res");
        Preconditions4.checkNotNullParameter(isOnGreen, "isOnGreen");
        if(label==null){
            label = "?";
        }
        DpDimension.Companion dimens= DpDimension.Companion;
        Bitmap bmp = Bitmap.createBitmap(dimens.toPixelsInt(60F), dimens.toPixelsInt(50F), Bitmap.Config.ARGB_8888);
        Canvas bmpCanvas = new Canvas(bmp);

        paint.setShadowLayer(dimens.toPixels(1.5F), dimens.toPixels(.5f), dimens.toPixels(.5f), Color.parseColor("#888888"));

        if (isFlagged) {
            // The flagged circle at x=40 with radius 17 spans 23 to 57 dp, inside the 60 dp width.
            bmpCanvas.drawCircle(DpDimension.TEN.getDimension(), dimens.toPixels(25F), dimens.toPixels(4F), paint);
            bmpCanvas.drawCircle(dimens.toPixels(40F), dimens.toPixels(25F), dimens.toPixels(17F), paint);
            Path arrow = new Path();
            arrow.setFillType(Path.FillType.EVEN_ODD);


            // Arrow tip at DpDimension.FIFTEEN on the left, base at x=36 running from y=8 to 42
            // dp.
            arrow.moveTo(DpDimension.FIFTEEN.getDimension(),dimens.toPixels(25F));
            arrow.lineTo(dimens.toPixels(36F),dimens.toPixels(8F));
            arrow.lineTo(dimens.toPixels(36F),dimens.toPixels(42F));
            arrow.lineTo(DpDimension.FIFTEEN.getDimension(),dimens.toPixels(25F));
            arrow.close();
            bmpCanvas.drawPath(arrow, paint);

            bmpCanvas.drawCircle(DpDimension.TEN.getDimension(), dimens.toPixels(25F), dimens.toPixels(4F), COMPANION.paintForState(isOnGreen));
            PaletteColor tmp = PaletteColor.LIGHT;
            bmpCanvas.drawPath(arrow, tmp.getPaint());

            bmpCanvas.drawCircle(dimens.toPixels(40F), dimens.toPixels(25F), dimens.toPixels(17F), tmp.getPaint());
            Path arrow2 = new Path();
            arrow2.setFillType(Path.FillType.EVEN_ODD);
            arrow2.moveTo(dimens.toPixels(21F),dimens.toPixels(25F));
            arrow2.lineTo(dimens.toPixels(35F),dimens.toPixels(13F));
            arrow2.lineTo(dimens.toPixels(35F),dimens.toPixels(37F));
            arrow2.lineTo(dimens.toPixels(21F),dimens.toPixels(25F));
            arrow2.close();
            tmp = isHighlighted ? PaletteColor.ORANGE_DETECTED : PaletteColor.RED_HIGHLIGHT;
            bmpCanvas.drawPath(arrow2, tmp.getPaint());
            bmpCanvas.drawCircle(dimens.toPixels(40F), dimens.toPixels(25F), dimens.toPixels(13F), tmp.getPaint());
            if (Preconditions4.areEqual("pin", label)) {
                VectorDrawableCompat vector = VectorDrawableCompat.create(res, R.drawable.pin_light, null);
                if (vector != null) {
                    // Pin icon square from 33 to 50 dp, over the circle at 40 dp.
                    vector.setBounds(dimens.toPixelsInt(33F),dimens.toPixelsInt(16F),dimens.toPixelsInt(50F),dimens.toPixelsInt(33F));
                    vector.draw(bmpCanvas);
                }
            } else {
                float px = UnitUtils.spToPx(res, 15F);
                bmpCanvas.drawText(label,dimens.toPixels(40F),DpDimension.THIRTY.getDimension(),TextPaintStyle.WHITE_CENTER_BOLD.paintForSize(px));
            }
        } else {
            Path arrow = new Path();
            arrow.setFillType(Path.FillType.EVEN_ODD);
            arrow.moveTo(DpDimension.FIFTEEN.getDimension(),dimens.toPixels(25F));
            arrow.lineTo(DpDimension.THIRTY.getDimension(),dimens.toPixels(13F));
            arrow.lineTo(DpDimension.THIRTY.getDimension(),dimens.toPixels(37F));
            arrow.lineTo(DpDimension.FIFTEEN.getDimension(),dimens.toPixels(25F));
            arrow.close();
            bmpCanvas.drawCircle(DpDimension.TEN.getDimension(), dimens.toPixels(25F), dimens.toPixels(4F), paint);
            bmpCanvas.drawCircle(dimens.toPixels(35F), dimens.toPixels(25F), dimens.toPixels(13F), paint);
            bmpCanvas.drawPath(arrow, paint);
            bmpCanvas.drawCircle(DpDimension.TEN.getDimension(), dimens.toPixels(25F), dimens.toPixels(4F), COMPANION.paintForState(isOnGreen));
            PaletteColor tmp = PaletteColor.WHITE;
            bmpCanvas.drawPath(arrow, tmp.getPaint());
            bmpCanvas.drawCircle(dimens.toPixels(35F), dimens.toPixels(25F), dimens.toPixels(13F), tmp.getPaint());
            float px = UnitUtils.spToPx(res, 14F);
            bmpCanvas.drawText(label, dimens.toPixels(35F),DpDimension.THIRTY.getDimension() ,TextPaintStyle.BLACK_CENTER_BOLD.paintForSize(px));
        }
        Preconditions4.checkNotNullExpressionValue(bmp, "bmp");
        return bmp;
    }

    @Override
    public float getAnchorX() {
        // Returns 0.5 as a fraction of the bitmap width, which places the anchor at its horizontal
        // middle.
        return .5f;
    }

    public final int getIndex() {
        return this.index;
    }

    public final Paint getPaint() {
        return this.paint;
    }

    public final boolean isFlagged() {
        return this.flagged;
    }

    public static final class Companion {
        /**
         * Provides a paint for the small dot, based on the on and off state
         * @param isOnGreen
         * @return
         */
        public final Paint paintForState(ToggleState isOnGreen) {
            Paint paint;
            // Any ToggleState other than ON and OFF falls through to white.
            switch (isOnGreen) {
                case ON:
                    paint = PaletteColor.TEXT_GREEN.getPaint();
                    break;
                case OFF:
                    paint = PaletteColor.AI_OFF.getPaint();
                    break;
                default:
                    paint = PaletteColor.WHITE.getPaint();
            }
            return paint;
        }
    }




}
