/*
 * Shows the challenges whose ids arrive in the "challenge_id" long-array extra. onCreate sets up
 * the toolbar and spinner and adds a ChallengesFragment only on first creation; the toolbar's up
 * button and the back key both close the screen.
 */
package org.melriria.game.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import unnamed.AppUtils;
import unnamed.ChallengesFragment;

public class RoundChallengesActivity extends DataDroidActivity {
    public static final String TAG = AppUtils.getClassName(RoundChallengesActivity.class);
    public ProgressBar progressBar;

    @Override
    public void onBackPressed() {
        // The fragment was added to the back stack, so super only pops it; finish closes the
        // screen in the same press.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String className = TAG;
        setContentView(org.melriria.game.R.layout.activity_challenges);
        Toolbar toolbar = (Toolbar) findViewById(org.melriria.game.R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setToolbarTitleColor(toolbar);
        setupToolbar();
        this.progressBar = (ProgressBar) findViewById(org.melriria.game.R.id.progress_spinner);
        setProgressVisible(true);
        // After recreation the fragment manager restores the fragment, so it is added only on a
        // fresh start.
        if (savedInstanceState == null) {
            ChallengesFragment eventListFragment = ChallengesFragment.newInstanceForChallengeIds(getIntent().getExtras().getLongArray("challenge_id"));
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.add(org.melriria.game.R.id.tag_challenge, eventListFragment, className);
            t.addToBackStack(null);
            t.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up button is handled here, and it acts like the back key.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    public void setProgressVisible(boolean visible) {
        // A hidden spinner takes no space.
        this.progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
