/*
 * Draws a two-dot legend icon into a bitmap and places it as a map marker. The Builder validates
 * its position, then constructs the marker.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/** The key of the putts map: a dot in the on-green colour above one in the off-green colour. */
public final class OnOffGreenTouchMarker extends MapMarker {

    public OnOffGreenTouchMarker(LatLng position) {
        super(position, null);
    }

    @Override
    public MarkerOptions createMarkerOptions(Context context) {
        int size = DpDimension.Companion.toPixelsInt(16f);
        // The bitmap is one dot wide and two tall. If toPixelsInt gives 48, the bitmap is 48 by
        // 96, each radius is 19.2, and the dots centre at y 24 and y 72.
        Bitmap bitmap = Bitmap.createBitmap(size, size * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint on = MarkerPainter.COMPANION.paintForState(ToggleState.ON);
        Paint off = MarkerPainter.COMPANION.paintForState(ToggleState.OFF);
        canvas.drawCircle(size / 2f, size / 2f, size / 2.5f, on);
        canvas.drawCircle(size / 2f, size * 1.5f, size / 2.5f, off);
        // Records the bitmap size on the marker before the options are handed to the map.
        setIconSize(bitmap.getWidth(), bitmap.getHeight());
        // Anchor 0.5, 0.5 puts the point between the two dots on the position.
        return new MarkerOptions().position(getPosition()).icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(0.5f, 0.5f).zIndex(1f);
    }

    public static final class Builder implements MapMarker.BaseMarkerBuilder {
        public LatLng position;

        public Builder setPosition(LatLng position) {
            this.position = position;
            return this;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public OnOffGreenTouchMarker build() {
            MapMarker.BaseMarkerBuilder.VALIDATOR.validate(this);
            return new OnOffGreenTouchMarker(position);
        }
    }
}
