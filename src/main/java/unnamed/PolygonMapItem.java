/*
 * Wraps a game Polygon as a touchable map item and describes how Google Maps should draw it. The
 * Builder holds a single polygon that may be null. build runs the shared TouchPolygon validation
 * and then requires that polygon to be present. Builder equality, hash and text all depend on that
 * one field only. createMapOptions outlines the polygon's coordinates with a thin,
 * half-transparent white stroke over a faint green fill.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.model.PolygonOptions;

import java.util.Objects;

import org.melriria.game.data.model.Polygon;

public final class PolygonMapItem extends TouchPolygon {
    public static final class Builder implements TouchPolygon.Builder {
        public Polygon polygon;

        public Builder() {
            // Mask 1 asks the marker constructor to ignore the polygon argument, so the builder
            // starts empty.
            this((Polygon) null, 1, (DefaultConstructorMarker) null);
        }

        @Override
        public PolygonMapItem build() {
            validate();
            Polygon current = this.polygon;
            // Throws NullPointerException if the polygon is still null after validation.
            Objects.requireNonNull(current);
            return new PolygonMapItem(current, (DefaultConstructorMarker) null);
        }

        @Override
        public Polygon getPolygon() {
            return this.polygon;
        }

        public TouchPolygon.Builder setPolygon(Polygon polygon) {
            this.polygon = polygon;
            return this;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder builder = (Builder) obj;
            if (!Objects.equals(this.polygon, builder.polygon)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            Polygon current = this.polygon;
            // Returning 0 for null matches equals, where two builders without polygons are equal.
            if (current == null) {
                return 0;
            }
            return current.hashCode();
        }

        @Override
        public String toString() {
            return "Builder(polygon=" + this.polygon + ")";
        }

        public Builder(Polygon polygon) {
            this.polygon = polygon;
        }

        public Builder(Polygon polygon, int mask, DefaultConstructorMarker marker) {
            // Bit 1 of the mask means the default is used for polygon, which is null.
            this((mask & 1) != 0 ? null : polygon);
        }

        public void validate() {
            TouchPolygon.Builder.DefaultImpls.validate(this);
        }
    }

    public PolygonMapItem(Polygon polygon) {
        super(polygon);
    }

    public PolygonMapItem(Polygon polygon, DefaultConstructorMarker marker) {
        this(polygon);
    }

    @Override
    public PolygonOptions createMapOptions(Context context) {
        PolygonOptions polygonOptions = new PolygonOptions();
        polygonOptions.addAll(getPolygon().getCoordinates());
        polygonOptions.fillColor(Color.argb(60, 26, 117, 38));
        polygonOptions.strokeWidth(DpDimension.ONE.getDimension());
        polygonOptions.strokeColor(Color.argb(120, 255, 255, 255));
        // Geodesic edges follow great-circle paths on the map rather than straight screen lines.
        polygonOptions.geodesic(true);
        // z-index 0 places the polygon at the base drawing level.
        polygonOptions.zIndex(0.0f);
        return polygonOptions;
    }
}
