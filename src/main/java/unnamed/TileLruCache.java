/*
 * Keeps map tile images in memory up to a byte budget, with a per-id directory on disk behind it.
 * Every key is first hashed to SHA-256 hex, so one string names both the memory entry and the
 * file. A memory miss queues a disk read on a shared pool and waits briefly; a failure or timeout
 * yields null instead of a tile. Stores go to memory at once and reach disk later through one
 * single-thread pool shared by all instances, so writes run in the order they were queued.
 */
package unnamed;

import android.util.LruCache;

import com.google.android.gms.maps.model.Tile;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class TileLruCache extends LruCache<String, byte[]> {
    public static final TileCacheHelper helper = new TileCacheHelper();
    public static final String logTag;
    public static final ExecutorService cachedPool;
    public static final ExecutorService writePool;
    public final File cacheDir;

    /**
     * maxSize counts bytes, since sizeOf returns the array length; getTilesDir may empty and
     * recreate the directory here.
     */
    public TileLruCache(long id, int maxSize) {
        super(maxSize);
        cacheDir = helper.getTilesDir(id);
    }
    public final Tile getTile(String key) {
        byte[] data;
        String hashed = helper.hashKey(key);
        data = get(hashed);
        if (data == null) {
            // Not in memory: read it from the disk cache, waiting at most two seconds
            Callable task = new ReadTileTask(cacheDir, hashed);
            Future future = cachedPool.submit(task);
            try {
                // On timeout the read keeps running and its result is dropped; data stays null and
                // the method returns null.
                data = (byte[])future.get(2L, TimeUnit.SECONDS);
            } catch (InterruptedException ex) {
                // Restores the interrupt flag that the blocking get cleared, so the caller can
                // still see it.
                Thread.currentThread().interrupt();
                Logger4.error(logTag, "Handled - getTile:" + ex, ex);
            } catch (ExecutionException ex) {
                Logger4.error(logTag, "Handled - getTile:" + ex, ex);
            } catch (TimeoutException ex) {
                Logger4.error(logTag, "Handled - getTile:" + ex, ex);
            }
        }

        if (data == null) {
            return null;
        } else {
            // Tile size is fixed at 256 by 256 whatever the bytes hold.
            return new Tile(256, 256, data);
        }

    }
    public final void putTile(String key, Tile tile) {
        String hashed = helper.hashKey(key);
        // The memory entry is set before the write is queued, so a lookup finds the tile at once
        // even though the file does not exist yet.
        put(hashed, tile.data);
        writePool.execute(new WriteTileTask(cacheDir, hashed, tile.data));
    }

    @Override
    public int sizeOf(String k, byte[] v) {
        // For example, a 20,000-byte image uses 20,000 of maxSize.
        return v.length;
    }
    static {
        String className;
        className = AppUtils.getClassName(TileLruCache.class);
        logTag = className;
        cachedPool = Executors.newCachedThreadPool();
        writePool = Executors.newSingleThreadExecutor();
    }


    public static final class TileCacheHelper {
        public final File getTilesDir(long id) {
            File filesDir = UserSession.getTilesDir(id);
            if (filesDir.exists()) {
                long lastModified = filesDir.lastModified();
                // Start over with an empty directory once it is older than 30 days
                if (System.currentTimeMillis() - lastModified > 2592000000L) {
                    FileUtils.deleteRecursively(filesDir);
                    // The directory is fetched again after the recursive delete and then created
                    // afresh, so callers always receive an existing, empty directory.
                    filesDir = UserSession.getTilesDir(id);
                    filesDir.mkdirs();
                }
            }else {
                filesDir.mkdirs();
            }


            return filesDir;
        }

        /**
         * Returns the SHA-256 digest of the key as a lowercase hex string, used as both the memory
         * key and the file name.
         */
        public final String hashKey(String key) {
            byte[] bytes = key.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            try {
                byte[] hash = MessageDigest.getInstance("SHA-256").digest(bytes);
                StringBuilder sb = new StringBuilder(hash.length * 2);
                for (byte b : hash) {
                    // Masking with 0xff makes the byte unsigned, so -1 prints as ff; 32 digest
                    // bytes give 64 characters.
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            } catch (NoSuchAlgorithmException ex) {
                // Every Java platform must support SHA-256, so this path turns a checked exception
                // into an unchecked one.
                throw new IllegalStateException(ex);
            }
        }
    }

    public static final String getLogTag() {
        return logTag;
    }

    public static final class ReadTileTask implements Callable<byte[]> {
        public final File cacheDir;
        public final String key;

        public ReadTileTask(File cacheDir, String key) {
            this.cacheDir = cacheDir;
            this.key = key;
        }

        @Override
        public byte[] call() {
            // The filter keeps only an exact name match, so at most one file returns; listFiles
            // gives null when the directory cannot be read.
            File[] files = cacheDir.listFiles((dir, name) -> key.equals(name));
            if (files != null && files.length != 0) {
                try {
                    return FileUtils.readBytes(files[0]);
                } catch (IOException ex) {
                    Logger4.error(TileLruCache.getLogTag(), "Handled - getTile:" + ex, ex);
                }
            }
            return null;
        }
    }

    public static final class WriteTileTask implements Runnable {
        public final File cacheDir;
        public final String key;
        public final byte[] data;

        public WriteTileTask(File cacheDir, String key, byte[] data) {
            this.cacheDir = cacheDir;
            this.key = key;
            this.data = data;
        }

        @Override
        public void run() {
            File file = new File(cacheDir, key);
            try {
                // A file with the same hashed name is overwritten; on failure the error is only
                // logged, and the tile stays in memory alone.
                FileUtils.writeBytes(file, data);
            } catch (IOException ex) {
                Logger4.error(TileLruCache.getLogTag(), "Handled - run:" + ex, ex);
            }
        }
    }

}
