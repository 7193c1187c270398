/*
 * Map marker that draws its own icon. createMarkerBitmap paints concentric circles onto a square
 * ARGB bitmap, picking one color family when userOrDevice is false and another when it is true.
 * toMarkerOptions wraps that bitmap in Google Maps MarkerOptions centered on the position. The two
 * Paint fields are built once and reconfigured on every bitmap call. Builder holds a position and
 * the flag; its equals, hashCode and toString use exactly those two fields.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public final class UserLocationMarker extends AbstractMarker {

    public final LatLng position;
    public final boolean userOrDevice;

    /**
     * Shared across calls: createMarkerBitmap overwrites fillPaint's color and sets shadowPaint's
     * shadow layer each time, so the color set in the constructor is replaced before fillPaint is
     * ever drawn.
     */
    public final Paint fillPaint;
    public final Paint shadowPaint;

    public UserLocationMarker(final LatLng position, final boolean userOrDevice) {
        super(position, null, 2, null);
        this.position = position;
        this.userOrDevice = userOrDevice;
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.parseColor("#881b99e3"));
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.fillPaint = fillPaint;
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.parseColor("#555555"));
        shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.shadowPaint = shadowPaint;
    }

    /**
     * Takes a DefaultConstructorMarker, ignores it and delegates to the two-argument constructor.
     */
    public UserLocationMarker(final LatLng position, final boolean userOrDevice,
            final DefaultConstructorMarker marker) {
        this(position, userOrDevice);
    }

    /**
     * The userOrDevice parameter shadows the field, so the color set is chosen per call;
     * toMarkerOptions passes the field.
     */
    public final Bitmap createMarkerBitmap(final int opacity, final boolean userOrDevice) {
        DpDimension.Companion dpDimension = DpDimension.Companion;
        int dimen = (int) dpDimension.toPixels(128.0f);
        Bitmap markerBitmap = Bitmap.createBitmap(dimen, dimen, Bitmap.Config.ARGB_8888);
        Canvas markerCanvas = new Canvas(markerBitmap);
        // The fill alpha is 255 minus opacity as two hex digits: opacity 0 gives ff, and 250 gives
        // 5, padded to 05. Opacity must stay within 0..255; outside that range the hex text is not
        // two digits and Color.parseColor throws IllegalArgumentException.
        String transparencyHex = Integer.toHexString(255 - opacity);
        if (transparencyHex.length() == 1) {
            transparencyHex = "0" + transparencyHex;
        }

        if (!userOrDevice) {
            fillPaint.setColor(Color.parseColor("#" + transparencyHex + "1b99e3"));
            shadowPaint.setShadowLayer(dpDimension.toPixels(5.0f), 0.0f, 0.0f,
                    Color.parseColor("#444444"));
        } else {
            fillPaint.setColor(Color.parseColor("#" + transparencyHex + "e31b2b"));
            shadowPaint.setShadowLayer(dpDimension.toPixels(5.0f), 0.0f, 0.0f,
                    Color.parseColor("#444444"));
        }
        // Circles are drawn in this order, each over the last: a shadowed disc of radius
        // toPixels(8), a fill disc of radius toPixels(opacity/4) (25 for opacity 100), a white
        // disc of radius toPixels(8), then a toPixels(6) center in the palette color chosen by
        // userOrDevice.
        float middle = dimen / 2f;
        markerCanvas.drawCircle(middle, middle, dpDimension.toPixels(8.0f), shadowPaint);
        markerCanvas.drawCircle(middle, middle, dpDimension.toPixels((float) opacity / 4),
                fillPaint);
        markerCanvas.drawCircle(middle, middle, dpDimension.toPixels(8.0f),
                PaletteColor.WHITE.getPaint());
        if (!userOrDevice) {
            markerCanvas.drawCircle(middle, middle, dpDimension.toPixels(6.0f),
                    PaletteColor.USER_LOCATION.getPaint());
        } else {
            markerCanvas.drawCircle(middle, middle, dpDimension.toPixels(6.0f),
                    PaletteColor.USER_DEVICE.getPaint());
        }
        Preconditions4.checkNotNullExpressionValue(markerBitmap, "bmp");
        return markerBitmap;
    }

    @Override
    public MarkerOptions toMarkerOptions(final Context context) {
        Preconditions4.checkNotNullParameter(context, "context");
        // Opacity 0 gives an opaque fill of radius 0, which lies under the white disc drawn after
        // it.
        Bitmap markerBitmap = createMarkerBitmap(0, userOrDevice);
        // Records the bitmap's pixel size, toPixels(128) on each side, before the options are
        // built.
        setIconSize(markerBitmap.getWidth(), markerBitmap.getHeight());
        MarkerOptions marker = new MarkerOptions();
        marker.position(getPosition());
        marker.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
        marker.anchor(getAnchorX(), getAnchorY());
        return marker;
    }

    @Override
    public float getAnchorX() {
        return 0.5f;
    }

    @Override
    public float getAnchorY() {
        return 0.5f;
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    @Override
    public boolean isFlat() {
        return false;
    }

    @Override
    public void setSelected(final boolean selected) {
        super.setSelected(selected);
    }

    /**
     * Mutable builder whose position may be null until it is set; build runs validate and a
     * checkNotNull on getPosition before constructing the marker.
     */
    public static final class Builder implements AbstractMarker.MarkerBuilder {

        public LatLng markerPosition;
        public boolean isUserOrDevice;

        public UserLocationMarker build() {
            validate();
            LatLng position = getPosition();
            Preconditions4.checkNotNull(position);
            return new UserLocationMarker(position, this.isUserOrDevice);
        }

        public Builder setPosition(final LatLng position) {
            Preconditions4.checkNotNullParameter(position, "position");
            this.markerPosition = position;
            return this;
        }

        public Builder(final LatLng position, final boolean isUserOrDevice) {
            this.markerPosition = position;
            this.isUserOrDevice = isUserOrDevice;
        }

        public final UserLocationMarker.Builder setUserOrDevice(final boolean _isUserOrDevice) {
            this.isUserOrDevice = _isUserOrDevice;
            return this;
        }

        public void validate() {
            AbstractMarker.MarkerBuilder.DefaultImpls.validate(this);
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof UserLocationMarker.Builder)) {
                return false;
            } else {
                Builder other = (Builder) obj;
                if (!Preconditions4.areEqual(this.markerPosition, other.markerPosition)) {
                    return false;
                } else {
                    return this.isUserOrDevice == other.isUserOrDevice;
                }
            }
        }

        // Bits set in mask select the default value of the matching argument.
        public Builder(LatLng position, boolean isUserOrDevice, int mask, DefaultConstructorMarker marker) {
            // Example: mask 3 yields a null position and false, while mask 0 keeps both arguments.
            this((mask & 1) != 0 ? null : position, (mask & 2) != 0 ? false : isUserOrDevice);
        }

        @Override
        public LatLng getPosition() {
            return this.markerPosition;
        }

        @Override
        public int hashCode() {
            LatLng position = this.markerPosition;
            // Computes positionHash × 31, plus 1 for true or 0 for false; a null position hashes
            // as 0, so a builder with a null position and true gives 1. It uses the same two
            // fields as equals.
            int hash = (position != null ? position.hashCode() : 0) * 31;
            boolean userOrDevice = this.isUserOrDevice;
            return hash + (userOrDevice ? 1 : 0);
        }

        @Override
        public String toString() {
            return "Builder(markerPosition=" + this.markerPosition + ", isUserOrDevice=" + this.isUserOrDevice + ")";
        }
    }
}
