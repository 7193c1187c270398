package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * Work that runs only while a lifecycle is at least in a given state: it pauses below that state
 * and stops for good once the lifecycle is destroyed.
 */
public final class LifecycleStateHandler {
    public boolean paused;
    public boolean finished;

    public void pause() {
        paused = true;
    }

    public void resume() {
        if (!finished) {
            paused = false;
        }
    }

    public void finish() {
        finished = true;
        paused = true;
    }

    /** Applies the source's current lifecycle state to the handler. */
    public static void handleStateChange(LifecycleStateHandler handler, Lifecycle.State minState,
            LifecycleHandle handle, LifecycleOwner source, Lifecycle.Event event) {
        Lifecycle.State state = source.getLifecycle().getCurrentState();
        if (state == Lifecycle.State.DESTROYED) {
            handler.finish();
        } else if (state.compareTo(minState) < 0) {
            handler.pause();
        } else {
            handler.resume();
        }
    }
}
