package unnamed;

import android.os.Bundle;

/**
 * The screen (usually the activity) that a view model's flow reports back to. The flow ends
 * with finishWithResult, with or without data for the caller.
 */
public interface Navigator {
    void finishWithResult(boolean hasData, Bundle data);
}
