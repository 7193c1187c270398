/*
 * Keeps a MessageBus listener together with an AppMeasurementSdk. On construction it registers,
 * with that SDK, a MeasurementEventListener built around this holder, and it also owns a set named
 * pending.
 */
package unnamed;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import java.util.HashSet;
import java.util.Set;

public final class MeasurementListenerHolder {
   public final AppMeasurementSdk sdk;
   public final Set pending;
   public final MessageBus.Listener listener;
   public final MeasurementEventListener eventListener;

   public MeasurementListenerHolder(AppMeasurementSdk sdk, MessageBus.Listener listener) {
      this.listener = listener;
      this.sdk = sdk;
      this.eventListener = new MeasurementEventListener(this);
      this.sdk.registerOnMeasurementEventListener(this.eventListener);
      this.pending = new HashSet();
   }

   /**
    * Static accessor that returns the listener of the given holder.
    */
   public static MessageBus.Listener getListener(MeasurementListenerHolder holder) {
      return holder.listener;
   }
}
