/*
 * Holds one integer id, assigned at class initialization rather than inlined.
 */
package unnamed;

public abstract class StartupIds {
    public static final int androidx_startup;

    static {
        androidx_startup = 2132017211;
    }
}
