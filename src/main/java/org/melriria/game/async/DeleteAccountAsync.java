/*
 * The activity is kept only through a weak reference, so a finished activity can be collected
 * while the request runs. If a Lifecycle is given, the task registers as its observer, and
 * onPostExecute passes the same Lifecycle on to LogoutAsync. Both sending the request and starting
 * the logout happen off the UI thread's direct call path, chained through onPostExecute.
 */
package org.melriria.game.async;

import android.accounts.NetworkErrorException;
import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import unnamed.AppUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.Logger4;
import unnamed.ServerApi;

/**
 * Sends the request for userName in the background, then starts LogoutAsync once the request
 * succeeded, whenever the activity still exists.
 */
public final class DeleteAccountAsync extends BackgroundTask implements LifecycleObserver {
    public static final Companion Companion = new Companion(null);
    public static final String TAG;

    /**
     * Read back in onPostExecute; a cleared reference means nothing follows the request.
     */
    public final WeakReference activityRef;
    public final String userName;
    public final String taskName;
    public final Lifecycle lifecycle;

    static {
        String makeLogTag = AppUtils.makeLogTag(DeleteAccountAsync.class);
        TAG = makeLogTag;
    }

    public DeleteAccountAsync(String userName, Activity activity, String taskName, Lifecycle lifecycle) {
        // The same taskName names the base task and is passed with the server request.
        super(taskName);
        this.userName = userName;
        this.taskName = taskName;
        this.lifecycle = lifecycle;
        this.activityRef = new WeakReference(activity);
        Lifecycle lifecycle2 = this.lifecycle;
        if (lifecycle2 != null) {
            lifecycle2.addObserver(this);
        }
    }

    @Override
    public Object doInBackground(Object... params) {
        // Failures are only logged and return null, so logout follows only a deleted account.
        try {
            // never taken; lets the NetworkErrorException handler compile
            if (false) {
                throw (NetworkErrorException) null;
            }
            // The response is only logged. Any return without a thrown exception counts as success
            // and gives a non-null marker. Exception types other than the four caught here are not
            // handled in this method.
            Logger4.logDebug(TAG, "DeleteAcc - response:" + ServerApi.deleteAccount(this.userName, this.taskName), null, 4, null);
            return new Object();
        } catch (InterruptedException e) {
            Logger4.logException(TAG, "Handled - DeleteAcc:" + e, e);
        } catch (ExecutionException e2) {
            Logger4.logException(TAG, "Handled - DeleteAcc:" + e2, e2);
        } catch (TimeoutException e3) {
            Logger4.logException(TAG, "Handled - DeleteAcc:" + e3, e3);
        } catch (NetworkErrorException e4) {
            Logger4.logException(TAG, "Handled - DeleteAcc:" + e4, e4);
        }

        return null;
    }

    @Override
    public void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        Activity activity = (Activity) this.activityRef.get();
        // Logout starts only when both hold: the activity is still reachable and the request
        // returned its marker.
        if (activity != null && obj != null) {
            new LogoutAsync(activity, TAG, this.lifecycle).execute();
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
