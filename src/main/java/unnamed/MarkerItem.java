/*
 * Wraps a DeferredMarker and keeps its own copies of position, requested visibility and z-index.
 * Changes to these are reported to a MarkerItemListener. equals, hashCode and toString follow the
 * delegate, so two items wrapping the same marker count as equal. updateVisibility combines the
 * item's own flag with an outside flag before applying it to the delegate. Title and draggability
 * are read from the live Marker once it exists, and from the marker options until then.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

public class MarkerItem implements MarkerHandle {

    public DeferredMarker delegate;
    public Object data;
    public boolean visible;
    public int zIndex;
    public MarkerItemListener listener;
    public LatLng position;

    public MarkerItem(DeferredMarker marker, MarkerItemListener listener) {
        delegate = marker;
        this.listener = listener;
        position = marker.getPosition();
        visible = delegate.isMarkerVisible();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MarkerItem)) return false;

        MarkerItem that = (MarkerItem) o;

        return delegate.equals(that.delegate);

    }

    @Override
    public LatLng getPosition() {
        // The position is reloaded lazily from the delegate after resetPosition has cleared the
        // cached value.
        if (position == null) {
            position = delegate.getPosition();
        }

        return position;
    }

    public int getZIndex() {
        return zIndex;
    }

    public void setZIndex(int zIndex) {
        // The listener fires only on a real change. Calling setZIndex(0) on a new item, whose
        // zIndex starts at 0, does nothing.
        if (this.zIndex != zIndex) {
            this.zIndex = zIndex;
            listener.onZIndexChanged(this);
        }
    }

    public void showInfoWindow() {
        delegate.showInfoWindow();
    }

    /**
     * Unlike setZIndex and setVisible, this notifies the listener even when the new position
     * equals the old one.
     */
    public void setPosition(LatLng position) {
        this.position = position;
        delegate.setPosition(position);
        listener.onPositionChanged(this);
    }

    /**
     * This only records the flag and notifies the listener; the delegate's visibility is applied
     * later by updateVisibility.
     */
    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            listener.onVisibilityChanged(this, visible);
        }
    }

    /**
     * Removal is left entirely to the listener; the delegate is not touched here.
     */
    @Override
    public void clear() {
        listener.onRemove(this);
    }

    public void updateVisibility(boolean visible) {
        // The delegate is shown only when both flags are true. For example, an item flagged
        // visible becomes hidden when the argument is false.
        delegate.setVisible(this.visible && visible);
    }

    public void resetPosition() {
        position = null;
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }

    @Override
    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return delegate.toString();
    }

    public boolean isVisible2() {
        return visible;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public List getPoints() {
        return null;
    }

    @Override
    public boolean isDraggable() {
        Marker marker = delegate.getMarker();
        return marker != null ? marker.isDraggable() : delegate.options.isDraggable();
    }

    @Override
    public String getTitle() {
        Marker marker = delegate.getMarker();
        return marker != null ? marker.getTitle() : delegate.options.getTitle();
    }
}
