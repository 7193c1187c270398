package unnamed;

/** A marker builder (see AbstractMarker.MarkerBuilder) whose position can be set. */
public interface MarkerBuilder extends AbstractMarker.MarkerBuilder {

    final class DefaultImpls {
        private DefaultImpls() {
        }

        public static void validate(MarkerBuilder builder) {
            AbstractMarker.MarkerBuilder.DefaultImpls.validate(builder);
        }
    }
}
