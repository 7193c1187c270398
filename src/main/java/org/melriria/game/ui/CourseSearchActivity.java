/*
 * Lets the user pick golf courses from a list of nearby courses or by typed search, then returns
 * the chosen courses to the caller as the activity result. On creation it parses a gzipped nearby
 * response passed in the launching intent. If there is none, it registers a local broadcast
 * receiver and starts a service that delivers one. Parsing and searching run as background tasks
 * whose results come back through the DataCallback methods, which fill the adapter and set its
 * empty state. Clicking a list row moves its item into a row of selected courses, and the row's
 * button moves it back; the shared courses and scorecards maps are handed to both kinds of task.
 */
package org.melriria.game.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.async.SearchCoursesTask;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.Golfcourse;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.melriria.game.data.receiver.NearByCoursesReceiver;
import org.melriria.game.data.service.GetNearByGolfCourses;
import org.melriria.game.views.MyRecyclerView;
import org.json.JSONObject;

import unnamed.CourseListAdapter;
import unnamed.DataCallback;
import unnamed.Logger4;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.AppUtils;
import unnamed.Streams;

public class CourseSearchActivity extends DataDroidActivity implements View.OnClickListener, DataCallback, NearByCoursesReceiver.OnNearbyCoursesListener {
  public static final String TAG = AppUtils.getClassName(CourseSearchActivity.class);
  /**
   * Latest search; startSearch cancels it before replacing it, and onDestroy cancels it.
   */
  public SearchCoursesTask searchTask;
  /**
   * Latest nearby parse; startNearbyParse and onDestroy cancel it.
   */
  public ParseCoursesTask parseTask;
  /**
   * Stays null when the intent carried no nearby data or decoding failed, which makes onCreate
   * start the nearby service; every SearchCoursesTask receives it, null or not.
   */
  public JSONObject nearbyResponse;
  public CourseListAdapter adapter = null;
  public LinearLayout selectedContainer = null;
  public LayoutInflater layoutInflater = null;
  public SearchView searchView;
  public Enums.Search searchType;
  /**
   * Debounce timer for typed queries; stopSearchTimer cancels it and sets it back to null.
   */
  public Timer searchTimer = null;
  /**
   * Set by the first progress report from a task; after that, broadcast nearby responses are
   * dropped in onCoursesReceived.
   */
  public boolean ignoreResults = false;
  public final NearByCoursesReceiver nearbyReceiver = new NearByCoursesReceiver(this);
  /**
   * Selected courses keyed by course id, filled by addSelectedCourse and passed into both tasks;
   * scorecards is also sent back in the result intent.
   */
  public final MyLongSparseArray courses = new MyLongSparseArray<>();
  public final MyLongSparseArray scorecards = new MyLongSparseArray<>();

  /**
   * checkView is a remove button whose tag is its row, and the row's tag is its CourseItem, as set
   * in addSelectedCourse; the row is removed and the item goes back into the adapter list.
   */
  private void removeSelectedView(View checkView) {
    View view = (View) checkView.getTag();
    selectedContainer.removeView(view);
    CourseListAdapter.CourseItem course = (CourseListAdapter.CourseItem) view.getTag();
    adapter.addItem(course);
  }

  /**
   * The type is stored as its ordinal, and onCreate maps it back through Enums.Search.values();
   * the course list is read there and pre-selected.
   */
  public static Intent createIntent(Context context, Enums.Search type, ArrayList<Golfcourse> selectedCourses) {
    Intent i = new Intent(context, CourseSearchActivity.class);
    i.putExtra("or.melriria.game.TYPE", type.ordinal());
    i.putExtra("org.melriria.game.COURSE", selectedCourses);
    return i;
  }

  private void addCourse(Golfcourse course) {
    addSelectedCourse(new CourseListAdapter.CourseItem(course, CourseListAdapter.DownloadState.NOTHING));
  }

  /**
   * Registers the course by id, inflates a selected row and links the tags item←row←button, which
   * removeSelectedView walks in reverse; a second item with the same id replaces the map entry but
   * still adds a row.
   */
  public final void addSelectedCourse(CourseListAdapter.CourseItem item) {
    new StringBuilder().append("Selected course:").append(item);
    courses.put(item.course.id, item.course);
    RelativeLayout row = (RelativeLayout) layoutInflater.inflate(R.layout.selected_course,
      selectedContainer, false);

    row.setTag(item);

    TextView tv_selected = (TextView) row.findViewById(R.id.txt_selected);
    tv_selected.setText(item.course.name);

    View bt = row.findViewById(R.id.img_selected);
    bt.setTag(row);
    bt.setOnClickListener(view -> removeSelectedView(view));
    selectedContainer.addView(row);
    new StringBuilder().append("selectedContainer childCount:").append(selectedContainer.getChildCount());
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    setResult(RESULT_CANCELED, new Intent());
    finish();
    // Challenge screens slide out downward, all others slide out to the right.
    if (searchType == Enums.Search.CHALLENGE) {
      overridePendingTransition(R.anim.activity_dummy, R.anim.activity_slide_out_down);
    } else {

      overridePendingTransition(R.anim.activity_dummy, R.anim.slide_out_right);
    }
  }

  @Override
  public void onClick(View view) {
    // The clicked view's tag is an Integer position in the adapter; removeItem hands back that
    // item so it can become a selected row.
    int index = (Integer) view.getTag();
    addSelectedCourse(adapter.removeItem(index));
    // In play-golf mode one pick is the whole selection, so the activity returns at once.
    if (searchType == Enums.Search.PLAY_GOLF)
      returnSelectedCourses();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A missing type falls back to ordinal 2, and an ordinal outside values() throws here.
    searchType = Enums.Search.values()[getIntent().getIntExtra("or.melriria.game.TYPE", 2)];
    setContentView(R.layout.activity_course_search);
    final Toolbar myToolbar = findViewById(R.id.toolbar);
    setSupportActionBar(myToolbar);
    setToolbarTitleColor(myToolbar);
    setupToolbar();
    if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    layoutInflater = LayoutInflater.from(this);
    selectedContainer = (LinearLayout) findViewById(R.id.ll_selected_courses);
    MyRecyclerView lstCourse = (MyRecyclerView) findViewById(R.id.lst_course);
    adapter = new CourseListAdapter(this, this, searchType, lstCourse);
    ViewFlipper flipper = (ViewFlipper) findViewById(R.id.flipper);
    adapter.setFlipper(flipper);
    lstCourse.setAdapter(adapter);

    // Challenge mode keeps the selected row visible and starts an empty-query search at once;
    // other modes hide it and parse the nearby data from the intent.
    if (searchType == Enums.Search.CHALLENGE) {
      setTitle(getString(R.string.search_course_hint));
      startSearch("");
    } else {

      selectedContainer.setVisibility(View.GONE);
      try {
        // Bytes are gunzipped, then parsed as JSON; any failure, OutOfMemoryError included, is
        // only logged, and if it happens before the assignment, nearbyResponse stays null for the
        // check below.
        nearbyResponse = new JSONObject(AppUtils.gunzipString(getIntent().getByteArrayExtra("nearby")));
        new StringBuilder().append("setting response: ").append(nearbyResponse);

        startNearbyParse(nearbyResponse);
      } catch (OutOfMemoryError | Exception ignore) {
        Logger4.logError(TAG, "Handled - onCreate:" + ignore, ignore);
      }
    }
    ArrayList<Golfcourse> selCourses = getIntent().getParcelableArrayListExtra("org.melriria.game.COURSE");
    // A list holding exactly one course with id 0 counts as no selection, so no rows are added for
    // it.
    if (selCourses != null && !(selCourses.size() == 1 && selCourses.get(0).id == 0))
      Streams.from(selCourses).forEach((course) -> addCourse(course));
    // Without a decoded response, nearby courses must come from the service through
    // nearbyReceiver, which onDestroy unregisters.
    if (nearbyResponse == null) {
      IntentFilter intentFilter = new IntentFilter("org.melriria.action.NEARBY");
      LocalBroadcastManager.getInstance(this).registerReceiver(nearbyReceiver, intentFilter);
      startService(new Intent(this, GetNearByGolfCourses.class));
    }
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    final MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.challenge_search_course, menu);
    // Done is shown only in challenge mode, where several courses can be picked before returning.
    menu.findItem(R.id.challenge_menu_done).setVisible(searchType == Enums.Search.CHALLENGE);
    final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
    final MenuItem searchItem = menu.findItem(R.id.challenge_menu_search);
    searchView = (SearchView) searchItem.getActionView();
    searchView.setQueryHint(getString(R.string.search_course_hint));
    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(final String query) {
        final InputMethodManager imm = (InputMethodManager) getSystemService(
          Context.INPUT_METHOD_SERVICE);
        // Submitting hides the keyboard and searches at once, with no debounce delay.
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

        startSearch(query);
        return true;
      }

      @Override
      public boolean onQueryTextChange(final String query) {
        // Each keystroke cancels the pending timer and schedules a fresh daemon one, so typing
        // "pi" and then pausing runs one search for "pi" 1000 ms after the last key; startSearch
        // then runs on the timer thread.
        stopSearchTimer();
        searchTimer = new Timer(true);
        // Debounce: search only after typing pauses for a second
        searchTimer.schedule(new TimerTask() {
          @Override
          public void run() {
            startSearch(query);
          }
        }, 1000);
        return true;
      }
    });
    return true;
  }

  public final void stopSearchTimer() {
    if (searchTimer != null) {
      // cancel stops future runs and purge drops cancelled tasks; nulling the field makes a second
      // call do nothing.
      searchTimer.cancel();
      searchTimer.purge();
      searchTimer = null;
    }
  }

  /**
   * Collects the CourseItem from each selected row in display order; with no rows, it sends one
   * new Golfcourse named for "any course", and the scorecards map is always attached because the
   * field is final and non-null.
   */
  public final void returnSelectedCourses() {
    Intent intent = new Intent();

    ArrayList<Golfcourse> points = new ArrayList<>();
    new StringBuilder().append("selectedContainer childCount:").append(selectedContainer.getChildCount());
    for (int i = 0; i < selectedContainer.getChildCount(); i++) {

      View row = selectedContainer.getChildAt(i);
      CourseListAdapter.CourseItem course = (CourseListAdapter.CourseItem) row.getTag();
      new StringBuilder().append("Adding to selectiong: ").append(course);
      points.add(course.course);
    }
    new StringBuilder().append("courses:").append(points.size());
    if (points.isEmpty()) {
      Golfcourse gc = new Golfcourse();
      gc.name = getString(R.string.challenges_search_any_course);
      points.add(gc);
    }
    intent.putParcelableArrayListExtra("org.melriria.game.COURSE", points);
    if (scorecards != null)
      intent.putExtra("org.melriria.game.SCORECARD", scorecards);
    setResult(RESULT_OK, intent);
    finish();
    overridePendingTransition(R.anim.activity_dummy, R.anim.activity_slide_out_down);
  }


  @Override
  public void onDestroy() {
    // Cancels both tasks and the debounce timer and unregisters the receiver, so no callback
    // reaches the destroyed screen.
    super.onDestroy();
    if (searchTask != null)
      searchTask.cancel(true);

    if (parseTask != null)
      parseTask.cancel(true);

    stopSearchTimer();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(nearbyReceiver);
  }

  @Override
  public String getScreenName() {
    return TAG;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    new StringBuilder().append("onOptionItemSelected:").append(item.getItemId());
    // Handle item selection
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
      case R.id.challenge_menu_done:
        returnSelectedCourses();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onCoursesReceived(JSONObject response) {
    // Once a task has reported progress, later broadcasts are ignored instead of reparsed.
    if (ignoreResults) return;
    startNearbyParse(response);
  }

  public final void startNearbyParse(JSONObject response) {
    // Only the newest response is parsed; an older parse still running is cancelled first.
    if (parseTask != null) parseTask.cancel(true);
    (parseTask = new ParseCoursesTask(this)).execute(response);
  }

  @Override
  public void onProgressUpdate(Object... resultState) {
    ignoreResults = true;
  }

  @Override
  public void onPostExecute(final Object result) {
    // Serves both search and parse results; a task whose activity is gone or whose parsing threw
    // passes null.
    if (result == null) return; //Can happen if parsing throws exception
    final SearchCoursesTask.CourseSearchResult searchResult = (SearchCoursesTask.CourseSearchResult) result;

    final ArrayList<CourseListAdapter.CourseItem> courses = searchResult.courses;
    adapter.setItems(courses);
    //no search results
    boolean emptyList = (courses == null || courses.isEmpty());
    // With no courses, the empty state is type 2 plus the current query, for example a search for
    // "xyz" with no match gives showEmptyState(2, "xyz"); otherwise it is type 0 with no text,
    // while onPreExecute sets type 1.
    int emptyType = emptyList ? 2 : 0;
    String msg = emptyList ? (searchView != null ? searchView.getQuery().toString() : "") : null;
    runOnUiThread(() -> applyFilter(emptyType, msg));

  }

  @Override
  public void onPreExecute() {
    runOnUiThread(() -> clearFilter());
  }

  private void applyFilter(int emptyType, String query) {
    adapter.showEmptyState(emptyType, query);
  }

  private void clearFilter() {
    adapter.showEmptyState(1, null);
  }

  public final void startSearch(final String query) {
    // Cancels any running search so results of an older query cannot replace newer ones; the task
    // gets the nearby response, both maps and the mode.
    if (searchTask != null) searchTask.cancel(true);
    (searchTask = new SearchCoursesTask(nearbyResponse, courses, scorecards, searchType, this)).execute(query);
  }

  /**
   * Parses a nearby JSON response off the main thread and holds the activity only weakly, so a
   * running parse does not keep a closed screen in memory.
   */
  public static class ParseCoursesTask extends BackgroundTask<JSONObject, Void, SearchCoursesTask.CourseSearchResult> {

    public final WeakReference<CourseSearchActivity> activityRef;

    public ParseCoursesTask(CourseSearchActivity activity) {
      super(CourseSearchActivity.TAG);
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public SearchCoursesTask.CourseSearchResult doInBackground(JSONObject... params) {

      try {
        CourseSearchActivity activity = activityRef.get();
        // The activity was collected, so there is nothing to parse into.
        if (activity == null) return null;

        return SearchCoursesTask.parseCourseList(params[0],
          activity.courses,
          activity.scorecards, activity.searchType);
      } catch (Exception e) {
        Logger4.logError(CourseSearchActivity.TAG, "Handled - ParseGolfCourseListAsync:" + e, e);
        return null;
      }

    }

    /**
     * Runs the base post-execute step first, then forwards the result to the activity's callback,
     * unless the activity has already been collected.
     */
    public void onParsed(SearchCoursesTask.CourseSearchResult courseItems) {
      super.onPostExecute(courseItems);
      CourseSearchActivity activity = activityRef.get();
      if (activity == null) {
        return;
      }
      activity.onPostExecute(courseItems);
    }

    @Override
    public void onPostExecute(SearchCoursesTask.CourseSearchResult courseItems) {
      onParsed(courseItems);
    }
  }
}
