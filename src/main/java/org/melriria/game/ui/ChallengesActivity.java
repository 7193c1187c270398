/*
 * Shows the challenges screen and keeps the user's joined and created challenge IDs as string sets
 * in shared preferences. onCreate builds the toolbar, shows the spinner, adds the
 * TabbedChallengesFragment under TAG unless one already exists, starts GetJoinedChallengesAsync
 * and registers a local receiver for the refresh action. onDestroy unregisters that receiver and
 * cancels the loader. A successful activity result or a refresh broadcast both find the fragment
 * by TAG and call refresh on it. The static helpers rewrite the preference sets, and
 * isParticipating checks the joined set and then the created set.
 */
package org.melriria.game.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashSet;
import java.util.Set;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.async.GetJoinedChallengesAsync;

import unnamed.AppUtils;
import unnamed.TabbedChallengesFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ChallengesActivity extends DataDroidActivity {
    public static final String TAG = AppUtils.getClassName(ChallengesActivity.class);
    public final RefreshReceiver refreshReceiver = new RefreshReceiver();
    public GetJoinedChallengesAsync challengeLoader;
    public int progressCount = 0;
    public ProgressBar progressSpinner;

    public ChallengesActivity() {
        super();
    }

    public static void addCreatedChallenge(long challengeId) {
        final SharedPreferences preferences = MelriRiaApplication.getPreferences();
        // The stored set is copied into a new HashSet before adding, because the set returned by
        // getStringSet must not be modified. Storing a fresh set object also makes the change
        // persist. Adding an ID that is already present leaves the set as it was.
        Set<String> createdChallenges = new HashSet<String>(preferences.getStringSet("created_challenges", new HashSet<String>()));
        createdChallenges.add(String.valueOf(challengeId));

        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("created_challenges", createdChallenges);
        editor.apply();
    }

    public static void addJoinedChallenge(long challengeId) {
        final SharedPreferences preferences = MelriRiaApplication.getPreferences();
        // This follows the same copy-then-store pattern as addCreatedChallenge, but for the joined
        // set.
        Set<String> joinedChallenges = new HashSet<String>(preferences.getStringSet("joined_challenges", new HashSet<String>()));
        joinedChallenges.add(String.valueOf(challengeId));

        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("joined_challenges", joinedChallenges);
        editor.apply();
    }

    /**
     * Read-only, so no copy is needed. IDs are compared as decimal strings, so challenge 42
     * matches the entry "42" in either set.
     */
    public static boolean isParticipating(long challengeId) {
        final SharedPreferences preferences = MelriRiaApplication.getPreferences();
        Set<String> joinedChallenges = preferences.getStringSet("joined_challenges", new HashSet<String>());
        if (joinedChallenges.contains(String.valueOf(challengeId)))
            return true;
        Set<String> createdChallenges = preferences.getStringSet("created_challenges", new HashSet<String>());

        return createdChallenges.contains(String.valueOf(challengeId));
    }

    public static void removeJoinedChallenge(long challengeId) {
        final SharedPreferences preferences = MelriRiaApplication.getPreferences();
        // Removing an ID that is not in the set changes nothing, but the set is still written
        // back.
        Set<String> joinedChallenges = new HashSet<String>(preferences.getStringSet("joined_challenges", new HashSet<String>()));
        joinedChallenges.remove(String.valueOf(challengeId));

        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("joined_challenges", joinedChallenges);
        editor.apply();
    }

    public static String getTag() {
        return TAG;
    }

    @Override
    public String getScreenName() {
        return getString(R.string.challenges);
    }

    // Counts pending loads; the spinner hides only once every load has finished.
    public void setMySupportProgressBarIndeterminateVisibility(boolean visible) {
        if (visible) {
            ++progressCount;
            if (progressSpinner != null) {
                progressSpinner.setVisibility(View.VISIBLE);
            }
            return;
        }
        --progressCount;
        // Extra false calls cannot drive the count negative. For example, with a count of 0, a
        // false call gives -1, which is reset to 0, and the spinner is hidden.
        if (progressCount <= 0) {
            progressCount = 0;
            if (progressSpinner != null) {
                progressSpinner.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The tag matches the one used when the fragment is added in onCreate. The cast relies
            // on that fragment being a TabbedChallengesFragment.
            final Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);
            if (fragment != null) {
                ((TabbedChallengesFragment) fragment).refresh();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // finish() runs before the default back handling, so the activity closes rather than only
        // popping the fragment back stack.
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle(R.string.challenges);

        // The lookup runs before the layout is set so that a fragment restored after recreation is
        // reused instead of a second one being added under the same tag.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);

            setContentView(R.layout.activity_challenges);

            final Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            setToolbarTitleColor(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                setupToolbar();
            }

            progressSpinner = findViewById(R.id.progress_spinner);
            // The spinner is shown directly without raising progressCount. A later call with false
            // therefore takes the count to -1, which is clamped to 0, and hides the spinner.
            progressSpinner.setVisibility(View.VISIBLE);

            if (fragment == null) {
                fragment = new TabbedChallengesFragment();
                final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.tag_challenge, fragment, TAG);
                transaction.addToBackStack(null);
                transaction.commit();
            }

            // The loader is kept in a field so onDestroy can cancel it if it is still running.
            challengeLoader = new GetJoinedChallengesAsync(TAG);
            challengeLoader.execute();
        final IntentFilter filter = new IntentFilter("org.melriria.action.REFRESH");
        // Registered here and unregistered in onDestroy, so refresh broadcasts reach the fragment
        // for the activity's whole lifetime.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, filter);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        getMenuInflater().inflate(R.menu.challenge_main, menu);
        return true;
    }

    @Override
    public void onDestroy()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        if (challengeLoader != null) {
            challengeLoader.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        final int id = item.getItemId();
        switch (id) {
        case android.R.id.home:
            // The Up button is routed through onBackPressed, which finishes the activity.
            onBackPressed();

            return true;
        // There is no return in this case, so after starting CreateChallengeActivity the method
        // returns whatever the superclass gives.
        case R.id.create_challenge:
            final Intent intent = new Intent(this, CreateChallengeActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An inner, non-static class so onReceive can reach the activity's fragment manager. The cast
     * in onReceive relies on the fragment added under TAG being a TabbedChallengesFragment.
     */
    public class RefreshReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context,
                              final Intent intent)
        {
            final Fragment fragment = getSupportFragmentManager().findFragmentByTag(ChallengesActivity.getTag());
            if (fragment != null) {
                ((TabbedChallengesFragment) fragment).refresh();
            }
        }
    }
}
