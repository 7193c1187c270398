/*
 * Two preinstall sources, each carrying a key string that toString returns in place of the
 * constant name.
 */
package unnamed;

public enum PreinstallSource {

    campaign("preinstall_campaign"),
    partner("preinstall_partner");

    private final String key;

    PreinstallSource(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key;
    }
}
