package org.melriria.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melriria.game.R;
import org.melriria.game.data.model.ActivityResponse;
import org.melriria.game.data.model.Enums;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import backend.BackendServer;
import unnamed.ServerApi;
import unnamed.UserSession;

/** The social jobs (issue 9): the feed, finding and following people, the notifications list. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("melriria.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("melriria.server");
    }

    @Test
    public void feedShowsAFollowedUsersActivityTakesALikeAndAComment() throws Exception {
        long alice = signup("alice", "Alice", "Green"), bob = signup("bob", "Bob", "Bunker"), carol = signup("carol", "Carol", "Tee");
        call("POST", "api/following", "{\"user_id\":" + carol + "}", session("bob"));
        call("POST", "api/following", "{\"user_id\":" + bob + "}", session("alice"));
        login("alice");
        ActivityResponse feed = background(() -> ActivityResponse.parseResponse(ServerApi.fetchFeed(50, 0, "test")));
        int position = -1;
        for (int i = 0; i < feed.activities.length; i++) if (feed.activities[i].user_id == bob) position = i;
        assertTrue("bob's follow of carol is in alice's feed", position >= 0);
        long activityId = feed.activities[position].id;
        assertTrue(background(() -> ServerApi.setActivityLike(activityId, true, "test")));
        assertTrue(call("GET", "api/activity/" + activityId + "/like", null, UserSession.sessionId).contains("\"user_id\":" + alice));

        Activity screen = Robolectric.buildActivity(FeedActivity.class, FeedActivity.newUserIntent(RuntimeEnvironment.getApplication(),
                Enums.CommentType.ACTIVITY.ordinal(), null, feed, position)).setup().get();
        EditText input = screen.findViewById(R.id.et_feed_comment);
        Button send = screen.findViewById(R.id.btnTBSendComment);
        input.setText("Nice follow");
        send.performClick();
        waitFor(() -> texts(screen).contains("Nice follow"));
        assertTrue(call("GET", "api/activity/" + activityId + "/comment", null, UserSession.sessionId).contains("Nice follow"));

        input.setText("   ");
        assertFalse(send.isEnabled());
        send.performClick();
        settle(1500);
        assertEquals(1, new JSONObject(call("GET", "api/activity/" + activityId + "/comment", null, UserSession.sessionId))
                .getJSONArray("comment").length());
    }

    @Test
    public void searchFindsAUserByNameAndFollowsThem() throws Exception {
        signup("alice", "Alice", "Green");
        long bob = signup("bob", "Bobby", "Fairway");
        login("alice");
        Intent intent = SearchActivity.createIntent(RuntimeEnvironment.getApplication(), Enums.Search.DASHBOARD).putExtra(SearchManager.QUERY, "fairway");
        Activity screen = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        waitFor(() -> texts(screen).contains("Bobby Fairway"));
        View row = find(screen, "Bobby Fairway");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FriendsProfile friend = Robolectric.buildActivity(FriendsProfile.class, profile).setup().get();
        settle(500);
        friend.followButton.performClick();
        waitFor(() -> call("GET", "api/following?user_id=" + bob, null, UserSession.sessionId).contains("\"following\":true"));
    }

    @Test
    public void notificationsListWhatTheServerHolds() throws Exception {
        long alice = signup("alice", "Alice", "Green");
        signup("bob", "Bob", "Bunker");
        call("POST", "api/following", "{\"user_id\":" + alice + "}", session("bob"));
        login("alice");
        Activity screen = Robolectric.buildActivity(NotificationsActivity.class, NotificationsActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        waitFor(() -> texts(screen).contains("Bob Bunker"));
    }

    // --- the stand-in's own endpoints, the app's login, and the screen ---

    private long signup(String name, String first, String last) throws Exception {
        String body = new JSONObject().put("username", name).put("email", name + "@example.org").put("password", "secret1")
                .put("firstname", first).put("lastname", last).toString();
        return new JSONObject(call("POST", "api/user/signup", body, null)).getJSONObject("user").getLong("id");
    }

    private String session(String name) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "api/login").openConnection();
        c.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString((name + ":secret1").getBytes(StandardCharsets.UTF_8)));
        return new JSONObject(read(c)).getString("session_id");
    }

    private String call(String method, String path, String body, String session) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        if (session != null) c.setRequestProperty("Cookie", "session_id=" + session);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return read(c);
    }

    private static String read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Logs in as the app does (ServerApi, which fills UserSession). */
    private static void login(String name) throws Exception {
        background(() -> {
            ServerApi.loginWithCredentials(name, "secret1", "test");
            return null;
        });
        assertTrue(UserSession.sessionId != null);
    }

    /** Runs a blocking app call off the main thread while the main looper delivers the answers. */
    private static <T> T background(Callable<T> work) throws Exception {
        Future<T> f = Executors.newSingleThreadExecutor().submit(work);
        waitFor(f::isDone);
        return f.get();
    }

    private interface Check {
        boolean ok() throws Exception;
    }

    private static void waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            settle(50);
        }
    }

    private static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; ; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() >= end) return;
            Thread.sleep(20);
        }
    }

    private static List<View> views(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<View> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        for (View v : views(a)) if (v instanceof TextView && !(v instanceof EditText) && v.isShown()) out.add(String.valueOf(((TextView) v).getText()));
        return out;
    }

    private static View find(Activity a, String text) {
        for (View v : views(a)) if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        throw new AssertionError("no " + text + " in " + texts(a));
    }
}
