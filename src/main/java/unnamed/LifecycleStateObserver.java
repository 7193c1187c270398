/*
 * Lifecycle observer that passes every event, together with the target handler and minimum state
 * it was built with, to LifecycleStateHandler.handleStateChange, with null as the third argument.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleStateObserver implements LifecycleEventObserver {
  public final LifecycleStateHandler target;
  public final Lifecycle.State minState;

  // The handle argument is accepted but not kept.
  public LifecycleStateObserver(LifecycleStateHandler target, Lifecycle.State minState, LifecycleHandle handle) {
    this.target = target;
    this.minState = minState;
  }

  @Override
  public final void onStateChanged(
      LifecycleOwner source,
      Lifecycle.Event event) {
    LifecycleStateHandler.handleStateChange(target, minState, null, source, event);
  }
}
