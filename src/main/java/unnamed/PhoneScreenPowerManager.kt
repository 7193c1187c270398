package unnamed

import android.view.WindowManager
import org.melriria.game.ui.TaggingActivity

/**
 * On a phone the round screen stays on while playing; in a pocket (proximity sensor near) the
 * activity darkens it, and out of the pocket it lights again.
 */
class PhoneScreenPowerManager(activity: TaggingActivity) : ScreenPowerManager(activity) {

    override fun applyPowerState() {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (activity.gameMode == TaggingActivity.GameMode.BLACK_OUT) {
            blackenWindow()
        } else {
            registerSensor()
        }
    }

    override fun release() {
        unregisterSensor()
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
