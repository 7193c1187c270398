/*
 * Links an AppMeasurementSdk to a MessageBus listener: building a bridge registers a
 * MeasurementEventListener with the SDK, and getEventHandler returns the stored handler.
 */
package unnamed;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public final class MeasurementBridge {

    public final AppMeasurementSdk measurementSdk;

    public final MeasurementEventListener listener;

    public final MessageBus.Listener eventHandler;

    public MeasurementBridge(AppMeasurementSdk appMeasurementSdk, MessageBus.Listener eventHandler) {
        super();
        this.eventHandler = eventHandler;
        this.measurementSdk = appMeasurementSdk;
        // eventHandler is assigned first, so the listener, which is given this bridge, can already
        // reach it once the SDK delivers events.
        this.listener = new MeasurementEventListener(this);
        this.measurementSdk.registerOnMeasurementEventListener(this.listener);
    }

    public static MessageBus.Listener getEventHandler(MeasurementBridge measurementBridge) {
        return measurementBridge.eventHandler;
    }
}
