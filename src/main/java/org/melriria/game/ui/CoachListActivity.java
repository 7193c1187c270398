/*
 * Pages coaches from the server, twenty at a time, through LoadCoachesAsync. onPostExecute takes
 * each page, keeps it as lastPage and hands it to the adapter together with the offset it was
 * requested at. A submitted search resets the offset to zero and loads again. loadMore moves ahead
 * one page while the last result reports more rows. Each new load cancels the task before it, and
 * onDestroy cancels the last one.
 */
package org.melriria.game.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

import org.melriria.game.R;
import org.melriria.game.async.LoadCoachesAsync;

import unnamed.ActivityContext;
import unnamed.AppUtils;
import unnamed.CoachListAdapter;
import unnamed.ErrorInfo;
import unnamed.FeedActionListener;

/**
 * The user's coaches and, below them, the other coaches found by name (or near the user), with
 * add and remove on each row.
 */
public class CoachListActivity extends DataDroidActivity implements ActivityContext, FeedActionListener {
    public static final String TAG = AppUtils.getClassName(CoachListActivity.class);
    public static final long PAGE_SIZE = 20;

    public RecyclerView coachList;
    public ProgressBar progressBar;
    public CoachListAdapter adapter;
    public LoadCoachesAsync loadTask;
    public LoadCoachesAsync.CoachesResult lastPage;
    public String query = "";
    public String location;
    public long offset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_list);
        setToolbar(findViewById(R.id.toolbar));
        location = getIntent().getStringExtra("location");
        progressBar = findViewById(R.id.progress_spinner);
        coachList = findViewById(R.id.list_coaches);
        coachList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CoachListAdapter(this, new LinkedList<>());
        coachList.setAdapter(adapter);
        SearchView searchView = findViewById(R.id.search_coach);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                // The text is trimmed so surrounding spaces do not change the search; returning
                // true marks the submit as handled.
                query = text.trim();
                refreshList();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Typing alone never reloads the list; only a submit does.
                return false;
            }
        });
        trackEvent("COACH PORTAL", "COACH LIST", "Open");
        refreshList();
    }

    @Override
    public void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    public void refreshList() {
        // An offset of 0 asks for the first page again.
        offset = 0;
        load();
    }

    @Override
    public void loadMore() {
        // A page is loaded only when the total reaches past the start of the next page and no load
        // is running. With a total of 45, offset 20 moves to 40 because 45 > 40. At 40 it stops,
        // because 45 > 60 is false.
        if (lastPage != null && lastPage.resultInfo != null && lastPage.resultInfo.total_size > offset + PAGE_SIZE
                && (loadTask == null || loadTask.getStatus() != unnamed.TaskState.RUNNING)) {
            offset += PAGE_SIZE;
            load();
        }
    }

    public final void load() {
        // The previous task is cancelled, so loadTask always holds the newest request.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        // The task's second argument is the search text, its third the location.
        loadTask = new LoadCoachesAsync(this, query, location);
        // The page size comes first, then the offset of the page's first row.
        loadTask.execute(PAGE_SIZE, offset, 0L);
    }

    @Override
    public void showProgress(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showMessage(String message, ErrorInfo type, boolean clearExisting) {
        showToast(message, type, clearExisting);
    }

    @Override
    public void onPreExecute() {
        showProgress(true);
    }

    @Override
    public void onPostExecute(Object result) {
        showProgress(false);
        // A null result leaves the list and lastPage as they were. lastPage supplies the total
        // that loadMore checks.
        if (result != null) {
            lastPage = (LoadCoachesAsync.CoachesResult) result;
            // The page goes to the adapter with the offset it was requested at.
            adapter.replaceCoaches(lastPage.coachUsers, offset);
        }
    }
}
