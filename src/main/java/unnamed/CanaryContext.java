package unnamed;

import android.content.Context;

/**
 * The settings handed to BlockCanaryNoOp.install; init keeps the application context and the
 * instance for later lookups.
 */
public class CanaryContext {
    public static Context applicationContext;
    public static CanaryContext instance;

    public static void init(Context context, CanaryContext canaryContext) {
        applicationContext = context;
        instance = canaryContext;
    }

    public static CanaryContext get() {
        return instance;
    }
}
