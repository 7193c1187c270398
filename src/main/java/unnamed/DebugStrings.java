/*
 * Returns an object's identity hash in hex, whatever its hashCode does, to tell instances apart.
 */
package unnamed;

/**
 * Identity strings for debugging.
 */
public final class DebugStrings {
    private DebugStrings() {
    }

    public static String getHexAddress(Object object) {
        return Integer.toHexString(System.identityHashCode(object));
    }
}
