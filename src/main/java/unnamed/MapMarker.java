package unnamed;

import com.google.android.gms.maps.model.LatLng;

/** A marker of the round maps, and the builder forms that MarkerFactory hands out. */
public abstract class MapMarker extends AbstractMarker {

    public MapMarker(LatLng position, MarkerListener markerListener) {
        super(position, markerListener);
    }

    /** Checks a builder before it builds. */
    public interface Validator {
        void validate(AbstractMarker.MarkerBuilder builder);
    }

    /** A builder checked by the shared validator. */
    public interface BaseMarkerBuilder extends AbstractMarker.MarkerBuilder {
        Validator VALIDATOR = AbstractMarker.MarkerBuilder.DefaultImpls::validate;
    }

    /** A builder that fills unset values with defaults before it builds. */
    public interface MarkerBuilder extends AbstractMarker.MarkerBuilder {
        void ensureDefaults();

        final class DefaultImpls {
            private DefaultImpls() {
            }

            public static void ensureDefaults(MarkerBuilder builder) {
                AbstractMarker.MarkerBuilder.DefaultImpls.validate(builder);
            }
        }
    }

    /** A builder of map markers that takes the position in a chain. */
    public interface Builder extends AbstractMarker.MarkerBuilder {
        Builder position(LatLng position);

        @Override
        MapMarker build();
    }
}
