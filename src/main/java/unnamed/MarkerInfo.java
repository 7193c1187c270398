/*
 * Holds one map marker's Google Maps overlays (a polygon, four polylines, start and end markers, a
 * circle and a ground overlay) along with shot data, a label, an anchor, two flags, a point list
 * and a pending ShotMarkerRunnable, all in public mutable fields with plain setters. clearOverlays
 * tears this down by passing each overlay to the shared OverlayRemover, which removes it from the
 * map and returns null to clear the field. It then stops the pending task, empties and drops the
 * point list, and nulls the remaining state fields.
 */
package unnamed;

import android.graphics.PointF;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;

import org.melriria.game.data.model.UpdateShotSave;

/**
 * State carrier for a single marker on the map and the overlays drawn with it.
 *
 * <p>{@link #clearOverlays()} removes every overlay through the companion
 * {@link OverlayRemover} and resets the state.
 */
public final class MarkerInfo {

    /**
     * A single instance is shared by every MarkerInfo; it has no fields, so sharing it needs no
     * coordination.
     */
    public static final OverlayRemover overlayRemover = new OverlayRemover();

    /**
     * Computed once at class load; OverlayRemover reads it through getLogTag for its error
     * messages.
     */
    public static final String logTag = AppUtils.getClassName(MarkerInfo.class);

    // ---- Construction identity ---------------------------------------------

    /** Fixed at construction. */
    public final int slotIndex;

    // ---- Overlays ------------------------------------------------------------

    public Polygon polygon;
    /**
     * The four polylines are independent slots; each has its own setter and is removed separately
     * in clearOverlays.
     */
    public Polyline primaryPolyline;
    public Polyline secondaryPolyline;
    public Polyline tertiaryPolyline;
    public Polyline quaternaryPolyline;
    public Marker startMarker;
    public Marker endMarker;
    public Circle circle;
    public GroundOverlay overlay;

    // ---- State ----------------------------------------------------------------

    public UpdateShotSave shotSave;
    public String label;
    public PointF anchor;
    public boolean active;
    public boolean selected;
    public ArrayList points;
    /**
     * Set from outside through setPendingTask; clearOverlays calls stop() on it before dropping
     * the reference.
     */
    public ShotMarkerRunnable pendingTask;

    /**
     * This is the only constructor, so every other field starts as null or false until a setter or
     * direct write fills it.
     */
    public MarkerInfo(int slotIndex) {
        this.slotIndex = slotIndex;
    }

    /** Remove every overlay, stop the pending task and reset the state. */
    public final void clearOverlays() {
        // Each remove call returns null even when the overlay's remove() throws, so the field is
        // cleared in every case.
        polygon = overlayRemover.removePolygon(polygon);
        primaryPolyline = overlayRemover.removePolyline(primaryPolyline);
        secondaryPolyline = overlayRemover.removePolyline(secondaryPolyline);
        tertiaryPolyline = overlayRemover.removePolyline(tertiaryPolyline);
        quaternaryPolyline = overlayRemover.removePolyline(quaternaryPolyline);
        startMarker = overlayRemover.removeMarker(startMarker);
        endMarker = overlayRemover.removeMarker(endMarker);
        circle = overlayRemover.removeCircle(circle);
        overlay = overlayRemover.removeOverlay(overlay);
        // The field is read once into a local, so the null check and stop() act on the same
        // object.
        ShotMarkerRunnable task = pendingTask;
        if (task != null) {
            task.stop();
        }
        // The list is emptied before the reference is dropped, so any other holder of the same
        // list, such as one obtained from getPoints, also sees it empty.
        if (points != null) {
            points.clear();
        }
        // slotIndex, active and selected are not reset here, so a cleared marker keeps its flags
        // until a caller changes them.
        pendingTask = null;
        points = null;
        shotSave = null;
        label = null;
        anchor = null;
    }

    // ---- Accessors --------------------------------------------------------------

    public static final String getLogTag() {
        return logTag;
    }

    public final UpdateShotSave getShotSave() {
        return shotSave;
    }

    public final String getLabel() {
        return label;
    }

    public final Marker getStartMarker() {
        return startMarker;
    }

    /**
     * Returns the live list rather than a copy, so changes made through it affect this marker.
     */
    public final ArrayList getPoints() {
        return points;
    }

    public final Polyline getPrimaryPolyline() {
        return primaryPolyline;
    }

    public final int getSlotIndex() {
        return slotIndex;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final boolean isActive() {
        return active;
    }

    public final void setCircle(Circle circle) {
        this.circle = circle;
    }

    public final void setOverlay(GroundOverlay overlay) {
        this.overlay = overlay;
    }

    public final void setShotSave(UpdateShotSave shotSave) {
        this.shotSave = shotSave;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final void setStartMarker(Marker startMarker) {
        this.startMarker = startMarker;
    }

    public final void setPoints(ArrayList points) {
        this.points = points;
    }

    public final void setPolygon(Polygon polygon) {
        this.polygon = polygon;
    }

    public final void setPrimaryPolyline(Polyline primaryPolyline) {
        this.primaryPolyline = primaryPolyline;
    }

    public final void setSecondaryPolyline(Polyline secondaryPolyline) {
        this.secondaryPolyline = secondaryPolyline;
    }

    public final void setPendingTask(ShotMarkerRunnable pendingTask) {
        this.pendingTask = pendingTask;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void setTertiaryPolyline(Polyline tertiaryPolyline) {
        this.tertiaryPolyline = tertiaryPolyline;
    }

    public final void setAnchor(PointF anchor) {
        this.anchor = anchor;
    }

    public final void setEndMarker(Marker endMarker) {
        this.endMarker = endMarker;
    }

    public final void setQuaternaryPolyline(Polyline quaternaryPolyline) {
        this.quaternaryPolyline = quaternaryPolyline;
    }

    // ---- Companion ------------------------------------------------------------

    public static final class OverlayRemover {
        /**
         * Has no state; every method takes the object to remove and ignores null.
         */
        public OverlayRemover() {}

        /**
         * Callers write field = removePolygon(field): a null argument does nothing, and the result
         * is always null.
         */
        public Polygon removePolygon(Polygon p) {
            try {
                if (p != null) p.remove();
            } catch (Exception e) {
                // The exception is logged and swallowed, so a failed removal is never reported to
                // the caller.
                Logger4.error(getLogTag(), "Handled - removePolygon:" + e, e);
            }
            return null;
        }

        /**
         * Follows the same rule as removePolygon: it calls remove() only on a non-null argument
         * and always returns null.
         */
        public Polyline removePolyline(Polyline p) {
            try {
                if (p != null) p.remove();
            } catch (Exception e) {
                Logger4.error(getLogTag(), "Handled - removePolyline:" + e, e);
            }
            return null;
        }

        /**
         * Follows the same rule for markers; clearOverlays uses it for both startMarker and
         * endMarker.
         */
        public Marker removeMarker(Marker m) {
            try {
                if (m != null) m.remove();
            } catch (Exception e) {
                Logger4.error(getLogTag(), "Handled - removeMarker:" + e, e);
            }
            return null;
        }

        public Circle removeCircle(Circle c) {
            try {
                if (c != null) c.remove();
            } catch (Exception e) {
                Logger4.error(getLogTag(), "Handled - removeCircle:" + e, e);
            }
            return null;
        }

        /**
         * Follows the same rule for ground overlays; a failure is logged under the shared log tag
         * with its own message prefix.
         */
        public GroundOverlay removeOverlay(GroundOverlay g) {
            try {
                if (g != null) g.remove();
            } catch (Exception e) {
                Logger4.error(getLogTag(), "Handled - removeOverlay:" + e, e);
            }
            return null;
        }
    }
}
