/*
 * Fetches the device's OAID advertising identifier through reflection on a separate thread and
 * writes it, with its limit-ad-tracking flag, into the shared IdentifierConfig. doInBackground
 * routes to runFetch, which waits at most 1.5 seconds for the worker. onPostExecute routes to
 * notifyResult, which then calls the callback. Because the wait can time out, the callback can run
 * before the identifier has been stored.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class OaidFetchTask extends BackgroundTask {
    public final IdentifierConfig.IdentifierCallback callback;

    /**
     * Held weakly so the task does not keep the context alive; if the context has been collected,
     * the fetch is skipped and only the latch is released.
     */
    public WeakReference<Context> contextRef;

    public OaidFetchTask(Context context, IdentifierConfig.IdentifierCallback callback) {
        super();
        this.contextRef = new WeakReference<>(context);
        this.callback = callback;
    }

    public Void runFetch(Void... voids) {
        CountDownLatch countDownLatch = new CountDownLatch(1);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Context ctx = contextRef.get();

                if (ctx != null) {
                    fetchOaid(ctx);
                }

                // Released whether or not a fetch ran, so the waiting thread is never held past
                // the identifier lookup.
                countDownLatch.countDown();
            }
        });

        thread.start();

        try {
            // The timeout result is ignored: after 1500 ms the method returns while the worker
            // thread may still be running and may update the config later.
            countDownLatch.await(1500L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void notifyResult(Void aVoid) {
        super.onPostExecute(aVoid);

        // Fires after every wait, whether or not an OAID was found.
        if (this.callback != null) {
            this.callback.onComplete();
        }
    }

    /**
     * Any exception, such as a missing class or method or a null info object, is logged and ends
     * the method. Values already written to the config stay in place.
     */
    public final void fetchOaid(Context ctx) {
        try {
            Class<?> advertisingClass = Class.forName("com.huawei.hms.ads.identifier.AdvertisingIdClient");

            Method getAdvertisingIdInfo = advertisingClass.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
            Object info = getAdvertisingIdInfo.invoke(null, ctx);

            Method getOaid = info.getClass().getDeclaredMethod("getId");
            String id = getOaid.invoke(info).toString();

            Method getIsLimitAdTrackingEnabled = info.getClass().getDeclaredMethod("isLimitAdTrackingEnabled");
            Boolean isLimitAdTracking = (Boolean) getIsLimitAdTrackingEnabled.invoke(info);

            // Reuses the shared provider when there is one; otherwise it builds one from this
            // context to obtain a config.
            IdentifierProvider identifierJarProvider = IdentifierProvider.getInstance();
            if (identifierJarProvider == null) {
                identifierJarProvider = new IdentifierProvider(ctx);
            }
            IdentifierConfig identifierConfig = identifierJarProvider.getConfig();;
            identifierConfig.setOaid(id);

            // 1 means ad tracking is limited and 0 means it is not; the status is kept even when
            // the id is cleared below.
            int trackingStatus = isLimitAdTracking ? 1 : 0;
            identifierConfig.setTrackingStatus(trackingStatus);

            // The stored id is set back to null when it is empty, all zeros or tracking is
            // limited.
            if (TextUtils.isEmpty(id) || id.equals("00000000-0000-0000-0000-000000000000") || isLimitAdTracking) {
                identifierConfig.setOaid(null);
            }
        } catch (Exception ex) {
            Logger2.log("failed to retrieve OAID, error = " + ex);
        }
    }

    @Override
    public Object doInBackground(Object[] params) {
        return runFetch((Void[]) params);
    }

    @Override
    public void onPostExecute(Object result) {
        notifyResult((Void) result);
    }
}
