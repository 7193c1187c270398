/*
 * Turns a map position and putt count into a Google Maps marker whose icon is a bitmap drawn here
 * on a canvas. createOptions draws that bitmap through createPinBitmap, records its size and
 * anchors it with getAnchorU, so the anchor fractions must follow the geometry drawn in
 * createPinBitmap. The flagged state, compact state and paints come from MarkerPainter and are
 * read at draw time. Builder gathers the constructor arguments as nullable fields, fills some
 * defaults in ensureDefaults and checks them in build before creating the marker.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.melriria.game.R;

/**
 * Map marker that draws a pin icon, optionally labelled with the number of putts.
 *
 * @param putts number of putts on current green
 */
public final class EditPinTouchMarker extends MarkerPainter {

    /**
     * Drives both the bitmap layout and the anchor; any value above zero adds the putt label and
     * widens the icon, while zero or less draws the plain pin.
     */
    public final int putts;
    /**
     * Reported by isDraggable; the MarkerOptions built in createOptions are still set to
     * draggable(false).
     */
    public final boolean draggable;

    public EditPinTouchMarker(LatLng position, boolean isLeft, boolean isSelected, int putts, boolean draggable, int index, MarkerListener markerListener) {
        super(position, isLeft, isSelected, index, markerListener);
        this.putts = putts;
        this.draggable = draggable;
    }

    @Override
    public MarkerOptions createOptions(Context context) {
        Preconditions4.checkNotNullParameter(context, "context");
        // The bitmap is drawn first because setSize and the anchor both depend on its final pixel
        // size.
        Bitmap bitmap = createPinBitmap(context.getResources(), putts, isFlagged(), isCompact());
        setSize(bitmap.getWidth(), bitmap.getHeight());
        Logger4.log(logTag, "createOptions:" + getPosition(), null, 4, null);
        MarkerOptions opts = new MarkerOptions();
        opts.position(getPosition());
        opts.draggable(false);
        opts.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        // The anchor fractions are relative to this bitmap, so they only line up if
        // createPinBitmap keeps the same widths.
        opts.anchor(getAnchorU(), getAnchorV());
        // Fixed z-index that decides how this marker stacks against other markers on the map.
        opts.zIndex(1111);
        return opts;
    }

    /**
     * Horizontal anchor as a fraction of bitmap width, aimed at the round end of the pin. With
     * putts the bitmap is 130dp wide: a flagged pin's round end is at 90+30 = 120dp, 120/130 ≈
     * 0.923; an unflagged one's is at 10dp, 10/130 ≈ 0.077. Changing any x coordinate or width in
     * createPinBitmap needs these numbers recomputed.
     */
    @Override
    public float getAnchorU() {
        if (isFlagged()) {
            return putts > 0 ? 0.923f
                    : 0.85f;
        } else {
            return putts > 0 ? 0.077f
                    : 0.15f;
        }
    }

    @Override
    public boolean isDraggable() {
        return draggable;
    }

    /**
     * Draws the pin and, when there are putts, a label with the putt count.
     */
    public final Bitmap createPinBitmap(Resources resources, int putts, boolean flagged, boolean compact) {
        // Compact markers skip the custom drawing and use the shared painter routines, so putts
        // are not shown for them.
        if (compact) {
            return flagged ?
                    drawMarker(resources, "pin", false, true, ToggleState.NA) :
                    drawCompactMarker(resources, "pin", false, true, ToggleState.NA);
        }

        // Width in dp is stasize + shift: 100 + 30 = 130dp with putts, 60 + 0 = 60dp without;
        // height is 50dp either way.
        final float stasize = putts > 0 ? 100 : 60;
        final int shift = putts > 0 ? 30 : 0;
        final DpDimension.Companion dp = DpDimension.Companion;
        Bitmap bmp = Bitmap.createBitmap(dp.toPixelsInt(stasize + shift), dp.toPixelsInt(50), Bitmap.Config.ARGB_8888);
        float textSize = UnitUtils.spToPx(resources, 14);

        Canvas canvas = new Canvas(bmp);
        if (flagged) {
            // Without putts the bitmap is only 60dp wide while the flagged shapes are laid out
            // around x = 50..94dp, so the canvas is shifted 40dp left, putting the round end at
            // 50dp. The same putts <= 0 test guards the restore below, and both must stay in step
            // or save and restore will be unbalanced.
            if (putts <= 0) {
                canvas.save();
                canvas.translate(-dp.toPixels(40), 0f);
            }

            // round end
            canvas.drawCircle(dp.toPixels(90 + shift), dp.toPixels(25), dp.toPixels(4), getPaint());
            // circle
            canvas.drawCircle(dp.toPixels(65 + shift), dp.toPixels(25), dp.toPixels(13), getPaint());

            // arrow
            Path path = new Path();
            // The arrow is a triangle whose tip sits at 85+shift dp, pointing toward the round
            // end, with its base at 70+shift dp spanning 13dp to 37dp vertically.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.moveTo(dp.toPixels(85 + shift), dp.toPixels(25));
            path.lineTo(dp.toPixels(70 + shift), dp.toPixels(13));
            path.lineTo(dp.toPixels(70 + shift), dp.toPixels(37));
            path.lineTo(dp.toPixels(85 + shift), dp.toPixels(25));
            path.close();

            // Only reached with putts > 0, so shift is 30 here and 65 + shift is 95dp: the label
            // band runs from the left circle at 35dp to the pin circle at 95dp.
            if (putts > 0) {
                // outer int
                canvas.drawCircle(dp.toPixels(35), dp.toPixels(25), dp.toPixels(13), getPaint());

                // putts
                Path p1 = new Path();
                p1.setFillType(Path.FillType.EVEN_ODD);
                p1.moveTo(dp.toPixels(35), DpDimension.TWELVE.getDimension());
                p1.lineTo(dp.toPixels(65 + shift), DpDimension.TWELVE.getDimension());
                p1.lineTo(dp.toPixels(65 + shift), dp.toPixels(38));
                p1.lineTo(dp.toPixels(35), dp.toPixels(38));
                p1.moveTo(dp.toPixels(35), DpDimension.TWELVE.getDimension());
                p1.close();
                // Each shape is drawn with the painter's paint first and then redrawn with a
                // palette paint; later draws cover earlier ones, so this order sets what stays
                // visible.
                canvas.drawPath(p1, getPaint());

                // border
                canvas.drawPath(p1, PaletteColor.WHITE.getPaint());
                // inner
                canvas.drawCircle(dp.toPixels(35), dp.toPixels(25), dp.toPixels(13), PaletteColor.WHITE.getPaint());

                // text
                String s = "" + putts + (putts == 1 ? " Putt" : " Putts");
                // Label reads e.g. "1 Putt" or "3 Putts", centred at (30 + 90) / 2 = 60dp, between
                // the two circles.
                canvas.drawText(s, dp.toPixels((shift + 90) / 2f), DpDimension.THIRTY.getDimension(), TextPaintStyle.BLACK_CENTER_BOLD.paintForSize(textSize));
            }

            // border
            canvas.drawPath(path, getPaint());
            // round end
            canvas.drawCircle(dp.toPixels(90 + shift), dp.toPixels(25), dp.toPixels(4), PaletteColor.WHITE.getPaint());
            // filling
            canvas.drawPath(path, PaletteColor.RED_HIGHLIGHT.getPaint());
            // inner
            canvas.drawCircle(dp.toPixels(65 + shift), dp.toPixels(25), dp.toPixels(13), PaletteColor.RED_HIGHLIGHT.getPaint());

            // The vector resource may fail to load; a null drawable simply leaves the light icon
            // out of the bitmap.
            @SuppressLint("RestrictedApi") Drawable d = VectorDrawableCompat.create(resources, R.drawable.pin_light, null);
            if (d != null) {
                // Places the icon in a 15dp square over the pin circle at 65+shift dp.
                d.setBounds(dp.toPixelsInt(60 + shift), dp.toPixelsInt(17),
                        dp.toPixelsInt(75 + shift), dp.toPixelsInt(32));
                d.draw(canvas);
            }

            if (putts <= 0) {
                canvas.restore();
            }

        } else {
            // round end
            canvas.drawCircle(DpDimension.TEN.getDimension(), dp.toPixels(25), dp.toPixels(4), getPaint());
            // circle
            canvas.drawCircle(dp.toPixels(35), dp.toPixels(25), dp.toPixels(13), getPaint());

            // arrow
            Path path = new Path();
            // Mirror image of the flagged layout: round end at the left, pin circle at 35dp, and
            // the arrow tip at the left pointing toward the round end, so no canvas shift is
            // needed when putts are absent.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.moveTo(DpDimension.FIFTEEN.getDimension(), dp.toPixels(25));
            path.lineTo(DpDimension.THIRTY.getDimension(), dp.toPixels(13));
            path.lineTo(DpDimension.THIRTY.getDimension(), dp.toPixels(37));
            path.lineTo(DpDimension.FIFTEEN.getDimension(), dp.toPixels(25));
            path.close();

            // The label sits to the right, between the pin circle at 35dp and a second circle at
            // 95dp, inside the 130dp bitmap.
            if (putts > 0) {
                // outer int
                canvas.drawCircle(dp.toPixels(95), dp.toPixels(25), dp.toPixels(13), getPaint());

                // putts
                Path p1 = new Path();
                p1.setFillType(Path.FillType.EVEN_ODD);
                p1.moveTo(dp.toPixels(35), DpDimension.TWELVE.getDimension());
                p1.lineTo(dp.toPixels(95), DpDimension.TWELVE.getDimension());
                p1.lineTo(dp.toPixels(95), dp.toPixels(38));
                p1.lineTo(dp.toPixels(35), dp.toPixels(38));
                p1.moveTo(dp.toPixels(35), DpDimension.TWELVE.getDimension());
                p1.close();
                canvas.drawPath(p1, getPaint());

                // border
                canvas.drawPath(p1, PaletteColor.WHITE.getPaint());
                // inner
                canvas.drawCircle(dp.toPixels(95), dp.toPixels(25), dp.toPixels(13), PaletteColor.WHITE.getPaint());

                // text
                String s = "" + putts + (putts == 1 ? " Putt" : " Putts");
                // Centred at 70dp, the midpoint between the circles at 35dp and 95dp for the label
                // text.
                canvas.drawText(s, dp.toPixels(70), DpDimension.THIRTY.getDimension(), TextPaintStyle.BLACK_CENTER_BOLD.paintForSize(textSize));
            }

            // border
            canvas.drawPath(path, getPaint());
            // round end
            canvas.drawCircle(DpDimension.TEN.getDimension(), dp.toPixels(25), dp.toPixels(4), PaletteColor.WHITE.getPaint());
            // filling
            canvas.drawPath(path, PaletteColor.RED_HIGHLIGHT.getPaint());
            // inner
            canvas.drawCircle(dp.toPixels(35), dp.toPixels(25), dp.toPixels(13), PaletteColor.RED_HIGHLIGHT.getPaint());

            @SuppressLint("RestrictedApi") Drawable d = VectorDrawableCompat.create(resources, R.drawable.pin_light, null);
            if (d != null) {
                d.setBounds(dp.toPixelsInt(28), dp.toPixelsInt(17),
                        dp.toPixelsInt(43), dp.toPixelsInt(32));
                d.draw(canvas);
            }
        }

        return bmp;
    }

    /**
     * Boxed fields let a builder be created partly empty; ensureDefaults and build close the gaps
     * before the constructor unboxes them.
     */
    public static final class Builder implements MapMarker.MarkerBuilder {

        public LatLng position;
        public Boolean isLeft;
        public Boolean isSelected;
        public Integer putts;
        public Boolean draggable;
        public int index;
        public MarkerListener markerListener;

        public Builder(LatLng position, Boolean isLeft, Boolean isSelected, Integer putts, Boolean draggable, int index, MarkerListener markerListener) {
            this.position = position;
            this.isLeft = isLeft;
            this.isSelected = isSelected;
            this.putts = putts;
            this.draggable = draggable;
            this.index = index;
            this.markerListener = markerListener;
        }

        @Override
        public void ensureDefaults() {
            // The interface's own defaults run first, then the local ones, so the local ones only
            // fill what is still null.
            MapMarker.MarkerBuilder.DefaultImpls.ensureDefaults(this);

            if (isLeft == null) isLeft = false;
            if (isSelected == null) isSelected = false;
            // draggable and markerListener get no default here, so they reach the checks in build
            // as given.
            if (putts == null) putts = 0;
        }

        @Override
        public EditPinTouchMarker build() {
            // Defaults are applied before the null checks, so a builder missing only isLeft,
            // isSelected or putts still builds.
            ensureDefaults();
            Preconditions4.checkNotNull(position);
            Preconditions4.checkNotNull(isLeft);
            Preconditions4.checkNotNull(isSelected);
            Preconditions4.checkNotNull(putts);
            Preconditions4.checkNotNull(draggable);
            Preconditions4.checkNotNull(markerListener);
            return new EditPinTouchMarker(position, isLeft, isSelected, putts, draggable, index, markerListener);
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        public Builder setPosition(final LatLng position) {
            Preconditions4.checkNotNullParameter(position, "position");
            this.position = position;
            return this;
        }

        public final Builder setLeft(final boolean left) {
            this.isLeft = left;
            return this;
        }

        public final Builder setSelected(final boolean selected) {
            this.isSelected = selected;
            return this;
        }

        public final Builder setPutts(final int putts) {
            this.putts = putts;
            return this;
        }

        public final Builder setDraggable(final boolean draggable) {
            this.draggable = draggable;
            return this;
        }

        public final Builder setIndex(final int index) {
            this.index = index;
            return this;
        }

        public final Builder setMarkerListener(final MarkerListener markerListener) {
            Preconditions4.checkNotNullParameter(markerListener, "markerListener");

            this.markerListener = markerListener;
            return this;
        }

        /**
         * Compares all seven fields, boxed ones through null-tolerant equality and index by value,
         * matching the fields hashed in hashCode.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) o;
            if (!Preconditions4.areEqual(position, other.position)) {
                return false;
            }
            if (!Preconditions4.areEqual(isLeft, other.isLeft)) {
                return false;
            }
            if (!Preconditions4.areEqual(isSelected, other.isSelected)) {
                return false;
            }
            if (!Preconditions4.areEqual(putts, other.putts)) {
                return false;
            }
            if (!Preconditions4.areEqual(draggable, other.draggable)) {
                return false;
            }
            if (index != other.index) {
                return false;
            }
            if (!Preconditions4.areEqual(markerListener, other.markerListener)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Folds each field into the result with a factor of 31, counting a null field as 0, so
            // builders that are equal by equals hash alike.
            int result = position == null ? 0 : position.hashCode();
            result = result * 31 + (isLeft == null ? 0 : isLeft.hashCode());
            result = result * 31 + (isSelected == null ? 0 : isSelected.hashCode());
            result = result * 31 + (putts == null ? 0 : putts.hashCode());
            result = result * 31 + (draggable == null ? 0 : draggable.hashCode());
            result = result * 31 + index;
            result = result * 31 + (markerListener == null ? 0 : markerListener.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "Builder(p=" + position + ", isLeft=" + isLeft + ", isSelected=" + isSelected + ", putts=" + putts
                    + ", draggable=" + draggable + ", index=" + index + ", markerListener=" + markerListener + ")";
        }
    }

    public static final Companion Companion = new Companion();
    /**
     * Tag used by createOptions when it logs the marker position.
     */
    public static final String logTag = AppUtils.getClassName(EditPinTouchMarker.class);

    public static final class Companion {
        public Companion() {
        }
    }

}
