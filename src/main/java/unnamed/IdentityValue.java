/*
 * Holds a key, a value and an enabled flag, all set once at construction and final. It returns
 * them through the ComponentSnapshot.Identity getters.
 */
package unnamed;

/**
 * Value implementation of ComponentSnapshot.Identity.
 */
final class IdentityValue extends ComponentSnapshot.Identity {
    private final String key;
    private final String value;
    private final boolean enabled;

    IdentityValue(String key, String value, boolean enabled) {
        this.key = key;
        this.value = value;
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }
}
