package unnamed;

import android.content.Context;

import com.google.android.gms.maps.model.PolygonOptions;

import org.melriria.game.data.model.Polygon;

/** An area of a hole that GolfMapController draws on its map (see addPolygon). */
public abstract class TouchPolygon {
    private final Polygon polygon;

    public TouchPolygon(Polygon polygon) {
        this.polygon = polygon;
    }

    public Polygon getPolygon() {
        return polygon;
    }

    /** How the area is drawn. */
    public abstract PolygonOptions createMapOptions(Context context);

    public PolygonOptions createOptions(Context context) {
        return createMapOptions(context);
    }

    /** Builds an area; it needs its polygon. */
    public interface Builder {
        Polygon getPolygon();

        TouchPolygon build();

        final class DefaultImpls {
            private DefaultImpls() {
            }

            public static void validate(Builder builder) {
                if (builder.getPolygon() == null) {
                    throw new IllegalStateException("Polygon can NOT be NULL");
                }
            }
        }
    }
}
