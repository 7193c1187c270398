/*
 * Map marker that toggles between a zoom-in and a zoom-out state, each with its own icon and zoom
 * step. createMarkerOptions draws the current state's icon into a square bitmap and centers it on
 * the position. toggleZoomState flips the state, and refresh also redraws the marker through
 * updateMarker. The nested Builder collects a position and a listener and requires both at build
 * time.
 */
package unnamed;

import androidx.core.content.ContextCompat;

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

public final class ZoomMarker extends AbstractMarker {

    /**
     * Starts in IN, so the first toggle moves to OUT.
     */
    public ZoomState zoomState = ZoomState.IN;

    public ZoomMarker(LatLng markerPosition, MarkerListener markerListener) {
        super(markerPosition, markerListener);
    }

    @Override
    public MarkerOptions createMarkerOptions(Context context) {
        Preconditions4.checkNotNullParameter(context, "context");
        // The icon follows zoomState at the time of this call, so a toggled marker needs new
        // options before its icon changes.
        final BitmapDescriptor bitmapDescriptor = createIconDescriptor(context, zoomState.getIconResId());

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(getPosition());
        markerOptions
                .draggable(false)
                .icon(bitmapDescriptor)
                .anchor(getAnchorX(), getAnchorY());
        // A z-index of 1 draws this marker above markers left at the default of 0.
        markerOptions.zIndex(1.0f);
        return markerOptions;
    }

    public final BitmapDescriptor createIconDescriptor(Context context, int iconResId) {
        Drawable drawable = ContextCompat.getDrawable(context, iconResId);
        if (drawable != null) {
            // The size uses the application's resources rather than the context that was passed
            // in.
            Resources r = MelriRiaApplication.getInstance().getResources();
            Preconditions4.checkNotNullExpressionValue(r, "getInstance().resources");
            // The icon is a square of 40 dp, converted to pixels by UnitUtils.dipToPx, and the
            // bounds and the recorded icon size match the bitmap.
            float dip = 40;
            int size = (int) UnitUtils.dipToPx(r, dip);
            drawable.setBounds(0, 0, size, size);
            setIconSize(size, size);
            // ARGB_8888 keeps the transparent parts of the icon transparent.
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.draw(canvas);
            final BitmapDescriptor result = BitmapDescriptorFactory.fromBitmap(bitmap);
            Preconditions4.checkNotNullExpressionValue(result, "fromBitmap(bitmap)");
            return result;
        } else {
            // Without a drawable, the icon size is recorded as zero and a placeholder resource is
            // used instead.
            setIconSize(0, 0);
            final BitmapDescriptor result = BitmapDescriptorFactory.fromResource(R.drawable.dummy);
            Preconditions4.checkNotNullExpressionValue(result, "fromResource(R.drawable.dummy)");
            return result;
        }
    }

    /** Switches between zooming in and out and returns the zoom step of the new state. */
    public final int toggleZoomState() {
        ZoomState current = this.zoomState;
        ZoomState next = ZoomState.IN;
        // Example: IN goes to OUT and returns -1, and OUT goes to IN and returns 1.
        if (current == next) {
            next = ZoomState.OUT;
        }
        this.zoomState = next;
        return next.getZoomDelta();
    }

    /** Switches the zoom state and draws the marker again with the icon of the new state. */
    public final void refresh() {
        toggleZoomState();
        updateMarker();
    }

    @Override
    public boolean isFlat() {
        return false;
    }

    @Override
    public boolean isDraggable() {
        return true;
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        super.setHighlighted(highlighted);
    }

    @Override
    public float getAnchorX() {
        // An anchor of 0.5, 0.5 puts the center of the icon on the position.
        return 0.5f;
    }

    @Override
    public float getAnchorY() {
        return 0.5f;
    }


    /**
     * Pairs each state with its icon resource and its zoom step.
     */
    public enum ZoomState {
        IN(R.drawable.ic_fullscreen, 1),
        OUT(R.drawable.ic_fullscreen_exit, -1);

        private final int resourceId;
        private final int zoom;

        ZoomState(int resourceId, int zoom) {
            this.resourceId = resourceId;
            this.zoom = zoom;
        }

        public final int getIconResId() {
            return resourceId;
        }

        public final int getZoomDelta() {
            return zoom;
        }
    }

    /**
     * Position and listener may be null until build, which checks them.
     */
    public static final class Builder implements MarkerBuilder {
        public LatLng markerPosition;

        public MarkerListener markerListener;

        public Builder(LatLng markerPosition, MarkerListener markerListener) {
            this.markerPosition = markerPosition;
            this.markerListener = markerListener;
        }

        public MarkerBuilder setPosition(LatLng markerPosition) {
            // Unlike the constructor, the setters reject null.
            Preconditions4.checkNotNullParameter(markerPosition, "position");
            this.markerPosition = markerPosition;
            return this;
        }

        /**
         * Returns Builder, while setPosition returns the MarkerBuilder interface type.
         */
        public final Builder setMarkerListener(MarkerListener markerListener) {
            Preconditions4.checkNotNullParameter(markerListener, "markerListener");
            this.markerListener = markerListener;
            return this;
        }

        public void validate() {
            // Runs the interface's default checks before the null checks below.
            MarkerBuilder.DefaultImpls.validate(this);
        }

        public ZoomMarker build() {
            validate();
            LatLng markerPosition = this.markerPosition;
            // A null position or listener fails here, so a built marker always has both.
            Preconditions4.checkNotNull(markerPosition);
            MarkerListener markerListener = this.markerListener;
            Preconditions4.checkNotNull(markerListener);
            return new ZoomMarker(markerPosition, markerListener);
        }

        @Override
        public LatLng getPosition() {
            return markerPosition;
        }

        @Override
        public String toString() {
            LatLng latLng = markerPosition;
            MarkerListener markerListener = this.markerListener;
            return "Builder(markerPosition=" + latLng + ", markerListener=" + markerListener + ')';
        }

        @Override
        public int hashCode() {
            LatLng latLng = markerPosition;
            // The hash is 31 times the position's hash plus the listener's hash, and a null field
            // counts as 0.
            int result = (latLng == null ? 0 : latLng.hashCode()) * 31;
            MarkerListener markerListener = this.markerListener;
            return result + (markerListener == null ? 0 : markerListener.hashCode());
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Builder)) {
                return false;
            }
            Builder builder = (Builder) other;
            // Two builders are equal when both fields are equal by Preconditions4.areEqual, nulls
            // included.
            if (!Preconditions4.areEqual(markerPosition, builder.markerPosition)) {
                return false;
            }
            if (!Preconditions4.areEqual(markerListener, builder.markerListener)) {
                return false;
            }
            return true;
        }
    }
}
