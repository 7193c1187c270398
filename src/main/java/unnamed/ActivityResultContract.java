/*
 * Abstract contract pairing an Intent builder with a result parser: createIntent makes the Intent
 * to launch, and parseResult turns the returned result code and Intent into a value.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public abstract class ActivityResultContract {

    public static final class SynchronousResult {
        public final Object value;

        public SynchronousResult(Object value) {
            this.value = value;
        }

        public final Object getValue() {
            return value;
        }
    }

    public abstract Object parseResult(int resultCode, Intent intent);

    public SynchronousResult getSynchronousResult(Context context, Object obj) {
        // By default a null context is rejected and no SynchronousResult is offered.
        Preconditions4.checkNotNullParameter(context, "context");
        return null;
    }

    public abstract Intent createIntent(Context context, Object obj);

}
