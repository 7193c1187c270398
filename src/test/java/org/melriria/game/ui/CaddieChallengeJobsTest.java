/*
 * These Robolectric tests cover the Smart Caddie onboarding and promo codes, several settings, the
 * info and web pages, and the 401 and maintenance answers, all run against the server the JobTest
 * base holds. Each test usually logs in through logIn, builds the screen with Robolectric, and
 * drives it with presses, preference clicks and activity results handed back through
 * receiveResult. Background work is awaited with waitFor, or with await, which keeps re-reading a
 * supplier until it gives a non-null value. Promo codes are redeemed either through the settings
 * dialog or directly through PromoCodeAsync in redeem, and the outcome is checked in FeatureFlags
 * or on the server.
 */
package org.melriria.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melriria.game.JobTest;
import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.async.PromoCodeAsync;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.DataCallback;
import unnamed.FeatureFlags;
import unnamed.ObjectCache;
import unnamed.PreferenceStore;
import unnamed.Subscriptions;
import unnamed.UserSession;

/** Smart Caddie (onboarding, promo codes, the subscription check), the settings screens, and the server error paths (503, 401). */
@RunWith(RobolectricTestRunner.class)
public class CaddieChallengeJobsTest extends JobTest {

    /**
     * A code that was never issued is reported as CODE_INVALID. redeem calls the async task
     * directly, so no dialog is involved.
     */
    @Test
    public void anUnknownPromoCodeIsRefused() throws Exception {
        logIn("alice");
        assertEquals(PromoCodeAsync.PromoStatus.CODE_INVALID, redeem("NOSUCHCODE"));
    }

    /**
     * A logged-in user who has not paid and opens Smart Caddie is forwarded to the onboarding, and
     * the caddie screen closes itself.
     */
    @Test
    public void smartCaddieSendsAnUnpaidUserToTheOnboarding() throws Exception {
        logIn("alice");
        Activity caddie = Robolectric.buildActivity(SmartCaddieActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SmartCaddieActivity.class)).setup().get();
        // getNextStartedActivity gives null until the caddie screen has made its decision, so
        // await keeps asking until an intent shows up.
        Intent next = await(() -> shadowOf(caddie).getNextStartedActivity());
        assertEquals(CaddieOnBoardingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(caddie.isFinishing());
    }

    /**
     * Two error paths through the followers screen: first with no session, then with a session
     * while the server is in maintenance.
     */
    @Test
    public void maintenanceOpensTheMaintenanceScreenAndA401LogsOut() throws Exception {
        // No login on this server yet: it answers 401.
        Activity before = openFollowers(1);
        Intent login = await(() -> shadowOf(before).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The default passed here is false, so the test fails both when the logout extra is
        // missing and when it is false.
        assertTrue(login.getBooleanExtra("logout", false));

        long me = logIn("alice");
        // The maintenance flag is set after login, so only the followers request that follows gets
        // the maintenance answer.
        server.maintenance = true;
        Activity followers = openFollowers(me);
        assertEquals(Maintenance.class.getName(), await(() -> shadowOf(followers).getNextStartedActivity()).getComponent().getClassName());
        // The followers screen must close behind the maintenance screen, not stay on the back
        // stack.
        assertTrue(followers.isFinishing());
    }

    /**
     * The type and userid extras tell FollowerActivity whose follower list to load. setup takes it
     * through create, start and resume, as a launch would.
     */
    private Activity openFollowers(long user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowerActivity.class)
                .putExtra("type", "FOLLOWER").putExtra("userid", user);
        return Robolectric.buildActivity(FollowerActivity.class, intent).setup().get();
    }

    /**
     * Covers the settings flow from end to end: type the code, press Done, and the code's plan
     * replaces the monthly SKU. A second user is then refused the same code.
     */
    @Test
    public void thePromoCodeRedeemedInTheSettingsIsActivatedOnceAndChangesThePlans() throws Exception {
        logIn("alice");
        SettingsActivity settings = openSettings();
        clickPreference(settings, "pref_promo_code");
        Dialog entry = ShadowDialog.getLatestDialog();
        View root = entry.getWindow().getDecorView();
        // The first EditText in the dialog's view tree is taken as the code field, without looking
        // it up by id.
        EditText code = (EditText) all(root).stream().filter(v -> v instanceof EditText).findFirst().get();
        // The code is typed in lower case here and redeemed in upper case further down. The
        // CODE_CLAIMED check there holds only if both spellings are treated as the same code.
        code.setText("spring60");
        click(root, settings.getString(R.string.button_done));
        // Waits until some other dialog has become the latest one, which means the entry dialog
        // has been dealt with after Done.
        waitFor(() -> ShadowDialog.getLatestDialog() != entry);
        // FeatureFlags is the place the plans are read from, so the redeemed code shows up there
        // as the 60-day monthly SKU.
        assertEquals(Subscriptions.SubscriptionSku.SUBSCRIPTION_MONTHLY_60D, FeatureFlags.getInstance().getSubscriptionMonthly());

        // The stand-in recorded who has the code: another user is refused it.
        logIn("bob");
        // The first user has already activated the code, so the second user gets CODE_CLAIMED and
        // not CODE_INVALID.
        assertEquals(PromoCodeAsync.PromoStatus.CODE_CLAIMED, redeem("SPRING60"));
    }

    /**
     * With no rounds recorded, the try button invites the player to play rounds. Going through the
     * plan page then sends them home and closes the onboarding.
     */
    @Test
    public void theOnboardingShowsThePlansPricesAndSendsAPlayerWithFewRoundsToPlayFirst() throws Exception {
        logIn("alice");
        CaddieOnBoardingActivity onboarding = onboarding();
        TextView monthly = onboarding.findViewById(R.id.txt_caddie_on_boarding_monthly_price);
        TextView yearly = onboarding.findViewById(R.id.txt_caddie_on_boarding_yearly_price);
        // Each price reads "-" until the plans have loaded, so the test waits until both labels
        // have changed.
        waitFor(() -> !"-".contentEquals(monthly.getText()) && !"-".contentEquals(yearly.getText()));
        TextView tryButton = onboarding.findViewById(R.id.btn_caddie_on_boarding_try);
        assertEquals(onboarding.getString(R.string.me_tab_smart_caddie_play_rounds), tryButton.getText().toString());

        // chooseAPlan leaves the plan request queued, so the start-trial result can be handed back
        // against it below.
        DialogStartTrialActivity trial = chooseAPlan(onboarding);
        press(trial.findViewById(R.id.view_start_trial_btn));
        // Passes the trial page's result code and intent back to the onboarding through the queued
        // request intent, which is how the two screens would talk on a device.
        shadowOf(onboarding).receiveResult(shadowOf(onboarding).getNextStartedActivityForResult().intent, shadowOf(trial).getResultCode(), shadowOf(trial).getResultIntent());
        Intent home = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(onboarding.isFinishing());
    }

    /**
     * The terms panel is absent at first, appears after the legal icon is pressed, and goes away
     * after a tap on the panel itself.
     */
    @Test
    public void theOnboardingsTermsOpenFromTheLegalButtonAndATapHidesThem() throws Exception {
        logIn("alice");
        CaddieOnBoardingActivity onboarding = onboarding();
        String terms = onboarding.getString(R.string.smart_caddie_terms_text);
        // Checks that the terms text is not among the shown texts before anything is pressed.
        assertFalse(texts(onboarding).contains(terms));
        press(onboarding.findViewById(R.id.img_caddie_on_boarding_legal));
        slide(onboarding);
        // A height above zero shows that the panel has actually opened out, not just been added
        // with zero size.
        assertTrue(find(onboarding, terms).getHeight() > 0);
        press(onboarding.findViewById(R.id.ll_caddie_on_boarding_terms));
        slide(onboarding);
        assertFalse(texts(onboarding).contains(terms));
    }

    /** Smart Caddie's onboarding, as Me's Try Smart Caddie opens it. */
    private static CaddieOnBoardingActivity onboarding() {
        // Uses the activity's own createIntent, so the extras are exactly the ones the app passes.
        return Robolectric.buildActivity(CaddieOnBoardingActivity.class,
                CaddieOnBoardingActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    /** The terms panel slides over 400 ms as the screen is drawn. */
    private static void slide(Activity a) {
        // Ten frames of 100 ms give 1000 ms, well over the 400 ms slide. invalidate before each
        // step asks for a redraw, so an animation driven by drawing gets its frames.
        for (int frame = 0; frame < 10; frame++) {
            a.getWindow().getDecorView().invalidate();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * After three recorded rounds the plan choice leads to billing, not home. With no billing
     * service available, the caddie stays locked.
     */
    @Test
    public void afterThreeRoundsThePlanChosenGoesToBillingAndTheUserStaysUnpaid() throws Exception {
        logIn("alice");
        // A total_rounds value of 3 changes the try button from the play-rounds label to the
        // free-trial label checked below.
        PreferenceStore.getInstance().edit().putInt("total_rounds", 3).commit();
        CaddieOnBoardingActivity onboarding = onboarding();
        TextView tryButton = onboarding.findViewById(R.id.btn_caddie_on_boarding_try);
        assertEquals(onboarding.getString(R.string.caddie_on_boarding_start_free_trial), tryButton.getText().toString());
        // Waits until the yearly price has loaded before the plan page is opened.
        waitFor(() -> !"-".contentEquals(((TextView) onboarding.findViewById(R.id.txt_caddie_on_boarding_yearly_price)).getText()));

        DialogStartTrialActivity trial = chooseAPlan(onboarding);
        press(trial.findViewById(R.id.rl_start_trial_month));
        press(trial.findViewById(R.id.view_start_trial_btn));
        // With the month row selected, the trial page answers result 0. The default of -1 tells a
        // missing extra apart from 0.
        assertEquals(0, shadowOf(trial).getResultIntent().getIntExtra("result", -1));
        shadowOf(onboarding).receiveResult(shadowOf(onboarding).getNextStartedActivityForResult().intent, shadowOf(trial).getResultCode(), shadowOf(trial).getResultIntent());
        // Gives the billing attempt started by the handed-back result 300 ms to run and fail.
        settle(300);
        // No Play Store here: the purchase fails, the onboarding stays and the caddie stays locked.
        assertFalse(onboarding.isFinishing());
        assertFalse(FeatureFlags.getInstance().isCaddieEnabled());
    }

    @Test
    public void aSettingIsSavedWhereThePlayScreensReadIt() throws Exception {
        logIn("alice");
        SettingsActivity settings = openSettings();
        // The default comes from the same boolean resource the screen uses, so before matches what
        // an unset preference shows.
        boolean before = MelriRiaApplication.getPreferences().getBoolean("pref_playgolf_map_satellite", settings.getResources().getBoolean(R.bool.pref_map_satellite_default));
        clickPreference(settings, "pref_playgolf_map_satellite");
        // One click must flip the stored value in the shared preferences that MelriRiaApplication
        // hands out.
        assertEquals(!before, MelriRiaApplication.getPreferences().getBoolean("pref_playgolf_map_satellite", before));
    }

    @Test
    public void theDistanceUnitChosenInTheSettingsBecomesTheUsersUnitOnTheServerAndInTheApp() throws Exception {
        logIn("alice");
        SettingsActivity settings = openSettings();
        clickPreference(settings, "pref_measurements");
        // The measurements preference opens an AlertDialog with a list. Its first row is chosen
        // below.
        ListView units = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        units.performItemClick(null, 0, units.getItemIdAtPosition(0)); // Meters
        // The choice reaches the cached settings asynchronously, so the test waits until the
        // cached unit reads METER.
        waitFor(() -> ObjectCache.loadSettings().getDistance_uom() == org.melriria.game.data.model.Enums.GolfUnits.METER);
        org.json.JSONObject user = new org.json.JSONObject(call("GET", "api/user", null, UserSession.sessionId)).getJSONObject("user");
        // The user object is keyed by user id, and the only key is taken. The unit is read from
        // that entry's attribute_value.
        assertEquals("METER", user.getJSONObject(user.keys().next()).getJSONObject("attribute_value").getString("distance_uom"));
    }

    @Test
    public void aPictureChosenInTheSettingsGoesToTheCropperAndItsCropBecomesTheAvatarOnTheServer() throws Exception {
        logIn("alice");
        SettingsActivity settings = openSettings();
        clickPreference(settings, "pref_avatar");
        // A content URI like the one a gallery pick returns. It is only passed along, never read.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Answers the picker request the avatar preference started, as the gallery would with
        // RESULT_OK.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent cropIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(ImageCropActivity.class.getName(), cropIntent.getComponent().getClassName());
        // The settings screen forwards the picked URI to ImageCropActivity unchanged.
        assertEquals(picked, cropIntent.getData());

        // The cropper's answer (it can't load pictures here: Robolectric has no GL, which it asks for the texture size).
        File cropped = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cropped_image.jpeg");
        // A 200×200 green bitmap saved as JPEG at quality 90 in the cache directory gives the
        // upload a real image file.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The crop result carries the file's path in the imagePath extra, which the settings
        // screen then uploads.
        shadowOf(settings).receiveResult(cropIntent, Activity.RESULT_OK, new Intent().putExtra("imagePath", cropped.getAbsolutePath()));
        // The cached avatar changes to a server image path once the upload has been answered.
        waitFor(() -> ObjectCache.loadUser().avatar.contains("/image/"));
        // The server's JSON escapes slashes as \/, so they are undone before looking for the
        // cached avatar path in the raw response.
        assertTrue(call("GET", "api/user", null, UserSession.sessionId).replace("\\/", "/").contains(ObjectCache.loadUser().avatar));
    }

    /**
     * Each page must show what its intent carries: the title and text, the image with its link,
     * and the page with its address.
     */
    @Test
    public void infoAndWebPagesShowWhatTheyAreOpenedWith() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Activity info = Robolectric.buildActivity(InfoActivity.class, new Intent(app, InfoActivity.class)
                .putExtra("txt_info_title", "Press").putExtra("txt_info_text", "A press starts a new bet on the remaining holes.")).setup().get();
        assertEquals("Press", info.getTitle().toString());
        assertEquals("A press starts a new bet on the remaining holes.", ((TextView) info.findViewById(R.id.txt_info)).getText().toString());

        Activity image = Robolectric.buildActivity(InfoImageActivity.class,
                InfoImageActivity.createIntent(app, "Overview", R.drawable.overview_info, "https://support.example/overview")).setup().get();
        assertEquals("Overview", image.getTitle().toString());
        // Tapping the image opens the link given to createIntent as a view intent.
        press(image.findViewById(R.id.img_info));
        assertEquals(Uri.parse("https://support.example/overview"), shadowOf(image).getNextStartedActivity().getData());

        Activity web = Robolectric.buildActivity(WebActivity.class, WebActivity.newIntent(app, "https://support.example/legal", "Legal")).setup().get();
        assertEquals("Legal", web.getTitle().toString());
        // The shadow WebView records the last loaded URL, so the page's address can be checked
        // without any network.
        assertEquals("https://support.example/legal", shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /** Signs the user up on the stand-in and logs in as the app does; answers the user's id. */
    private long logIn(String name) throws Exception {
        // The name is used as both username and first name, with a fixed last name.
        signup(name, name, "Tester");
        login(name);
        // The id comes from UserSession after login, so it belongs to the session that was just
        // opened.
        return UserSession.getUserId();
    }

    private static <T> T await(java.util.function.Supplier<T> what) throws Exception {
        // The lambda cannot assign a local variable, so the latest value is kept in an
        // AtomicReference.
        AtomicReference<T> value = new AtomicReference<>();
        JobTest.waitFor(() -> {
            value.set(what.get());
            // null means not ready yet. waitFor calls this again until the supplier gives a value.
            return value.get() != null;
        });
        // Returns the first non-null value the supplier gave.
        return value.get();
    }

    /**
     * MAIN mode opens the top-level settings list, where every preference key used here is looked
     * up.
     */
    private static SettingsActivity openSettings() {
        return Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.createIntent(RuntimeEnvironment.getApplication(), SettingsActivity.Mode.MAIN)).setup().get();
    }

    /** Clicks the preference's row in the settings list, as a tap does. */
    @SuppressWarnings("deprecation")
    private static void clickPreference(SettingsActivity settings, String key) {
        // findPreference returns the preference object, and its row is found by identity among the
        // adapter's items.
        Preference preference = settings.findPreference(key);
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // If no row holds that preference, nothing is clicked and the failure shows up only at
            // the test's later assertion.
            if (list.getAdapter().getItem(i) == preference) list.performItemClick(null, i, 0);
        }
        // Runs the main looper so any dialog or handler work the click posted has happened before
        // the caller looks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the onboarding's try button and opens the plan page it starts. */
    private static DialogStartTrialActivity chooseAPlan(CaddieOnBoardingActivity onboarding) {
        // Pressing try starts the plan page for a result.
        press(onboarding.findViewById(R.id.btn_caddie_on_boarding_try));
        // peek leaves the request in the queue, so the caller can later take it with
        // getNextStartedActivityForResult and hand the result back.
        Intent intent = shadowOf(onboarding).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(DialogStartTrialActivity.class, intent).setup().get();
    }

    private static PromoCodeAsync.PromoStatus redeem(String code) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        // The callback stores whatever object the task posts back, so it can be read from the
        // waiting thread.
        new PromoCodeAsync(new DataCallback() {
            @Override
            public void onPostExecute(Object r) {
                result.set(r);
            }
        }, code).execute();
        // Waits for the callback's result and casts it. A result that is not a PromoStatus fails
        // with ClassCastException.
        return (PromoCodeAsync.PromoStatus) await(result::get);
    }

    private static List<View> all(View root) {
        // Gathers every view that collect adds under root into a flat list.
        List<View> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /** Clicks the view that shows the text, or the nearest clickable one around it. */
    private static void click(View root, String text) {
        // Takes the first TextView whose text matches exactly, and fails with "no" plus the text
        // if there is none.
        View v = all(root).stream().filter(x -> x instanceof TextView && text.contentEquals(((TextView) x).getText())).findFirst()
                .orElseThrow(() -> new AssertionError("no " + text));
        while (!v.isClickable()) v = (View) v.getParent();
        press(v);
    }
}
