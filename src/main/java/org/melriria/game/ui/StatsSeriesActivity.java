/*
 * Loads a user's statistics in the background and shows them as seven chart tabs. createIntent
 * packs the user id and username. onCreate starts UserStatsLoadAsync with that id, and
 * SeriesLoadCallback shows and hides the progress bar around the load. A non-null result is stored
 * in seriesData and the pager is then built; a null result closes the screen. Fragments receive
 * only their tab index and getSeriesData exposes the stored result. The load task is cancelled in
 * onDestroy, and the share menu item sends a USER share.
 */
package org.melriria.game.ui;

import androidx.fragment.app.FragmentStatePagerAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.melriria.game.R;
import org.melriria.game.async.BranchShareAsync;
import org.melriria.game.async.UserStatsLoadAsync;

import unnamed.DataCallback;
import unnamed.AppUtils;
import unnamed.StatsChartFragment;
import unnamed.UserSession;

public class StatsSeriesActivity extends DataDroidActivity {
    public static final String TAG31 = AppUtils.getClassName(StatsSeriesActivity.class);

    /**
     * The extra keys are private, so callers build the Intent through createIntent.
     */
    private static final String EXTRA_USER_ID = "extra_user_id";
    private static final String EXTRA_USERNAME = "extra_username";
    public TabLayout tabLayout;
    public ViewPager pager;
    public UserStatsLoadAsync loadTask;
    public UserStatsLoadAsync.UserStatsResult seriesData;
    public String username = "";

    public ProgressBar progressBar;

    public static Intent createIntent(Context context, long userId, String username) {
        Intent intent = new Intent(context, StatsSeriesActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_USERNAME, username);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats_series);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitleColor(toolbar);

        progressBar = (ProgressBar) findViewById(R.id.progress_spinner);
        tabLayout = (TabLayout)findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.statsSeriesPager);

        // A missing id falls back to 0 and is still sent to the load task.
        long userId = getIntent().getLongExtra(EXTRA_USER_ID, 0);
        // getStringExtra returns null when the extra is absent, which replaces the "" default.
        username = getIntent().getStringExtra(EXTRA_USERNAME);

        setupToolbar();
        // The callback is an inner class that refers to this activity, which is why onDestroy
        // cancels the task with the interrupt flag set.
        loadTask = new UserStatsLoadAsync(new SeriesLoadCallback(), TAG31);
        loadTask.execute(userId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(loadTask != null) {
            loadTask.cancel(true);
        }
    }

    /**
     * Runs from onPostExecute after seriesData has been assigned, so the fragments the adapter
     * creates find the data already in place. It resets to the first tab, Score.
     */
    public final void setupPager() {
        SeriesPagerAdapter adapter = new SeriesPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);
        pager.setHorizontalScrollBarEnabled(true);

        pager.setCurrentItem(0);

        setLoading(false);
    }

    public UserStatsLoadAsync.UserStatsResult getSeriesData() {
        return seriesData;
    }

    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getScreenName(){
        return TAG31;
    }

    /**
     * Inflates the share menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) { getMenuInflater().inflate(R.menu.share, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
            return true;
        } else if(id == R.id.menu_item_share) {
            // Shares as the logged-in session user, while the subject and text arguments use the
            // username of the stats being shown.
            BranchShareAsync.ShareType shareType = BranchShareAsync.ShareType.USER;
            shareType.setId(UserSession.getUserId());
            shareType.setSubjectId(username);
            shareType.setTextArgs(username);
            new BranchShareAsync(this).execute(shareType);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class SeriesLoadCallback implements DataCallback {

        @Override
        public void onPreExecute() {
            setLoading(true);
        }

        @Override
        public void onProgressUpdate(Object... values) {

        }

        @Override
        public void onPostExecute(Object id) {
            // A null result means nothing was loaded, so the screen closes rather than showing
            // empty tabs.
            if(id == null) {
                finish();
            } else {
                seriesData = (UserStatsLoadAsync.UserStatsResult)id;

                setupPager();
            }

            // Hides the progress bar in both branches.
            setLoading(false);
        }

    }

    public class SeriesPagerAdapter extends FragmentStatePagerAdapter {

        public SeriesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * POSITION_NONE makes ViewPager treat every existing fragment as removed when the data set
         * changes, so all tabs are rebuilt.
         */
        @Override
        public int getItemPosition(Object object) {
            // Refresh all fragments when data set changed
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment gets only its index, 0 to 6, which lines up with the titles below.
            return StatsChartFragment.newInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch(position) {
                case 0:
                    return getString(R.string.titleScore);
                case 1:
                    return getString(R.string.titleOverUnder);
                case 2:
                    return getString(R.string.titlePuttsPerHole);
                case 3:
                    return getString(R.string.titleLongestDrive);
                case 4:
                    return getString(R.string.titleFairwayAcc);
                case 5:
                    return getString(R.string.titleGreenInReg);
                case 6:
                    return getString(R.string.titleScrambling);
            }

            // Any position outside 0 to 6 gets an empty title.
            return "";
        }

        @Override
        public int getCount() {
            // Must equal the number of title cases in getPageTitle.
            return 7;
        }

    }

}
