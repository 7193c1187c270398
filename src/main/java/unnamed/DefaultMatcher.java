package unnamed;

/**
 * Adds no behaviour: matches defers to ArgumentMatcher, and create returns a new instance on each call.
 */
public final class DefaultMatcher extends ArgumentMatcher {

    @Override
    public boolean matches(Object item) {
        return super.matches(item);
    }

    public static DefaultMatcher create() {
        return new DefaultMatcher();
    }
}
