/*
 * Drives the login screen, home screen, settings and link handler under Robolectric, with accounts
 * seeded by direct server calls and results read back through views, shadows and further server
 * calls. Each test opens an activity with the private open helper, acts on it through click, type
 * and pressOk, and then waits through awaitStarted or clickForDialog for the activity start or
 * dialog its action produces, since the server's answers arrive asynchronously. State shared
 * across tests includes UserSession, the application preferences and ApiUrls.environment, the last
 * of which is put back in a finally block. After each test, drainTasks queues one empty background
 * task and waits for it to finish.
 */
package org.melriria.game.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melriria.game.JobTest;
import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ApiUrls;
import unnamed.LoginScreen.LoginPage;
import unnamed.MainTabsController;
import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, sign-up, login and log-out jobs, from the launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends JobTest {
    /**
     * Set before each test; it builds the intents, and its own shadow is the second place
     * awaitStarted looks for started activities.
     */
    private Application app;

    @Before
    public void grantStorage() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen opens, so every screen in these tests finds this permission
        // already given.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The app's background tasks run one at a time: let those still in flight (the home screen's) finish before the server stops, so none is left waiting. */
    @After
    public void drainTasks() throws Exception {
        // A one-element array, because the anonymous task and the waitFor lambda may only capture
        // effectively final locals, yet both must see the same flag change.
        boolean[] done = {false};
        // The task's own work is empty; all that matters is that its post-execute step has run.
        new BackgroundTask<Void, Void, Void>("drain") {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }

            @Override
            protected void onPostExecute(Void none) {
                // Runs after the background step, so the flag turns true only once the task has
                // gone all the way through.
                done[0] = true;
            }
        }.execute();
        // The test does not end until the flag is set, so tasks queued ahead of this one have
        // finished by then.
        waitFor(() -> done[0]);
    }

    @Test
    public void startShowsTheLoginMenu() {
        // Opened from the launcher intent, as a tap on the app icon opens it.
        LoginActivity a = launch();
        assertTrue(a.findViewById(R.id.btn_login_menu_login).isShown());
        assertTrue(a.findViewById(R.id.btn_login_menu_create).isShown());
    }

    @Test
    public void signUpCreatesTheAccountAndOpensHome() throws Exception {
        // Creates omar first, so that the username typed below is already taken on the server.
        signup("omar", "Omar", "Haddad");
        LoginActivity a = launch();
        click(a, R.id.btn_login_menu_create);
        type(a, R.id.etxt_login_create_email, "nadia@example.org");
        type(a, R.id.etxt_login_create_username, "omar");
        type(a, R.id.etxt_login_create_password, "secret1");
        ((CheckBox) a.findViewById(R.id.chk_login_create_terms)).setChecked(true);
        // The taken username is refused by the server's check, and the page stays.
        Dialog taken = clickForDialog(a, R.id.btn_login_create_account_next);
        // The error dialog's message names the refused username.
        assertTrue(((TextView) taken.findViewById(R.id.txt_dialog_error_message)).getText().toString().contains("omar"));
        // The flipper is still on the create page, so the sign-up has not moved on.
        assertEquals(LoginPage.CREATE.ordinal(), a.flipper.getDisplayedChild());
        taken.dismiss();

        // Only the username changes; the email, password and ticked terms box are kept from the
        // first try.
        type(a, R.id.etxt_login_create_username, "nadia");
        click(a, R.id.btn_login_create_account_next);
        // The server's check answers asynchronously, so the test waits for the flipper to turn to
        // the personal page.
        waitFor(() -> a.flipper.getDisplayedChild() == LoginPage.PERSONAL.ordinal());
        type(a, R.id.etxt_login_personal_first_name, "Nadia");
        type(a, R.id.etxt_login_personal_last_name, "Fairway");
        // The year-of-birth entry opens an alert dialog, and pressOk accepts whatever value it
        // already shows.
        click(a, R.id.txt_login_personal_yob_entry);
        pressOk();
        click(a, R.id.txt_login_personal_residence_entry);
        // The residence is the last field: picking it validates the page, which goes on to the golf page.
        pickResidence(a, "Springfield");
        assertEquals(LoginPage.GOLF.ordinal(), a.flipper.getDisplayedChild());
        // The handicap entry is accepted the same way, through its dialog's positive button.
        click(a, R.id.txt_login_golf_handicap_entry);
        pressOk();
        click(a, R.id.btn_login_golf_next);

        // The golf page's next button ends the sign-up and starts the home screen.
        Intent home = awaitStarted(a);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The same redirect value that, in redirectExtrasOpenTheScreensTheyName, selects tab 2.
        assertEquals(9, home.getIntExtra("redirect", 0));
        // While home starts, the login screen's flipper has moved on to the device page.
        assertEquals(LoginPage.DEVICE.ordinal(), a.flipper.getDisplayedChild());
        // The profile answer keys the user object by the signed-in user's id, read from
        // UserSession.
        JSONObject user = new JSONObject(call("GET", "api/user/nadia/profile", null, session("nadia"))).getJSONObject("user").getJSONObject(String.valueOf(UserSession.getUserId()));
        assertEquals("Nadia", user.getString("firstname"));
        // Checked with startsWith, so the stored residence may carry more text after the picked
        // place's name.
        assertTrue(user.getJSONObject("attribute_value").getString("user_place_of_residence").startsWith("Springfield"));
    }

    @Test
    public void signUpTakesAPlusAddressedEmail() throws Exception {
        LoginActivity a = launch();
        click(a, R.id.btn_login_menu_create);
        type(a, R.id.etxt_login_create_email, "nadia+golf@example.org");
        type(a, R.id.etxt_login_create_username, "nadia");
        type(a, R.id.etxt_login_create_password, "secret1");
        ((CheckBox) a.findViewById(R.id.chk_login_create_terms)).setChecked(true);
        // The server's check gets the address as typed, so the page goes on.
        click(a, R.id.btn_login_create_account_next);
        waitFor(() -> a.flipper.getDisplayedChild() == LoginPage.PERSONAL.ordinal());
    }

    @Test
    public void logInOpensHomeAndTheNextStartLogsInByItself() throws Exception {
        signup("omar", "Omar", "Haddad");
        // logIn goes through the menu's login page and returns the intent of the activity started
        // afterwards.
        Intent home = logIn(launch(), "omar", "secret1");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The preferences keep the password encrypted; the next start, a new process, reads it back from them.
        assertFalse(MelriRiaApplication.getPreferences().getString("password", "").contains("secret1"));
        // Clearing the in-memory password forces the next launch to take it from the preferences,
        // as a new process would.
        UserSession.password = "";

        LoginActivity next = launch();
        // No typing here: the launch alone must go on to the home screen.
        assertEquals(MainActivity.class.getName(), awaitStarted(next).getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheError() throws Exception {
        signup("omar", "Omar", "Haddad");
        LoginActivity a = launch();
        click(a, R.id.btn_login_menu_login);
        type(a, R.id.etxt_login_username, "omar");
        type(a, R.id.etxt_login_password, "bogey123");
        // The wrong password brings up a dialog; the test waits for it rather than for an activity
        // start.
        Dialog d = clickForDialog(a, R.id.btn_login_login);
        assertEquals("LOGIN ERROR", ((TextView) d.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(LoginPage.LOGIN.ordinal(), a.flipper.getDisplayedChild());
        // The login page stays, and no activity was started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void serverTagOnTheUsernameChoosesTheEnvironment() throws Exception {
        signup("omar", "Omar", "Haddad");
        try {
            // The tag is stripped from the name the server sees; the test's server setting still wins over the environment.
            Intent home = logIn(launch(), "omar@CI", "secret1");
            assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
            // The tag after the @ set the environment to CI.
            assertEquals(ApiUrls.ServerEnvironment.CI, ApiUrls.environment);
            // The chosen environment is also stored in the preferences as the connectionType.
            assertEquals("CI", MelriRiaApplication.getPreferences().getString("connectionType", null));
            // The session keeps the name without its tag.
            assertEquals("omar", UserSession.getUsername());
        } finally {
            // Put back even when an assertion fails, so later tests in the same process see PROD.
            ApiUrls.environment = ApiUrls.ServerEnvironment.PROD;
        }
    }

    @Test
    public void forgotPasswordSendsTheResetRequest() throws Exception {
        signup("omar", "Omar", "Haddad");
        LoginActivity a = launch();
        click(a, R.id.btn_login_menu_login);
        click(a, R.id.txt_login_forgot_password);
        type(a, R.id.etxt_login_reset, "omar");
        // Sending the reset request shows a dialog with the check-your-email message.
        Dialog sent = clickForDialog(a, R.id.btn_login_reset);
        assertEquals(a.getString(R.string.loging_check_email), ((TextView) sent.findViewById(R.id.txt_dialog_error_message)).getText().toString());
        // After a successful request, the flipper returns to the menu page.
        assertEquals(LoginPage.MENU.ordinal(), a.flipper.getDisplayedChild());
        // The server's user record now holds a reset timestamp.
        assertTrue(new JSONObject(call("GET", "api/user", null, session("omar"))).toString().contains("password_reset_utc_timestamp"));
        sent.dismiss();

        // A name the server doesn't know gets the error instead.
        click(a, R.id.btn_login_menu_login);
        click(a, R.id.txt_login_forgot_password);
        type(a, R.id.etxt_login_reset, "nobody");
        Dialog unknown = clickForDialog(a, R.id.btn_login_reset);
        assertEquals(a.getString(R.string.loging_invalid_username), ((TextView) unknown.findViewById(R.id.txt_dialog_error_message)).getText().toString());
    }

    @Test
    public void forgotPasswordFindsTheAccountOfAnEmailWithAPlus() throws Exception {
        // Seeds the account through the server's signup endpoint directly, so the stored email can
        // carry a plus.
        call("POST", "api/user/signup", new JSONObject().put("username", "omar").put("email", "omar+golf@example.org").put("password", "secret1")
                .put("firstname", "Omar").put("lastname", "Haddad").toString(), null);
        LoginActivity a = launch();
        click(a, R.id.btn_login_menu_login);
        click(a, R.id.txt_login_forgot_password);
        // The reset field is given the full email instead of the username.
        type(a, R.id.etxt_login_reset, "omar+golf@example.org");
        Dialog sent = clickForDialog(a, R.id.btn_login_reset);
        assertEquals(a.getString(R.string.loging_check_email), ((TextView) sent.findViewById(R.id.txt_dialog_error_message)).getText().toString());
    }

    @Test
    public void logOutReturnsToTheLoginMenuAndForgetsTheSession() throws Exception {
        signup("omar", "Omar", "Haddad");
        logIn(launch(), "omar", "secret1");
        // The settings are opened in their main mode, where the logout and delete-account
        // preferences live.
        SettingsActivity s = open(SettingsActivity.class, SettingsActivity.createIntent(app, SettingsActivity.Mode.MAIN));
        PreferenceActivity p = s;
        // Calling onPreferenceTreeClick stands in for a tap on the logout preference.
        p.onPreferenceTreeClick(p.getPreferenceScreen(), p.findPreference("pref_logout"));
        Intent login = awaitStarted(s);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The session's password is gone afterwards, either null or empty.
        assertTrue(UserSession.getPassword() == null || UserSession.getPassword().isEmpty());
        LoginActivity a = open(LoginActivity.class, login);
        assertTrue(a.findViewById(R.id.btn_login_menu_login).isShown());
    }

    @Test
    public void deleteAccountDeletesItOnTheServer() throws Exception {
        signup("omar", "Omar", "Haddad");
        logIn(launch(), "omar", "secret1");
        SettingsActivity s = open(SettingsActivity.class, SettingsActivity.createIntent(app, SettingsActivity.Mode.MAIN));
        PreferenceActivity p = s;
        // a delete the server refuses logs nobody out
        server.maintenance = true;
        p.onPreferenceTreeClick(p.getPreferenceScreen(), p.findPreference("pref_delete_account"));
        // Drained twice so that a task queued while the first drain ran has also finished before
        // the check.
        drainTasks();
        drainTasks();
        // The refused delete started no activity, so the golfer stays logged in.
        assertNull(shadowOf(s).getNextStartedActivity());
        server.maintenance = false;
        p.onPreferenceTreeClick(p.getPreferenceScreen(), p.findPreference("pref_delete_account"));
        // With the server answering again, the delete goes through and the login screen starts.
        assertEquals(LoginActivity.class.getName(), awaitStarted(s).getComponent().getClassName());
        // The validate check, run without a session, now reports true for omar's username.
        assertTrue(call("GET", "api/user/validate?username=omar&email=omar@example.org", null, null).contains("\"username\":true"));
    }

    @Test
    public void homeShowsFiveTabsTheUnreadCountAndOpensTheMenuScreens() throws Exception {
        // signup returns the new user's id, which bob's follow request below needs.
        long omar = signup("omar", "Omar", "Haddad");
        signup("bob", "Bob", "Bunker");
        // Bob following omar gives omar the one unseen notification waited for below.
        call("POST", "api/following", "{\"user_id\":" + omar + "}", session("bob"));
        login("omar");
        MainActivity home = open(MainActivity.class, new Intent(app, MainActivity.class));
        assertEquals(5, home.tabLayout.getTabCount());
        // Each tab is visited from the last back to the first; each must set its own title and
        // show the fragment tagged for it.
        for (int i = 4; i >= 0; i--) {
            home.selectTab(i);
            settle(0);
            assertEquals(MainTabsController.getSectionTitle(home.getResources(), i, true), home.getSupportActionBar().getTitle().toString());
            assertEquals(MainTabsController.TAB_TAGS[i], home.tabController.currentFragment.getTag());
            assertTrue(home.tabController.currentFragment.isVisible());
        }
        waitFor(() -> UserSession.getUnseenNotifications() == 1);
        home.selectTab(4);
        settle(0);
        home.invalidateOptionsMenu();
        settle(0);
        // Once tab 4 is selected and the menu rebuilt, the notification item's icon comes from
        // this drawable.
        assertEquals(R.drawable.ic_notifications_24dp, shadowOf(home.notificationMenuItem.getIcon()).getCreatedFromResId());

        ShadowActivity shadow = shadowOf(home);
        // Three parallel arrays: each menu item, the tab that has to be showing for it, and the
        // screen it must start.
        int[] items = {R.id.badge, R.id.menu_edit, R.id.menu_search, R.id.menu_notes, R.id.course_archive};
        int[] tabs = {4, 4, 4, 3, 2}; // the tab whose menu holds the item
        Class<?>[] screens = {NotificationsActivity.class, SettingsActivity.class, SearchActivity.class, CoachNotesActivity.class, CourseArchiveActivity.class};
        for (int i = 0; i < items.length; i++) {
            home.selectTab(tabs[i]);
            settle(0);
            // The base class's choose must report that the item was handled.
            assertTrue(choose(home, items[i]));
            // Each item's start is consumed from the shadow here, so the next loop pass reads only
            // its own.
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void redirectExtrasOpenTheScreensTheyName() throws Exception {
        signup("omar", "Omar", "Haddad");
        login("omar");
        // Redirect 9 selects tab 2 and 10 selects tab 3.
        assertEquals(2, open(MainActivity.class, MainActivity.createRedirectIntent(app, 9)).tabLayout.getSelectedTabPosition());
        assertEquals(3, open(MainActivity.class, MainActivity.createRedirectIntent(app, 10)).tabLayout.getSelectedTabPosition());
        // Redirect 11 also selects tab 2, and in addition starts the search screen.
        MainActivity courses = open(MainActivity.class, MainActivity.createRedirectIntent(app, 11));
        assertEquals(2, courses.tabLayout.getSelectedTabPosition());
        assertEquals(SearchActivity.class.getName(), shadowOf(courses).getNextStartedActivity().getComponent().getClassName());
        MainActivity unsigned = open(MainActivity.class, MainActivity.createRedirectIntent(app, R.id.tag_view));
        assertEquals(UnsignedRoundList.class.getName(), shadowOf(unsigned).getNextStartedActivity().getComponent().getClassName());
        // Redirect 7 is given a challenge id, and opens the live leaderboard.
        MainActivity live = open(MainActivity.class, MainActivity.createRedirectIntent(app, 7).putExtra("challenge_id", 5L));
        assertEquals(LiveLeaderboardActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharedPlayerRoundAndChallengeLinksOpenTheirScreens() throws Exception {
        long bob = signup("bob", "Bob", "Bunker");
        signup("omar", "Omar", "Haddad");
        String bobs = session("bob");
        long round = new JSONObject(call("POST", "api/round", "{\"scorecard_id\":1100}", bobs)).getLong("id");
        long challenge = new JSONObject(call("POST", "api/challenge", "{\"name\":\"Spring Cup\"}", bobs)).getLong("id");
        // Without a stored login the link goes to the login screen first, and comes back to the link handler after it.
        Intent login = openLink(shareLink("api/user/" + bob + "/branch_url", bobs));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isLinkHandler", false));

        login("omar");
        Intent player = openLink(shareLink("api/user/" + bob + "/branch_url", bobs));
        assertEquals(FriendsProfile.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getExtras().toString().contains(String.valueOf(bob)));
        Intent shownRound = openLink(shareLink("api/round/" + round + "/branch_url", bobs));
        assertEquals(MyGamesDetailsView.class.getName(), shownRound.getComponent().getClassName());
        assertTrue(shownRound.getExtras().toString().contains(String.valueOf(round)));
        Intent shownChallenge = openLink(shareLink("api/challenge/" + challenge + "/branch_url", bobs));
        assertEquals(ChallengeActivity.class.getName(), shownChallenge.getComponent().getClassName());
        // An app-scheme link goes through Branch, whose parameters name the page.
        Intent viaBranch = openLink("gyggolf://open?" + android.net.Uri.encode("$desktop_url") + "=" + android.net.Uri.encode("https://www.sharing.example/player/bob"));
        assertEquals(FriendsProfile.class.getName(), viaBranch.getComponent().getClassName());
    }

    // --- the login screens ---

    private LoginActivity launch() {
        // The launcher intent, so LoginActivity opens as it would from the home screen.
        return open(LoginActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private Intent logIn(LoginActivity a, String username, String password) throws Exception {
        click(a, R.id.btn_login_menu_login);
        type(a, R.id.etxt_login_username, username);
        type(a, R.id.etxt_login_password, password);
        click(a, R.id.btn_login_login);
        return awaitStarted(a);
    }

    /** The residence search opens for a result; the search screen finds the place on the server, and its pick goes back. */
    private void pickResidence(LoginActivity a, String place) throws Exception {
        // The residence entry started the search screen; its intent is taken from the shadow so it
        // can be opened by hand.
        Intent started = shadowOf(a).getNextStartedActivity();
        SearchActivity search = open(SearchActivity.class, started);
        // Passing true submits the query, which starts the server search.
        search.searchView.setQuery(place, true);
        waitFor(() -> texts(search).stream().anyMatch(t -> t.startsWith(place)));
        // The first row with the tag_view id that carries a tag is taken as the found place.
        View row = views(search).stream().filter(v -> v.getId() == R.id.tag_view && v.getTag() != null).findFirst().get();
        press(row);
        // The search screen's result is handed back to the login screen, as the system would do
        // when the search screen finishes.
        shadowOf(a).receiveResult(started, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        settle(0);
    }

    /** The share link the server hands out for a player, round or challenge. */
    private String shareLink(String path, String session) throws Exception {
        // The server returns the link in the answer's message field.
        return new JSONObject(call("GET", path, null, session)).getString("message");
    }

    private Intent openLink(String link) throws Exception {
        // A view intent on the parsed link, as the system sends it when a link is opened.
        return awaitStarted(open(LinkHandlerActivity.class, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link))));
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() carries the activity through its lifecycle up to resumed and visible; settle0
        // then lets queued work run.
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        settle0();
        return a;
    }

    private static void click(Activity a, int id) {
        press(a.findViewById(id));
        settle0();
    }

    /**
     * Sets the text directly, with no key events, so it replaces any text already in the field.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void pressOk() {
        // The latest alert dialog, which here is the picker just opened by the click before.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        press(d.getButton(DialogInterface.BUTTON_POSITIVE));
        settle0();
    }

    /**
     * Wraps the InterruptedException in an AssertionError so that open, click and pressOk need not
     * declare it.
     */
    private static void settle0() {
        try {
            settle(0);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks, and waits for the dialog that the click brings up (the server's answer may come back before the click returns). */
    private static Dialog clickForDialog(Activity a, int id) throws Exception {
        // The dialog shown before the click is kept, so an older dialog still showing cannot
        // satisfy the wait.
        Dialog before = ShadowDialog.getLatestDialog();
        click(a, id);
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private Intent awaitStarted(Activity a) throws Exception {
        Intent[] next = new Intent[1];
        // Both the activity's shadow and the application's shadow are checked, since the start may
        // come through either; the assignment keeps the intent found, and an intent found on the
        // activity stops the application's shadow from being polled on that pass.
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }
}
