/*
 * Abstract class with only a static noop that does nothing.
 */
package unnamed;

public abstract class Placeholder {

    public static void noop() {}
}
