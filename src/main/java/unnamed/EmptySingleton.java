/*
 * Holds one shared instance of a class with no fields or methods.
 */
package unnamed;

public final class EmptySingleton {
    public static final EmptySingleton INSTANCE = new EmptySingleton();
}
