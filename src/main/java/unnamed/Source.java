package unnamed;

/**
 * A property that can be read, with its getter.
 */
public interface Source {
    /** The getter of a property. */
    interface Getter {
    }
}
