package unnamed;

/**
 * Installation source of the application.
 */
public enum InstallSource {

    DEVELOPER(1),

    USER_SIDELOAD(2),

    TEST_DISTRIBUTION(3),

    APP_STORE(4);

    private final int id;

    InstallSource(int id) {
        this.id = id;
    }

    /** Returns the {@link InstallSource} for the given installer package name. */
    public static InstallSource fromInstallerName(String installerPackageName) {
        // Only null is told apart; any other installer name gives APP_STORE.
        if (installerPackageName == null) {
            return DEVELOPER;
        }
        return APP_STORE;
    }

    /** Returns the numeric ID. */
    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        // Prints the numeric id, not the constant name.
        return Integer.toString(id);
    }
}
