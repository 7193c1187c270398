package unnamed;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

/**
 * Passes measurement events on to a MessageBus listener: every event for a MeasurementBridge, and
 * for a MeasurementListenerHolder only the events whose names it waits for.
 */
public final class MeasurementEventListener implements AppMeasurementSdk.OnEventListener {
    private final MeasurementBridge bridge;
    private final MeasurementListenerHolder holder;

    public MeasurementEventListener(MeasurementBridge bridge) {
        this.bridge = bridge;
        this.holder = null;
    }

    public MeasurementEventListener(MeasurementListenerHolder holder) {
        this.bridge = null;
        this.holder = holder;
    }

    @Override
    public void onEvent(String origin, String name, Bundle params, long timestamp) {
        if (bridge != null) {
            MeasurementBridge.getEventHandler(bridge).onMessage(name, params);
        } else if (holder.pending.contains(name)) {
            MeasurementListenerHolder.getListener(holder).onMessage(name, params);
        }
    }
}
