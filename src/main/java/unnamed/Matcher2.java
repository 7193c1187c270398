package unnamed;

/**
 * An argument matcher; the base one matches any item.
 */
public abstract class Matcher2 {
    public boolean matches(Object item) {
        return true;
    }
}
