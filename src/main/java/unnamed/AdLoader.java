/*
 * Declares an abstract contract for fetching ServiceDetails (which can throw RemoteException),
 * attaching a ProgressCallback and tearing down; the nested Builder keeps a Context and turns it
 * into an AdLoaderImpl.
 */
package unnamed;

import android.content.Context;
import android.os.RemoteException;

public abstract class AdLoader {
    public abstract ServiceDetails getService() throws RemoteException;

    public abstract void setListener(ProgressCallback callback);

    public abstract void destroy();

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        public final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public AdLoader build() {
            // A null context is rejected with IllegalArgumentException before any implementation
            // is created.
            if (context != null) {
                return new AdLoaderImpl(context);
            }
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
    }
}
