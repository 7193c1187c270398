/*
 * Drives the main screen's five tabs. On a selection it updates the tab text, icon and action bar
 * title, then shows the matching page and hides the others in one fragment transaction. Pages are
 * found in the FragmentManager first, then in the fragments cache, and are created only if both
 * lack them. The shown page is kept in currentFragment so that activity results, permission
 * results, menu items, back presses and data requests can be forwarded to it. Moving away from the
 * play golf tab while MainActivity reports a snapshot in progress asks the user first, through a
 * dialog.
 */
package unnamed;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;

import org.melriria.game.R;
import org.melriria.game.ui.MainActivity;

public class MainTabsController implements TabLayout.OnTabSelectedListener {
    public static final String TAG = AppUtils.getClassName(MainTabsController.class);

    /**
     * The order must match tab positions, because selectTab indexes this array by tab position;
     * position 2 maps to PlayGolfFragment.TAG, and a position of 5 or more would throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[] TAB_TAGS = new String[]{
            ActivityTab.DASHBOARD_TAG,
            MyGamesFragment.TAG,
            PlayGolfFragment.TAG,
            OverviewFragment.TAG,
            ProfileFragment.LOG_TAG
    };

    /**
     * Instances created here, keyed by tag; used when the FragmentManager holds nothing under a
     * tag, and emptied by clearFragments.
     */
    public final HashMap<String, Fragment> fragments = new HashMap<>(TAB_TAGS.length);
    public final AppCompatActivity activity;
    public final AppBarLayout appBarLayout;
    public final ActionBar actionBar;
    /**
     * The page last shown; null until showFragment first matches a tag and after clearFragments,
     * and every forwarding method checks for that.
     */
    public TrackedScreenFragment currentFragment;
    /**
     * The tab whose selection selectTab last applied; while the dialog is open it still points at
     * the previous tab.
     */
    public TabLayout.Tab selectedTab;
    /**
     * Set when the dialog's cancel button selects tab 2 again; the next onTabSelected for position
     * 2 clears it and does nothing else.
     */
    public boolean skipNextSelection = false;


    public MainTabsController(AppCompatActivity activity) {
        this.activity = activity;
        // The activity's content view must already contain abl_main when this runs, because
        // selectTab expands it on every selection.
        appBarLayout = activity.findViewById(R.id.abl_main);
        // May be null when the activity has no support action bar; updateActionBarTitle then does
        // nothing.
        actionBar = activity.getSupportActionBar();
    }

    public static String getSectionTitle(Resources resources, int position, boolean selected) {
        // The title does not depend on the selection state.
        switch (position) {
            // Positions outside 0 to 4 fall back to the dashboard title.
            case 0:
                return resources.getString(R.string.title_section_dashboard);
            case 1:
                return resources.getString(R.string.title_section_myrounds);
            case 2:
                return resources.getString(R.string.title_section_playgolf);
            case 3:
                return resources.getString(R.string.title_section_overview);
            case 4:
                return resources.getString(R.string.title_section_me);
            default:
                return resources.getString(R.string.title_section_dashboard);
        }
    }

    public static int getTabIcon(int position) {
        switch (position) {
            case 0:
                return R.drawable.global_tabbar_dashboard_lg;
            case 1:
                return R.drawable.global_tabbar_gamehistory_lg;
            case 2:
                return R.drawable.global_tabbar_playgolf_lg;
            case 3:
                return R.drawable.global_tabbar_analysis_lg;
            case 4:
                return R.drawable.global_tabbar_people_lg;
            default:
                // No icon resource for positions outside 0 to 4.
                return 0;
        }
    }

    /**
     * OK goes on to the tab the user picked; cancel asks MainActivity to select tab 2 again and
     * arms skipNextSelection so that selection is not handled a second time.
     */
    private void onDialogButtonClick(TabLayout.Tab newTab, View v) {
        if (v.getId() == R.id.btnOK) {
            selectTab(newTab);
        } else if (v.getId() == R.id.btnCancel) {
            skipNextSelection = true;
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.selectTab(2);
        }
    }

    @Override
    public void onTabSelected(final TabLayout.Tab newTab) {
        new StringBuilder().append("onTabSelected:").append(newTab.getPosition()).append(", ").append(this);
        // Position 2 is the play golf tab.
        if (skipNextSelection && newTab.getPosition() == 2) {
            skipNextSelection = false;
        } else {
            // The activity must be a MainActivity or this cast throws; the dialog appears only
            // when the tab currently applied is play golf.
            if (((MainActivity) activity).isSnapshotInProgress() && selectedTab != null && selectedTab.getPosition() == 2) {
                DialogHelper.showOkCancel(activity,
                        activity.getString(R.string.dialog_course_downloading_title),
                        activity.getString(R.string.dialog_course_downloading_message),
                        activity.getString(R.string.dialog_wait),
                        activity.getString(R.string.dialog_leave),
                        v -> onDialogButtonClick(newTab, v));
            } else {
                selectTab(newTab);
            }
        }
    }

    /**
     * Resets the old tab's text before setting the new one's, records the new tab, then shows its
     * page and fully expands the app bar.
     */
    public final void selectTab(TabLayout.Tab newTab) {
        updateActionBarTitle(newTab.getPosition());
        if (selectedTab != null) {
            selectedTab.setText(getSectionTitle(activity.getResources(), selectedTab.getPosition(), false));
        }
        newTab.setText(getSectionTitle(activity.getResources(), newTab.getPosition(), true));
        newTab.setIcon(getTabIcon(newTab.getPosition()));
        selectedTab = newTab;
        showFragment(TAB_TAGS[newTab.getPosition()]);
        appBarLayout.setExpanded(true, true);
    }

    @Override
    public void onTabUnselected(final TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    public final void showFragment(@NonNull String tag) {
        new StringBuilder().append("showFragment() called with: tag = [").append(tag).append("]");
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Fragment fragment;
        // Every tag is visited, so the first call creates and adds all five pages at once and
        // shows only the requested one.
        for (String tabTag : TAB_TAGS) {
            // A fragment already attached under the tag is reused instead of being added a second
            // time.
            fragment = fm.findFragmentByTag(tabTag);
            if (fragment == null) {
                fragment = fragments.get(tabTag);
            }
            if (fragment == null) {
                fragment = createFragment(tabTag);
                fragments.put(tabTag, fragment);
                // Added to the fl_main container under its tag, so the FragmentManager lookup
                // above finds it on later calls.
                ft.add(R.id.fl_main, fragment, tabTag);
            }
            // A tag that matches none of TAB_TAGS hides every page and leaves currentFragment
            // unchanged.
            if (tabTag.equals(tag)) {
                ft.show(fragment);
                // Every fragment put here must be a TrackedScreenFragment and a FilterToggleable, or these
                // casts fail.
                currentFragment = (TrackedScreenFragment) fragment;
                ((FilterToggleable) fragment).toggleFilter();
            } else {
                ft.hide(fragment);
            }

        }

        // If commit throws IllegalStateException, the exception is logged and not rethrown.
        try {
            ft.commit();
        } catch (IllegalStateException e) {
            Logger4.logError(TAG, "Handled - showFragment:" + e, e);
        }
    }

    /**
     * Maps a tag to a new page; any tag not matched earlier falls through to ProfileFragment. The
     * dashboard gets a bundle holding the DASHBOARD ordinal under DASHBOARD_TAG.
     */
    public final TrackedScreenFragment createFragment(String tag) {
        new StringBuilder().append("newInstanceOfFragment() called with: tag = [").append(tag).append("]");
        if (ActivityTab.DASHBOARD_TAG.equals(tag)) {
            Bundle b = new Bundle();
            b.putInt(ActivityTab.DASHBOARD_TAG, ActivityTab.Tab.DASHBOARD.ordinal());
            return ActivityTab.newInstance(b);
        } else if (MyGamesFragment.TAG.equals(tag)) {
            return MyGamesFragment.newInstance();
        } else if (PlayGolfFragment.TAG.equals(tag)) {
            return PlayGolfFragment.newInstance();
        } else if (OverviewFragment.TAG.equals(tag)) {
            return OverviewFragment.newInstance(UserSession.getUserId());
        }
        return ProfileFragment.newInstance(UserSession.getUserId());
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentFragment == null) {
            return;
        }
        currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Forgets only the cached instances and the current page; fragments already in the
     * FragmentManager stay there, and showFragment finds them again by tag.
     */
    public void clearFragments() {
        fragments.clear();
        currentFragment = null;
    }

    public void dispatchPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (currentFragment == null) {
            return;
        }
        currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The argument is a tab position, and the title matches that tab's text.
     */
    public final void updateActionBarTitle(int tabOrdinal) {
        if (actionBar == null) {
            return;
        }
        actionBar.setTitle(getSectionTitle(activity.getResources(), tabOrdinal, true));
    }

    /**
     * Null when no page is shown; otherwise the shown page's data, which requires it to be a
     * FilterToggleable.
     */
    public byte[] getFragmentData() {
        if (currentFragment != null) {
            return ((FilterToggleable) currentFragment).getData();
        }
        return null;
    }

    /**
     * Same as dispatchActivityResult.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        dispatchActivityResult(requestCode, resultCode, data);
    }

    /**
     * False when no page is shown.
     */
    public boolean isFragmentBusy() {
        return currentFragment != null && ((FilterToggleable) currentFragment).isBusy();
    }

    /**
     * The shown page gets the back key first; false when no tab has been shown.
     */
    public boolean handleBackPressed() {
        return currentFragment != null && ((FilterToggleable) currentFragment).handleBackPressed();
    }

    /**
     * False when no page is shown; otherwise the shown page decides.
     */
    public boolean dispatchOptionsItemSelected(MenuItem item) {
        return currentFragment != null && currentFragment.onOptionsItemSelected(item);
    }
}
