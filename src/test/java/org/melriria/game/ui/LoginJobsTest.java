package org.melriria.game.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melriria.game.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import unnamed.LoginScreen.LoginPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, sign-up, login and log-out jobs (issue 6), from the launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("melriria.server", server.url());
        app = RuntimeEnvironment.getApplication();
        // A fresh install: no session kept from an earlier test.
        unnamed.UserSession.clearSession();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startShowsTheLoginMenu() {
        LoginActivity a = launch();
        assertTrue(a.findViewById(R.id.btn_login_menu_login).isShown());
        assertTrue(a.findViewById(R.id.btn_login_menu_create).isShown());
    }

    @Test
    public void logInOpensHome() throws Exception {
        signUpOnServer("omar", "fairway9");
        Intent home = logIn(launch(), "omar", "fairway9");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheError() throws Exception {
        signUpOnServer("omar", "fairway9");
        LoginActivity a = launch();
        click(a, R.id.btn_login_menu_login);
        type(a, R.id.etxt_login_username, "omar");
        type(a, R.id.etxt_login_password, "bogey123");
        click(a, R.id.btn_login_login);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("LOGIN ERROR", ((TextView) d.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(LoginPage.LOGIN.ordinal(), a.flipper.getDisplayedChild());
        assertTrue(shadowOf(a).getNextStartedActivity() == null);
    }

    @Test
    public void logOutReturnsToTheLoginMenu() throws Exception {
        signUpOnServer("omar", "fairway9");
        logIn(launch(), "omar", "fairway9");
        SettingsActivity s = open(SettingsActivity.class, SettingsActivity.createIntent(app, SettingsActivity.Mode.MAIN));
        PreferenceActivity p = s;
        p.onPreferenceTreeClick(p.getPreferenceScreen(), p.findPreference("pref_logout"));
        Intent login = awaitStarted(s);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity a = open(LoginActivity.class, login);
        assertTrue(a.findViewById(R.id.btn_login_menu_login).isShown());
    }

    private LoginActivity launch() {
        return open(LoginActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private Intent logIn(LoginActivity a, String username, String password) throws Exception {
        click(a, R.id.btn_login_menu_login);
        type(a, R.id.etxt_login_username, username);
        type(a, R.id.etxt_login_password, password);
        click(a, R.id.btn_login_login);
        return awaitStarted(a);
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (network answers come back on other threads). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
        }
    }

    private Intent awaitStarted(Activity a) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private void signUpOnServer(String username, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "api/user/signup").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"username\":\"" + username + "\",\"email\":\"" + username + "@example.org\",\"password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }
}
