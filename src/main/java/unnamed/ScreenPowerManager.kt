/*
 * Controls an activity's window background and proximity sensor while the screen may be covered.
 * create picks a tablet or phone subclass, which supplies release and applyPowerState. The base
 * class paints the window white or black and registers a listener that passes near or far readings
 * to the activity's handleProximity. registerSensor must run before unregisterSensor can detach
 * anything, because only registerSensor fetches the sensor manager.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import org.melriria.game.MelriRiaApplication
import org.melriria.game.R
import org.melriria.game.ui.TaggingActivity

abstract class ScreenPowerManager(val activity: TaggingActivity) {
    companion object {
        @JvmField
        val TAG: String = makeLogTag(ScreenPowerManager::class.java)

        @JvmStatic
        fun create(activity: TaggingActivity): ScreenPowerManager {
            // The tablet variant is chosen only when ShotEditUtils.canKeepScreenOnForNfc returns
            // true for this activity.
            return if (ShotEditUtils.canKeepScreenOnForNfc(activity)) {
                TabletScreenPowerManager(activity)
            } else {
                PhoneScreenPowerManager(activity)
            }
        }

        // System UI visibility flags
        val DEFAULT_FILTER: Int
            get() = 3846

        /**
         * Worked out again on each read, giving one flag value on API 23 and later and another
         * below it.
         */
        val FILTER_MODE: Int
            get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 9728 else 1536
    }

    private var sensorManager: SensorManager? = null
    val sensorListener: ProximitySensorListener by lazy(LazyThreadSafetyMode.PUBLICATION) { ProximitySensorListener(activity) }
    /**
     * Read once per instance, with a resource default, so a later change to the preference is not
     * seen by this manager; PUBLICATION lets racing threads each run the block while only the
     * first result is kept.
     */
    val isProximityEnabled: Boolean by lazy(LazyThreadSafetyMode.PUBLICATION) {
        val prefs: SharedPreferences = MelriRiaApplication.getPreferences()
        prefs.getBoolean("pref_playgolf_proximitysensor", activity.resources.getBoolean(R.bool.pref_playgolf_proximitysensor_default))
    }
    
    abstract fun release()
    abstract fun applyPowerState()
    
    open fun whitenWindow() {
        try {
            activity.window.setBackgroundDrawableResource(R.color.cgWhite)
        } catch (t: Exception) {
            Logger4.error(ScreenPowerManager.Companion.TAG, "Handled - unlock:$t", t)
        }
    }

    open fun registerSensor() {
        whitenWindow()
            
        // With the preference off or no proximity sensor present, no listener is registered, but
        // the window has still been whitened.
        if (isProximityEnabled) {
            // Store the sensor manager for future use
            this.sensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            val proximitySensor = this.sensorManager?.getDefaultSensor(Sensor.TYPE_PROXIMITY)
            if (proximitySensor != null) {
                this.sensorManager?.registerListener(sensorListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL)
            }  
        }
    }
    
    open fun blackenWindow() {
        try {
            activity.window.setBackgroundDrawableResource(R.color.cgBlack)
        } catch (t: Exception) {
            Logger4.error(ScreenPowerManager.Companion.TAG, "Handled - lock:$t", t)
        }
    }

    open fun unregisterSensor() {
        // sensorManager stays null until registerSensor has run with the preference on; before
        // that the ?. call does nothing.
        if (isProximityEnabled) {
            try {
                this.sensorManager?.unregisterListener(sensorListener)
            } catch (t: Exception) {
                Logger4.warn(ScreenPowerManager.Companion.TAG, "Handled - onPause:$t", t)
            }
        }
    }
    
    /**
     * Forwards proximity sensor readings to the activity.
     */
    class ProximitySensorListener(private val activity: TaggingActivity) : SensorEventListener {

        override fun onSensorChanged(event: SensorEvent?) {
            val sensor: Sensor? = event?.sensor
            if (event != null && sensor != null && Sensor.TYPE_PROXIMITY == sensor.type) {
                // Near threshold depends on the sensor's maximum range
                val threshold: Int = if (sensor.getMaximumRange() > 5f) 5 else 1
                
                val inPocket = event.values[0] < threshold
                activity.handleProximity(inPocket, false)
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        }
    }
}
