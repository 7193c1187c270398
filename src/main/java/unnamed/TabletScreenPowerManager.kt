package unnamed

import android.view.WindowManager
import org.melriria.game.ui.TaggingActivity

/**
 * A device that reads club tags over NFC keeps its screen on and lit for the whole round, since
 * NFC reads only while the screen is on; the proximity sensor is not used.
 */
class TabletScreenPowerManager(activity: TaggingActivity) : ScreenPowerManager(activity) {

    override fun applyPowerState() {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        whitenWindow()
    }

    override fun release() {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
