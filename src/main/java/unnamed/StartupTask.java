package unnamed;

import org.melriria.game.MelriRiaApplication;

/**
 * The start-up work that need not hold up the main thread: the battery reading saved at the
 * last start is compared with the level now, and the level now is saved for the next start.
 */
public final class StartupTask implements Runnable {

    private final MelriRiaApplication application;

    public StartupTask(MelriRiaApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        try {
            BatteryStats.reportBatteryStats();
            BatteryStats.saveBatteryLevel();
        } catch (Exception e) {
            Logger4.error(MelriRiaApplication.TAG, "Handled - StartupTask:" + e, e);
        }
    }
}
