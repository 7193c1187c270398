package org.melriria.game.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import unnamed.ServerApi;
import unnamed.UserSession;

/** The play and golf-bag jobs against the backend stand-in, logged in as the app logs in. */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {
    BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("melriria.server", server.url());
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "api/user/signup.json").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("username", "alice").put("email", "alice@example.com").put("password", "secret1")
                    .put("firstname", "Alice").toString().getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(c.getResponseCode() == 200);
        AtomicReference<Object> done = new AtomicReference<>();
        new Thread(() -> {
            try {
                ServerApi.loginWithCredentials("alice", "secret1", "test");
                done.set("ok");
            } catch (Exception e) {
                done.set(e);
            }
        }).start();
        await(() -> done.get() != null);
        assertTrue(String.valueOf(done.get()), "ok".equals(done.get()));
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("melriria.server");
    }

    static void await(BooleanSupplier shown) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!shown.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a JSON call to the stand-in under the logged-in session and returns its answer. */
    JSONObject send(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        if (UserSession.sessionId != null) c.setRequestProperty("Cookie", "session_id=" + UserSession.sessionId);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A signed round on Willow Creek's first hole (par 4): a drive, an approach and two putts. */
    long storeRound() throws Exception {
        org.json.JSONArray shots = new org.json.JSONArray()
                .put(new JSONObject().put("latitude", 44.05000).put("longitude", -123.02000).put("equipment_subtype_id", 1))
                .put(new JSONObject().put("latitude", 44.05250).put("longitude", -123.02040).put("equipment_subtype_id", 19))
                .put(new JSONObject().put("latitude", 44.05325).put("longitude", -123.02048).put("putt_shot", 1).put("equipment_subtype_id", 25))
                .put(new JSONObject().put("latitude", 44.05329).put("longitude", -123.02050).put("putt_shot", 1).put("equipment_subtype_id", 25));
        JSONObject round = send("POST", "upload", new JSONObject().put("scorecard_id", 1100)
                .put("holes", new org.json.JSONArray().put(new JSONObject().put("holeno", 1).put("shots", shots))));
        long id = round.getLong("id");
        send("POST", "api/round/" + id + "/sign", new JSONObject());
        return id;
    }

    static String texts(View v) {
        if (v instanceof TextView && v.isShown()) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** Whether the screen shows a view with this text. */
    static boolean shows(Activity a, String text) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return shows(root, text);
    }

    static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void golfBagListsTheEquipmentTypes() throws Exception {
        EquipmentTypeListActivity a = Robolectric.buildActivity(EquipmentTypeListActivity.class,
                EquipmentTypeListActivity.createIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
        await(() -> shows(a, "Ball"));
        assertTrue(shows(a, "Club"));
        assertTrue(shows(a, "Ball"));
    }

    @Test
    public void myGamesShowsTheStoredRound() throws Exception {
        long id = storeRound();
        MyGamesDetailsView a = Robolectric.buildActivity(MyGamesDetailsView.class,
                MyGamesDetailsView.createIntent(RuntimeEnvironment.getApplication(), id, UserSession.getUserId(), "Alice")).setup().get();
        await(() -> shows(a, "Willow Creek"));
        assertTrue(texts(a.getWindow().getDecorView()), shows(a, "Willow Creek"));
    }

    @Test
    public void roundSetUpStartsTheRoundScreen() throws Exception {
        // As the play tab does: the course with its scorecard, then the round stored (GetPolygonsTask), then the setup.
        AtomicReference<Object> master = new AtomicReference<>();
        new Thread(() -> {
            try {
            org.melriria.game.data.model.NearByGolfCourse course = new unnamed.CourseFetcher(11).call();
            java.util.HashMap<String, Object> p = new java.util.HashMap<>();
            p.put("course", course);
            p.put("scorecard", course.scorecard);
            master.set(new Object[]{course, new unnamed.GetPolygonsTask(p, "test", null).fetchAndSavePolygons(),
                    new unnamed.UserEquipmentFetcher(UserSession.getUserId()).call()});
            } catch (Exception e) {
                master.set(e);
            }
        }).start();
        await(() -> master.get() != null);
        Object[] got = (Object[]) master.get();
        org.melriria.game.data.model.NearByGolfCourse course = (org.melriria.game.data.model.NearByGolfCourse) got[0];
        unnamed.RoundMasterResult result = (unnamed.RoundMasterResult) got[1];
        assertTrue(result.hasRoundMaster());
        android.content.Intent intent = RoundSetUpActivity.createIntent(RuntimeEnvironment.getApplication())
                .putExtra("club_data", (android.os.Parcelable) got[2])
                .putExtra("hole_no", 1).putExtra("round_id", result.getRoundMaster().getPlayGolfRoundId())
                .putExtra("user_id", UserSession.getUserId()).putExtra("course", (android.os.Parcelable) course).putExtra("tee_box", -1)
                .putExtra("scorecard", (android.os.Parcelable) new org.melriria.game.data.model.TeesAttribute())
                .putExtra("med_state", unnamed.ConnectionManager.ConnectionMode.NONE);
        RoundSetUpActivity a = Robolectric.buildActivity(RoundSetUpActivity.class, intent).setup().get();
        await(() -> shows(a, "Willow Creek Golf Club"));
        assertTrue(shows(a, "Willow Creek Golf Club"));
        a.findViewById(org.melriria.game.R.id.btn_start_round).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        android.content.Intent started = shadowOf(a).getNextStartedActivity();
        assertTrue(String.valueOf(started), started != null && started.getComponent().getClassName().equals(TaggingActivity.class.getName()));
        assertTrue(((org.melriria.game.data.model.NearByGolfCourse) started.getParcelableExtra("course")).id == 11);
    }
}
