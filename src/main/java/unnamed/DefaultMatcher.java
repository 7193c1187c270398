package unnamed;

/**
 * Adds no behaviour: matches defers to Matcher2, and create returns a new instance on each call.
 */
public final class DefaultMatcher extends Matcher2 {

    @Override
    public boolean matches(Object item) {
        return super.matches(item);
    }

    public static DefaultMatcher create() {
        return new DefaultMatcher();
    }
}
