/*
 * A fixed, non-draggable map marker drawn from a drawable resource and turned into Google Maps
 * MarkerOptions. Builder collects a position and a listener, checks them in build() and passes
 * them to the constructor. toMarkerOptions then renders iconResId into a square bitmap, centers it
 * on the position and raises it to z-index 1. createIcon also records the rendered pixel size on
 * the base class.
 */
package unnamed;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;

public final class DeleteMarker extends AbstractMarker {

    /**
     * Read each time toMarkerOptions runs, so a new id from setIconResId shows only on the next
     * call.
     */
    public int iconResId = R.drawable.ic_delete_white;

    /**
     * Overload taking an unused DefaultConstructorMarker; build() calls it with null, and it
     * forwards straight to the two-argument constructor.
     */
    public DeleteMarker(LatLng latLng, MarkerListener listener, DefaultConstructorMarker marker) {
        this(latLng, listener);
    }

    public DeleteMarker(LatLng latLng, MarkerListener listener) {
        super(latLng, listener);
    }

    @Override
    public float getAnchorX() {
        // Both anchors at 0.5 put the bitmap's center, not its bottom edge, on the position.
        return 0.5F;
    }

    @Override
    public float getAnchorY() {
        return 0.5F;
    }

    @Override
    public boolean isVisibleOnMap() {
        return true;
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    @Override
    public MarkerOptions toMarkerOptions(Context context) {
        Preconditions4.checkNotNullParameter(context, "context");

        final BitmapDescriptor icon = createIcon(context, iconResId);
        final MarkerOptions options = new MarkerOptions();

        options.position(getPosition());
        options.draggable(isDraggable()).icon(icon).anchor(getAnchorX(), getAnchorY());

        // Markers draw in z-index order, so 1.0 keeps this icon above markers left at the default
        // 0.
        options.zIndex(1.0F);

        return options;
    }

    public final BitmapDescriptor createIcon(Context context, int resId) {
        BitmapDescriptor descriptor;

        final Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable != null) {
            Resources resources = MelriRiaApplication.getInstance().getResources();
            Preconditions4.checkNotNullExpressionValue(resources, "getInstance().resources");

            // The 40 goes through UnitUtils.dipToPx with the application's resources and is
            // truncated to int; a return of 105.0, say, gives a 105 by 105 bitmap, bounds and
            // recorded icon size.
            final float iconSize = 40.0F;
            final int size = (int) UnitUtils.dipToPx(resources, iconSize);
            drawable.setBounds(0, 0, size, size);

            setIconSize(size, size);

            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            // The bounds set above scale the drawable to fill the whole square bitmap.
            drawable.draw(new Canvas(bitmap));
            final BitmapDescriptor result = BitmapDescriptorFactory.fromBitmap(bitmap);
            Preconditions4.checkNotNullExpressionValue(result, "fromBitmap(bitmap)");

            descriptor = result;
        } else {
            // With no drawable for resId, the marker falls back to the dummy resource and records
            // a 0 by 0 size, since nothing is measured here.
            setIconSize(0, 0);

            final BitmapDescriptor result = BitmapDescriptorFactory.fromResource(R.drawable.dummy);
            Preconditions4.checkNotNullExpressionValue(result, "fromResource(R.drawable.dummy)");

            descriptor = result;
        }

        return descriptor;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    public final int getIconResId() {
        return iconResId;
    }

    public final void setIconResId(int drawableId) {
        this.iconResId = drawableId;
    }

    public static final class Builder implements AbstractMarker.MarkerBuilder {

        public LatLng position;
        public MarkerListener markerListener;

        public Builder(LatLng position, MarkerListener markerListener) {
            this.position = position;
            this.markerListener = markerListener;
        }

        public Builder(LatLng position, MarkerListener markerListener, int mask, DefaultConstructorMarker marker) {
            // Bit 1 of mask drops the position and bit 2 drops the listener, so mask 3 yields a
            // Builder with both null.
            this((mask & 1) != 0 ? null : position, (mask & 2) != 0 ? null : markerListener);
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        public AbstractMarker.MarkerBuilder setPosition(LatLng latLng) {
            Preconditions4.checkNotNullParameter(latLng, "position");
            this.position = latLng;
            return this;
        }

        public final DeleteMarker.Builder setMarkerListener(MarkerListener listener) {
            Preconditions4.checkNotNullParameter(listener, "markerListener");
            this.markerListener = listener;
            return this;
        }

        public void validate() {
            AbstractMarker.MarkerBuilder.DefaultImpls.validate(this);
        }

        /**
         * validate() runs first, then both fields are checked for null, so both values must be set
         * before build().
         */
        public DeleteMarker build() {
            validate();

            final LatLng latLng = position;
            Preconditions4.checkNotNull(latLng);
            final MarkerListener listener = markerListener;
            Preconditions4.checkNotNull(listener);

            return new DeleteMarker(latLng, listener, null);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof Builder)) {
                return false;
            }
            final DeleteMarker.Builder builder = (DeleteMarker.Builder) obj;
            if (!Preconditions4.areEqual(position, builder.position)) {
                return false;
            }
            if (!Preconditions4.areEqual(markerListener, builder.markerListener)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            LatLng latLng = position;
            // Combines as 31 * hash(position) + hash(listener), with null counting as 0, matching
            // equals, which compares the same two fields.
            int hashCode = (latLng != null ? latLng.hashCode() : 0) * 31;
            MarkerListener listener = markerListener;

            return hashCode + (listener != null ? listener.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "Builder(markerPosition=" + position + ", markerListener=" + markerListener + ")";
        }
    }

}
