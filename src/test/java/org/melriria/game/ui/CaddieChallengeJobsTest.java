package org.melriria.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melriria.game.async.PromoCodeAsync;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import backend.BackendServer;
import unnamed.DataCallback;
import unnamed.ServerApi;
import unnamed.UserSession;

/** Promo codes, the Smart Caddie subscription check and the server error paths (503, 401). */
@RunWith(RobolectricTestRunner.class)
public class CaddieChallengeJobsTest {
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
    public void anUnknownPromoCodeIsRefused() throws Exception {
        logIn("alice");
        AtomicReference<Object> result = new AtomicReference<>();
        new PromoCodeAsync(new DataCallback() {
            @Override
            public void onPostExecute(Object r) {
                result.set(r);
            }
        }, "NOSUCHCODE").execute();
        waitFor(result::get);
        assertEquals(PromoCodeAsync.PromoStatus.CODE_INVALID, result.get());
    }

    @Test
    public void smartCaddieSendsAnUnpaidUserToTheOnboarding() throws Exception {
        logIn("alice");
        Activity caddie = Robolectric.buildActivity(SmartCaddieActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SmartCaddieActivity.class)).setup().get();
        Intent next = waitFor(() -> shadowOf(caddie).getNextStartedActivity());
        assertEquals(CaddieOnBoardingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(caddie.isFinishing());
    }

    @Test
    public void maintenanceOpensTheMaintenanceScreenAndA401LogsOut() throws Exception {
        // No login on this server yet: it answers 401.
        Activity before = openFollowers(1);
        Intent login = waitFor(() -> shadowOf(before).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("logout", false));

        long me = logIn("alice");
        server.maintenance = true;
        Activity followers = openFollowers(me);
        assertEquals(Maintenance.class.getName(), waitFor(() -> shadowOf(followers).getNextStartedActivity()).getComponent().getClassName());
        assertTrue(followers.isFinishing());
    }

    private Activity openFollowers(long user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowerActivity.class)
                .putExtra("type", "FOLLOWER").putExtra("userid", user);
        return Robolectric.buildActivity(FollowerActivity.class, intent).setup().get();
    }

    /** Signs the user up on the stand-in and logs in as the app does; answers the user's id. */
    private long logIn(String name) throws Exception {
        http("POST", "api/user/signup", new JSONObject().put("username", name).put("email", name + "@mail.example").put("password", "secret1"));
        AtomicReference<Object> done = new AtomicReference<>();
        new Thread(() -> {
            try {
                ServerApi.loginWithCredentials(name, "secret1", "test");
                done.set(true);
            } catch (Exception e) {
                done.set(e);
            }
        }).start();
        assertEquals(true, waitFor(done::get));
        return UserSession.getUserId();
    }

    private String http(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        if (UserSession.sessionId != null) c.setRequestProperty("Cookie", "session_id=" + UserSession.sessionId);
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static <T> T waitFor(Supplier<T> what) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = what.get();
            if (value != null) return value;
            Thread.sleep(50);
        }
        throw new AssertionError("nothing came within 10 s");
    }
}
