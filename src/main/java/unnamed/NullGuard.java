/*
 * Throws ClassCastException for any non-null argument; null passes silently.
 */
package unnamed;

public abstract class NullGuard {

    public static void requireNull(Object object) {
        if (object != null) throw new ClassCastException();
    }
}
