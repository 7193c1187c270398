/*
 * Takes an exclusive lock on a named file in the app's files directory, so that processes sharing
 * that directory run the guarded code one at a time. open blocks until the lock is held and
 * returns an object that wraps the channel and the lock. On any failure it releases whatever it
 * had acquired and returns null, so callers must check for null. Calling unlock on the returned
 * object releases the lock and closes the channel.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

public class CrossProcessLock {

  public final FileChannel channel;
  public final FileLock lock;

  public CrossProcessLock(FileChannel channel, FileLock lock) {
    this.channel = channel;
    this.lock = lock;
  }

  public static CrossProcessLock open(Context context, String file) {
    FileChannel channel = null;
    FileLock lock = null;
    try {
      File lockFile = new File(context.getFilesDir(), file);
      @SuppressWarnings("resource") RandomAccessFile lockFileRaf =
          new RandomAccessFile(lockFile, "rw");
      channel = lockFileRaf.getChannel();
      // Blocks until no other process holds a lock on the file; an overlapping lock already held
      // inside this JVM throws OverlappingFileLockException, which is caught below.
      lock = channel.lock();
      return new CrossProcessLock(channel, lock);
    } catch (IOException |
        Error |
        OverlappingFileLockException e) {
      Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e);
      if (lock != null) {
        try {
          lock.release();
        } catch (IOException ignored) {
        }
      }
      if (channel != null) {
        try {
          channel.close();
        } catch (IOException ignored) {
        }
      }
      return null;
    }
  }

  public void unlock() {
    try {
      lock.release();
      channel.close();
    } catch (IOException e) {
      Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e);
    }
  }
}
