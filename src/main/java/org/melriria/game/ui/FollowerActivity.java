/*
 * Shows a paged list of users who follow, are followed by, or liked an activity, chosen by the
 * "type" extra. In INVITE mode it returns the ids of the ticked users to the caller. onCreate
 * reads the type and sends the first GET through the shared request queue. A successful response
 * goes to FollowerLoadTask, which parses the users off the main thread, stores the paging info on
 * the activity, and then calls loadFollowData to create or refill the FollowingAdapter. loadMore
 * advances offset for later pages, while a 503 failure opens the maintenance screen and a 401
 * failure logs the user out.
 */
package org.melriria.game.ui;

import com.android.volley.NetworkResponse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.async.LogoutAsync;
import org.melriria.game.data.model.ActivityLike;
import org.melriria.game.data.model.Enums.FollowType;
import org.melriria.game.data.model.ResultSetInfo;
import org.melriria.game.data.model.User;
import org.melriria.game.views.MyRecyclerView;
import org.json.JSONObject;

import unnamed.ActivityContext;
import unnamed.ApiJsonRequest;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import android.util.LongSparseArray;
import unnamed.ErrorInfo;
import unnamed.FollowingAdapter;
import unnamed.Logger4;
import com.android.volley.Response;
import unnamed.RequestQueue2;
import unnamed.SparseUserParser;

public class FollowerActivity extends DataDroidActivity implements ActivityContext {

    public static final String TAG = AppUtils.getClassName(FollowerActivity.class);
    /**
     * Parsed from the "type" extra in readFollowTypeFromIntent. It selects the URL, the parse
     * path, the placeholder text and whether the invite menu is shown, and it stays null when the
     * intent has no extras.
     */
    public FollowType followType = null;
    public MyRecyclerView recyclerView;
    /**
     * Offset of the most recent page requested; loadMore steps it by 20 and compares it with
     * resultSetInfo.total_size.
     */
    public int offset = 0;
    public int pageSize = 20;
    /**
     * Paging info from the latest parsed response, written from the background task through
     * setResultSetInfo. It is null until the first response is parsed, which keeps loadMore from
     * doing anything.
     */
    public ResultSetInfo resultSetInfo;
    public ProgressBar progressSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gamepeople_following_list);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        progressSpinner = findViewById(R.id.progress_spinner);
        progressSpinner.setVisibility(View.VISIBLE);
        setProgressVisible(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.cgWhite));

        offset = 0;
        pageSize = 20;

        setupToolbar();
        setToolbarTitleColor(toolbar);
        // Must run before loadFriendsFollowData below, which switches on followType to build the
        // URL.
        readFollowTypeFromIntent();

        setupRecyclerView();

        final Bundle bundle = getIntent() != null ? getIntent().getExtras() : null;
        // The first page always starts at offset 0 with pageSize 20. The bundle is the intent's
        // extras and supplies either "userid" or "activity_id".
        loadFriendsFollowData(bundle, pageSize, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Only invite mode reuses the challenge-create menu, retitled as an invite action whose
        // selection is handled in onOptionsItemSelected.
        if (followType == FollowType.INVITE) {
            getMenuInflater().inflate(R.menu.challenge_create, menu);
            menu.findItem(R.id.challenge_menu_create).setTitle(R.string.challenges_invite);
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.challenge_menu_create:
                final Intent intent = new Intent();
                final FollowingAdapter adapter = ((FollowingAdapter) recyclerView.getAdapter());
                final List<Long> inviteList = new ArrayList<>();
                // Collects the id of every adapter row flagged invite and skips null rows. With no
                // adapter the loop ends at once and an empty id array is returned.
                for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                    final User user = adapter.getItem(i);
                    new StringBuilder().append("following: ").append(user);
                    if (user != null && user.invite) {
                        inviteList.add(user.id);
                    }
                }
                // Unboxed into a long[] because the "user_ids" result extra is a primitive long
                // array; for example, ticked users 5 and 9 give {5, 9}.
                final long[] invite = new long[inviteList.size()];
                for (int i = 0; i < inviteList.size(); i++) {
                    invite[i] = inviteList.get(i);
                    new StringBuilder().append("invite:").append(inviteList.get(i));
                }
                intent.putExtra("user_ids", invite);
                // The caller gets RESULT_OK with the id array even when no user was ticked.
                setResult(RESULT_OK, intent);
                finish();

                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void showMessage(final String message, final ErrorInfo errorcode, final boolean cancelable) {
        showToast(message, errorcode, cancelable);
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    public void readFollowTypeFromIntent() {
        if (getIntent() != null) {
            final Bundle extras = getIntent().getExtras();
            if (extras != null) {
                followType = FollowType.parseType(extras.getString("type"));
                // Sets a title with a count of 0 before any data arrives. For likes, the task
                // later replaces it using the number of likes parsed.
                setTitle(followType.getTitle(this, 0));
            }
        }
    }

    public final void setupRecyclerView() {
        recyclerView = findViewById(R.id.list_following);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void showProgress(final boolean isProgressVisible) {
        if (progressSpinner != null) {
            progressSpinner.setVisibility(isProgressVisible ? View.VISIBLE : View.GONE);
        }
    }

    public final void loadFriendsFollowData(final Bundle bundle, final int pageSize, final int offset) {
        String url = null;
        // LIKE loads by "activity_id" and passes no offset or page size. Every other type loads by
        // "userid": FOLLOWER picks the followers URL, and all remaining types, INVITE included,
        // pick the following URL. A missing id defaults to 0.
        switch (followType) {
            case LIKE:
                final long activityId = bundle.getLong("activity_id", 0);
                url = ApiUrls.activityLikeUrl(activityId);
                break;
            case FOLLOWER:
            default:
                final long userId = bundle.getLong("userid", 0);
                url = followType == FollowType.FOLLOWER ? ApiUrls.userFollowersUrl(userId, offset, pageSize)
                                                        : ApiUrls.userFollowingUrl(userId, offset, pageSize);
                break;
        }
        new StringBuilder().append("LoadFriendsFollowData url:").append(url);
        final Response.ErrorListener errorListener = createErrorListener();
        final Response.Listener responseListener = createSuccessListener();
        final ApiJsonRequest request = new ApiJsonRequest(Method.GET, url, responseListener, errorListener, getScreenName());
        // The request is asynchronous, and its listeners later call back into this activity.
        RequestQueue2.getInstance().add(request);
    }

    public final Response.ErrorListener createErrorListener() {
        return error -> handleGetFailure(error);
    }

    public final Response.Listener createSuccessListener() {
        // Volley hands over the body as an Object, which is cast here to JSONObject.
        return response -> handleGetSuccess((JSONObject) response);
    }

    private void handleGetSuccess(final JSONObject response) {
        new StringBuilder().append("createGetSuccessListener:").append(response.toString());
        // Parsing happens in the background task, which finishes by calling loadFollowData.
        new FollowerLoadTask(this).execute(response);
    }

    private void handleGetFailure(final VolleyError error) {
        Logger4.debug(TAG, "createGetFailureListener");
        // The spinner is hidden for every failure. Only 503 and 401 lead to further action; any
        // other error leaves the list as it is.
        setProgressVisible(false);
        final NetworkResponse response = error.networkResponse;
        if (response != null && response.statusCode == 503) {
            Logger4.info(TAG, "Calling Maintenance");
            startActivity(Maintenance.createMaintenanceIntent(FollowerActivity.this, false));
            finish();
        } else if (response != null && response.statusCode == 401) {
            // force the user onto the login screen so the system refreshes the token
            final LogoutAsync logout = new LogoutAsync(this, TAG);
            logout.execute();
        }
    }

    @Override
    public void loadMore() {
        // Fetches the next page only while items remain beyond it. With offset 0 and total_size
        // 45: 45 > 20, so offset becomes 20; then 45 > 40, so offset becomes 40; then 45 > 60
        // fails and loading stops.
        if (resultSetInfo != null && resultSetInfo.total_size > offset + 20) {
            offset += 20;
            final Bundle bundle = getIntent().getExtras();
            loadFriendsFollowData(bundle, pageSize, offset);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void clearData() {
    }

    public final void loadFollowData(final ArrayList<User> data) {
        new StringBuilder().append("loadFollowData size:").append(data == null ? "null" : data.size());
        ArrayList<User> loadData = data;
        // When the list is still empty and this batch brought no users, a single placeholder row
        // is shown instead. An empty batch on a list that already has rows changes nothing.
        if ((recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0)
                && (data == null || data.isEmpty())) {
            loadData = buildPlaceholderList();
        }
        if (loadData != null && !loadData.isEmpty()) {
            // The first batch creates the adapter; later batches go through setItems and reload on
            // the existing adapter.
            if (recyclerView.getAdapter() == null) {
                final FollowingAdapter followingAdapter = new FollowingAdapter(this, recyclerView, loadData, followType);
                recyclerView.setAdapter(followingAdapter);
            } else {
                final FollowingAdapter followingAdapter = (FollowingAdapter) recyclerView.getAdapter();
                followingAdapter.setItems(loadData, "");
                followingAdapter.reload();
            }
        }
        // Runs on every outcome, including a null result from a failed parse.
        setProgressVisible(false);
    }

    /**
     * Builds the one-row list shown when nothing was found. The id is -1, the first name joins the
     * "no" string with the likes or followers string, and the last name holds the "found" string,
     * so the row reads as a message.
     */
    public final ArrayList<User> buildPlaceholderList() {
        final User user = new User();
        user.application_version = "0";
        user.avatar = "";
        user.id = -1;
        switch (followType) {
            case LIKE:
                user.firstname = getString(R.string.no) + " " + getString(R.string.likes);
                break;
            case FOLLOWER:
            default:
                user.firstname = getString(R.string.no) + " " + getString(R.string.followers);
                break;
        }

        user.lastname = getString(R.string.found);
        final ArrayList<User> loadData = new ArrayList<>(1);
        loadData.add(user);
        return loadData;
    }

    /**
     * A background task that parses the follower or like response off the main thread and
     * hands the resulting users to {@link FollowerActivity#loadFollowData}.
     */
    public static class FollowerLoadTask extends BackgroundTask {

        /**
         * Held weakly so a pending parse does not keep a finished activity reachable. Each
         * callback reads it again and returns early once it has been cleared.
         */
        public final WeakReference activityRef;

        /**
         * @param activity The activity that is fetching followers. It is held weakly and receives
         *                 the result in {@link #onFollowersLoaded(ArrayList)}.
         */
        public FollowerLoadTask(final FollowerActivity activity) {
            // Tags the task with the activity's class name.
            super(FollowerActivity.getTag());
            activityRef = new WeakReference(activity);
        }

        public ArrayList fetchFollowers(final JSONObject... jsons) {
            final FollowerActivity activity = (FollowerActivity) activityRef.get();
            if (activity == null) {
                return null;
            }

            ResultSetInfo info;
            LongSparseArray users;
            try {
                // Likes carry only user ids, so the user map parsed from the same response
                // supplies the User for each like, in like order. A like whose user is absent from
                // the map adds a null row. Other types parse the user list directly.
                if (getFollowType(activity) == FollowType.LIKE) {
                    final ActivityLike[] likes = ActivityLike.parseAllResponse(jsons[0]);
                    // Publishes the like count so that updateTitleProgress can place it in the
                    // title.
                    publishProgress(new Integer[]{likes.length});
                    final ArrayList<User> userList = new ArrayList<User>(likes.length);
                    users = SparseUserParser.parseUserMap(jsons[0]);
                    for (final ActivityLike like : likes) {
                        userList.add((User) users.get(like.user_id));
                    }
                    info = ResultSetInfo.parseResponse(jsons[0]);
                    // Written from the background thread onto the activity field that loadMore
                    // reads.
                    setResultSetInfo(activity, info);
                    return userList;
                } else {
                    info = ResultSetInfo.parseResponse(jsons[0]);
                    setResultSetInfo(activity, info);
                    return SparseUserParser.parseUserList(jsons[0]);
                }
            } catch (Exception e) {
                // Any parse exception is logged and swallowed, so the task returns null.
                // loadFollowData then shows the placeholder if the list is still empty.
                Logger4.logException(FollowerActivity.getTag(), "Handled - doInBackground:" + e, e);
            }
            return null;
        }

        /**
         * Passes the followers collection to {@link FollowerActivity#loadFollowData}, provided the
         * {@link FollowerActivity} still exists.
         *
         * @param followers The followers of the source user.
         */
        public void onFollowersLoaded(final ArrayList followers) {
            super.onPostExecute(followers);

            final FollowerActivity activity = (FollowerActivity) activityRef.get();
            if (activity == null) {
                return;
            }
            // A null result still reaches loadFollowData, which hides the spinner.
            applyFollowData(activity, followers);
        }

        public void updateTitleProgress(final Integer... values) {
            super.onProgressUpdate(values);
            final FollowerActivity activity = (FollowerActivity) activityRef.get();
            if (activity == null) {
                return;
            }
            // values[0] is the like count published during parsing.
            activity.setTitle(getFollowType(activity).getTitle(activity, values[0]));
        }

        /**
         * The untyped BackgroundTask callbacks forward to the typed methods above. The responses
         * come in whatever array type execute's varargs made, and are copied into a JSONObject[].
         */
        @Override
        public Object doInBackground(Object[] params) {
            // Arrays.copyOf with a target class copies the Object[] into a new JSONObject[]. An
            // element that is not a JSONObject would raise ArrayStoreException.
            return fetchFollowers(java.util.Arrays.copyOf(params, params.length, JSONObject[].class));
        }

        @Override
        public void onPostExecute(Object followers) {
            onFollowersLoaded((ArrayList) followers);
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            updateTitleProgress((Integer[]) values);
        }
    }

    /**
     * These static helpers are how the nested task reads and writes the activity's fields, using
     * the strong reference it has just taken from the weak one.
     */
    public static FollowType getFollowType(final FollowerActivity activity) {
        return activity.followType;
    }

    public static void setResultSetInfo(final FollowerActivity activity, final ResultSetInfo setInfo) {
        activity.resultSetInfo = setInfo;
    }

    public static void applyFollowData(final FollowerActivity activity, final ArrayList data) {
        activity.loadFollowData(data);
    }

    public static String getTag() {
        return TAG;
    }

    @Override
    public Activity getContext() {
        return this;
    }
}
