/*
 * Captures the slot and dispatcher at construction so the dispatch can be posted to any executor
 * or handler and run later with no arguments.
 */
package unnamed;

/**
 * Runs dispatcher.dispatch(source, UnitValue.INSTANCE) on whichever thread executes it.
 */
public final class DispatchRunnable implements Runnable {
   public final Slot source;
   public final Dispatcher dispatcher;

   public DispatchRunnable(Slot source, Dispatcher dispatcher) {
      this.source = source;
      this.dispatcher = dispatcher;
   }

   @Override
   public void run() {
      this.dispatcher.dispatch(this.source, UnitValue.INSTANCE);
   }
}
