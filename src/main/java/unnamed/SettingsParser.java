/*
 * Reads "settings_version" from settings JSON, picks a matching transform and lets it parse the
 * JSON against the shared store.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses settings JSON with the transform matching its settings version.
 */
public class SettingsParser {
    public final SettingsStore store;

    public SettingsParser(final SettingsStore store) {
        this.store = store;
    }

    public static SettingsJsonTransform getTransform(final int settingsVersion) {
        // Only version 3 has its own transform; any other version is logged and handled by the
        // default transform.
        if (settingsVersion != 3) {
            AppLogger.getLogger().d("Could not determine SettingsJsonTransform for settings version " + settingsVersion + ". Using default settings values.");
            return new DefaultSettingsTransform();
        }
        return new VersionThreeSettingsTransform();
    }

    public TimedRecord parseSettings(final JSONObject jsonObject) throws JSONException {
        // getInt throws JSONException when "settings_version" is missing or not numeric.
        return getTransform(jsonObject.getInt("settings_version")).parse(this.store, jsonObject);
    }
}
