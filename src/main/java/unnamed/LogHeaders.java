/*
 * Writes a two-line header to the given stream as UTF-8. The first line holds the app's package
 * name, a build string and the server environment; the second holds the device maker, model,
 * Android release and API level.
 */
package unnamed;

import android.os.Build;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.melriria.game.MelriRiaApplication;

/**
 * The lines at the top of each new log file: app version, environment and device.
 */
public final class LogHeaders {

    private LogHeaders() {
    }

    public static void loadHeaders(OutputStream stream) throws IOException {
        // A null stream writes nothing and throws nothing.
        if (stream == null) {
            return;
        }
        String header = "App: " + MelriRiaApplication.getInstance().getPackageName() + " 7.9.5.782 " + ApiUrls.environment + "\n"
                + "Device: " + Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")\n";
        // The stream is neither flushed nor closed here.
        stream.write(header.getBytes(StandardCharsets.UTF_8));
    }
}
