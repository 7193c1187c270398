/*
 * Listens to the device's light sensor and tells the listener, on the Handler's thread, when
 * readings cross a low or high threshold. register subscribes only when settings enable it and a
 * sensor exists. unregister undoes that and clears the sensor, so repeated calls do nothing.
 * Readings between the two thresholds post nothing, so the reported state flips only after a clear
 * change.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

/**
 * Watches the light sensor and reports dark or bright surroundings to the listener.
 */
public final class ProximitySensorManager implements SensorEventListener {
    /**
     * Readings at or below this post true; readings at or above THRESHOLD_FAR post false.
     */
    private static final float THRESHOLD_NEAR = 45.0f;
    private static final float THRESHOLD_FAR = 450.0f;

    public Context context;
    public Sensor proximitySensor;
    public ProximityListener listener;
    public Handler handler;
    public ProximitySettings settings;

    public ProximitySensorManager(Context context, ProximityListener listener, ProximitySettings settings) {
        this.context = context;
        this.listener = listener;
        this.settings = settings;
        // The no-arg Handler binds to the constructing thread's Looper, so that thread must have
        // one and receives every listener call.
        this.handler = new Handler();

    }

    public void register() {
        if (settings.isEnabled()) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (proximitySensor  != null) {
                sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public void unregister() {
        if (proximitySensor != null) {
            SensorManager sensorManager = (SensorManager) context
                    .getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(this);
            proximitySensor = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];
        // Example: a reading of 30 posts true, 500 posts false, and 200 posts nothing.
        if (listener != null) {
            if (distance <= THRESHOLD_NEAR) {
                postNotify(true);
            } else if (distance >= THRESHOLD_FAR) {
                postNotify(false);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public final void postNotify(final boolean isFar) {
        handler.post(() -> notifyListener(isFar));
    }

    private void notifyListener(boolean isNear) {
        listener.onProximityChanged(isNear);
    }
}
