/*
 * Gives one shared settings store backed by the device properties file. It adds one-argument
 * getters that fill in fixed defaults, and a one-shot long write. The three accessors all return
 * the same eagerly created instance.
 */
package unnamed;

/**
 * The app's store of device settings, kept in device.properties (not backed up).
 */
public final class PreferenceStore extends BaseProperties {

    /**
     * Created when the class loads, so every accessor returns this same object.
     */
    public static final PreferenceStore instance = new PreferenceStore();

    private PreferenceStore() {
        super(PropertiesFile.DEVICE);
    }

    public static PreferenceStore getInstance() {
        return instance;
    }

    public static PreferenceStore getProperties() {
        return instance;
    }

    public PreferenceStore getPreferences() {
        return this;
    }

    public Editor edit() {
        return new Editor(PropertiesFile.DEVICE);
    }

    /**
     * A missing key reads as false here, 0 and 0L in the next two, and null for a string set.
     */
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public java.util.Set<String> getStringSet(String key) {
        return getStringSet(key, null);
    }

    /** Writes one value to the file at once. */
    public void commit(String key, long value) {
        // A new Editor for each call; the value is written only when this editor commits.
        Editor editor = edit();
        editor.putLong(key, value);
        editor.commit();
    }
}
