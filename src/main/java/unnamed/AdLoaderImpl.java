package unnamed;

import android.content.Context;
import android.os.RemoteException;

/**
 * Stand-in for the install-referrer ad service client, whose service is not on this device: a
 * listener is told the feature is not supported, and the service can't be reached.
 */
final class AdLoaderImpl extends AdLoader {
    /** The response code for a feature that the device doesn't support. */
    static final int FEATURE_NOT_SUPPORTED = 2;

    final Context context;

    AdLoaderImpl(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public ServiceDetails getService() throws RemoteException {
        throw new RemoteException("The install referrer service is not available");
    }

    @Override
    public void setListener(ProgressCallback callback) {
        callback.onProgress(FEATURE_NOT_SUPPORTED);
    }

    @Override
    public void destroy() {
    }
}
