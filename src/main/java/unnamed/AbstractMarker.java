package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A marker that GolfMapController keeps on its map and handles touches for: it makes the map
 * Marker's options, is redrawn on selection, follows the finger while dragged and tells its
 * MarkerListener about taps and drags.
 */
public abstract class AbstractMarker {
    private LatLng position;
    public MarkerListener markerListener;
    private Marker marker;
    private GoogleMap map;
    private boolean selected;
    private boolean highlighted;
    private boolean includeLabel;
    private boolean compact;
    private int iconWidth;
    private int iconHeight;

    public AbstractMarker(LatLng position, MarkerListener markerListener) {
        this.position = position;
        this.markerListener = markerListener;
    }

    /** Kotlin's default-argument form: bit 1 leaves the position out, bit 2 the listener. */
    public AbstractMarker(LatLng position, MarkerListener markerListener, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : position, (mask & 2) != 0 ? null : markerListener);
    }

    public LatLng getPosition() {
        return marker != null ? marker.getPosition() : position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        if (marker != null) {
            marker.setPosition(position);
        }
    }

    public final Marker getMarker() {
        return marker;
    }

    /** Replaces the map Marker that shows this marker; the old one leaves the map. */
    public final void setMarker(Marker marker) {
        if (this.marker != null && this.marker != marker) {
            this.marker.remove();
        }
        this.marker = marker;
        if (marker != null) {
            position = marker.getPosition();
        }
    }

    public final void attachMap(GoogleMap map) {
        this.map = map;
    }

    /** Draws the marker again from its current options. */
    public void updateMarker() {
        if (map != null && context() != null) {
            setMarker(map.addMarker(createOptions(context())));
        }
    }

    private Context context() {
        return org.melriria.game.MelriRiaApplication.getInstance();
    }

    public void remove() {
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }

    /** The options the map Marker is made from; subclasses give them under one of three names. */
    public MarkerOptions createOptions(Context context) {
        return createMarkerOptions(context);
    }

    public MarkerOptions createMarkerOptions(Context context) {
        return toMarkerOptions(context);
    }

    public MarkerOptions toMarkerOptions(Context context) {
        return new MarkerOptions().position(getPosition()).anchor(getAnchorU(), getAnchorV())
                .draggable(isDraggable()).flat(isFlat()).visible(isVisibleOnMap());
    }

    public float getAnchorX() {
        return 0.5f;
    }

    public float getAnchorY() {
        return 0.5f;
    }

    public float getAnchorU() {
        return getAnchorX();
    }

    public float getAnchorV() {
        return getAnchorY();
    }

    public boolean isFlat() {
        return false;
    }

    /** A marker is dragged for its listener, which keeps where it was moved to; one that no listener hears (a label, the golfer's place) stays put. */
    public boolean isDraggable() {
        return markerListener != null;
    }

    public boolean isClickable() {
        return false;
    }

    /** Only draggable or clickable markers take part in the selection. */
    public boolean isSelectable() {
        return isDraggable() || isClickable();
    }

    public boolean isVisibleOnMap() {
        return true;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public final boolean getIncludeLabel() {
        return includeLabel;
    }

    public final void setIncludeLabel(boolean includeLabel) {
        this.includeLabel = includeLabel;
    }

    public final boolean isCompact() {
        return compact;
    }

    public final void setCompact(boolean compact) {
        this.compact = compact;
    }

    /** Records the icon's pixel size, which the touch area is worked out from. */
    public final void setIconSize(int width, int height) {
        iconWidth = width;
        iconHeight = height;
    }

    public final void setSize(int width, int height) {
        setIconSize(width, height);
    }

    /** The icon's rectangle on the screen, placed by the anchor; empty before the map is attached. */
    public final Rect getHitRect() {
        if (map == null || getPosition() == null) {
            return new Rect();
        }
        Point p = map.getProjection().toScreenLocation(getPosition());
        int left = Math.round(p.x - iconWidth * getAnchorU());
        int top = Math.round(p.y - iconHeight * getAnchorV());
        return new Rect(left, top, left + iconWidth, top + iconHeight);
    }

    public final TouchArea getTouchArea() {
        return new TouchArea(getHitRect());
    }

    public void onCameraIdle() {
    }

    public void onDragStart(MotionEvent event) {
        if (markerListener != null) {
            markerListener.onMarkerDragStart(this, event);
        }
    }

    /** Moves the map Marker under the finger, then tells the listener. */
    public void onDrag(MotionEvent event) {
        if (map != null && marker != null) {
            LatLng at = map.getProjection().fromScreenLocation(new Point((int) event.getX(), (int) event.getY()));
            marker.setPosition(at);
            position = at;
        }
        if (markerListener != null) {
            markerListener.onMarkerDrag(this, event);
        }
    }

    public void onDragEnd(MotionEvent event) {
        if (markerListener != null) {
            markerListener.onMarkerDragEnd(this, event);
        }
    }

    /** A press without a drag: the listener gets a tap at the marker's point on the screen. */
    public void onClick() {
        if (markerListener != null) {
            Rect r = getHitRect();
            long now = SystemClock.uptimeMillis();
            MotionEvent tap = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0);
            markerListener.onMarkerTap(this, tap);
            tap.recycle();
        }
    }

    /** The screen area a touch must land in to reach a marker. */
    public static final class TouchArea {
        public final Rect rect;

        public TouchArea(Rect rect) {
            this.rect = rect;
        }

        public boolean contains(int x, int y) {
            return rect.contains(x, y);
        }

        public int getCenterX() {
            return rect.centerX();
        }

        public int getCenterY() {
            return rect.centerY();
        }
    }

    /** A builder of one kind of marker: it must have a position before it builds. */
    public interface MarkerBuilder {
        LatLng getPosition();

        AbstractMarker build();

        final class DefaultImpls {
            private DefaultImpls() {
            }

            public static void validate(MarkerBuilder builder) {
                if (builder.getPosition() == null) {
                    throw new IllegalStateException("Position can NOT be NULL");
                }
            }
        }
    }
}
