package unnamed;

/**
 * An argument matcher; the base one matches any item.
 */
public abstract class ArgumentMatcher {
    public boolean matches(Object item) {
        return true;
    }
}
