/*
 * Shows another user's profile in a ProfileFragment and lets the signed-in user follow or unfollow
 * them. The following flag starts from the intent extra, is corrected by a GET status check when a
 * user is signed in, and sets the button's look through updateFollowButton. A tap disables the
 * button and sends a POST to follow or a DELETE to unfollow through the shared request queue. On
 * success the flag flips; on error the button is enabled again, and a 503 or 401 leads to the
 * maintenance screen or to logout. Going back returns the final flag and user id to a caller that
 * asked for a result.
 */
package org.melriria.game.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.melriria.game.R;
import org.melriria.game.async.LogoutAsync;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiJsonRequest;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.ChangeListener;
import androidx.core.content.ContextCompat;
import unnamed.Logger4;
import unnamed.ProfileFragment;
import unnamed.RequestQueue2;
import com.android.volley.Response;
import unnamed.SparseUserParser;
import unnamed.UserSession;

public class FriendsProfile extends DataDroidActivity implements ChangeListener {
    public static final String LOG_TAG = AppUtils.getClassName(FriendsProfile.class);
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ProgressBar progressSpinner;
    public boolean following = false;
    public Button followButton;
    /**
     * Profile being shown; 0 when the "userid" extra is missing.
     */
    public long userId = 0;

    public final void unfollowUser(long userId) {
        String url = ApiUrls.followingUserTemplateUrl();
        // Puts the id in place of the $USERID$ placeholder in the template; the DELETE carries no
        // body.
        url = url.replace("$USERID$", "" + userId);
        Response.Listener checkStatusListener = this.createFollowListener();
        Response.ErrorListener errorListener = this.createErrorListener();
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.DELETE, url, checkStatusListener, errorListener, getScreenName());
        RequestQueue2.getInstance().add(request);
    }

    public final void followUser(long userId) {
        String url = ApiUrls.followingUrl();
        JSONObject data = null;
        try {
            // org.json accepts single-quoted strings, so id 42 gives {"user_id":"42"}, with the id
            // sent as a string.
            data = new JSONObject("{'user_id':'"+userId+"'}");
        } catch (JSONException e) {
            Logger4.logError(LOG_TAG, "Handled - follow:" + e, e);
        }
        Response.Listener myUsersRefreshListener = this.createFollowListener();
        Response.ErrorListener errorListener = this.createErrorListener();
        // Both follow and unfollow share createFollowListener, so either success flips the local
        // flag.
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST, url, data, myUsersRefreshListener, errorListener, getScreenName());
        RequestQueue2.getInstance().add(request);
    }

    @Override
    public String getScreenName()
    {
        return "FriendsProfile";
    }

    @Override
    public void onBackPressed() {
        // getCallingActivity is non-null only when this screen was started for a result, so a
        // plain start returns nothing.
        if (this.getCallingActivity() != null) {
            Intent intent = new Intent();
            intent.putExtra("you_follow", following);
            intent.putExtra("userid", userId);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gameactivity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupToolbar();

        setToolbarTitleColor(toolbar);
        progressSpinner = (ProgressBar) findViewById(R.id.progress_spinner);
        progressSpinner.setVisibility(View.VISIBLE);
        followButton = (Button) findViewById(R.id.btnTBFollow);
        // The extra is a first guess that checkFollowStatus may overwrite once its response
        // arrives.
        following = this.getIntent().getBooleanExtra("you_follow", false);
        userId = this.getIntent().getLongExtra("userid", 0);
        updateFollowButton();
        // Shows the spinner while the profile and status load.
        onToggled(true);
        // A session user id of 0 means nobody is signed in; the status check is then skipped and
        // the extra's value stays in place.
        if (UserSession.getUserId() != 0) {
            checkFollowStatus(userId);
        }
        getSupportFragmentManager().beginTransaction().add(R.id.fl_activity, ProfileFragment.newInstance(userId), "TAG").commit();
        followButton.setOnClickListener(this::onFollowButtonClick);
    }

    /**
     * Sends the opposite of the current state. The button stays disabled until a response or an
     * error arrives, so a second tap cannot send a duplicate request.
     */
    public void toggleFollow(long userId, boolean following) {
        if (UserSession.getUserId() != 0) {
            this.onToggled(true);
            followButton.setEnabled(false);
            if (following) {
                this.unfollowUser(userId);
            } else {
                this.followUser(userId);
            }
        } else {
            // For a signed-out user, opens login from the application context, which requires
            // FLAG_ACTIVITY_NEW_TASK.
            Intent intent = new Intent(this.getApplicationContext(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.getApplicationContext().startActivity(intent);
        }
    }

    private void onFollowButtonClick(View view) {
        this.toggleFollow(userId, following);
    }

    public final void checkFollowStatus(long userId) {
        String url = ApiUrls.followingUrl() + "?user_id=" + userId;
        Response.Listener checkStatusListener = this.createStatusListener();
        Response.ErrorListener errorListener = this.createErrorListener();
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET, url, checkStatusListener, errorListener, getScreenName());
        RequestQueue2.getInstance().add(request);
    }

    /**
     * Flips the flag without reading the response body; a successful request is taken as proof
     * that the change happened.
     */
    private void toggleFollowing(JSONObject result) {
        if (following) {
            following = false;
        } else {
            following = true;
        }
        updateFollowButton();
        onToggled(false);
        followButton.setEnabled(true);
    }

    private void handleError(VolleyError error) {
        onToggled(false);
        followButton.setEnabled(true);
        // A 503 opens the maintenance screen and closes this one, and a 401 starts logout; any
        // other error only restores the button.
        if (error.networkResponse != null && error.networkResponse.statusCode == 503) {
            Logger4.logWarning(LOG_TAG, "Calling Maintenance");
            startActivity(Maintenance.createMaintenanceIntent(this, false));
            finish();
        } else if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
            new LogoutAsync(this, LOG_TAG).execute();
        }
    }

    public static Intent createIntent(Context context, long userId) {
        return createIntent(context, userId, false);
    }

    /**
     * Builds the two extras that onCreate reads back.
     */
    public static Intent createIntent(Context context, long userId, boolean youFollow) {
        Intent intent = new Intent(context, FriendsProfile.class);
        intent.putExtra("userid", userId);
        intent.putExtra("you_follow", youFollow);
        return intent;
    }

    @Override
    public void onValueChanged(String value) {
        this.setTitle(value);
    }

    @Override
    public void onToggled(boolean toggle) {
        progressSpinner.setVisibility(toggle ? View.VISIBLE : View.GONE);
    }

    /**
     * The GET returns the matching followed users, and one or more of them means following. If
     * parsing fails, the flag and button keep their previous state.
     */
    public void parseFollowStatus(JSONObject document) {
        try {
            int userCount = SparseUserParser.parseUserList(document).size();
            if (userCount >= 1) {
                this.following = true;
            } else {
                this.following = false;
            }
            updateFollowButton();
        } catch (Exception e) {
            Logger4.logError(LOG_TAG, "Handled - parseCheckResult:" + e, e);
        }
    }

    /**
     * Red with "follow" while not following, and a white-bordered "unfollow" while following.
     */
    public final void updateFollowButton() {
        if (!following) {
            followButton.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_american_red_rounded));
            followButton.setTextColor(ContextCompat.getColor(this, R.color.cgWhite));
            followButton.setText(getString(R.string.follow));
        } else {
            followButton.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_rounded_white_75_border));
            followButton.setTextColor(ContextCompat.getColor(this, R.color.white_75));
            followButton.setText(getString(R.string.unfollow));
        }
    }

    /**
     * Each factory returns a new listener that casts the response to JSONObject before passing it
     * on.
     */
    public final Response.Listener createStatusListener() {
        return response -> {
            JSONObject result = (JSONObject) response;
            parseFollowStatus(result);
        };
    }

    public final Response.Listener createFollowListener() {
        return response -> {
            JSONObject result = (JSONObject) response;
            toggleFollowing(result);
        };
    }

    public final Response.ErrorListener createErrorListener() {
        return error -> {
            handleError(error);
        };
    }
}
