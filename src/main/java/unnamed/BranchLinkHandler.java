/*
 * Routes incoming deep links to a screen. initSession sets the user identity and starts a
 * BranchSession with a BranchInitCallback. On success, the callback runs a BranchLinkTask:
 * doInBackground builds the target Intent from the link parameters, and onPostExecute starts it.
 * On error, the callback opens MainActivity instead. A link that arrives before login is kept in
 * shared preferences under "branch_io" so handleStoredLink can replay it later. Storing "" clears
 * it.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.ui.LinkHandlerActivity;
import org.melriria.game.ui.MainActivity;
import org.json.JSONObject;

public abstract class BranchLinkHandler {

    public static final String TAG = AppUtils.getClassName(BranchLinkHandler.class);

    /**
     * The identity is set before the session starts so the link is tied to the current user id.
     * Any exception thrown while starting is logged and not rethrown.
     */
    public static void initSession(final Activity activity, Uri data) {
        setUserIdentity();
        try {
            getBranchSession().initSession(new BranchInitCallback(activity, data), data, activity);
        } catch (Exception e) {
            Logger4.error(TAG, "initSession uri:" + data + " - " + e, e);
        }
    }

    // Resumes a Branch link that was stored before the user logged in
    public static void handleStoredLink(final Activity activity) {
        final String link = MelriRiaApplication.getPreferences().getString(
                "branch_io", null);
        // isEmpty covers both a missing key and the "" that saveBranchLink writes to clear a link,
        // so a cleared link is never replayed.
        if (!TextUtils.isEmpty(link)) {
            initSession(activity, Uri.parse(link));
        }
    }

    /**
     * Uses the application context and the live key string resource, asking
     * BranchSession.getInstance on every call rather than caching the result.
     */
    public static BranchSession getBranchSession() {
        Context context = MelriRiaApplication.getInstance();
        return BranchSession.getInstance(context, context.getString(R.string.bnc_app_key_live));
    }

    public static void setUserIdentity() {
        getBranchSession().setIdentity(String.valueOf(UserSession.getUserId()));
    }

    /**
     * Keeps the calling activity and the original uri so the task can later finish the activity or
     * store the uri again.
     */
    public static class BranchInitCallback implements BranchSession.SessionInitListener {

        public final Activity activity;
        public final Uri uri;

        public BranchInitCallback(Activity activity, Uri uri) {
            this.activity = activity;
            this.uri = uri;
        }

        @Override
        public void onInitFinished(JSONObject branchParams, SessionError error) {

            // No error: process the Branch.io parameters
            if (error == null) {
                String initLog = "onInitFinished:" + branchParams.toString();
                new BranchLinkTask(activity, uri).execute(new JSONObject[]{branchParams});
                return;
            }
            // On error, fall back to MainActivity
            Logger4.w(getTag(), "onInitFinished: " + error.getMessage());
            // If the caller is already MainActivity, nothing is started. Otherwise MainActivity
            // opens in a new task and the caller finishes. When the "gameon" preference is true,
            // the current user id is passed as "passedUserId".
            if (!(activity instanceof MainActivity)) {
                Intent intent = new Intent(activity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                final boolean gameOnHost = PreferenceStore.getInstance().getBoolean(
                        "gameon", false);
                if (gameOnHost) {
                    final long passedUserId = UserSession.getUserId();
                    intent.putExtra("passedUserId", passedUserId);
                }
                activity.startActivity(intent);
                activity.finish();
            }
        }

    }

    /**
     * Passing "" clears the stored link, because handleStoredLink treats an empty value as no
     * link.
     */
    public static void saveBranchLink(String link) {
        writeBranchLink(link);
    }

    public static void writeBranchLink(String link) {
        SharedPreferences.Editor edit = MelriRiaApplication.getPreferences().edit();
        edit.putString("branch_io", link);
        edit.apply();
    }

    /**
     * The JSON parameters arrive as a JSONObject array, and only index 0 is read.
     */
    public static class BranchLinkTask extends BackgroundTask {

        public final Activity activity;
        public final Uri uri;

        public BranchLinkTask(Activity activity, Uri uri) {
            super(BranchLinkHandler.getTag());
            this.activity = activity;
            this.uri = uri;
        }

        @Override
        public Object doInBackground(Object[] params) {
            return buildBranchIntent((JSONObject[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            startBranchIntent((Intent) result);
        }

        public Intent buildBranchIntent(JSONObject... params) {
            Intent newIntent;
            // Clear the stored link
            BranchLinkHandler.saveBranchLink("");
            // This MainActivity intent is the fallback. It is returned when no rule matches, and
            // also when an exception is caught below.
            newIntent = new Intent(activity, MainActivity.class);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseProperties preferences = PreferenceStore.getInstance();
            final boolean gameOnHost = preferences.getBoolean(
                    "gameon", false);
            if (gameOnHost) {
                final long passedUserId = UserSession.getUserId();
                newIntent.putExtra("passedUserId", passedUserId);
            }
            try {
                String androidUrl;
                String desktopUrl;
                JSONObject branchParams = params[0];

                final String token = branchParams.optString("token");
                // A non-empty "token" triggers invitation activation first. Routing then continues
                // whatever the response holds.
                if (!TextUtils.isEmpty(token)) {
                    JSONObject invitationResponse = ServerApi.activateInvitation(branchParams, getTag());
                    String invitationLog = "ProcessBranch invitation:" + invitationResponse.toString();
                }

                // Challenge invitations return early. For example, data {"challenge_id": 42}
                // yields callChallenge(activity, "42"). A missing "data" or "challenge_id" throws,
                // is caught below, and leaves the fallback intent.
                if ("challenge_invitation".equals(branchParams.optString("invitation_type"))) {
                    JSONObject object = branchParams.optJSONObject("data");
                    int challengeId = object.getInt("challenge_id");
                    return LinkHandlerActivity.callChallenge(
                            activity, String.valueOf(challengeId));
                }
                androidUrl = branchParams.optString("$android_url");
                desktopUrl = branchParams.optString("$desktop_url");
                // "$android_url" takes priority over "$desktop_url". Its new Intent replaces the
                // fallback, so extras such as passedUserId are not carried over.
                if (!TextUtils.isEmpty(androidUrl)) {
                    //android url parameter
                    newIntent = new Intent();
                    String packageName = activity.getPackageName();
                    String className = androidUrl;
                    // Three known values map to fixed screens, with ForgotPassword and Insights
                    // adding extras. Any other value is used directly as the activity class name.
                    switch (androidUrl) {
                        case "org.melriria.game.ui.LoginActivity":
                            className = "org.melriria.game.ui.LoginActivity";
                            break;
                        case "org.melriria.game.ui.ForgotPassword":
                            className = "org.melriria.game.ui.LoginActivity";
                            newIntent.putExtra("isForgotPassword", true);
                            break;
                        case "org.melriria.game.ui.Insights":
                            className = "org.melriria.game.ui.MainActivity";
                            newIntent.putExtra("redirect", 10);
                            break;
                        default:
                            // Not logged in: keep the link and go to login first
                            if (TextUtils.isEmpty(UserSession.getUsername())
                                    || TextUtils.isEmpty(UserSession.getPassword())) {
                                BranchLinkHandler.saveBranchLink(uri.toString());
                                newIntent.putExtra("isGGBranch", true);
                                newIntent.setData(uri);
                                className = "org.melriria.game.ui.LoginActivity";
                            } else if (!isExportedActivity(packageName, className)) {
                                // Links may only open activities that are exposed to other apps
                                className = "org.melriria.game.ui.MainActivity";
                            }
                            break;
                    }
                    newIntent.setComponent(new ComponentName(packageName, className));
                } else if (!TextUtils.isEmpty(desktopUrl)) {

                    // Desktop URLs are matched by substring in order. "round" without "hole_id"
                    // goes to callRound, "round" with "hole_id" goes to callRoundWithHole, then
                    // "player" goes to callPlayer. A URL containing both "round" and "player"
                    // takes a round branch. If nothing matches, the fallback stays.
                    if (desktopUrl.contains("round") && !desktopUrl.contains("hole_id")) {
                        newIntent = LinkHandlerActivity.callRound(activity, desktopUrl);
                    } else if (desktopUrl.contains("round") && desktopUrl.contains("hole_id")) {
                        newIntent = LinkHandlerActivity.callRoundWithHole(activity, desktopUrl);
                    } else if (desktopUrl.contains("player")) {
                        newIntent = LinkHandlerActivity.callPlayer(activity, desktopUrl);
                    }

                }
            } catch (Exception e) {
                Logger4.error(getTag(), "Handled - AutoUserFollow:" + e, e);
            }
            return newIntent;
        }

        /**
         * An unknown class name throws NameNotFoundException and yields false, so the caller falls
         * back to MainActivity.
         */
        private boolean isExportedActivity(String packageName, String className) {
            try {
                ActivityInfo info = activity.getPackageManager().getActivityInfo(
                        new ComponentName(packageName, className), 0);
                return info.exported;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        public void startBranchIntent(Intent newIntent) {
            super.onPostExecute(newIntent);

            // Clear the stored link unless it is kept for resuming after login
            if (!newIntent.getBooleanExtra("isGGBranch", false)) {
                BranchLinkHandler.saveBranchLink("");
            }
            try {
                // The caller finishes unless it is MainActivity. A failure to start is logged and
                // the caller stays open.
                activity.startActivity(newIntent);
                if (!(activity instanceof MainActivity)) {
                    activity.finish();
                }
            } catch (Exception e) {
                Logger4.error(getTag(), "Handled - ProcessBranch.onPostExecute:" + e, e);
            }
        }

    }

    /**
     * Logs out the shared session returned by getBranchSession.
     */
    public static void clearSession() {
        BranchSession branchSession = getBranchSession();
        branchSession.logout();
    }

    public static String getTag() {
        return TAG;
    }
}
