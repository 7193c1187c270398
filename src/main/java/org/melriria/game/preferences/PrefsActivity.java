package org.melriria.game.preferences;

import unnamed.AppUtils;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import androidx.core.content.res.ResourcesCompat;

import io.reactivex.Observable;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;

import unnamed.Analytics;
import unnamed.ActivityState;
import unnamed.ClubLoadEmitter;
import unnamed.ErrorInfo;
import unnamed.Logger2;
import unnamed.MessageType;

/**
 * PreferenceActivity is not a LifecycleOwner, so this class drives its own LifecycleRegistry and
 * also emits ActivityState events through lifecycleSubject.
 */
public class PrefsActivity extends PreferenceActivity implements LifecycleOwner {


    public static final String logTag = AppUtils.makeLogTag(PrefsActivity.class);
    public ClubLoadEmitter lifecycleSubject = ClubLoadEmitter.create();
    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    public Toolbar toolbar;

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    public static Preference.OnPreferenceChangeListener changeListener = (preference, value) -> updateSummary(preference, value);



    public ViewGroup container;

    public ViewGroup contentContainer;


    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #changeListener
     */
    public static void bindPreferenceSummary(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(changeListener);

        // Trigger the listener immediately with the preference's
        // current value.
        changeListener.onPreferenceChange(preference,
            PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                .getString(preference.getKey(), ""));
    }

    /**
     * when value changed, change summery.
     *
     * @param preference the changed preference
     * @param value      new value
     * @return true to update the state of the Preference with the new value.
     */
    public static boolean updateSummary(Preference preference, Object value) {
        // The summary is built from the new value argument.
        if (preference instanceof ListPreference) {
            // For list preferences, show the entry that matches the new value.
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(value.toString());
            preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
        }

        // Any preference that is neither a list nor a text preference keeps its summary.
        if (preference instanceof EditTextPreference) {
            final EditTextPreference editTextPreference = (EditTextPreference) preference;
            preference.setSummary(value.toString());
        }

        // Always true, so every change is accepted.
        return true;
    }

    /**
     * Determines whether the simplified single-pane settings UI should be shown.
     * Always true.
     */
    public static boolean isSinglePane(Context context) {
        // Always true, so onBuildHeaders never loads headers and onIsMultiPane is always false.
        return true;
    }

    /**
     * Determines whether the device has an extra-large screen.
     */
    public static boolean isXLarge(Context context) {
        // The mask keeps only the size bits of screenLayout before the comparison.
        return (context.getResources().getConfiguration().screenLayout
            & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static void dismissDialog(Dialog preferenceScreenDialog, View v) {
        AppUtils.dismissDialog(preferenceScreenDialog);
    }

    public final void scaleFontIfNeeded(Configuration config) {
        // Caps the font scale at 1.3. For example, a system scale of 1.5 becomes 1.3, and with
        // density 2.0 scaledDensity becomes 2.6.
        if (config.fontScale > 1.3) {
            Logger2.info(logTag, "fontScale=" + config.fontScale + ", font too big. scale down...");
            config.fontScale = (float) 1.3;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = config.fontScale * metrics.density;
            // Writes into the base context's resources so later resource lookups see the capped
            // scale.
            getBaseContext().getResources().getDisplayMetrics().setTo(metrics);
            getBaseContext().getResources().getConfiguration().setTo(config);
        }
    }

    public void showSnackbar(final String message, final ErrorInfo errorInfo) {
         StringBuilder b = new StringBuilder();
        b.append("displayCrouton:");
        b.append("message = [");
        b.append(message);
        b.append("]");
        b.append(", ");
        b.append("style = [");
        b.append(errorInfo);
        b.append("]");

        // Once a nested screen dialog has set contentContainer, the snackbar attaches there; until
        // then it uses container.
        ViewGroup snackbarViewGroup = contentContainer == null ? container : contentContainer;
        final Snackbar snackbar = Snackbar.make(snackbarViewGroup, message, Snackbar.LENGTH_LONG);
        final View view = snackbar.getView();
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        // Only MessageType.ERROR gets the fixed background; all other messages use
        // R.color.crayola.
        view.setBackgroundColor(errorInfo == MessageType.ERROR ? Color.RED : ResourcesCompat.getColor(getResources(), R.color.crayola, null));
        snackbar.show();
    }

    public void setupDialogHomeButton(PreferenceScreen preferenceScreenDialog) {
        final Dialog dialog = preferenceScreenDialog.getDialog();
        // The screen may have no dialog, in which case nothing is changed.
        if (dialog == null) {
            return;
        }

        final ActionBar actionbar = dialog.getActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        final View homeBtn = dialog.findViewById(android.R.id.home);
        if (homeBtn == null) {
            return;
        }

        final View.OnClickListener dismissDialogClickListener = v -> dismissDialog(dialog, v);

        final ViewParent homeBtContainer = homeBtn.getParent();

        // If the home button is inside a FrameLayout
        if (homeBtContainer instanceof FrameLayout) {
            final ViewGroup containerParent = (ViewGroup) homeBtContainer.getParent();

            if (containerParent instanceof LinearLayout) {
                // The container's parent is a LinearLayout, so the listener goes there
                containerParent.setOnClickListener(dismissDialogClickListener);
            }
            else {
                // Otherwise just replace the click listener
                // of the current home button container
                ((FrameLayout) homeBtContainer).setOnClickListener(dismissDialogClickListener);
            }
        }
        else {
            // Otherwise the listener goes on the home button itself
            homeBtn.setOnClickListener(dismissDialogClickListener);
        }
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        if (!isSinglePane(this)) {
            loadHeadersFromResource(R.xml.pref_headers, target);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onStop completes the emitter, so a completed or failed one is replaced before any
        // further events are emitted.
        if (lifecycleSubject == null || lifecycleSubject.isCompleted() || lifecycleSubject.hasError()) {
            lifecycleSubject = ClubLoadEmitter.create();
        }
        setTheme(R.style.Theme_Setting);
        super.onCreate(savedInstanceState);
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        setContentView(R.layout.activity_settings);

        container = findViewById(R.id.container);

        scaleFontIfNeeded(getResources().getConfiguration());

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(PrefsActivity.this::finishFromMainToolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.cgWhite));
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);

        // Show the Up action in the action bar.
        setTitle(getTitle());
        enableHomeUp();

        Analytics.GLOBAL_TRACKER.trackScreenView("Settings");
        AppUtils.trackScreen(this, "Settings");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
    }

    @Override
    public void onPause() {
        // PAUSE is emitted before super.onPause, and an exception from super.onPause is logged
        // rather than rethrown.
        lifecycleSubject.emit(ActivityState.PAUSE);
        lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
        try {
            super.onPause();
        } catch (Exception e) {
            Logger2.warning(logTag, "Handled - onPause:" + e, e);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        // The parent of android.R.id.list is cast to LinearLayout, so any other parent type throws
        // ClassCastException.
        container = (LinearLayout) findViewById(android.R.id.list).getParent();
        final Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, container, false);
        // Index 0 puts the toolbar above the list.
        container.addView(bar, 0);
        bar.setNavigationOnClickListener(PrefsActivity.this::finishFromSettingsToolbar);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Whatever super returns, this method returns false.
        super.onPreferenceTreeClick(preferenceScreen, preference);
        // If the user has clicked on a preference screen, set up the screen
        if (preference instanceof PreferenceScreen) {
            final PreferenceScreen preferenceScreenTarget = (PreferenceScreen) preference;
            setupScreenToolbar(preferenceScreenTarget);
            setupDialogHomeButton(preferenceScreenTarget);
        }
        return false;
    }

    @Override
    public void onResume() {
        try {
            // RESUME is still emitted and the state still set if super.onResume throws.
            super.onResume();
        } catch (Exception e) {
            Logger2.error(logTag, "Handled - onResume:" + e, e);
        }

        lifecycleSubject.emit(ActivityState.RESUME);
        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Also replaced here because onStart follows onStop without a new onCreate when the
        // activity comes back.
        if (lifecycleSubject == null || lifecycleSubject.isCompleted() || lifecycleSubject.hasError()) {
            lifecycleSubject = ClubLoadEmitter.create();
        }
        lifecycleSubject.emit(ActivityState.START);
        lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
    }

    @Override
    public void onStop() {
        lifecycleSubject.emit(ActivityState.STOP);
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        // After completion, subscribers holding this emitter from getLifecycleSubject see no later
        // events; the next onStart creates a new one.
        lifecycleSubject.onComplete();
        super.onStop();
    }

    /**
     * Adds a toolbar to the dialog of a nested preference screen.
     */
    public void setupScreenToolbar(final PreferenceScreen screen) {
        final Dialog preferenceScreenDialog = screen.getDialog();
        if (preferenceScreenDialog == null) {
            return;
        }
        Toolbar bar;
        final View listContainer = preferenceScreenDialog.findViewById(android.R.id.list);

        // Without a list view, rebuild the dialog content with a toolbar
        if (listContainer == null) {
            bar = wrapDialogWithToolbar(preferenceScreenDialog);
        }
        else {
            // Use the list's parent as content container when it is a LinearLayout
            final ViewParent listParent = listContainer.getParent();
            if (listParent instanceof LinearLayout) {
                // The list's parent becomes the container the toolbar is inserted into.
                contentContainer = (LinearLayout) listParent;
            }
            else {
                // Otherwise use the first child of the dialog content as container
                final View content = ((ViewGroup) preferenceScreenDialog.findViewById(android.R.id.content))
                    .getChildAt(0);
                // The first child of the dialog content is cast to LinearLayout, so any other type
                // throws ClassCastException.
                contentContainer = (LinearLayout) content;
            }

            // Create the toolbar
            bar = (Toolbar) LayoutInflater.from(this)
                .inflate(R.layout.settings_toolbar, contentContainer, false);
            // Index 0 places the toolbar above the preference list.
            contentContainer.addView(bar, 0);
        }

        bar.setTitle(screen.getTitle());
        // Navigation dismisses only this dialog, going back to the parent screen; the activity
        // toolbars call finish.
        bar.setNavigationOnClickListener(view -> dismissDialogOnNavigate(preferenceScreenDialog, view));
    }

    /**
     * Rebuilds the dialog content with a toolbar above the preference list.
     *
     * @param dialog Dialog with a PreferenceScreen
     * @return A new Toolbar instance
     */
    public final Toolbar wrapDialogWithToolbar(Dialog dialog) {
        // Get a reference to the content container, remove all views from it and
        // add Toolbar
        contentContainer = dialog.findViewById(android.R.id.content);
        // Assumes the first child is the ListView. It is removed, then added back before the
        // toolbar so the toolbar draws on top of it.
        final ListView oldContent = (ListView) contentContainer.getChildAt(0);
        contentContainer.removeAllViews();
        final Toolbar bar = (Toolbar) LayoutInflater.from(this)
            .inflate(R.layout.settings_toolbar, contentContainer, false);

        // Calculate ActionBar height
        TypedValue tv = new TypedValue();
        int actionBarHeight;
        // Resolves actionBarSize from the theme; for example, 56dp at density 3 gives 168 pixels.
        // The freshly inflated bar has not been laid out, so the fallback height is 0.
        if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        } else {
            actionBarHeight = bar.getHeight();
        }

        // Pad the list view so the toolbar does not cover it
        oldContent.setPadding(0, actionBarHeight, 0, 0);

        // Add back previously removed views
        contentContainer.addView(oldContent);
        contentContainer.addView(bar);
        return bar;
    }

    @Override
    public boolean onIsMultiPane() {
        // Always false, because isSinglePane always returns true.
        return isXLarge(this) && !isSinglePane(this);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // Name and mode are ignored; every preference lookup through this activity goes to the
        // application's single preferences.
        return MelriRiaApplication.getPreferences();
    }

    /**
     * Setup the {@link ActionBar}.
     */
    public final void enableHomeUp() {
        if (getActionBar() != null) getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public Observable getLifecycleSubject() {
        return lifecycleSubject;
    }

    @Override
    public void setTitle(int titleId) {
        // Delegates to the CharSequence overload so the toolbar title stays in sync.
        setTitle(getResources().getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The toolbar is null until onCreate finds it, so earlier calls only set the window title.
        if (toolbar != null) {
            toolbar.setTitle(getTitle());
        }
    }

    private void finishFromMainToolbar(View v) {
        finish();
    }

    private void finishFromSettingsToolbar(View v) {
        finish();
    }

    public static void dismissDialogOnNavigate(Dialog preferenceScreenDialog, View v) {
        AppUtils.dismissDialog(preferenceScreenDialog);
    }


    @Override
    public Lifecycle getLifecycle() {
        // Callbacks set only CREATED, STARTED, RESUMED and DESTROYED on this registry.
        return lifecycleRegistry;
    }

    /**
     * This fragment shows notification preferences only.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class NotificationPreferenceFragment extends PreferenceFragment {
        @
            Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Only the notification preferences are loaded into this fragment.
            addPreferencesFromResource(R.xml.pref_notification);
        }
    }

    /**
     * Fragment for data and sync preferences; it adds no preferences itself.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class DataSyncPreferenceFragment extends PreferenceFragment {


        @
            Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }
    }
}
