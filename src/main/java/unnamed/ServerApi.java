/*
 * Blocking client for the app's server API, built on Volley requests whose result each caller
 * waits for synchronously on its own thread. Nearly every method builds a URL from ApiUrls and an
 * optional JSON body, then goes through requestJson, requestJsonWithBody, requestJsonWithPolicy
 * and sendJsonRequest, or through the string, byte, bitmap and array variants. Each of those
 * checks NetworkUtils first, adds a request to the shared RequestQueue2 with one RequestFuture as
 * both success and error listener, and blocks on that future with a timeout. The login methods
 * write the returned user into shared static state: UserSession, ObjectCache, the user prefs store
 * and Firebase Analytics. postJsonToServer bypasses the queue and uses HttpURLConnection directly,
 * and a few loaders fall back to ObjectCache when the call fails.
 */
package unnamed;

import android.accounts.NetworkErrorException;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lombok.SneakyThrows;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.data.model.BatchAPI;
import org.melriria.game.data.model.Challenge;
import org.melriria.game.data.model.FacebookLogin;
import org.melriria.game.data.model.FriendsRoundData;
import org.melriria.game.data.model.NotificationOverride;
import org.melriria.game.data.model.TagLabel;
import org.melriria.game.data.model.User;
import org.melriria.game.data.model.User_Stats;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.melriria.game.util.ThisCannotBeHappenException;
import org.melriria.game.views.preference.VersionPreference;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ServerApi {
    /**
     * Lombok's SneakyThrows lets the undeclared NetworkErrorException, and the checked exceptions
     * of future.get, reach the caller unchecked.
     */
    @SneakyThrows
    public static Bitmap fetchBitmapWithTimeout(String url, int timeoutSeconds, String tag) {
        // With no connection the method fails at once instead of queueing a request that could
        // only time out.
        if (!NetworkUtils.isConnected()) {
            throw new NetworkErrorException("No Internet connection");
        } else {
            Logger2.d(
                    ServerApi.class.getSimpleName(),
                    "networkImageCall url:" + url);

            // The same future is passed below as both listener and error listener, so a network
            // failure completes it with an error and get throws ExecutionException instead of
            // waiting.
            RequestFuture future = RequestFuture.newFuture();
            // Max width and height of 0 ask Volley's ImageRequest not to scale the bitmap down,
            // and ARGB_8888 decodes four bytes per pixel.
            Request request = new ImageRequest(
                    url,
                    future,
                    0,
                    0,
                    ImageView.ScaleType.CENTER,
                    Bitmap.Config.ARGB_8888,
                    future);
            // The tag lets every request from one caller be found, for example by
            // RequestQueue2.cancelAll as syncData does.
            request.setTag(tag);
            RequestQueue2.getInstance().add(request);

            // Blocks the calling thread for up to timeoutSeconds; past that, get throws
            // TimeoutException even if the request is still running in the queue.
            return (Bitmap) future.get(timeoutSeconds, TimeUnit.SECONDS);
        }
    }

    /**
     * Sends a raw string body and returns the raw response text; a null retryPolicy leaves the
     * request's own policy unchanged.
     */
    public static String requestString(int method, String url, String body, int timeoutSeconds, DefaultRetryPolicy retryPolicy, String tag)
            throws NetworkErrorException, InterruptedException, ExecutionException, TimeoutException {
        if (!NetworkUtils.isConnected()) {
            throw new NetworkErrorException("No Internet connection");
        } else {
            // The log line holds the method code, URL and full request body, so anything sent in
            // the body also ends up in the debug log.
            Logger2.d(tag,
                    (new StringBuilder("networkStringCall method:")).append(method).append(", url:").append(url).append(", request:").append(body).toString());
            RequestFuture future = RequestFuture.newFuture();
            Request request = new MyStringRequest(
                    method,
                    url,
                    future,
                    future,
                    body, tag);

            if (retryPolicy != null) {
                request.setRetryPolicy(retryPolicy);
            }

            RequestQueue2.getInstance().add(request);
            // The wait is bounded by timeoutSeconds, independent of any retry policy, so retries
            // that outlast it end in TimeoutException here.
            String response = (String) future.get(timeoutSeconds, TimeUnit.SECONDS);
            StringBuilder stringbuilder = (new StringBuilder("networkStringCall response:"));
            stringbuilder.append(response);
            return response;
        }
    }

    /**
     * Same blocking pattern as requestString but for a binary response, with no body and no custom
     * retry policy.
     */
    public static byte[] requestBytes(int method, String url, int timeoutSeconds, String tag)
            throws NetworkErrorException, InterruptedException, ExecutionException, TimeoutException {
        if (!NetworkUtils.isConnected()) {
            throw new NetworkErrorException("No Internet connection");
        } else {

            Logger2.d(tag, (new StringBuilder("networkByteCall method:")).append(method).append(", url:").append(url).toString());

            RequestFuture future = RequestFuture.newFuture();
            BinaryRequest request = new BinaryRequest(
                    method,
                    url,
                    future,
                    future,
                    tag);
            RequestQueue2.getInstance().add(request);
            return (byte[]) future.get(timeoutSeconds, TimeUnit.SECONDS);
        }
    }

    /**
     * Sends all calls of a batch as one POST to the API base and splits the JSON array answer into
     * per-call responses in the same order.
     */
    public static BatchAPI.Response[] sendBatch(BatchAPI batch, Object tag)
            throws NetworkErrorException, InterruptedException, ExecutionException, TimeoutException, JSONException {
        JSONArray jsarray = sendJsonArrayRequest(
                Request.Method.POST,
                ApiUrls.apiBase(),
                batch.generateBatchRequest(),
                null,
                tag);
        // One Response per array element; an empty answer array gives an empty result array, not
        // null.
        BatchAPI.Response responses[] = new BatchAPI.Response[jsarray.length()];
        int i = 0;
        while (i < jsarray.length()) {
            JSONObject jsonobject = jsarray.getJSONObject(i);
            // A missing status becomes -1 and a missing or non-object body becomes null, so each
            // entry must be checked before use.
            int status = jsonobject.optInt("status", -1);
            JSONObject response = jsonobject.optJSONObject("body");
            responses[i] = new BatchAPI.Response(status, response);
            i++;
        }
        return responses;
    }

    /**
     * The identifiers are comma-joined onto the URL, e.g. {"A1","B2"} gives manufacturingTagUrl()
     * + "A1,B2".
     */
    public static Map fetchTagLabels(String[] manufacturingTagIdentifiers, Object tag) {
        String url = ApiUrls.manufacturingTagUrl() + TextUtils.join(",", manufacturingTagIdentifiers);
        try {
            return TagLabel.parseResultBatch(requestJson(Request.Method.GET, url, tag));
        } catch (Exception e) {
            Logger2.e(tag.toString(), "callManufacturingTagIdentifierBatchAPI " + e, e);
        }
        return new HashMap<>();
    }

    /**
     * Wraps the single identifier in a one-element array and reuses the batch lookup.
     */
    public static TagLabel findTagLabel(String manufacturingTagIdentifier, String tag) {
        Map map = fetchTagLabels(new String[]{manufacturingTagIdentifier}, tag);
        TagLabel objFirst = null;
        // Returns null when nothing was found or the lookup failed; otherwise the first value in
        // the map's iteration order.
        if (map.size() > 0) {
            objFirst = (TagLabel) map.values().iterator().next();
        }
        return objFirst;
    }

    /**
     * Logs in with username and password through MyLoginJsonRequest and, on success, stores the
     * session; any failure reaches the caller as an exception.
     */
    public static void loginWithCredentials(String username, String psw, String tag) throws Exception {
        if(NetworkUtils.isConnected() == false){
            throw new NetworkErrorException("No Internet connection");
        }

        String url =  ApiUrls.loginUrl();
        RequestFuture future = RequestFuture.newFuture();
        Request request = new MyLoginJsonRequest(
                Request.Method.GET,
                url,
                future,
                future,
                username,
                psw,
                tag);
        // Replaces the request's default retry policy with one built from zero arguments.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 0f));
        RequestQueue2.getInstance().add(request);
        // Waits at most one minute for the login answer.
        JSONObject jsonObject = (JSONObject)future.get(1, TimeUnit.MINUTES);
        // Success requires a non-null answer that contains session_id; anything else throws a
        // plain Exception with the message "Login failed".
        if(jsonObject != null && jsonObject.has("session_id")){
            // The user is parsed before sessionId is set, so a parse error leaves the previous
            // session id untouched.
            User user = User.parse(jsonObject);
            UserSession.sessionId = jsonObject.getString("session_id");
            saveSession(user,psw,tag);
        } else {
            throw new Exception("Login failed");
        }
    }

    public  static void loginWithSavedCredentials(String tag) throws Exception {
        // A saved FacebookLogin takes priority; only without one are the username and password
        // stored in UserSession used.
        FacebookLogin login = FacebookLogin.loadFromPrefs();
        if(login != null){
            loginWithFacebook(login,tag);
        } else {
            ServerApi.loginWithCredentials(UserSession.getUsername(), UserSession.getPassword(), tag);
        }
    }

    /**
     * Logs in with a stored FacebookLogin token by POSTing it as JSON, then stores the session the
     * same way as loginWithCredentials.
     */
    public static void loginWithFacebook(FacebookLogin facebookLogin, String tag) throws Exception {
        if(NetworkUtils.isConnected() == false){
            throw new NetworkErrorException("No Internet connection");
        }
        // ApiUrls.environment is shared static state, so forcing PROD here affects the URL built
        // below and every later ApiUrls call in the process.
        ApiUrls.environment = ApiUrls.ServerEnvironment.PROD;
        String url = ApiUrls.facebookLoginUrl();
        JSONObject json = new JSONObject();
        json.put("accessToken", facebookLogin.getAccessToken());
        json.put("id", facebookLogin.getId());
        // with_user_profile is sent as true, and User.parse below reads the user from the same
        // answer that carries session_id.
        json.put("with_user_profile", true);
        json.put("email", facebookLogin.getEmail());
        new StringBuilder().append("loginWithFacebook json:").append(json.toString());
        RequestFuture future = RequestFuture.newFuture();
        Request request = new ApiJsonRequest(
                Request.Method.POST,
                url,
                json,
                future,
                future,
                tag);
        request.setRetryPolicy(new DefaultRetryPolicy());
        RequestQueue2.getInstance().add(request);
        JSONObject jsonObject = (JSONObject)future.get(1, TimeUnit.MINUTES);
        if(jsonObject != null && jsonObject.has("session_id")){
            User user = User.parse(jsonObject);
            UserSession.sessionId = jsonObject.getString("session_id");
            // Unlike credential login, the password stored here comes from the server's user
            // object, since none was typed in.
            saveSession(user,user.password,tag);
        } else {
            throw new Exception("Login failed");
        }
    }

    /**
     * Copies a logged-in user into every place that holds the current user: UserSession,
     * ObjectCache, Firebase Analytics, cached settings and the user prefs store.
     */
    public static void saveSession(User user, String password, String tag){
        // This runs before setUserId below, so the log shows the previous user id next to the new
        // one.
        Logger2.d(tag, "login  new userID = " +user.id+ " old userID = " + UserSession.getUserId());
        UserSession.setUsername(user.username);
        UserSession.setPassword(password);
        UserSession.setFirstName(user.firstname);
        UserSession.setLastName(user.lastname);
        UserSession.setUserId(user.id);
        ObjectCache.saveUser(user);
        new StringBuilder().append("User:").append(user);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MelriRiaApplication.getInstance());
        // Firebase user id and properties tie later analytics events to this account; the id is
        // sent as its decimal string.
        mFirebaseAnalytics.setUserId(String.valueOf(user.id));
        mFirebaseAnalytics.setUserProperty("username", user.username);
        mFirebaseAnalytics.setUserProperty("email", user.email);
        ObjectCache.saveSettings(user.attribute_value);
        UserPrefsStore.saveUserSettings(user);
        // First and last name are written again after saveUserSettings, so UserSession ends with
        // the names from user whatever the earlier calls stored.
        UserSession.setFirstName(user.firstname);
        UserSession.setLastName(user.lastname);
        Logger2.d(tag, "Login success");
    }

    /**
     * Passes a null retry policy, so the request keeps the policy it was created with.
     */
    public static String requestStringNoPolicy(int method, String url, String body, int timeoutSeconds, String tag)
            throws NetworkErrorException, InterruptedException, ExecutionException, TimeoutException {
        return requestString(method, url, body, timeoutSeconds, null, tag);
    }

    public static Bitmap fetchBitmap(String url, String tag) {
        // Fixed 60-second wait for the image.
        return fetchBitmapWithTimeout(url, 60, tag);
    }

    public static boolean deleteComment(long commentId, String tag) throws InterruptedException, ExecutionException, TimeoutException {
        // Builds apiBase() + "activity/comment/" + commentId, e.g. comment 42 gives
        // ".../activity/comment/42".
        JSONObject json = requestJson(Request.Method.DELETE, (new StringBuilder()).append(ApiUrls.apiBase()).append("activity/comment/").append(commentId).toString(), tag);
        // Deleted only when the answer reports lifecycle_status 0; a missing field defaults to 1
        // and so counts as not deleted.
        if (json!=null && json.optInt("lifecycle_status", 1) == 0) {
            return true;
        }
        return false;
    }

    public static boolean setActivityLike(long activityId, boolean like, String tag) throws InterruptedException, ExecutionException, TimeoutException {
        // The same PUT endpoint shape serves both directions; like chooses the "/like" or
        // "/unlike" suffix.
        JSONObject jsonobject = requestJson(
                Request.Method.PUT,
                (new StringBuilder()).append(ApiUrls.apiBase()).
                        append("activity/").append(activityId).
                        append(like ? "/like" : "/unlike").toString(),
                tag);
        // Success means the server echoed the activity id; an absent activity_id reads as 0.
        return jsonobject != null && jsonobject.optInt("activity_id") == activityId;
    }

    public static JSONObject fetchLookup(String key, String tag) throws InterruptedException, ExecutionException, TimeoutException {
        return requestJson(Request.Method.GET, ApiUrls.lookupUrl(key), tag);
    }

    public static JSONObject fetchElevation(long scorecardId, String tag) throws InterruptedException, ExecutionException, TimeoutException {
        return requestJson(Request.Method.GET, (new StringBuilder()).append(ApiUrls.apiBase()).append("ai/elevation/").append(scorecardId).toString(), tag);
    }

    /**
     * Searches users by full name with paging; names must hold at least one entry, since names[0]
     * is read unconditionally.
     */
    public static JSONObject searchUsersByName(String names[], int offset, int limit, String tag) throws InterruptedException, ExecutionException, TimeoutException, JSONException {
        // JSONObject.quote wraps each name in quotes and escapes it, so names with quotes or
        // backslashes stay valid JSON.
        StringBuilder stringbuilder = new StringBuilder(JSONObject.quote(names[0]));
        int k = 1;
        for (; k < names.length; k++) {
            stringbuilder.append(",").append(JSONObject.quote(names[k]));
        }
        // Locale.US keeps %d as ASCII digits; e.g. names {"Ann","Bo"}, offset 0, limit 20 gives
        // {"offset":0,"query_filter":{"fullname":["Ann","Bo"]},"limit":20}.
        JSONObject body = new JSONObject(String.format(Locale.US, "{\"offset\":%d,\"query_filter\":{\"fullname\":[%s]},\"limit\":%d}", offset, stringbuilder.toString(), limit));

        return requestJsonWithBody(Request.Method.POST, ApiUrls.userSearchUrl(), body, tag);
    }

    public static JSONObject fetchByIdString(long userId, String tag) throws InterruptedException, ExecutionException, TimeoutException {
        // The numeric id is turned into its decimal text and looked up through the same profile
        // URL as a username.
        return fetchByName(String.valueOf(userId), tag);
    }

    public static JSONObject fetchByUrl(String url, String tag) throws NetworkErrorException, InterruptedException, ExecutionException, TimeoutException {
        return requestJson(Request.Method.GET, url, tag);
    }

    /**
     * Entry point for body-less JSON calls; it sends an empty JSON object as body and ends in
     * sendJsonRequest with a 60-second wait.
     */
    public static JSONObject requestJson(int method, String url, Object tag) throws InterruptedException, ExecutionException, TimeoutException {
        return requestJsonWithBody(method, url, new JSONObject(), tag);
    }

    public static JSONObject requestJsonWithPolicy(int method, String url, JSONObject body, DefaultRetryPolicy retryPolicy, Object tag)
            throws InterruptedException, ExecutionException, TimeoutException {
        // Fixed 60-second wait; callers needing another timeout call sendJsonRequest directly, as
        // uploadData and activateInvitation do.
        return sendJsonRequest(method, url, body, retryPolicy, 60, tag);
    }

    /**
     * POSTs a signup body with HttpURLConnection instead of the Volley queue and parses the whole
     * reply as one JSON object.
     */
    public static JSONObject postJsonToServer(JSONObject body) throws NetworkErrorException, IOException, JSONException {
        BufferedWriter writer = null;
        BufferedReader reader = null;
        OutputStreamWriter out = null;
        InputStreamReader in = null;

        // The application instance is only needed for the app version label sent in a header
        // below.
        MelriRiaApplication application = MelriRiaApplication.getInstance();
        if(NetworkUtils.isConnected() == false){
            throw new NetworkErrorException("No Internet connection");
        }

        String url = ApiUrls.signupUrl();

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Content-type", "application/json");
        // These headers describe the app version, OS release, device, hardware and platform; the
        // device header joins manufacturer, model and product with underscores.
        connection.setRequestProperty("GYG_MOBILE_APP_VERSION", VersionPreference.getVersionLabel(application));
        connection.setRequestProperty("GYG_MOBILE_OS_VERSION", Build.VERSION.RELEASE);
        connection.setRequestProperty("GYG_MOBILE_DEVICE_TYPE", Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.PRODUCT);
        connection.setRequestProperty("GYG_MOBILE_HARDWARE_VERSION", Build.HARDWARE);
        connection.setRequestProperty("GYG_MOBILE_PLATFORM", "ANDROID");
        // setDoOutput(true) is what makes the connection accept the request body written below.
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);

        try {
            // The body is encoded as UTF-8 to match the JSON content type.
            out = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8);
            writer = new BufferedWriter(out);
            writer.write(body.toString());
            writer.flush();
        } finally {
            StreamUtils.closeQuietly(out);
            StreamUtils.closeQuietly(writer);
        }

        /**
         * Now read the reply from the server.
         */
        StringBuilder result = new StringBuilder();
        String line;
        try {
            in = new InputStreamReader(connection.getInputStream());
            reader = new BufferedReader(in);
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so each line is re-terminated with "\n" before the
                // text is parsed.
                result.append(line).append("\n");
            }
        } finally {
            StreamUtils.closeSilently(in);
            StreamUtils.closeSilently(reader);
        }
        // Throws JSONException when the reply is not a single JSON object.
        return new JSONObject(result.toString());
    }

    /**
     * The single place where JSON-object calls are queued; every wrapper above ends here.
     */
    @SneakyThrows
    public static JSONObject sendJsonRequest(
            int method, String url, JSONObject body, DefaultRetryPolicy retryPolicy,
            int timeoutSeconds, Object tag)
            throws InterruptedException, ExecutionException, TimeoutException {
        if (!NetworkUtils.isConnected()) {
            // Thrown through SneakyThrows although it is not declared, so callers that must handle
            // it catch it explicitly.
            throw new NetworkErrorException("No Internet connection");
        } else {

            RequestFuture future = RequestFuture.newFuture();
            Request request = new ApiJsonRequest(
                    method, url, body,
                    future,
                    future,
                    tag);
            // A null policy leaves the request's own default in place.
            if (retryPolicy != null) {
                request.setRetryPolicy(retryPolicy);
            }
            RequestQueue2.getInstance().add(request);
            // Blocks up to timeoutSeconds; server or network errors arrive as ExecutionException
            // from get.
            return (JSONObject) future.get(timeoutSeconds, TimeUnit.SECONDS);
        }
    }

    /**
     * Same as sendJsonRequest but for a JSON array answer, as used by sendBatch.
     */
    public static JSONArray sendJsonArrayRequest(int method, String url, JSONObject body, DefaultRetryPolicy retryPolicy, Object tag)
            throws NetworkErrorException, InterruptedException, ExecutionException, TimeoutException {
        if (!NetworkUtils.isConnected()) {
            throw new NetworkErrorException("No Internet connection");
        } else {

            RequestFuture future = RequestFuture.newFuture();
            Request request = new MyJsonArrayRequest(
                    method, url, body,
                    future,
                    future,
                    "{}",
                    tag);
            if (retryPolicy != null) {
                request.setRetryPolicy(retryPolicy);
            }
            RequestQueue2.getInstance().add(request);
            // The wait is fixed at 180 seconds whatever the caller passes, which leaves room for
            // large batches.
            return (JSONArray) future.get(180, TimeUnit.SECONDS);
        }
    }

    public static JSONObject requestJsonWithBody(int method, String url, JSONObject body, Object tag)
            throws InterruptedException, ExecutionException, TimeoutException {
        // Null policy: the request keeps its own retry behaviour.
        return requestJsonWithPolicy(method, url, body, null, tag);
    }

    /**
     * Ends a challenge by PUTting status 2 with the current time as end_utc_timestamp.
     */
    public static JSONObject endChallenge(long challengeId, String tag) throws InterruptedException, ExecutionException, TimeoutException,
            JSONException {
        String url = ApiUrls.apiBase() + "challenge/" + challengeId;
        long systemTime = System.currentTimeMillis();
        // The pattern is "yyyy-MM-dd HH:mm:ss" with Locale.US for ASCII digits, and the UTC zone
        // set on the next line makes the text independent of the device zone.
        @SuppressLint("SimpleDateFormat")
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        dateFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        String fmtDate = dateFormat.format(new Date(systemTime));
        JSONObject body = new JSONObject("{\"status\":2,\"end_utc_timestamp\":\"" + fmtDate + "\"}");
        return requestJsonWithBody(Request.Method.PUT, url, body, tag);
    }

    /**
     * POSTs the current user to the challenge's user list, so the check is also the join request,
     * and reads whether the server lists that user as added.
     */
    public static boolean isUserInChallenge(long challengeId, String tag) throws InterruptedException, ExecutionException, TimeoutException,
            JSONException {
        String url = ApiUrls.apiBase() + "challenge/" + challengeId + "/user";
        // The id comes from UserSession, so this needs a logged-in session.
        JSONObject body = new JSONObject("{\"user_id\":[" + UserSession.getUserId() + "]}");
        JSONObject response = requestJsonWithBody(Request.Method.POST, url, body, tag);
        JSONArray jsarray = response.optJSONArray("added_user_id");
        // Only the first returned id is compared; an empty or missing added_user_id array means
        // false.
        if ((jsarray != null) && (jsarray.length() > 0)) {
            if (jsarray.getLong(0) == UserSession.getUserId()) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    public static void markAllNotificationsSeen(String tag) throws InterruptedException, ExecutionException, TimeoutException, JSONException {
        // The body is written with single quotes, which the org.json parser accepts, and parses to
        // {"mark_all_seen":true}.
        requestJsonWithBody(Request.Method.PUT, ApiUrls.notificationUrl(), new JSONObject("{'mark_all_seen':true}"), tag);
    }

    /**
     * Adds users to a challenge; userId must have at least one element, since userId[0] is read
     * unconditionally.
     */
    public static JSONObject addUsersToChallenge(long challengeId, Long userId[], String tag) throws InterruptedException, ExecutionException,
            TimeoutException, JSONException {
        String url = ApiUrls.apiBase() + "challenge/" + challengeId + "/user";

        // Ids are comma-joined into a JSON array, e.g. {5, 7} gives {"user_id":[5,7]}.
        StringBuilder str = new StringBuilder(String.valueOf(userId[0]));
        for (int i = 1; i < userId.length; i++) {
            str.append(",").append(userId[i]);
        }
        JSONObject body = new JSONObject("{\"user_id\":[" + str.toString() + "]}");
        return requestJsonWithBody(Request.Method.POST, url, body, tag);
    }

    /**
     * Same body as addUsersToChallenge, but sent as a DELETE with a JSON body to remove those
     * users.
     */
    public static JSONObject removeUsersFromChallenge(long challengeId, Long userId[], String tag)
            throws InterruptedException, ExecutionException, TimeoutException, JSONException {
        String url = ApiUrls.apiBase()+"challenge/"+challengeId+"/user";
        StringBuilder str = new StringBuilder(String.valueOf(userId[0]));
        for (int i = 1; i < userId.length; i++) {
            str.append(",").append(userId[i]);
        }
        JSONObject body = new JSONObject("{\"user_id\":[" + str.toString() + "]}");
        return requestJsonWithBody(Request.Method.DELETE, url, body, tag);
    }

    /**
     * PUTs one notification type id with its channel mask to the notification override endpoint.
     */
    public static JSONObject updateNotificationSettings(int typeId, int channelMask, String tag)
            throws InterruptedException, ExecutionException, TimeoutException, JSONException {
        String url = ApiUrls.notificationOverrideUrl();
        JSONObject userObject = new JSONObject();
        userObject.put("notification_type_id", typeId);
        userObject.put("notification_channel_mask", channelMask);
        return requestJsonWithBody(Request.Method.PUT, url, userObject, tag);
    }

    public static JSONObject fetchSettings(String tag)
            throws InterruptedException, ExecutionException, TimeoutException {
        return requestJson(Request.Method.GET, ApiUrls.userJsonUrl(), tag);
    }

    /**
     * Sends a DELETE to the user tag equipment URL with "/" + id appended.
     */
    public static JSONObject deleteProTagAssociation(long id, Object tag) throws InterruptedException, ExecutionException, TimeoutException {
        String url = (new StringBuilder()).append(ApiUrls.userTagEquipmentTableUrl()).append("/").append(id).toString();
        Logger2.d(tag.toString(), (new StringBuilder()).append("deleteProTagAssociation ").append("url:").append(url).toString());
        return requestJsonWithBody(Request.Method.DELETE, url, new JSONObject(), tag);
    }

    public static JSONObject fetchPromoCodes() throws InterruptedException, ExecutionException, TimeoutException {
        // Uses the fixed tag "PROMO" instead of a caller tag, so promo requests form one group
        // under that tag.
        return requestJson(Request.Method.GET, ApiUrls.apiBase()+"proco", "PROMO");
    }

    /**
     * Sends the same DELETE as deleteProTagAssociation and logs under the same text; only the
     * declared exceptions differ.
     */
    public static JSONObject removeProTagAssociation(long id, Object tag) throws NetworkErrorException, InterruptedException, ExecutionException, TimeoutException {
        String url = (new StringBuilder()).append(ApiUrls.userTagEquipmentTableUrl()).append("/").append(id).toString();
        Logger2.d(tag.toString(), (new StringBuilder()).append("deleteProTagAssociation ").append("url:").append(url).toString());
        return requestJsonWithBody(Request.Method.DELETE, url, new JSONObject(), tag);
    }

    public static JSONObject saveClubAndProTagAssociation(long userEquipmentId, long proTagSerialNumber, Object tag)
            throws InterruptedException, ExecutionException, TimeoutException {
        String url = ApiUrls.userTagEquipmentTableUrl();
        Logger2.d(tag.toString(), (new StringBuilder()).append("saveClubAndProTagAssociation userEquipmentID = ").append(userEquipmentId).append("  proTagSerialNumber = ").append(proTagSerialNumber).toString());
        JSONObject body = null;
        try {
            // The body text is built only from two longs and fixed keys, so a parse failure is
            // treated as impossible and rethrown unchecked.
            body = new JSONObject("{'user_equipment_id':" + userEquipmentId + ",'pro_tag_serial_number':" + proTagSerialNumber + "}");
        } catch (JSONException e) {
            throw new ThisCannotBeHappenException(e);
        }
        return requestJsonWithBody(Request.Method.POST, url, body, tag);
    }

    public static JSONObject fetchNotificationList(boolean flag, Object tag) throws NetworkErrorException, InterruptedException, ExecutionException, TimeoutException {
        // POSTs an empty JSON body to upgradeUrl(flag).
        return requestJson(Request.Method.POST, ApiUrls.upgradeUrl(flag), tag);
    }

    public static JSONObject fetchStudentList(long limit, long offset, String order, boolean ascending, int favorite, String tag) throws InterruptedException, ExecutionException, TimeoutException {
        return requestJson(
                Request.Method.GET,
                ApiUrls.studentListUrl(
                        limit,
                        offset,
                        order,
                        ascending,
                        favorite),
                tag);
    }

    public static JSONObject fetchGolfcourse(long courseId, String tag) throws InterruptedException, ExecutionException, TimeoutException {
        // Identical to requestJson with GET: empty body and null retry policy.
        return requestJsonWithPolicy(Request.Method.GET, ApiUrls.golfcourseUrl(courseId), new JSONObject(),
                null, tag);
    }

    public static User_Stats fetchUserStats(String tag, long userId) throws InterruptedException, ExecutionException, TimeoutException {
        // Only the first parsed stats entry is returned; List.get(0) throws
        // IndexOutOfBoundsException when the parsed list is empty.
        return UserStatsParser.parseUserStats(requestJson(Request.Method.GET, ApiUrls.statsUrl(userId), tag)).get(0);
    }

    public static JSONObject fetchByName(String username, String tag) throws InterruptedException, ExecutionException, TimeoutException {
        return requestJson(Request.Method.GET, ApiUrls.profileUrl(username), tag);
    }

    public static JSONObject fetchChallengeList(int limit, String tag) throws InterruptedException, ExecutionException, TimeoutException {
        // Always asks for the first page (offset 0), sorted by end_utc_timestamp ascending.
        return requestJson(Request.Method.GET, ApiUrls.apiBase()+"challenge?limit="+limit+"&offset=0&sort=end_utc_timestamp:asc", tag);
    }

    public static JSONObject fetchNotifications(int page, int perPage, String tag)
            throws InterruptedException, ExecutionException, TimeoutException {
        return requestJson(Request.Method.GET, ApiUrls.notificationsUrl(page, perPage), tag);
    }

    /**
     * Fetches a round's shot data, wraps it as FriendsRoundData and stores it in the per-user
     * round cache before returning it.
     */
    public static FriendsRoundData loadFriendsRound(long roundId, long userId, String tag)
            throws NetworkErrorException, InterruptedException, ExecutionException, TimeoutException, JSONException {
        JSONObject response = requestJson(Request.Method.GET, ApiUrls.shotUrl(roundId), tag);
        FriendsRoundData friendsRoundData = new FriendsRoundData(response, roundId);
        // Read-modify-write of the cached array for userId: the round is put under its round id,
        // replacing any older entry for the same round, then the whole array is saved back.
        MyLongSparseArray roundMap = ObjectCache.loadLongSparseArrayById(userId);
        roundMap.put(friendsRoundData.getRoundId(), friendsRoundData);
        ObjectCache.saveLongSparseArrayById(roundMap, userId);
        return friendsRoundData;
    }

    public static JSONObject fetchRound(long roundId, String tag)
            throws InterruptedException, ExecutionException, TimeoutException {
        return requestJson(Request.Method.GET, ApiUrls.apiBase() + "round/" + roundId, tag);
    }

    public static JSONObject unfollowUser(long userId, String tag)
            throws InterruptedException, ExecutionException, TimeoutException {
        return requestJson(
                Request.Method.DELETE,
                ApiUrls.followingUserTemplateUrl().replace("$USERID$", "" + userId),
                tag);
    }

    public static JSONObject inviteUser(JSONObject jsonObject, String tag) throws InterruptedException, ExecutionException, TimeoutException {
        return requestJsonWithBody(Request.Method.POST, ApiUrls.apiBase()+"user/invite", jsonObject, tag);
    }

    /**
     * Sends challenge invites by user id, SMS and email, each list becoming its own array field of
     * the body.
     */
    public static JSONObject inviteToChallenge(long challengeId, Long userId[],
                                             String sms[], String email[], String tag)
            throws InterruptedException, ExecutionException, TimeoutException, JSONException {
        JSONObject json = null;
        String url = ApiUrls.apiBase() + "challenge/" + challengeId + "/invite";
        StringBuilder str = new StringBuilder();
        str.append("{");
        // Each list is added only when non-null and non-empty, so with none given the body is just
        // {}.
        if ((userId != null) && (userId.length > 0)) {
            StringBuilder idStr = new StringBuilder(String.valueOf(userId[0]));
            for (int i = 1; i < userId.length; i++) {
                idStr.append(",").append(userId[i]);
            }
            str.append("\"user_id\":[").append(idStr.toString()).append("]");
        }
        if ((sms != null) && (sms.length > 0)) {
            StringBuilder idStr = new StringBuilder(String.valueOf(sms[0]));
            for (int i = 1; i < sms.length; i++) {
                idStr.append(",").append(sms[i]);
            }
            // A comma is needed only when something already follows the opening brace, i.e. when
            // str is longer than one character; user ids {3} alone give {"user_id":[3]}.
            str.append(str.length() > 1 ? "," : "").append("\"sms\":[").append(idStr.toString()).append("]");
        }
        if ((email != null) && (email.length > 0)) {
            StringBuilder idStr = new StringBuilder(String.valueOf(email[0]));
            for (int i = 1; i < email.length; i++) {
                idStr.append(",").append(email[i]);
            }
            str.append(str.length() > 1 ? "," : "").append("\"email\":[").append(idStr.toString()).append("]");
        }
        str.append("}");
        json = new JSONObject(str.toString());
        return requestJsonWithBody(Request.Method.POST, url, json, tag);
    }

    public static JSONObject fetchDataFile(long dataFileId, String tag) throws InterruptedException, ExecutionException, TimeoutException {
        return requestJson(Request.Method.GET, ApiUrls.dataFileUrl()+dataFileId, tag);
    }

    public static JSONObject createRoundRecord(JSONObject jsonObject, Object tag) throws NetworkErrorException, InterruptedException, ExecutionException, TimeoutException {
        return requestJsonWithBody(Request.Method.POST, ApiUrls.apiBase()+"round", jsonObject, tag);
    }

    public static JSONObject uploadData(JSONObject jsonObject, String tag) throws InterruptedException, ExecutionException, TimeoutException {
        // Uploads get a 120-second wait, twice the default used by the other JSON calls.
        return sendJsonRequest(
                Request.Method.POST,
                ApiUrls.uploadUrl(),
                jsonObject,
                null,
                120,
                tag);
    }

    public static JSONObject createChallenge(Challenge sportsActivityChallenge, String tag) throws InterruptedException, ExecutionException, TimeoutException {
        return requestJsonWithBody(Request.Method.POST, ApiUrls.apiBase()+"challenge", sportsActivityChallenge.getCreateChallengeRequest(), tag);
    }

    public static JSONObject fetchChallengeInvites(long challengeId, String tag)
            throws NetworkErrorException, InterruptedException, ExecutionException, TimeoutException {
        // GET with ?with=user_invite so the game answer includes the invites; identical to
        // requestJson apart from the explicit null policy.
        return requestJsonWithPolicy(
                Request.Method.GET, ApiUrls.apiBase() + "challenge/" + challengeId + "/game?with=user_invite", new JSONObject(), null, tag);
    }

    public static JSONObject deleteUserEquipment(long userEquipmentId, String tag)
            throws InterruptedException, ExecutionException, TimeoutException {
        return requestJson(
                Request.Method.DELETE,
                ApiUrls.userEquipmentItemUrl().replace("$USEREQUIPID$", "" + userEquipmentId),
                tag);
    }

    public static void unsignRound(long roundId, String tag) throws InterruptedException, ExecutionException, TimeoutException {
        requestJson(
                Request.Method.PUT, ApiUrls.apiBase() + String.format(Locale.US, "round/%d/unsign", roundId), tag);
    }

    public static NotificationOverride fetchNotificationOverride(String tag) throws InterruptedException, ExecutionException, TimeoutException {
        return NotificationOverride.parseJsonObject(
                requestJson(
                        Request.Method.GET,
                        ApiUrls.notificationOverrideLookupUrl(),
                        tag));
    }

    public static boolean removeCoach(long coachId, String tag)
            throws InterruptedException, ExecutionException, TimeoutException {
        // Any non-null answer counts as removed; failures arrive as exceptions, not as false.
        return null != requestJson(
                Request.Method.DELETE,
                ApiUrls.coachPrefixUrl() + coachId,
                tag);
    }

    public static JSONObject fetchPagedFeed(int page, int perPage, String tag) throws InterruptedException, ExecutionException, TimeoutException {
        return requestJson(Request.Method.GET, ApiUrls.roundsWithDetailsUrl(page, perPage), tag);
    }

    public static JSONObject fetchUserTagEquipment(long userId, String tag) throws InterruptedException, ExecutionException, TimeoutException {
        return requestJsonWithPolicy(
                Request.Method.GET, ApiUrls.userTagEquipmentUrl(userId), new JSONObject(), null, tag
        );
    }

    public static JSONObject fetchFeed(int page, int pageSize, String tag) throws NetworkErrorException, InterruptedException, ExecutionException, TimeoutException {
        return requestJson(Request.Method.GET, ApiUrls.followingActivityUrl(page, pageSize), tag);
    }

    public static JSONObject fetchChallenge(long challengeId, String tag) throws NetworkErrorException, InterruptedException, ExecutionException, TimeoutException {
        return requestJson(Request.Method.GET, ApiUrls.apiBase()+"challenge/"+challengeId, tag);
    }

    public static JSONObject fetchRoundDetails(long roundId, String tag) throws InterruptedException, ExecutionException, TimeoutException {
        return requestJson(Request.Method.GET, (new StringBuilder()).append(ApiUrls.apiBase()).append("round/").append(roundId).append(ApiUrls.shotSuffix()).toString(), tag);
    }

    public static JSONObject updatePinPositions(JSONObject jsonObject, long roundId, String tag)
            throws InterruptedException, ExecutionException, TimeoutException {
        // PUTs the given pin position JSON unchanged to the round's pin position URL.
        return requestJsonWithBody(Request.Method.PUT, ApiUrls.pinPositionUrl(roundId), jsonObject, tag);
    }

    public static JSONObject activateInvitation(JSONObject jsonObject, String tag) throws InterruptedException, ExecutionException, TimeoutException {
        // Sent through sendJsonRequest with an explicit 60 seconds, the same wait
        // requestJsonWithPolicy uses.
        return sendJsonRequest(Request.Method.POST, ApiUrls.apiBase()+"invitation/activate", jsonObject, null, 60, tag);
    }

    /**
     * PUTs a new subject for the message thread at messageUrl() + topicId and reports whether any
     * answer came back.
     */
    public static boolean sendSubjectMessage(String subject, long topicId, String tag)
            throws InterruptedException, ExecutionException, TimeoutException {
        boolean sent = false;
        String url = (new StringBuilder()).append(ApiUrls.messageUrl()).append(topicId).toString();
        try {
            JSONObject json = new JSONObject();
            json.put("subject", subject);
            json = requestJsonWithBody(Request.Method.PUT, url, json, tag);
            if (json != null) {
                sent = true;
            }
        } catch (JSONException e) {// This will never happen
            Logger2.e("", "Handled - Add Coach:" + e, e);
        }
        return sent;
    }

    /**
     * Sends a plain string body, not JSON, with a short 10-second wait; the response text is
     * discarded.
     */
    public static void sendRoundEvent(long roundId, String body, String tag) throws NetworkErrorException, InterruptedException, ExecutionException, TimeoutException {
        requestStringNoPolicy(
                Request.Method.PUT,
                ApiUrls.roundNotesUrl(roundId),
                body,
                10, /*timeoutSeconds*/
                tag);
        return;
    }

    public static void postActivityFeed(long challengeId, String text, String tag)
            throws InterruptedException, ExecutionException, TimeoutException, JSONException {
        String url = ApiUrls.apiBase() + String.format(Locale.US, "challenge/%d/activity_feed", challengeId);
        JSONObject body = new JSONObject();
        body.put("id", challengeId);
        body.put("action", "activity_feed");
        // String.valueOf turns a null text into the literal "null" instead of dropping the field.
        body.put("body", String.valueOf(text));
        requestJsonWithBody(Request.Method.POST, url, body, tag);
        return;
    }

    public static JSONObject deleteChallenge(long challengeId, String tag) throws InterruptedException, ExecutionException, TimeoutException {
        return requestJson(
                Request.Method.DELETE, ApiUrls.apiBase() + "challenge/" + challengeId, tag);
    }

    public static boolean deleteMessage(long messageId, String tag)
            throws InterruptedException, ExecutionException, TimeoutException {
        // True whenever the server returned an object; errors surface as exceptions.
        return null != requestJson(
                Request.Method.DELETE, ApiUrls.messageUrl() + messageId, tag);
    }

    public static boolean deleteTopic(long topicId, String tag)
            throws InterruptedException, ExecutionException, TimeoutException {
        // Same pattern as deleteMessage, against the topic URL.
        return null != requestJson(
                Request.Method.DELETE, ApiUrls.topicUrl() + topicId, tag);
    }

    public static JSONObject fetchTopicById(long topicId, String tag)
    throws InterruptedException, ExecutionException, TimeoutException {
        return requestJson(
                Request.Method.GET,
                ApiUrls.topicMessagesUrl().
                        replace("$TOPIC_ID$", "" + topicId),
                tag);
    }

    public static void createRound(JSONObject jsonobject, String tag)
            throws InterruptedException, ExecutionException, TimeoutException {
        // Same POST as createRoundRecord, but the answer is discarded.
        requestJsonWithBody(Request.Method.POST, ApiUrls.apiBase()+"round", jsonobject, tag);
    }

    public static JSONObject endHole(long holeId, String tag)
            throws NetworkErrorException, InterruptedException, ExecutionException, TimeoutException {
        // PUT with an empty JSON body to end the given hole.
        return requestJson(
                Request.Method.PUT, ApiUrls.holeEndUrl(holeId), tag);
    }

    public static JSONObject fetchScorecardRange(long roundId, int holeStart, int holeEnd,
                                                 int step, String tag)
            throws InterruptedException, ExecutionException, TimeoutException {
        return requestJson(
                Request.Method.GET,
                ApiUrls.roundListFullUrl(
                        roundId,
                        holeStart,
                        holeEnd,
                        step),
                tag);
    }

    public static JSONObject deleteAccount(String username, String tag)
            throws InterruptedException, ExecutionException, TimeoutException {
        // Sent as GET with a fresh DefaultRetryPolicy replacing the request's own policy.
        return requestJsonWithPolicy(
                Request.Method.GET,
                ApiUrls.deleteAccountUrl(username),
                new JSONObject(),
                new DefaultRetryPolicy(),
                tag);
    }

    public static JSONObject logout(String tag)
            throws InterruptedException, ExecutionException, TimeoutException {
        // Same request shape as deleteAccount; the local session is not cleared here.
        return requestJsonWithPolicy(
                Request.Method.GET,
                ApiUrls.logoutUrl(),
                new JSONObject(),
                new DefaultRetryPolicy(),
                tag);
    }

    public static JSONObject fetchDistanceDensity(long userId, String tag)
            throws InterruptedException, ExecutionException, TimeoutException {
        return requestJson(
                Request.Method.GET,
                (new StringBuilder()).append(ApiUrls.apiBase()).append("ai/distance-density/").append(userId).toString(),
                tag);
    }

    public static JSONObject fetchUserEventsRange(long userId, int eventStart, int eventEnd, String tag)
            throws NetworkErrorException, InterruptedException, ExecutionException, TimeoutException {
        return requestJson(
                Request.Method.GET,
                ApiUrls.userActivityUrl(
                        userId,
                        eventStart,
                        eventEnd),
                tag);
    }

    /**
     * Loads a user's stats in one POST and caches the answer; on failure or a null answer returns
     * the last cached copy.
     */
    public static JSONObject loadSeriesStats(long userId, String tag) {
        try {
            // sendJsonRequest throws NetworkErrorException without declaring it; this lets the catch below name it
            if (false) {
                throw (NetworkErrorException) null;
            }
            JSONObject response = requestJsonWithBody(
                    Request.Method.POST,
                    ApiUrls.statsBaseUrl() + "?userid=" + userId,
                    new JSONObject("{'stats_user_10': {'stats': 'user','user_id': [" + userId + "],'limit': 10},'stats_user': {'stats': 'user','user_id': [" + userId + "]},'stats_best': {'stats': 'best','user_id': [" + userId + "]},'stats_series': {'stats': 'series','user_id': [" + userId + "],'limit': 1000000}}"),
                    tag
            );
            // A successful answer replaces the cached copy for this user, so the fallback below
            // returns the latest data fetched.
            if (response != null) {
                ObjectCache.saveJsonObjectForUser(response, userId);
            } else {
                response = ObjectCache.loadJsonObjectForUser(userId);
            }
            return response;
        } catch (JSONException | InterruptedException | TimeoutException | NetworkErrorException | ExecutionException e) {
            Logger2.w(tag, "Handled - loadSeriesData:" + e + e);
            // Every listed failure, including no connection, is logged as a warning and answered
            // from cache.
            return ObjectCache.loadJsonObjectForUser(userId);
        }
    }

    /**
     * Fetches the user's equipment JSON and caches it by user id, returning the cached copy when
     * the call fails or yields null.
     */
    public static JSONObject loadUserEquipment(long userId, String tag) {
        try {
            // sendJsonRequest throws NetworkErrorException without declaring it; this lets the catch below name it
            if (false) {
                throw (NetworkErrorException) null;
            }
            JSONObject response = requestJson(
                    Request.Method.GET,
                    ApiUrls.userEquipmentJsonUrl(),
                    tag);
            // Only a non-null answer overwrites the cache, so a failed call never erases earlier
            // data.
            if (response != null) {
                ObjectCache.saveJsonObjectByUserId(response, userId);
            } else {
                response = ObjectCache.loadJsonObjectById(userId);
            }
            return response;
        } catch (InterruptedException | ExecutionException | NetworkErrorException | TimeoutException e) {
            Logger2.e(tag, "Handled - loadUserEquipmentData:" + e, e);
            return ObjectCache.loadJsonObjectById(userId);
        }
    }

    public static JSONObject fetchWeather(LatLng latlng, String tag)
            throws InterruptedException, ExecutionException, TimeoutException {
        return requestJson(Request.Method.GET,
                ApiUrls.apiBase() + "ai/weather?lat=" + latlng.latitude + "&lng=" + latlng.longitude,
                tag);
    }

    public static boolean postTopicMessage(String message, long parentId, String tag)
            throws InterruptedException, ExecutionException, TimeoutException {
        boolean sent = false;
        // PUTs the message body to topicUrl() + parentId; true means the server returned an
        // object.
        String url = (new StringBuilder()).append(ApiUrls.topicUrl()).append(parentId).toString();
        try {
            JSONObject json = new JSONObject();
            json.put("body", message);
            json = requestJsonWithBody(Request.Method.PUT, url, json, tag);
            if (json != null) {
                sent = true;
            }
        } catch (JSONException e) {// This will never happen
            Logger2.e("", "Handled - Add Coach:" + e, e);
        }
        return sent;
    }

    public static boolean addCoach(long id, String tag) throws InterruptedException, ExecutionException, TimeoutException {
        String url = ApiUrls.coachUrl();
        JSONObject json = null;
        try {
            // Single-quoted JSON text accepted by the org.json parser, giving
            // {"coach":{"user_id":id}}.
            json = new JSONObject("{'coach':{ 'user_id':" + id + "}}");
        } catch (JSONException e) {
            // This will never happen.
            Logger2.e("", "Handled - Add Coach:" + e, e);
        }
        json = requestJsonWithBody(Request.Method.POST, url, json, tag);
        // Any non-null answer counts as the coach being added.
        return (json != null) ? true : false;
    }

    public static boolean sendPrivateMessage(String subject, String body, long userId, String tag)
            throws InterruptedException, ExecutionException, TimeoutException {
        boolean sent = false;
        String url = ApiUrls.messageUrl();
        try {
            JSONObject json = new JSONObject();
            json.put("subject", subject);
            json.put("body", body);
            // A userId of 0 leaves user_id out of the body, so the message is sent without a
            // recipient field.
            if (0L != userId) {
                json.put("user_id", userId);
            }
            json = requestJsonWithBody(Request.Method.POST, url, json, tag);
            if (json != null) {
                sent = true;
            }
        } catch (JSONException e) {// This will never happen
            Logger2.e("", "Handled - Add Coach:" + e, e);
        }
        return sent;
    }

    public static JSONObject fetchActivityComments(long activityId, int pageOffset, int limit, String tag)
            throws InterruptedException, ExecutionException, TimeoutException {
        return requestJson(
                Request.Method.GET, ApiUrls.activityCommentsUrl(activityId, limit, pageOffset), tag);
    }

    public static JSONObject fetchRoundComments(long id, int pageOffset, int limit, String tag) throws InterruptedException, ExecutionException, TimeoutException {
        return requestJson(Request.Method.GET, ApiUrls.roundCommentsUrl(id, limit, pageOffset), tag);
    }

    public static JSONObject registerDeviceToken(String deviceToken, String tag) throws InterruptedException, ExecutionException, TimeoutException, JSONException {
        // The token is spliced into single-quoted JSON text with platform_name fixed to android.
        return requestJsonWithBody(Request.Method.POST, ApiUrls.deviceTokenUrl(), new JSONObject((new StringBuilder()).append("{'platform_name':'android','device_token':'").append(deviceToken).append("'}").toString()), tag);
    }

    /**
     * Replies inside a topic by POSTing the parent message id and body to the topic's messages
     * URL.
     */
    public static boolean postTopicReply(String body, long topicId, long parentMessageId, String tag)
            throws InterruptedException, ExecutionException, TimeoutException {
        String url = ApiUrls.topicMessagesUrl().replace("$TOPIC_ID$", "" + topicId);
        boolean sent = false;
        try {
            JSONObject json = new JSONObject();
            json.put("parent_message_id", parentMessageId);
            json.put("body", body);
            json = requestJsonWithBody(Request.Method.POST, url, json, tag);
            if (json != null) {
                sent = true;
            }
        } catch (JSONException e) {// This will never happen
            Logger2.e("", "Handled - Add Coach:" + e, e);
        }
        return sent;
    }

    public static JSONObject fetchAppConfig(Object tag)
            throws InterruptedException, ExecutionException, TimeoutException {
        // POST with an empty JSON body to the upgrade URL; the answer is returned unparsed.
        return requestJson(Request.Method.POST, ApiUrls.live2UpgradeUrl(), tag);
    }

    public static byte[] fetchClubSelection(long scorecardId, long userId, String tag)
            throws NetworkErrorException, InterruptedException, ExecutionException, TimeoutException {
        // Club selection is fetched as raw bytes with polling=1 and a 300-second wait, the longest
        // in this class.
        return requestBytes(Request.Method.GET, ApiUrls.apiBase() + "ai/club-selection/?scorecard_id=" + scorecardId + "&user_id=" + userId + "&polling=1", 300, tag);
    }

    public static JSONObject fetchHeatmap(long userId, String tag)
            throws InterruptedException, ExecutionException, TimeoutException {
        return requestJson(Request.Method.GET, ApiUrls.apiBase() + "ai/heatmap/user/" + userId, tag);
    }

    public static JSONObject fetchRecommendedUsers(String tag)
            throws InterruptedException, ExecutionException, TimeoutException {
        // Asks for at most 20 recommended users.
        return requestJson(Request.Method.GET, ApiUrls.apiBase() + "user/recommended.json?limit=20", tag);
    }

    public static JSONObject sendUserId(long userId, String tag)
            throws InterruptedException, ExecutionException, TimeoutException, JSONException {
        // The user id is sent as a JSON string, not a number, because it sits inside single
        // quotes.
        return requestJsonWithBody(Request.Method.POST, ApiUrls.userIdEndpointUrl(), new JSONObject("{'user_id':'" + userId + "'}"), tag);
    }

    public static JSONObject syncData(JSONObject jsonObject, String tag)
            throws InterruptedException, ExecutionException, TimeoutException {
        // drop requests still queued under this tag before posting
        RequestQueue2.getInstance().cancelAll(tag);
        // The new request carries the same tag, so a later syncData with that tag cancels this one
        // in turn if it is still queued.
        return requestJsonWithBody(Request.Method.POST, ApiUrls.syncUrl(), jsonObject, tag);
    }

    public static JSONObject validateUser(String query, String tag)
            throws InterruptedException, ExecutionException, TimeoutException {
        // The query is appended as given, so the caller must supply it already URL-encoded.
        String url = ApiUrls.apiBase() + "user/validate?" + query;
        Log.v("URL", url);
        return requestJson(Request.Method.GET, url, tag);
    }

    public static JSONObject postComment(long id, String body, String tag)
            throws NetworkErrorException, InterruptedException, ExecutionException, TimeoutException, JSONException {
        // Same body shape as postNote; only the target URL differs (activity comment versus round
        // comment).
        String url = ApiUrls.activityCommentUrl(id);
        JSONObject json = new JSONObject();
        json.put("body", body);
        return requestJsonWithBody(Request.Method.POST, url, json, tag);
    }

    public static JSONObject postNote(long id, String body, String tag)
            throws NetworkErrorException, InterruptedException, ExecutionException, TimeoutException, JSONException {
        String url = ApiUrls.roundCommentUrl(id);
        JSONObject json = new JSONObject();
        json.put("body", body);
        return requestJsonWithBody(Request.Method.POST, url, json, tag);
    }

    public static JSONObject redeemPromoCode(String code)
            throws InterruptedException, ExecutionException, TimeoutException {
        // The code is appended to the path as given, under the shared "PROMO" tag.
        return requestJson(Request.Method.PUT, ApiUrls.apiBase() + "proco/" + code, "PROMO");
    }

    public static boolean createPress(long challengeId, List options, String tag)
            throws NetworkErrorException, InterruptedException, ExecutionException, TimeoutException {
        String url = ApiUrls.apiBase() + "challenge/" + challengeId + "/press";
        boolean created = false;
        try {
            JSONObject json = new JSONObject();
            // The server names each bet by its key; the list holds the PressSide values picked.
            JSONArray keys = new JSONArray();
            for (Object option : options) {
                // Every element of options must be a PressSide; any other type throws
                // ClassCastException, which the catch below does not handle.
                keys.put(((PressSide) option).getKey());
            }
            json.put("options", keys);
            JSONObject response = requestJsonWithBody(Request.Method.POST, url, json, tag);
            // getBoolean throws JSONException when success is missing or not boolean, and the
            // catch turns that into false.
            if (response != null && response.getBoolean("success")) {
                created = true;
            }
            return created;
        } catch (JSONException e) {
            Logger2.e(tag, "Handled - Create Press:" + e, e);
            return false;
        }
    }

    public static JSONObject setUserDisabled(long userId, boolean disabled, String tag)
            throws InterruptedException, ExecutionException, TimeoutException, JSONException {
        // Sends is_user_disabled as 1 or 0 to userEquipmentUrl() + "/" + userId.
        return requestJsonWithBody(Request.Method.PUT, ApiUrls.userEquipmentUrl() + "/" + userId, new JSONObject("{'is_user_disabled':" + (disabled ? 1 : 0) + "}"), tag);
    }

    /**
     * values must hold at least two entries: values[0] becomes display_name and values[1] the
     * nested attribute_value.presentation_data.
     */
    public static JSONObject updateChallengeDisplay(long challengeId, String[] values, String tag)
            throws InterruptedException, ExecutionException, TimeoutException, JSONException {
        JSONObject attributeValue = new JSONObject();
        // String.valueOf stores a null entry as the text "null" instead of removing the field.
        attributeValue.put("presentation_data", String.valueOf(values[1]));
        JSONObject body = new JSONObject();
        body.put("display_name", String.valueOf(values[0]));
        body.put("attribute_value", attributeValue);
        return requestJsonWithBody(Request.Method.PUT, ApiUrls.apiBase() + "challenge/" + challengeId, body, tag);
    }
}
