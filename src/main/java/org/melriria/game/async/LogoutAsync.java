/*
 * Logs the user out in two steps. On a background thread it sends the logout request with a
 * screen-name token, then clears the local session and cancels and clears the shared request
 * queue, whatever the server call did. Back on the main thread it dismisses the loading dialog and
 * opens LoginActivity as a new, cleared task, then finishes the current activity. The dialog is
 * created only when a Lifecycle is given, and it is dismissed either on that lifecycle's
 * ON_DESTROY or on completion.
 */
package org.melriria.game.async;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.melriria.game.R;
import org.melriria.game.ui.DataDroidActivity;
import org.melriria.game.ui.LoginActivity;

import unnamed.AppUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.DialogHelper;
import unnamed.Logger4;
import unnamed.RequestQueue2;
import unnamed.ServerApi;
import unnamed.UserSession;

public final class LogoutAsync extends BackgroundTask implements LifecycleObserver {
    public static final Companion Companion = new Companion(null);
    public static final String TAG;

    public Dialog loadingDialog;
    public final WeakReference activityRef;
    public final String token;
    public final Lifecycle lifecycle;

    static {
        String makeLogTag = AppUtils.makeLogTag(LogoutAsync.class);
        TAG = makeLogTag;
    }

    /**
     * Passes mask 4, so lifecycle is null: no dialog is created and no observer is added.
     */
    public LogoutAsync(Activity activity, String taskName) {
        this(activity, taskName, null, 4, null);
    }

    /**
     * Bit 4 of mask marks the lifecycle as not supplied: mask 4 uses null, mask 0 uses lifecycle1.
     */
    public LogoutAsync(Activity activity, String taskName, Lifecycle lifecycle1, int mask, DefaultConstructorMarker marker) {
        this(activity, taskName, (mask & 4) != 0 ? null : lifecycle1);
    }

    public LogoutAsync(Activity activity, String taskName, Lifecycle lifecycle) {
        super(taskName);
        this.lifecycle = lifecycle;
        this.activityRef = new WeakReference(activity);
        // Uses the screen name for a DataDroidActivity, otherwise the class log tag.
        this.token = activity instanceof DataDroidActivity ? ((DataDroidActivity) activity).getScreenName() : TAG;
        Lifecycle lifecycle2 = this.lifecycle;
        if (lifecycle2 != null) {
            lifecycle2.addObserver(this);
        }
    }

    @Override
    public Object doInBackground(Object... params) {
        try {
            // never taken; lets the NetworkErrorException handler compile
            if (false) {
                throw (NetworkErrorException) null;
            }
            // The response is only logged, and the caught exceptions fall through, so the local
            // cleanup below still runs.
            Logger4.logDebug(TAG, "callLogout - response:" + ServerApi.logout(this.token), null, 4, null);
        } catch (InterruptedException e) {
            Logger4.logException(TAG, "Handled - callLogout:" + e, e);
        } catch (ExecutionException e2) {
            Logger4.logException(TAG, "Handled - callLogout:" + e2, e2);
        } catch (TimeoutException e3) {
            Logger4.logException(TAG, "Handled - callLogout:" + e3, e3);
        } catch (NetworkErrorException e4) {
            Logger4.logException(TAG, "Handled - callLogout:" + e4, e4);
        }

        // Clears the session and drops queued and cached requests, whether or not the server call
        // succeeded.
        UserSession.clearSession();
        RequestQueue2.Companion companion = RequestQueue2.Companion;
        companion.getInstance().cancelAll();
        companion.getInstance().clearCache();

        // Always non-null; onPostExecute does not look at the result.
        return new Object();
    }

    @Override
    public void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        Activity activity = (Activity) this.activityRef.get();
        if (activity != null) {
            dismissDialog();
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("logout", true);
            // CLEAR_TASK together with NEW_TASK empties the back stack, so the login screen
            // becomes the only activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        // The dialog is created only with a lifecycle, which is also the only case where
        // ON_DESTROY is observed; otherwise loadingDialog stays null.
        if(this.lifecycle != null) {
            Activity activity = (Activity) this.activityRef.get();
            if (activity != null) {
                this.loadingDialog = DialogHelper.createDialogWithTitle(activity, activity.getString(R.string.loggingout), true);
            }
        }
    }

    /**
     * Runs on the observed ON_DESTROY and is also called directly from onPostExecute.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private final void dismissDialog() {
        AppUtils.dismissDialog(this.loadingDialog);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
