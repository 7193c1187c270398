package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * BlockCanaryNoOp
 */
public final class BlockCanaryNoOp {

  public static BlockCanaryNoOp instance = null;

  /**
   * install and return
   *
   * @param context     Context
   * @param blockCanary canary context
   * @return the shared instance
   */
  public static BlockCanaryNoOp install(Context context,
      CanaryContext blockCanary) {
    // init runs on every install call, before the shared instance is fetched.
    CanaryContext.init(context, blockCanary);
    return BlockCanaryNoOp.getInstance();
  }

  /**
   * none op
   *
   * @return the shared instance
   */
  public static BlockCanaryNoOp getInstance() {
    if (instance == null) {
      synchronized (BlockCanaryNoOp.class) {
        // Checked again under the class lock, so threads that waited on the lock reuse the
        // instance the first thread created.
        if (instance == null) {
          instance = new BlockCanaryNoOp();
        }
      }
    }
    return instance;
  }

  /**
   * Only logs; no monitoring is started.
   */
  public void start() {
    Log.i("BlockCanary-no-op", "start");
  }
}
