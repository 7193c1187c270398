package unnamed;

import android.content.Intent;

/** A screen that the device discovery dialog hands the chosen device to (an Intent with the "device" extra, or null). */
public interface CommandListener {

    void onIntentReceived(Intent intent);

    default void handleIntentResult(Intent intent) {
        onIntentReceived(intent);
    }
}
