package unnamed;

import android.content.Context;

import org.melriria.game.MelriRiaApplication;

import java.io.File;

/**
 * The app's folders: caches under the cache dir, files under the external files dir (the
 * internal files dir when there is no external storage). Each folder is created on first use.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    private static File ensure(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The cache dir, or the named folder in it.
     */
    public static File getCacheDir(String name) {
        File cache = MelriRiaApplication.getInstance().getCacheDir();
        return ensure(name == null ? cache : new File(cache, name));
    }

    public static File getExternalFilesDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return ensure(dir != null ? dir : context.getFilesDir());
    }

    public static File getStorageDir(Context context) {
        return getExternalFilesDir(context);
    }

    /** The logs lie in the files folder itself, beside the device files (BluetoothDeviceUtil writes a device's logs there, and its clean-up keeps .log and .zip files). */
    public static File getLogDir(Context context) {
        return getStorageDir(context);
    }
}
