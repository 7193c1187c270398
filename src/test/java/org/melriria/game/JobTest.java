package org.melriria.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.data.room.GygDatabase;
import org.melriria.game.data.service.PlayGolfUploadedService;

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
import java.util.concurrent.atomic.AtomicBoolean;

import backend.BackendServer;
import unnamed.DatabaseManager;
import unnamed.GameSessionRepository;
import unnamed.ServerApi;
import unnamed.SyncSessionRepository;
import unnamed.UserSession;

/** What the job tests share: the backend stand-in per test (the app's server setting points at it), its own endpoints, the app's login, and the screen. */
public abstract class JobTest {
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        StandInKeyStore.install(); // the phone's keystore, which keeps the key of the stored password
        UserSession.clearSession();
        // A fresh install: the app's database, its round sessions and the upload's last sync kind outlive a test in the shared sandbox.
        background(() -> {
            GygDatabase.getInstance().clearAllTables();
            return null;
        });
        java.lang.reflect.Field sync = SyncSessionRepository.class.getDeclaredField("instance");
        sync.setAccessible(true);
        sync.set(null, null);
        java.lang.reflect.Field live = DatabaseManager.class.getDeclaredField("instance");
        live.setAccessible(true);
        live.set(null, null);
        java.lang.reflect.Field posts = GameSessionRepository.class.getDeclaredField("SESSIONS");
        posts.setAccessible(true);
        ((java.util.Map<?, ?>) posts.get(null)).clear();
        PlayGolfUploadedService.lastSyncStatus = null;
        server = BackendServer.start(0);
        System.setProperty("melriria.server", server.url());
    }

    @After
    public void stopServer() throws Exception {
        try {
            drainBackgroundTasks();
        } finally {
            server.stop();
            System.clearProperty("melriria.server");
        }
    }

    /**
     * Lets the tasks a test started finish while the main looper delivers their answers, so that none holds the
     * app's serial task thread (BackgroundTask) into the next test.
     */
    private static void drainBackgroundTasks() throws Exception {
        AtomicBoolean ran = new AtomicBoolean();
        new BackgroundTask<Void, Void, Void>("drain") {
            @Override
            protected Void doInBackground(Void... none) {
                ran.set(true);
                return null;
            }
        }.execute();
        waitFor(ran::get);
    }

    /**
     * Runs the round upload service that the app started, as Android runs an IntentService: one instance works
     * through the queued intents (and those it starts itself), then ends, which tells the app the upload is done.
     */
    protected static void runUploadService() throws Exception {
        org.robolectric.android.controller.ServiceController<PlayGolfUploadedService> service = null;
        for (android.content.Intent started; (started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            android.content.Intent intent = started;
            if (service == null) service = org.robolectric.Robolectric.buildService(PlayGolfUploadedService.class, intent).create();
            PlayGolfUploadedService s = service.get();
            background(() -> {
                s.onHandleIntent(intent);
                return null;
            });
        }
        if (service != null) service.destroy();
    }

    // --- the stand-in's own endpoints, the app's login, and the screen ---

    protected long signup(String name, String first, String last) throws Exception {
        String body = new JSONObject().put("username", name).put("email", name + "@example.org").put("password", "secret1")
                .put("firstname", first).put("lastname", last).toString();
        return new JSONObject(call("POST", "api/user/signup", body, null)).getJSONObject("user").getLong("id");
    }

    /** A round of one hole on Willow Creek (shot where its first hole lies): a drive, an approach and the given number of putts. */
    protected long storeRound(int hole, int putts, String session) throws Exception {
        return storeRound(hole, "2026-05-01", putts, session);
    }

    /** The same round, played on the given day. */
    protected long storeRound(int hole, String day, int putts, String session) throws Exception {
        return storeRound(hole, day, putts, session, 44.05250, -123.02040);
    }

    /** The same round, its approach played from the given place (a drive of another length). */
    protected long storeRound(int hole, String day, int putts, String session, double approachLatitude, double approachLongitude) throws Exception {
        JSONArray shots = new JSONArray()
                .put(new JSONObject().put("latitude", 44.05000).put("longitude", -123.02000).put("equipment_subtype_id", 1))
                .put(new JSONObject().put("latitude", approachLatitude).put("longitude", approachLongitude).put("equipment_subtype_id", 19));
        for (int i = 0; i < putts; i++)
            shots.put(new JSONObject().put("latitude", 44.05325 + i * 0.00002).put("longitude", -123.02048).put("putt_shot", 1).put("equipment_subtype_id", 25));
        return new JSONObject(call("POST", "upload", new JSONObject().put("scorecard_id", 1100).put("validtime_utc_start_timestamp", day + " 10:00:00")
                .put("holes", new JSONArray().put(new JSONObject().put("holeno", hole).put("shots", shots))).toString(), session)).getLong("id");
    }

    protected String session(String name) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "api/login").openConnection();
        c.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString((name + ":secret1").getBytes(StandardCharsets.UTF_8)));
        return new JSONObject(read(c)).getString("session_id");
    }

    protected String call(String method, String path, String body, String session) throws Exception {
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

    protected static String read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Logs in as the app does (ServerApi, which fills UserSession). */
    protected static void login(String name) throws Exception {
        background(() -> {
            ServerApi.loginWithCredentials(name, "secret1", "test");
            return null;
        });
        assertTrue(UserSession.sessionId != null);
    }

    /** Runs a blocking app call off the main thread while the main looper delivers the answers. */
    protected static <T> T background(Callable<T> work) throws Exception {
        Future<T> f = Executors.newSingleThreadExecutor().submit(work);
        waitFor(f::isDone);
        return f.get();
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    protected static void waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            settle(50);
        }
    }

    protected static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; ; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() >= end) return;
            Thread.sleep(20);
        }
    }

    protected static List<View> views(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<View> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    protected static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    protected static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        for (View v : views(a)) if (v instanceof TextView && !(v instanceof EditText) && v.isShown()) out.add(String.valueOf(((TextView) v).getText()));
        return out;
    }

    /**
     * Presses a view as a finger does, which meets only a view that is shown on the laid-out screen with a size (scrolled
     * into view), and there on top, not under another that takes the touch; the click happens only when the view is enabled.
     */
    protected static void press(View v) {
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) throw new AssertionError("a finger can't meet " + v);
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        int[] at = at(v);
        View taker = taker(root, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
        View t = taker;
        while (t != null && t != v) t = t.getParent() instanceof View ? (View) t.getParent() : null;
        if (t == null) throw new AssertionError("a finger on " + v + " meets " + taker);
        if (!v.isEnabled()) throw new AssertionError("not enabled: " + v);
        v.performClick();
    }

    /** Where a view is in its window, laid out (a dialog's views are placed before the window first shows them). */
    protected static int[] at(View v) {
        int[] at = {v.getLeft() + (int) v.getTranslationX(), v.getTop() + (int) v.getTranslationY()};
        for (View p = v.getParent() instanceof View ? (View) v.getParent() : null; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            at[0] += p.getLeft() + (int) p.getTranslationX() - p.getScrollX();
            at[1] += p.getTop() + (int) p.getTranslationY() - p.getScrollY();
        }
        return at;
    }

    /** The view that takes a touch at (x, y) in the window: of the shown children there, the top one that takes it, else this view if it is clickable. */
    private static View taker(View v, int x, int y) {
        if (v instanceof ViewGroup) {
            List<View> under = new ArrayList<>();
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = ((ViewGroup) v).getChildAt(i);
                int[] at = at(c);
                if (c.getVisibility() == View.VISIBLE && x >= at[0] && x < at[0] + c.getWidth() && y >= at[1] && y < at[1] + c.getHeight()) under.add(0, c);
            }
            under.sort((a, b) -> Float.compare(b.getZ(), a.getZ()));
            for (View c : under) {
                View t = taker(c, x, y);
                if (t != null) return t;
            }
        }
        return v.isClickable() || v.isLongClickable() ? v : null;
    }

    /** Chooses a menu item as a user does: only from the options menu that the screen and its shown tab make now, where it is visible and enabled. */
    protected static boolean choose(Activity a, int id) {
        return choose(a, item -> item.getItemId() == id);
    }

    protected static boolean choose(Activity a, String title) {
        return choose(a, item -> title.contentEquals(item.getTitle()));
    }

    private static boolean choose(Activity a, java.util.function.Predicate<MenuItem> which) {
        Menu menu = new androidx.appcompat.view.menu.MenuBuilder(a);
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (which.test(item) && item.isVisible() && item.isEnabled()) return a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        }
        throw new AssertionError("not in the menu shown on " + a);
    }

    protected static View find(Activity a, String text) {
        for (View v : views(a)) if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        throw new AssertionError("no " + text + " in " + texts(a));
    }
}
