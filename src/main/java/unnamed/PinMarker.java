/*
 * Builds the pin's map marker from a bitmap. Its Builder's two position setters fill one field,
 * which is validated before the marker is made.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/** The hole's pin, drawn as the pin icon centred on its position; it takes no touches. */
public final class PinMarker extends MapMarker {

    public PinMarker(LatLng position) {
        super(position, null);
    }

    @Override
    public MarkerOptions createMarkerOptions(Context context) {
        Bitmap bitmap = MarkerBitmapFactory.createPinBitmap();
        // zIndex 1100 draws the pin above markers with a lower z, such as the putts key at 1.
        MarkerOptions options = new MarkerOptions().position(getPosition()).anchor(getAnchorX(), getAnchorY()).zIndex(1100f);
        // With no bitmap, no icon is set, so the map shows its default marker and the icon size is
        // left unchanged.
        if (bitmap != null) {
            setIconSize(bitmap.getWidth(), bitmap.getHeight());
            options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }
        return options;
    }

    public static final class Builder implements MapMarker.Builder {
        public LatLng position;

        public Builder setPosition(LatLng position) {
            this.position = position;
            return this;
        }

        @Override
        public Builder position(LatLng position) {
            // Delegates to setPosition, so both setters store the same field.
            return setPosition(position);
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public PinMarker build() {
            AbstractMarker.MarkerBuilder.DefaultImpls.validate(this);
            return new PinMarker(position);
        }
    }
}
