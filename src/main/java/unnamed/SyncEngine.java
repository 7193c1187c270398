/*
 * Starts PlayGolfUploadedService and, when a Callback is given, relays its local broadcasts:
 * ACTION_PROGRESS carries total and progress, and ACTION_UPLOAD_END ends the relay. start is
 * startForced(false), and roundType is only logged.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.service.PlayGolfUploadedService;

/**
 * Uploads what the device holds: starts PlayGolfUploadedService, which works through the rounds of
 * every type, and passes its progress to the callback until the service ends.
 */
public final class SyncEngine {
    public static final String TAG = AppUtils.getClassName(SyncEngine.class);
    public static final String ACTION_PROGRESS = "org.melriria.game.action.PROGRESS";
    public static final String ACTION_UPLOAD_END = "org.melriria.game.action.UPLOAD_END";

    public final Enums.RoundType roundType;

    public SyncEngine(Enums.RoundType roundType) {
        this.roundType = roundType;
    }

    public void start(Callback callback) {
        startForced(false, callback);
    }

    /**
     * Without a network the callback fails at once. Forced also syncs the user's last round back
     * from the server.
     */
    public void startForced(boolean forced, final Callback callback) {
        Context context = MelriRiaApplication.getInstance();
        Logger4.info(TAG, "start " + roundType + ", forced:" + forced);
        // This check runs before any receiver is registered, so an offline call leaves no receiver
        // behind and onFailure is its only callback.
        if (!NetworkUtils.isConnected()) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        // Each call with a callback registers its own receiver, so during overlapping runs every
        // registered callback sees every progress broadcast until its receiver gets
        // ACTION_UPLOAD_END.
        if (callback != null) {
            final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            IntentFilter filter = new IntentFilter(ACTION_PROGRESS);
            filter.addAction(ACTION_UPLOAD_END);
            manager.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    if (ACTION_PROGRESS.equals(intent.getAction())) {
                        // Missing extras read as 0. For example, a broadcast with total 5 and no
                        // progress gives onProgress(5, 0).
                        callback.onProgress(intent.getIntExtra("total", 0), intent.getIntExtra("progress", 0));
                    } else {
                        // The receiver is unregistered before onComplete, so it stops even if the
                        // callback throws.
                        manager.unregisterReceiver(this);
                        callback.onComplete();
                    }
                }
            }, filter);
        }
        Intent intent = new Intent(context, PlayGolfUploadedService.class);
        if (forced) {
            // Only the forced path puts roundId, the last round id from UserSession, in the
            // intent.
            intent.putExtra("roundId", UserSession.getLastRoundId());
        }
        context.startService(intent);
    }

    public interface Callback {
        void onProgress(int total, int progress);

        void onFailure();

        void onComplete();
    }
}
