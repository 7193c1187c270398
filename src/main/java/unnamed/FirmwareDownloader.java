/*
 * Starts one named background thread that downloads each url in turn over HttpURLConnection. The
 * body is streamed into a .part file beside the target and renamed into place only after it has
 * been fully read. Each stored file then opens DeviceFileList as a new task from the application
 * context. A failed url is logged, its partial file is removed, and the loop moves on to the next
 * url.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.melriria.game.ui.DeviceFileList;

/**
 * Downloads the classic device's firmware file into the app's files folder (under its name in the
 * url), on a thread of its own, then opens the device screen (DeviceFileList) that installs it.
 */
public class FirmwareDownloader {

    private static final String TAG = "FirmwareDownloader";
    private final Context context;

    public FirmwareDownloader(Context context) {
        // The application context outlives any screen; starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK, which download adds.
        this.context = context.getApplicationContext();
    }

    public void start(String[] urls) {
        new Thread(() -> {
            for (String url : urls) {
                download(url);
            }
        }, TAG).start();
    }

    private void download(String url) {
        String[] split = url.split("/");
        File target = new File(StorageUtils.getExternalFilesDir(context), split[split.length - 1]);
        File partial = new File(target.getPath() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                connection.disconnect();
            }
            // A false from renameTo becomes an IOException, so the catch below removes the partial
            // file and skips opening the device screen.
            if (!partial.renameTo(target)) {
                throw new IOException("cannot store " + target);
            }
            context.startActivity(new Intent(context, DeviceFileList.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (IOException e) {
            partial.delete();
            Logger4.warn(TAG, "firmware download failed: " + url, e);
        }
    }
}
