/*
 * Shows the user's notification feed as a paged list with sticky headers, and marks all
 * notifications as seen on the server. Each onResume calls refreshFeeds, which restarts paging at
 * offset 0. It then runs LoadNotificationAsync and MarkAllReadTask on a shared dispatcher built
 * from a single-thread executor. FeedPageCallback hands each loaded page to the adapter at the
 * offset it asked for. It also stores the result-set info that loadNextPage uses to stop paging.
 * onDestroy cancels any pending tasks and shuts down both executors, which the activity owns.
 */
package org.melriria.game.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.async.LoadNotificationAsync;
import org.melriria.game.data.model.NotificationAdapterFeeds;
import org.melriria.game.data.model.ResultSetInfo;

import unnamed.AppUtils;
import unnamed.AsyncCallback;
import kotlinx.coroutines.CoroutineDispatcher;
import unnamed.Logger4;
import unnamed.NotificationFeedAdapter;
import unnamed.ServerApi;
import unnamed.StickyHeaderDecoration;
import unnamed.UserSession;

public class NotificationsActivity extends DataDroidActivity {

    public static final String TAG = AppUtils.getClassName(NotificationsActivity.class);

    /**
     * Read from preferences in onCreate and passed to every LoadNotificationAsync.
     */
    public boolean mShowLlb = false;

    public ProgressBar progressSpinner;

    public NotificationFeedAdapter adapter;

    public final int pageSize = 10;

    /**
     * Offset of the most recently requested page, stepping by pageSize: 0, 10, 20 and so on.
     */
    public int pageOffset;

    /**
     * Set from each loaded page. It stays null until the first page arrives, and until then
     * loadNextPage never stops.
     */
    public ResultSetInfo resultInfo;

    /**
     * Given to the adapter. onDestroy casts it to ExecutorService, which holds because it comes
     * from newSingleThreadExecutor.
     */
    public final Executor executor = Executors.newSingleThreadExecutor();
    private final ExecutorService dispatcherExecutor = Executors.newSingleThreadExecutor();
    /**
     * Both the feed loads and the mark-read task are executed on this dispatcher.
     */
    public final CoroutineDispatcher dispatcher = BackgroundTask.wrapExecutor(dispatcherExecutor);

    public LoadNotificationAsync feedTask;
    public MarkAllReadTask markReadTask;

    public static Intent createIntent(Context context) {
        return new Intent(context, NotificationsActivity.class);
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onBackPressed() {
        // When the screen was not started for a result, back opens MainActivity as a fresh task
        // (NEW_TASK with CLEAR_TASK), so the user lands on the main screen. Otherwise the caller
        // gets RESULT_OK.
        if (getCallingActivity() == null) {
            Intent upIntent = new Intent(this, MainActivity.class);
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            upIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(upIntent);
        } else {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        progressSpinner = (ProgressBar) findViewById(R.id.progress_spinner);
        progressSpinner.setVisibility(View.VISIBLE);

        SharedPreferences prefs = MelriRiaApplication.getPreferences();
        // The stored preference is a hide flag, with a resource value as the default, so the show
        // flag is its negation.
        boolean hideLlb = prefs.getBoolean("pref_playgolf_llb", getResources().getBoolean(R.bool.pref_llb_default));
        mShowLlb = !hideLlb;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_cross);
        }

        RecyclerView rvNotifications = (RecyclerView) findViewById(R.id.rv_notifications);
        adapter = new NotificationFeedAdapter(this, executor);
        rvNotifications.setAdapter(adapter);
        StickyHeaderDecoration decor = new StickyHeaderDecoration(adapter);
        rvNotifications.addItemDecoration(decor);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps the list current after returning from another screen,
        // and marks notifications as seen again.
        refreshFeeds();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (feedTask != null) {
            feedTask.cancel(true);
        }
        if (markReadTask != null) {
            markReadTask.cancel(true);
        }
        ((ExecutorService) executor).shutdown();
        dispatcherExecutor.shutdown();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showProgress(boolean flag) {
        progressSpinner.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    public final void refreshFeeds() {
        MelriRiaApplication.setConnectionType(0);

        String username = UserSession.getUsername();
        String password = UserSession.getPassword();

        // Loading is skipped only when both username and password are empty. If either one is set,
        // the requests go ahead.
        if (TextUtils.isEmpty(username) && TextUtils.isEmpty(password)) {
            return;
        }

        // Resetting to 0 makes a refresh always start again from the first page.
        pageOffset = 0;
        feedTask = new LoadNotificationAsync(mShowLlb, new FeedPageCallback(pageOffset));
        feedTask.execute(dispatcher, new Integer[]{pageSize, pageOffset});

        markReadTask = new MarkAllReadTask(this);
        markReadTask.execute(dispatcher);
    }

    public void loadNextPage() {
        // Stops once the current offset has passed total_size. With total_size 25, calls request
        // offsets 10, 20 and 30 in turn. At 30 the check 30 > 25 ends paging.
        if (resultInfo != null && pageOffset > resultInfo.total_size) {
            return;
        }

        pageOffset += pageSize;
        feedTask = new LoadNotificationAsync(mShowLlb, new FeedPageCallback(pageOffset));
        feedTask.execute(dispatcher, new Integer[]{pageSize, pageOffset});
    }

    /**
     * Captures the offset when created, so a page that finishes late is still placed where it was
     * requested rather than at the current pageOffset.
     */
    public class FeedPageCallback extends AsyncCallback {

        public final int offset;

        public FeedPageCallback(int offset) {
            this.offset = offset;
        }

        @Override
        public void onPreExecute() {
            showProgress(true);
        }

        @Override
        public void onPostExecute(Object result) {
            // A null result leaves the adapter and resultInfo unchanged, but the spinner is still
            // hidden.
            if (null != result) {
                NotificationAdapterFeeds data = (NotificationAdapterFeeds) result;
                adapter.setFeeds(data, offset);

                setResultInfo(NotificationsActivity.this, data.setInfo);
            }

            showProgress(false);
        }
    }

    public static class MarkAllReadTask extends BackgroundTask {

        public final WeakReference<NotificationsActivity> activityRef;

        public MarkAllReadTask(NotificationsActivity notificationsActivity) {
            super(NotificationsActivity.TAG);

            activityRef = new WeakReference<NotificationsActivity>(notificationsActivity);
        }

        @Override
        public Boolean doInBackground(Object... params) {
            try {
                // On success the locally stored unseen count is also cleared to 0. Any exception
                // is logged and yields false.
                ServerApi.markAllNotificationsSeen(TAG);
                UserSession.setUnseenNotifications(0);
                return true;

            } catch (Exception e) {
                Logger4.error(NotificationsActivity.TAG, "Handled - MarkAllAsReadAsync.doInBackground:" + e, e);
            }

            return false;
        }

        public void onMarkedAllRead(Boolean result) {
            super.onPostExecute(result);

            NotificationsActivity notificationsActivity = activityRef.get();
            if (notificationsActivity == null)
                return;

            // Only a successful mark sets RESULT_OK. On failure the activity result is left as it
            // was.
            if (result) {
                notificationsActivity.setResult(RESULT_OK);
            }
        }

        @Override
        public void onPostExecute(Object result) {
            onMarkedAllRead((Boolean) result);
        }
    }

    public static void setResultInfo(NotificationsActivity activity, ResultSetInfo resultInfo) {
        activity.resultInfo = resultInfo;
    }
}
