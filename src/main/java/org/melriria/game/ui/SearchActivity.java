/*
 * Runs a search screen whose behaviour depends on a search type read from the launching intent:
 * user search, course search for play, management or challenge, place of residence, or coach role.
 * Typing is debounced through a handler into a SearchRunnable, which starts one background task at
 * a time; each task reports back through the DataCallback methods onPreExecute, onProgressUpdate
 * and onPostExecute. Those methods move a ViewFlipper between four children: the initial state
 * (0), progress (1), no results (2) and results (3). For course searches, a nearby-courses JSON
 * response comes from the intent, a cache task or a local broadcast, and is parsed off the main
 * thread into the list. A click on a result or the back button returns an intent result and closes
 * the screen through its shared-element transition.
 */
package org.melriria.game.ui;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SharedElementCallback;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.async.RoleSearchTask;
import org.melriria.game.async.SearchCoursesTask;
import org.melriria.game.async.SearchUsersTask;
import org.melriria.game.async.UserPlacesAsync;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.Golfcourse;
import org.melriria.game.data.model.NearByGolfCourse;
import org.melriria.game.data.model.UserPlaceOfResidence;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.melriria.game.data.receiver.NearByCoursesReceiver;
import org.melriria.game.data.service.GetNearByGolfCourses;
import org.melriria.game.transitions.CircularReveal;
import org.melriria.game.views.MyRecyclerView;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.ActivityContext;
import unnamed.AsyncCallback;
import unnamed.BaseSliceAdapter;
import unnamed.CoachRoleAdapter;
import unnamed.CourseListAdapter;
import unnamed.DataCallback;
import unnamed.ErrorInfo;
import unnamed.FollowingAdapter;
import unnamed.KeyboardHelper;
import unnamed.LoadLongSparseArrayTask;
import unnamed.Logger4;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.ObjectCache;
import unnamed.ResidenceAdapter;
import unnamed.TransitionUtils;

public class SearchActivity extends DataDroidActivity
        implements View.OnClickListener, ActivityContext, DataCallback, NearByCoursesReceiver.OnNearbyCoursesListener {
    public static final String LOG_TAG = AppUtils.getClassName ( SearchActivity.class );
    /**
     * Set from the intent's integer extra in onCreate; this default only applies before that runs.
     */
    public Enums.Search searchType = Enums.Search.DASHBOARD;
    /**
     * When true, the next results shown in onPostExecute first clear the adapter;
     * NearbyCoursesCallback sets it after showing the nearby list, so a later search replaces that
     * list instead of adding to it.
     */
    public boolean resetAdapter = false;

    /**
     * Set while a running task reports progress and cleared once its results are shown; while it
     * is set, onCoursesReceived only stores the new response and does not parse it.
     */
    public boolean suppressUpdates = false;
    /**
     * Keyed by transition resource id, so each transition is inflated once and then reused by
     * getTransition.
     */
    public final android.util.SparseArray<Transition> transitionCache = new android.util.SparseArray<Transition>();
    public SearchView searchView;
    public ImageButton backButton;

    public BaseSliceAdapter resultsAdapter;
    public BackgroundTask searchTask;
    public ParseCoursesTask parseTask;
    /**
     * Scorecards from the most recent course result; attached to the result intent when a course
     * is picked.
     */
    public MyLongSparseArray scorecards;

    public LoadLongSparseArrayTask nearbyTask;

    public FrameLayout container3;
    public ProgressBar resultsProgress;
    public ViewFlipper resultsFlipper;
    public TextView noResultsText;

    public final NearByCoursesReceiver nearbyReceiver = new NearByCoursesReceiver ( this );

    /**
     * Last nearby-courses JSON received; searches and the empty-query state reuse it, and
     * onBackPressed returns its first course for PLAY_GOLF.
     */
    public JSONObject nearbyResponse;
    /**
     * Main-thread handler used to delay and cancel pending searches.
     */
    public final Handler handler = new Handler ();

    /**
     * Search queued on the handler; kept so a newer keystroke, a submit or onDestroy can remove it
     * before it runs.
     */
    public SearchRunnable pendingSearch;

    /**
     * Click handler of the no-results text: empties the query without submitting, then returns
     * focus and the keyboard to the search view.
     */
    private void clearQuery(View view)
    {
        searchView.setQuery ( "", false );
        searchView.requestFocus ();
        KeyboardHelper.INSTANCE.showKeyboard ( searchView );
    }

    private void focusSearchView()
    {
        searchView.requestFocus();
        KeyboardHelper.INSTANCE.showKeyboard(searchView);
    }

    /**
     * Animates the container while clearing the list and flipping back to child 0, the state shown
     * for an empty query.
     */
    public final void showInitialState ()
    {
        TransitionManager.beginDelayedTransition(container3, getTransition(R.transition.auto));

        resultsAdapter.clearItems();
        resultsFlipper.setDisplayedChild(0);
    }

    /**
     * The back button's background is removed before the exit transition starts.
     */
    public final void closeSearch ()
    {
        backButton.setBackground ( null );
        finishAfterTransition ();
    }

    /**
     * Returns a cached transition, inflating and storing it on first use of its resource id.
     */
    public final Transition getTransition(int transitionId) {
        Transition transition = transitionCache.get( transitionId);
        if (transition == null)
        {
            transition = TransitionInflater.from (this).inflateTransition(transitionId);
            transitionCache.put(transitionId, transition);
        }
        return transition;
    }

    /**
     * Builds the no-results text view lazily on first use, then sets its message on every call.
     */
    public final void showNoResults ()
    {
        if ( noResultsText == null )
        {
            noResultsText = findViewById(R.id.txt_no_results);
            noResultsText.setCompoundDrawablesWithIntrinsicBounds ( 0, R.drawable.ic_search, 0,0 );
            noResultsText.setCompoundDrawablePadding( (int)getResources ().getDimension ( R.dimen.spacing_micro));
            noResultsText.setOnClickListener(this::clearQuery);
        }

        // The current query is inserted into the formatted no-results string.
        final String no_results = String.format(getString(R.string
                .no_search_results), searchView.getQuery().toString ());
        Spannable message = new SpannableStringBuilder(no_results);
                // The italic span starts just after the first left curly quote and ends before the
                // last character; for a 20-character message with that quote at index 10 it covers
                // indices 11 to 18. Without that quote indexOf returns -1, so the span starts at
                // 0.
                message.setSpan(new StyleSpan(Typeface.ITALIC), no_results.indexOf('\u201C') + 1,
                no_results.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        noResultsText.setText ( message );
    }

    /**
     * Connects the search view to the system searchable configuration and sets up debounced
     * queries; when no SearchManager is available, nothing is set up, including the listener.
     */
    public final void setupSearchView()
    {
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager == null) {
            return;
        }

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setInputType ( InputType.TYPE_TEXT_FLAG_CAP_WORDS );
        // The new flags are OR-ed into the existing IME options, so the ones already set are kept.
        searchView.setImeOptions ( searchView.getImeOptions()|EditorInfo.IME_ACTION_SEARCH|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_NO_FULLSCREEN );
        searchView.setOnQueryTextListener(
            new SearchView.OnQueryTextListener()
            {
                @Override
                public boolean onQueryTextChange( String newText)
                {
                    // Each keystroke cancels the previous queued search, so only the latest text
                    // is searched.
                    if ( pendingSearch != null )
                         handler.removeCallbacks ( pendingSearch );
                    String query = newText;
                    if ( !TextUtils.isEmpty ( query ) )
                         query = query.replaceAll("\"", "");
                    pendingSearch = new SearchRunnable ( query );
                    // Runs 1500 ms after the last change; typing four letters quickly queues and
                    // cancels three runnables, and only the full word is searched.
                    handler.postDelayed ( pendingSearch, 1500 );
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit( String query )
                {
                    // A submit cancels any queued search and runs the query on the next handler
                    // turn, with no delay; the two lines after the if run whether or not a search
                    // was queued.
                    if ( pendingSearch != null )
                         handler.removeCallbacks(pendingSearch);
                         pendingSearch = new SearchRunnable ( query );
                         handler.post(pendingSearch);
                    return true;
                }
            }
        );
    }

    /**
     * Sets the circular reveal's centre for the return animation and gives the search view focus
     * once the enter transition ends.
     */
    public final void setupTransitions ()
    {
        setEnterSharedElementCallback ( new SharedElementCallback() {
            @Override
            public void onSharedElementStart ( List<String> names, List<View> views, List<View> snapshots )
            {
                if (views == null || views.isEmpty()) {
                    // no shared element transition
                    return;
                }
                View sharedView = views.get(0);
                // The reveal centre is only adjusted when the shared element is the back button.
                if (sharedView.getId() != R.id.searchback) {
                    return;
                }

                // Horizontal centre of the back button; together with y = 0 it becomes the origin
                // of the reveal on the results container.
                int x = (sharedView.getLeft() + sharedView.getRight()) / 2;

                CircularReveal sharedReveal = (CircularReveal)
                        TransitionUtils.findTransition(
                                (TransitionSet) getWindow().getReturnTransition(),
                                CircularReveal.class, R.id.results_container);
                if (sharedReveal != null) {
                    sharedReveal.setCenter(new Point(x, 0));
                }
            }
        } );

        getWindow().getEnterTransition().addListener(new TransitionUtils.TransitionListener() {

                    @Override
                    public void onTransitionEnd(Transition transition) {
                        getSearchView(SearchActivity.this).requestFocus();
                        KeyboardHelper.INSTANCE.showKeyboard(getSearchView(SearchActivity.this));
                }});

        // Focuses the search view again after one second, independently of the transition
        // listener.
        new Handler().postDelayed(this::focusSearchView, 1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_search );
        searchView = findViewById ( R.id.search_view );
        backButton = findViewById ( R.id.searchback );
        View scrim = findViewById ( R.id.scrim );
        resultsProgress = findViewById ( R.id.results_progress_bis );
        MyRecyclerView searchResultList = findViewById ( R.id.search_results );
        container3 = findViewById ( R.id.container );
        resultsFlipper = findViewById ( R.id.results_container );

        // The extra holds an enum ordinal written by createIntent; a missing extra selects the
        // first constant, and an out-of-range value throws.
        searchType = Enums.Search.values()[getIntent().getIntExtra("search_type", 0)];

        LinearLayoutManager layoutManager = new LinearLayoutManager ( this );

        searchResultList.setLayoutManager ( layoutManager );

        switch (searchType)
        {
            case DASHBOARD:
                resultsAdapter = new FollowingAdapter( this, searchResultList, null, Enums.FollowType.LIKE);
                break;
            // Both course modes use the course hint and start from nearby courses: first the
            // gzipped JSON passed in the intent, and otherwise the cache task plus the nearby
            // service.
            case PLAY_GOLF:
            case COURSE_MANAGEMENT:
                searchView.setQueryHint ( getString (R.string.search_course_hint) );
                byte[] course_zip = getIntent ().getByteArrayExtra ( "nearby" );
                try
                {
                    if ( course_zip != null )
                    {
                        // The intent bytes are gunzipped into JSON, and that JSON is parsed
                        // straight away through onCoursesReceived.
                        String json = AppUtils.gunzipString ( course_zip );
                        nearbyResponse = new JSONObject ( json );

                        "setting response: ".concat ( nearbyResponse.toString() );
                        onCoursesReceived ( nearbyResponse );
                    }
                }
                catch ( OutOfMemoryError | Exception e )
                {
                    Logger4.error ( LOG_TAG, "Handled - onCreate:"+e, e );
                }
                // With no usable response from the intent, cached courses are loaded, and the
                // receiver is registered before the service starts so its broadcast is not missed.
                if ( nearbyResponse == null )
                {
                    nearbyTask = new LoadLongSparseArrayTask ( new NearbyCoursesCallback(), LOG_TAG );
                    nearbyTask.execute ();
                    IntentFilter residenceFilter = new IntentFilter ( "org.melriria.action.NEARBY" );
                    LocalBroadcastManager.getInstance ( this ).registerReceiver (nearbyReceiver, residenceFilter );
                    startService ( new Intent ( this, GetNearByGolfCourses.class ) );
                }
                // fall through: course searches also use the course list adapter

            case CHALLENGE:
                // Challenge searches list courses the same way as PLAY_GOLF, so the adapter gets
                // PLAY_GOLF in that case.
                Enums.Search courseSearchType = searchType == Enums.Search.CHALLENGE ? Enums.Search.PLAY_GOLF : searchType;
                resultsAdapter = new CourseListAdapter(this, this, courseSearchType, searchResultList);
                break;

            case RESIDENCE:
                resultsAdapter = new ResidenceAdapter( searchResultList, this);
                break;

            case COACH_ROLE:
                searchView.setQueryHint ( getString (R.string.search_add) );
                resultsAdapter = new CoachRoleAdapter( searchResultList, this );
                break;
        }

        // Exactly one adapter is created for each search type, so the list always has one before
        // it is attached.
        searchResultList.setAdapter( resultsAdapter);
        backButton.setOnClickListener( this);
        scrim.setOnClickListener( this );

        searchResultList.setHasFixedSize(true);
        setupSearchView();
        setupTransitions ();
        // The launch intent goes through onNewIntent, so a query passed at launch is searched at
        // once.
        onNewIntent ( getIntent () );
    }

    /**
     * Cancels every task and queued search and unregisters the receiver, so no callback reaches
     * the destroyed activity.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if ( searchTask != null ) searchTask.cancel ( true );
        if ( parseTask!=null ) parseTask.cancel ( true );
        if ( nearbyTask!=null ) nearbyTask.cancel( true );
        if ( pendingSearch != null ) handler.removeCallbacks ( pendingSearch );
        LocalBroadcastManager.getInstance ( this ).unregisterReceiver ( nearbyReceiver );
    }

    /**
     * A SearchManager.QUERY extra always starts a SearchUsersTask for results 0 to 100, whatever
     * the search type; without that extra, coach-role mode loads its list with an empty query.
     */
    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if (intent.hasExtra ( SearchManager.QUERY ) )
        {
            final String query = intent.getStringExtra(SearchManager.QUERY);
            if (!TextUtils.isEmpty(query))
            {
                searchView.setQuery(query, false);
                if ( searchTask != null ) searchTask.cancel ( true );
                searchTask = new SearchUsersTask( this );
                searchTask.execute ( new String[]{ query, "0", "100" } );
            }
        }
        else
            if ( searchType == Enums.Search.COACH_ROLE ) {
                searchTask = new RoleSearchTask ( getResources(), this );
                 searchTask.execute ( new String[]{ "" } );
        }
    }

    /**
     * For PLAY_GOLF with a nearby response, back returns the first parsed course and its
     * scorecards; when parsing fails or gives no courses, the exception is caught and the result
     * is RESULT_CANCELED.
     */
    @Override
    public void onBackPressed()
    {
        if ( searchType==Enums.Search.PLAY_GOLF && nearbyResponse!=null )
        try
        {
            Intent result = new Intent();
            ArrayList<Golfcourse> courses = new ArrayList ( 1 );
            SearchCoursesTask.CourseSearchResult searchResult = SearchCoursesTask.parseCourses ( nearbyResponse, searchType );
            courses.add ( searchResult.courses.get ( 0 ).course );
            result.putParcelableArrayListExtra ( "org.melriria.game.COURSE", courses );
            result.putExtra ( "org.melriria.game.SCORECARD", searchResult.scorecards );
            setResult( Activity.RESULT_OK, result);
        }
        catch ( Exception e )
        {
            Logger4.error ( LOG_TAG, "Handled - onBackPressed:"+e, e );
            setResult( Activity.RESULT_CANCELED);
        }
        closeSearch();
    }

    /**
     * Result clicks build the activity result from the clicked view's tag, and the scrim and back
     * button only close the screen.
     */
    @Override
    public void onClick ( View v )
    {
        Intent result = new Intent();
        switch ( v.getId() )
        {
            case R.id.ll_spinner:
            {
                // The spinner's tag holds the adapter position of its course item.
                int pos = (Integer)v.getTag ();
                CourseListAdapter.CourseItem item = (CourseListAdapter.CourseItem) resultsAdapter.getItem( pos );
                if ( item!=null )
                {
                    // An already downloaded course only shows a snackbar; any other state returns
                    // the course, the current scorecards and the search type ordinal.
                    if ( item.downloadState == CourseListAdapter.DownloadState.DOWNLOADED)
                    {
                        Snackbar.make ( ((ViewGroup ) findViewById ( android.R.id.content)).getChildAt( 0 ), R.string.course_already_downloaded, Snackbar.LENGTH_SHORT ).show ();
                    }
                    else
                    {
                        ArrayList<Golfcourse> courses = new ArrayList ( 1 );

                        courses.add ( item.course );
                        result.putParcelableArrayListExtra ( "org.melriria.game.COURSE", courses );
                        if ( scorecards != null )
                             result.putExtra ( "org.melriria.game.SCORECARD", scorecards );
                        result.putExtra ( "or.melriria.game.TYPE", searchType.ordinal () );
                        setResult( Activity.RESULT_OK, result);
                        closeSearch();
                    }
                }
            }
                break;
            case R.id.scrim:
            case R.id.searchback:
                closeSearch();
                break;
            case R.id.tag_view:
                // Coach-role tags hold a String, and residence tags hold a UserPlaceOfResidence,
                // which is put as a Parcelable.
                if ( searchType==Enums.Search.COACH_ROLE )
                     result.putExtra("result", (String)v.getTag() );
                else
                    result.putExtra("result", (Parcelable)(UserPlaceOfResidence)v.getTag() );
                setResult(Activity.RESULT_OK, result);
                closeSearch();
                break;
        }
    }

    /**
     * Called when a task starts: clears old results, hides the keyboard and shows the progress
     * child (1).
     */
    @Override
    public void onPreExecute()
    {
        TransitionManager.beginDelayedTransition(container3, getTransition(R.transition.auto));
        resultsAdapter.clearItems();
        KeyboardHelper.INSTANCE.hideKeyboard(searchView);
        searchView.clearFocus ();
        resultsFlipper.setDisplayedChild(1);
        resultsProgress.setVisibility(View.VISIBLE);
        resultsProgress.bringToFront();
    }



    /**
     * Any progress report marks a search as running, so nearby-course updates do not replace its
     * results until onPostExecute.
     */
    @Override
    public void onProgressUpdate(Object... params) {
        suppressUpdates = true;
    }

    public void onDataUpdated () {}

    public void onRefreshed () {}

    @Override public Activity getContext () { return this; }

    @Override
    public void showMessage ( String message, ErrorInfo error, boolean flag )
    {
        showToast ( message, error, flag );
    }


    /**
     * Stores a non-null response and, unless a search is running, re-parses the stored response on
     * a fresh task after cancelling the previous one; a null response re-parses the one already
     * stored.
     */
    @Override
    public void onCoursesReceived ( JSONObject response )
    {
        if ( response != null ) nearbyResponse = response;

        if ( suppressUpdates )
        {
            return;
        }
        if ( parseTask != null )
             parseTask.cancel ( true );
             // These two lines run whether or not an earlier parse task existed.
             parseTask = new ParseCoursesTask ( this, searchType );
             parseTask.execute(nearbyResponse);
    }

    public void onConnectionChanged ( boolean disconnected ) {}

    @Override
    public String getScreenName () {
        return LOG_TAG;
    }


    /**
     * Handles results from every task and from NearbyCoursesCallback; user, residence and coach
     * results arrive as lists, and course results as a CourseSearchResult.
     */
    @Override
    public void onPostExecute(Object result)
    {
        ArrayList items = null;
        switch ( searchType )
        {
            case DASHBOARD:
            case RESIDENCE:
            case COACH_ROLE:
                items= (ArrayList)result;
                break;
            case PLAY_GOLF:
            case COURSE_MANAGEMENT:
            case CHALLENGE:
                // A failed parse delivers null, which fails this check and leads to the no-results
                // branch.
                if ( result instanceof SearchCoursesTask.CourseSearchResult )
                {
                    SearchCoursesTask.CourseSearchResult searchResult = (SearchCoursesTask.CourseSearchResult) result;
                    items = searchResult.courses;
                    scorecards = searchResult.scorecards;
                }
                break;
        }
        resultsProgress.setVisibility( View.GONE);
        // Non-empty results go to child 3, and the query is passed along with the items.
        if ( items != null && items.size() > 0 )
        {
            TransitionManager.beginDelayedTransition(container3, getTransition(R.transition.search_show_results));
            resultsFlipper.setDisplayedChild(3);

            if ( resetAdapter )
            {
                resultsAdapter.clearItems ();
                resetAdapter = false;
            }

            resultsAdapter.setItems(items, searchView.getQuery().toString());
        }
        else
        {
            TransitionManager.beginDelayedTransition(container3, getTransition(R.transition.auto));
            // An empty result only shows child 2 when the adapter is empty too, so items already
            // shown are kept.
            if ( resultsAdapter.getItemCount () <= 0 )
            {
                resultsFlipper.setDisplayedChild(2);
                showNoResults();
            }
        }

        // Cleared after every result, so nearby-course updates are parsed again.
        suppressUpdates = false;
    }

    /**
     * Turns the cached nearby-course array into course items with a download state, and shows them
     * through the same onPostExecute path.
     */
    public class NearbyCoursesCallback extends AsyncCallback
    {
        @Override
        public void onPostExecute ( Object result )
        {
            super.onPostExecute ( result );
            // No cached result leaves the list as it is.
            if ( result == null )
                 return;

            MyLongSparseArray<Long> downloaded;
            // Only course management looks up downloaded courses; otherwise an empty set is used,
            // and each item keeps the NOTHING state.
            if ( getSearchType ( SearchActivity.this ) == Enums.Search.COURSE_MANAGEMENT )
            {
                downloaded = ObjectCache.loadLongSparseArrayAll ();
                if ( downloaded == null ) downloaded = new MyLongSparseArray ( 0 );
            }
            else downloaded = new MyLongSparseArray ( 0 );;

            MyLongSparseArray<NearByGolfCourse> initialCourses = (MyLongSparseArray)result;
            ArrayList<CourseListAdapter.CourseItem> items = new ArrayList ( initialCourses.size () );
            MyLongSparseArray scorecards = new MyLongSparseArray ( initialCourses.size () );
            for ( int i=0; i < initialCourses.size (); i++ )
            {
                long key = initialCourses.keyAt ( i );
                NearByGolfCourse course = initialCourses.get ( key );
                if ( course != null )
                {
                    CourseListAdapter.DownloadState downloadState = CourseListAdapter.DownloadState.NOTHING;

                    if ( getSearchType ( SearchActivity.this ) == Enums.Search.COURSE_MANAGEMENT )
                    {
                        // Downloaded ids get DOWNLOADED and the others DOWNLOAD, which onClick
                        // uses to block or allow picking.
                        if ( downloaded.containsKey ( course.id ) )
                             downloadState = CourseListAdapter.DownloadState.DOWNLOADED;
                        else downloadState = CourseListAdapter.DownloadState.DOWNLOAD;
                    }

                    items.add ( new CourseListAdapter.CourseItem ( new Golfcourse(course), downloadState ) );
                    // Scorecards are keyed by their own id.
                    scorecards.put ( course.scorecard.getId (), course.scorecard );
                }
            }
            SearchCoursesTask.CourseSearchResult searchResult = new SearchCoursesTask.CourseSearchResult ( items, scorecards );
            SearchActivity.this.onPostExecute ( searchResult );
            // Set after the list is shown, so only the next result display clears these items
            // first.
            resetAdapter = true;
        }
    }

    /**
     * Parses a nearby-courses JSON response off the main thread and hands the result to the
     * activity.
     */
    public static class ParseCoursesTask extends BackgroundTask< JSONObject, Void, SearchCoursesTask.CourseSearchResult >
    {
       /**
        * Weak reference, so a running parse does not keep a finished activity; when it has been
        * collected, the result is dropped.
        */
       public final WeakReference activityRef;
       public final Enums.Search searchType;

        public ParseCoursesTask ( SearchActivity context, Enums.Search searchType )
        {
            super ( getLogTag () );
            activityRef = new WeakReference ( context );
            this.searchType = searchType;
        }

        @Override
        public SearchCoursesTask.CourseSearchResult doInBackground ( JSONObject... responses )
        {
            try
            {
                // Only the first argument is parsed; any exception is logged and yields null.
                return SearchCoursesTask.parseCourses ( responses[0], searchType );
            }
            catch ( Exception e )
            {
                Logger4.error ( getLogTag (), "Handled - ParseGolfCourseListAsync:"+e, e );
            }
            return null;
        }

        @Override
        public void onPostExecute ( SearchCoursesTask.CourseSearchResult result )
        {
            super.onPostExecute( result );
            final SearchActivity activity = (SearchActivity)activityRef.get();
            if ( activity != null ) activity.onPostExecute( result );
        }
    }

    /**
     * Queued search for one query; run cancels the current task and either restores the initial
     * state or starts the task that matches the search type.
     */
    public class SearchRunnable implements Runnable
    {
        public String query;

        public SearchRunnable ( String query )
        {
            this.query = query;
        }

        @Override
        public void run()
        {
            if ( searchTask != null )
                 searchTask.cancel(true);

            // An empty query shows the initial state again and re-parses the stored nearby
            // response, so course modes list nearby courses again.
            if (TextUtils.isEmpty(query))
            {
                showInitialState();
                if ( nearbyResponse != null )
                     onCoursesReceived( nearbyResponse );
            }
            else
            {
                Object [] params = new Object[0];
                switch (searchType)
                {
                    case DASHBOARD:
                        // User search passes the query with "0" and "100", the same range
                        // onNewIntent uses.
                        params = new String[]{query, "0", "100"};
                        searchTask = new SearchUsersTask( SearchActivity.this);
                        break;

                    case PLAY_GOLF:
                    case COURSE_MANAGEMENT:
                    case CHALLENGE:
                        params = new String[]{query};
                        // Course searches get the stored nearby response along with the query.
                        searchTask = new SearchCoursesTask ( nearbyResponse, searchType, SearchActivity.this );
                        break;

                    case RESIDENCE:
                        params = new String [] { query };
                        searchTask = new UserPlacesAsync ( LOG_TAG, SearchActivity.this);
                        break;

                    case COACH_ROLE:
                        params = new String[]{query};
                        searchTask = new RoleSearchTask(getResources(), SearchActivity.this);
                        break;
                }
                searchTask.execute(params);
            }
        }
    }

    /**
     * The static helpers below give code outside an instance, including the static
     * ParseCoursesTask, access to the activity's fields.
     */
    public static String getLogTag () {
        return LOG_TAG;
    }

    /**
     * The search type is stored as its ordinal, which onCreate turns back into the enum; the
     * nearby bytes are added only when present.
     */
    public static Intent createIntent ( Context context, Enums.Search search_type, byte [] nearby )
    {
        Intent searches = new Intent ( context, SearchActivity.class );
        searches.putExtra("search_type", search_type.ordinal() );
        if ( nearby != null )
             searches.putExtra ("nearby", nearby );
        return searches;
    }

    public static Intent createIntent ( Context context, Enums.Search search_type )
    {
        return createIntent ( context, search_type,null );
    }

    public static void setResetFlag ( SearchActivity activity, boolean resetAdapter )
    {
        activity.resetAdapter = resetAdapter;
    }

    public static void setPendingSearch ( SearchActivity activity, SearchRunnable pendingSearch )
    {
        activity.pendingSearch = pendingSearch;
    }

    public static void callShowInitialState ( SearchActivity activity )
    {
        activity.showInitialState ();
    }

    public static BackgroundTask getSearchTask ( SearchActivity activity )
    {
        return activity.searchTask;
    }

    public static Handler getHandler ( SearchActivity activity )
    {
        return activity.handler;
    }

    public static JSONObject getNearbyResponse ( SearchActivity activity )
    {
        return activity.nearbyResponse;
    }

    public static SearchRunnable getPendingSearch ( SearchActivity activity )
    {
        return activity.pendingSearch;
    }

    public static Enums.Search getSearchType ( SearchActivity activity )
    {
        return activity.searchType;
    }

    public static SearchView getSearchView ( SearchActivity activity )
    {
        return activity.searchView;
    }

    public static void setSearchTask ( SearchActivity activity, BackgroundTask task )
    {
        activity.searchTask = task;
    }
}
