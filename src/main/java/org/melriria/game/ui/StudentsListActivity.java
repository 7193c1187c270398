/*
 * Shows a coach's student list page by page, with sort and favourite filters in a panel that
 * slides open from the filter menu icon. reloadStudents cancels any running StudentListAsync and
 * starts one with the page size, offset, sort column ordinal and favourite flag. The activity is
 * its own DataCallback, so onPostExecute passes the StudentAdapterData to loadStudentData, which
 * replaces rows when offset is 0 and appends them otherwise. loadMore moves offset ahead one page
 * while resultSetInfo.total_size shows more rows. Picking a sort column, or closing the panel with
 * back, resets offset to 0, reloads and conceals the panel. filterHidden records whether the panel
 * is shown and drives the icon tint and touch blocking.
 */
package org.melriria.game.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.melriria.game.R;
import org.melriria.game.async.StudentListAsync;
import org.melriria.game.data.model.ResultSetInfo;
import org.melriria.game.data.model.StudentAdapterData;
import org.melriria.game.views.RevealFrameLayout;

import androidx.core.content.res.ResourcesCompat;
import unnamed.ActivityContext;
import unnamed.DataCallback;
import unnamed.Logger4;
import unnamed.AppUtils;
import unnamed.StudentAdapter;
import unnamed.ErrorInfo;

public class StudentsListActivity extends DataDroidActivity implements ActivityContext, DataCallback, View.OnClickListener, View.OnTouchListener {
    public static final String TAG32 = AppUtils.getClassName(StudentsListActivity.class);

    public RecyclerView recyclerView;
    public TextView emptyView;
    public ProgressBar progressBar;
    public ResultSetInfo resultSetInfo;

    public RevealFrameLayout revealFrame;
    public Button nameButton, handicapButton, courseNameButton, scoreButton, lastPlayedButton;
    public View favoriteView;
    public AppCompatCheckBox favoriteCheckBox;
    public MenuItem filterMenuItem;

    /**
     * Rows per request. offset is the index of the first row of the latest page, so it stays a
     * multiple of pageSize.
     */
    public final long pageSize = 20;
    public long offset = 0;

    /**
     * true while the filter panel is concealed. toggleFilter flips it, and onBackPressed, onTouch
     * and tintFilterIcon read it.
     */
    public boolean filterHidden = true;
    /**
     * Holds a StudentField ordinal. updateFilterButtons uses it as an index into
     * StudentField.values(). Starts sorted by last-played time.
     */
    public long sortColumn = StudentListAsync.StudentField.LAST_PLAYED_VALIDTIME_START_UTC_TIMESTAMP.ordinal();
    public boolean favoriteOnly = false;


    public StudentListAsync loadTask;

    @Override
    public void showProgress(boolean loading) {
        // Checks for null so a call that comes before bindViews does nothing.
        if(progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public Activity getContext(){
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_students_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbarTitleColor(toolbar);
        setupToolbar();

        setSupportActionBar(toolbar);

        setupToolbar();

        // bindViews must run before reloadStudents, because the load callbacks write to
        // recyclerView, emptyView and the progress bar.
        bindViews();
        reloadStudents();

        trackEvent("COACH PORTAL", "STUDENT LIST", "Click");
    }

    @Override
    public String getScreenName(){
        return TAG32;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.student_menu, menu);
        // Kept so tintFilterIcon can recolour the icon. Before the menu exists the field is null,
        // and the resulting exception is caught and logged in tintFilterIcon.
        filterMenuItem = menu.findItem(R.id.action_filter);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if(id == R.id.action_filter) {
            toggleFilter();
        } else {
            return super.onOptionsItemSelected(item);
        }

        // The filter item counts as handled once the panel has been toggled.
        return true;
    }

    @Override
    public void onDestroy() {
        // Cancels the pending load before the activity is torn down, so its callback does not
        // touch destroyed views.
        if(loadTask != null) {
            loadTask.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * Called while the panel is open. It switches the sort, restarts at the first page, then
     * toggleFilter closes the panel because filterHidden is false.
     */
    public final void setSortColumn(long sortColumn) {
        this.sortColumn = sortColumn;

        offset = 0;
        reloadStudents();
        toggleFilter();
    }

    @Override
    public void loadMore() {
        //Do nothing if last page
        if (resultSetInfo != null){
            // Example: total_size 45 and offset 20 gives 45 > 40, so offset becomes 40 and the
            // third page loads. At offset 40, 45 > 60 is false, so nothing more loads.
            if (resultSetInfo.total_size > (offset + pageSize)){
                offset += pageSize;
                reloadStudents();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the panel is open, back applies the current favourite choice by reloading from the
        // first page and closing the panel, instead of leaving the screen.
        if(!filterHidden) {
            offset = 0;
            reloadStudents();
            toggleFilter();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        //Filter click
        switch (v.getId()) {
            case R.id.showFavorite:
            case R.id.checkFavorite:
                trackEvent("COACH PORTAL", "STUDENT LIST", "Filter Favourite");
                //Toggle favourite
                favoriteCheckBox.setChecked(!favoriteOnly);
                favoriteOnly = favoriteCheckBox.isChecked();
                break;
            case R.id.btnName:
            case R.id.btnHandicap:
            case R.id.btnCourseName:
            case R.id.btnScore:
                // These buttons hold their StudentField ordinal as tag text, which is parsed to a
                // long for setSortColumn.
                trackEvent("COACH PORTAL", "STUDENT LIST", "Filter " + v.getTag().toString());
                //Set sort column
                setSortColumn(Long.valueOf(v.getTag().toString()));
                break;
            default:
                trackEvent("COACH PORTAL", "STUDENT LIST", "Filter Default");
                //Reset sort column, filter
                favoriteOnly = false; // favorite filter off by default
                setSortColumn(StudentListAsync.StudentField.LAST_PLAYED_VALIDTIME_START_UTC_TIMESTAMP.ordinal());
                break;
        }
    }

    public final void toggleFilter() {
        // x is the on-screen horizontal centre of the filter menu item and serves as the reveal
        // origin. It stays 0 if that view is not found.
        int x = 0;
        View searchView = findViewById(R.id.action_filter);
        if (searchView != null) {
            int[] location = new int[2];
            searchView.getLocationOnScreen(location);
            x = location[0] + searchView.getWidth()/2;
        }

        // Tints before flipping filterHidden. Opening the panel (filterHidden still true) picks
        // american_red, and closing it picks searchback_stroke_color.
        tintFilterIcon();

        if(filterHidden) {
            trackEvent("COACH PORTAL", "STUDENT LIST", "Filter Click");
            this.revealFrame.reveal(x);
            filterHidden = false;
            // Syncs the button pressed states and the checkbox with sortColumn and favoriteOnly
            // each time the panel opens.
            updateFilterButtons();
        } else {
            this.revealFrame.conceal(x);
            filterHidden = true;
        }
    }

    public final void reloadStudents() {
        if(loadTask != null) {
            loadTask.cancel(true);
        }

        loadTask = new StudentListAsync(this);
        // The favourite flag is sent as 1 or 0 because all four task parameters are longs.
        loadTask.execute(pageSize, offset, sortColumn, (long)(favoriteOnly ? 1 : 0));
    }

    @Override
    public void onPreExecute() {
        setLoading(true);
    }

    @Override
    public void onProgressUpdate(Object... o) {

    }

    public void onLoadCancelled() {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //Lock out click on behind cover page
        return (!filterHidden);
    }

    public void onDataRequested(String message, ErrorInfo errorInfo, boolean loading) {
        showToast(message, errorInfo, loading);
    }

    @Override
    public void onPostExecute(Object id) {
        StudentAdapterData followData = (StudentAdapterData)id;
        loadStudentData(followData);
    }

    public final void loadStudentData(StudentAdapterData data){
        String sizeInfo = "loadFollowData size:" + (data != null && data.studentList != null ? data.studentList.size() : "null");
        // The empty view appears when no rows are shown yet or this is a first page, and the
        // response has a null or empty list. Null data skips both branches and just ends loading.
        if (((recyclerView.getAdapter() == null) || (recyclerView.getAdapter().getItemCount() == 0) || (offset == 0)) && (data != null) && ((data.studentList == null) || (data.studentList.isEmpty()))){
            //Empty list
            if (recyclerView.getAdapter() != null){
                ((StudentAdapter) recyclerView.getAdapter()).clear();
                recyclerView.getAdapter().notifyDataSetChanged();
            }
            // data is known to be non-null here, because the condition above requires it.
            resultSetInfo = data.resultSetInfo;
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            setLoading(false);
        } else if (data != null && data.studentList != null && !data.studentList.isEmpty()){
            // The first non-empty response creates the adapter. Later responses reuse it.
            if (recyclerView.getAdapter() == null){
                //New Adapter
                StudentAdapter adapter = new StudentAdapter( this, data);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }else{
                //Load more to existing
                StudentAdapter adapter = (StudentAdapter) recyclerView.getAdapter();

                //Reset adapter if start of list
                if (offset == 0){
                    // At offset 0 the response is a fresh first page, for example after a sort
                    // change, so the old rows are cleared before adding.
                    adapter.clear();
                }

                //Add more items
                adapter.addData(data);

                adapter.notifyDataSetChanged();
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }

            // Kept from non-empty responses and from an empty first page. loadMore reads total_size from it.
            resultSetInfo = data.resultSetInfo;
        }

        setLoading(false);
    }

    public final void tintFilterIcon() {
        try {
            Drawable searchIcon = filterMenuItem.getIcon();
            if (searchIcon != null){
                // mutate() gives this icon its own drawable state, so the colour filter does not
                // spread to other users of the same drawable.
                searchIcon.mutate();
                // Set color
                int color = filterHidden ? R.color.american_red : R.color.searchback_stroke_color;
                searchIcon.setColorFilter(ResourcesCompat.getColor(getResources(), color, null), PorterDuff.Mode.SRC_ATOP);
            }
        }catch (Exception e){
            Logger4.logError(TAG32, "HANDLED: " + e.toString());
        }
    }

    public final void updateFilterButtons() {
        // All five buttons are unpressed first so that at most one shows as pressed afterwards.
        nameButton.setPressed(false);
        handicapButton.setPressed(false);
        courseNameButton.setPressed(false);
        scoreButton.setPressed(false);
        lastPlayedButton.setPressed(false);
        favoriteCheckBox.setChecked(favoriteOnly);

        // Only these five fields have a button. Any other ordinal leaves every button unpressed.
        switch(StudentListAsync.StudentField.values()[(int)sortColumn]) {
            case FULLNAME:
                nameButton.setPressed(true);
                break;
            case HANDICAP:
                handicapButton.setPressed(true);
                break;
            case LAST_PLAYED_GOLFCOURSE_NAME:
                courseNameButton.setPressed(true);
                break;
            case LAST_PLAYED_SCORE:
                scoreButton.setPressed(true);
                break;
            case LAST_PLAYED_VALIDTIME_START_UTC_TIMESTAMP:
                lastPlayedButton.setPressed(true);
                break;
        }
    }

    public final void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.list_students);

        emptyView = (TextView) findViewById(R.id.txtEmptyView);
        emptyView.setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.progress_spinner);
        progressBar.setVisibility(View.VISIBLE);

        findViewById(R.id.llFilter).setVisibility(View.INVISIBLE);

        revealFrame = (RevealFrameLayout)findViewById(R.id.revelFrame);
        revealFrame.setBackgroundColor(Color.TRANSPARENT);
        // Routes the reveal frame's touches to onTouch, which blocks them while the panel is open.
        revealFrame.setOnTouchListener(this);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Filters
        nameButton = (Button) findViewById(R.id.btnName);

        handicapButton = (Button) findViewById(R.id.btnHandicap);

        courseNameButton = (Button) findViewById(R.id.btnCourseName);

        scoreButton = (Button) findViewById(R.id.btnScore);

        lastPlayedButton = (Button) findViewById(R.id.btnLastPlayed);

        favoriteView = findViewById(R.id.showFavorite);
        favoriteCheckBox = (AppCompatCheckBox)findViewById(R.id.checkFavorite);
    }
}
