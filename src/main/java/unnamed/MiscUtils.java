/*
 * Holds a single static method that does nothing when called.
 */
package unnamed;

public abstract class MiscUtils {

    public static void noOp() {
    }
}
