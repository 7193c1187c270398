package unnamed;

/** The screens of the device settings (DeviceSettingsActivity); each names its fragment class. */
public enum SettingsScreen implements TypeProvider {
    /** The stored devices, to choose, add or replace one. */
    CHOICE_DEVICE(RemyDeviceListFragment.class),
    /** The chosen medallion: battery, firmware, rounds to upload. */
    MEDALLION_INFO(MedallionSettingsFragment.class),
    MEDALLION_SETTINGS(MedallionSettingsFragment.class),
    /** The club tags paired to the medallion. */
    TAGS_SETTINGS_LIST(DeviceTagsFragment.class);

    private final Class type;

    SettingsScreen(Class type) {
        this.type = type;
    }

    @Override
    public Class getType() {
        return type;
    }
}
