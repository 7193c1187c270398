package unnamed;

/** The device settings screen as its activity declares itself; the presenter knows it as MedallionSettingsNavigator. */
public interface SettingsView extends MedallionSettingsNavigator, ScreenHistoryNavigator {

    void openSupportCenter();
}
