/*
 * Opens an install-referrer client connection and signals the registered ReleaseListener when the
 * attempt ends, on the setup callback, a service disconnect or a 1500 ms timer, whichever runs
 * first. Shared static state tracks whether a fetch is running; releaseLock clears it and notifies
 * the listener.
 */
package unnamed;

import android.content.Context;

import com.huawei.hms.ads.installreferrer.api.InstallReferrerClient;
import com.huawei.hms.ads.installreferrer.api.InstallReferrerStateListener;

import java.util.Timer;
import java.util.TimerTask;

public abstract class HuaweiReferrerFetcher extends ReferrerBase {

    public static boolean fetchInProgress;
    public static boolean fetchLocked;

    public static String referrer;

    public static long lastAttemptTime = Long.MIN_VALUE;
    public static long lastSuccessTime = Long.MIN_VALUE;

    public static ReleaseListener listener;

    public static void fetchReferrer(final Context context, final ReleaseListener listener) {

        // Replaces any listener left from an earlier call, so only the latest caller is signalled.
        HuaweiReferrerFetcher.listener = listener;

        fetchInProgress = true;
        try {
            final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(final int responseCode) {
                    // The lock is released whatever responseCode reports, and the connection is
                    // then closed.
                    releaseLock();
                    referrerClient.endConnection();
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    releaseLock();
                }
            });
            // Fallback: release the listener if the store does not answer in time.
            final Timer timer = new Timer(true);
            // The timer thread is a daemon, so it does not keep the process alive, and it cancels
            // itself after its single run.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Logger2.log("Huawei Store Referrer fetch lock released by timer");
                    releaseLock();
                    referrerClient.endConnection();
                    timer.cancel();
                }
            }, 1500);
        } catch (final Exception exception) {
            // A failure while building or connecting is only logged.
            Logger2.log(exception.getMessage());
            exception.printStackTrace();
        }
    }



    /**
     * Synchronized because the client callbacks and the timer thread can both call it; the
     * listener is cleared after its first notification, so later calls only reset fetchInProgress.
     */
    public static synchronized void releaseLock() {

        fetchInProgress = false;
        final ReleaseListener current = listener;
        if (current != null) {
            current.onRelease();
            listener = null;
        }
    }

    public interface ReleaseListener {
        void onRelease();
    }

}
