/*
 * Shows the user's game rounds as a pinned-section list and as markers on a clustered map,
 * together with a button that counts unsigned rounds. onCreate starts a user-stats request (or,
 * offline, a parse of the last saved JSON) and a friends-game load, and onViewCreated adds a load
 * from cache. ParseUserStatsTask turns stats into the empty-or-content flipper state, the button
 * label and the list's top margin. Game results from both loads pass through LoadGamesListener
 * into setUpAdapter. The map, once MapReadyCallback stores it, is filled by setUpMapPart2, which
 * waits until the map view has a size. The shared state is markersOp, mMap, adapter and
 * UserSession.unsignedRoundCount.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.async.LoadCacheFriendsGameDataAsync;
import org.melriria.game.async.LoadFriendsGameDataAsync;
import org.melriria.game.async.LogoutAsync;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.GameListItem;
import org.melriria.game.data.model.MapMarkerOption;
import org.melriria.game.data.model.User_Stats;
import org.melriria.game.ui.Maintenance;
import org.melriria.game.ui.MyGamesDetailsView;
import org.melriria.game.ui.UnsignedRoundList;
import org.melriria.game.views.PinnedSectionListView;
import org.melriria.game.views.SlidingUpPanelLayout;
import org.json.JSONObject;

public class MyGamesFragment extends TrackedScreenFragment implements Serializable, FilterToggleable {
    private static final long serialVersionUID = -7320835936161333681L;
    /**
     * Request code for the unsigned-rounds screen; onActivityResult reloads for any code and
     * result, so it is not checked on return.
     */
    private final int REQUEST_UNSIGNED = 2;
    public static final String TAG = AppUtils.getClassName(MyGamesFragment.class);
    /**
     * Stays null until MapReadyCallback assigns it and is reset in onDestroy; setUpMapIfNeeded
     * uses null to decide whether to ask for the map again.
     */
    private ExtendedMap mMap;
    private LoadFriendsGameDataAsync loadFriendsGameDataAsync;
    /**
     * At most one stats task is meant to be live: every place that starts one cancels the previous
     * one first.
     */
    private ParseUserStatsTask parseUserAsync;
    private PinnedSectionListView gamesLL;
    private ViewFlipper flipper;
    private ViewFlipper sliderHandler;
    private Button btnUnsignedRounds;
    private ImageView arrowUp;
    /**
     * Looked up by the tag "map" in onViewCreated, or created there and added under that tag.
     */
    private com.androidmapsextensions.b mMapFragment;
    private LoadCacheFriendsGameDataAsync loadFromCacheAsync;
    private RoundAdapter adapter;
    /**
     * Starts as an empty array so code that reads it before data arrives sees zero markers rather
     * than null; setUpAdapter replaces it.
     */
    private MarkerOptions[] markersOp = new MarkerOptions[0];
    protected boolean top;

    /**
     * Parses stats off the UI thread and applies them to the fragment. The fragment is held weakly
     * so a task that outlives it does not keep it alive, and a collected fragment just skips the
     * UI update.
     */
    public static class ParseUserStatsTask extends BackgroundTask {
        public final WeakReference activityRef;

        public ParseUserStatsTask(MyGamesFragment activity) {
            super(TAG);
            activityRef = new WeakReference(activity);
        }

        /**
         * A null response falls back to the last saved JSON; with neither, it returns null and
         * showStats does nothing. Only the first parsed entry is used, and it also updates the
         * cached stats and UserSession.unsignedRoundCount.
         */
        public User_Stats parseStats(JSONObject... responses) {
            User_Stats userStats = null;
            try {
                JSONObject data = responses[0];
                if (data == null) {
                    data = ObjectCache.loadJsonObject();
                }
                if (data == null) {
                    return null;
                }
                ArrayList<User_Stats> result = UserStatsParser.parseUserStats(data);
                // An empty parse result makes get(0) throw; the catch logs it and the method
                // returns null, so nothing is cached and the session count is unchanged.
                userStats = result.get(0);
                ObjectCache.saveUserStats(userStats);
                UserSession.unsignedRoundCount = userStats.total_unsigned_rounds;

            } catch (Exception e) {
                Logger4.error(TAG, "Handled - ParseCheckUserDataAsync.doInBackground:" + e, e);
            }
            return userStats;
        }

        public void showStats(User_Stats userStats) {
            // The base post-execute runs before any of the early returns below.
            super.onPostExecute(userStats);
            MyGamesFragment frag = (MyGamesFragment) activityRef.get();
            if (frag == null) {
                return;
            }
            if (userStats == null) {
                return;
            }
            // These guards cover a detached fragment and a view that is not built yet. flipper is
            // only set in onViewCreated, while onCreate already starts this task.
            if (frag.getActivity() == null) {
                return;
            }
            if (frag.flipper == null) {
                return;
            }

            // Child 0, the empty state, is chosen only when there are no signed rounds, no
            // unsigned rounds and the list has at most one row. For example, signed 0, unsigned 0
            // and an adapter of 1 row gives child 0; the same stats with 2 rows give child 1.
            if (userStats.total_signed_rounds <= 0 && userStats.total_unsigned_rounds <= 0 && (frag.adapter == null || frag.adapter.getCount() <= 1)) {
                Logger4.debug(TAG, "ParseCheckUserDataAsync.onPostExecute:flipper.setDisplayedChild(0)" + this);
                frag.flipper.setDisplayedChild(0);
            } else {
                Logger4.debug(TAG, "ParseCheckUserDataAsync.onPostExecute:flipper.setDisplayedChild(1)" + this);
                frag.flipper.setDisplayedChild(1);
            }

            // parseStats has just copied total_unsigned_rounds into this session field. The count
            // both picks the plural form and fills the format argument.
            int totalUnsignedRounds = UserSession.unsignedRoundCount;
            frag.btnUnsignedRounds.setText(frag.getResources().getQuantityString(R.plurals.unsigned_rounds, totalUnsignedRounds, totalUnsignedRounds));

            // The cast requires gamesLL to sit in a RelativeLayout. When unsigned rounds exist,
            // the list is pushed down 68dp to make room for the handle child that shows the
            // unsigned-rounds button.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frag.gamesLL.getLayoutParams();
            if (userStats.total_unsigned_rounds > 0) {
                params.setMargins(0, (int) UnitUtils.dipToPx(frag.getResources(), 68), 0, 0);
                frag.sliderHandler.setDisplayedChild(1);
            } else {
                params.setMargins(0, 0, 0, 0);
                frag.sliderHandler.setDisplayedChild(0);
            }
            // The params are set again so the changed margin takes effect in layout.
            frag.gamesLL.setLayoutParams(params);
        }

        @Override
        public Object doInBackground(Object[] params) {
            // Every caller passes a JSONObject[] to execute, which is what lets this cast succeed.
            return parseStats((JSONObject[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            showStats((User_Stats) result);
        }
    }

    private void startParseUser(JSONObject response) {
        // The fresh response is saved before parsing so the offline path and the error fallback
        // can reuse it later.
        ObjectCache.saveJsonObject(response);
        cancelTask(parseUserAsync);
        parseUserAsync = new ParseUserStatsTask(this);
        parseUserAsync.execute(new JSONObject[]{response});
    }

    /**
     * A 401 logs the user out and stops here. A 503 opens the maintenance screen with an alert
     * message and finishes this activity. Any other status, or no HTTP response at all, re-parses
     * the last saved JSON if there is one.
     */
    private void handleLoadError(final Activity activity, final VolleyError error) {
        if (activity == null) {
            return;
        }
        Intent intent = null;
        String errorMessage = null;
        // This is null when the request failed without an HTTP response, such as a timeout or no
        // connection; that case goes to the cached fallback.
        NetworkResponse errorResponse = error.networkResponse;
        if (errorResponse != null) {
            if (errorResponse.statusCode == 401) {

                Logger4.info(TAG, "Calling LoginActivity");
                LogoutAsync logoutAsync = new LogoutAsync(activity, TAG);
                logoutAsync.execute();
                return;
            } else if (errorResponse.statusCode == 503) {
                Logger4.info(TAG, "Calling Maintenance");
                intent = Maintenance.createMaintenanceIntent(activity, false);
                errorMessage = activity.getString(R.string.settings_network_issue);
            }
        }
        if (intent != null) {
            intent.putExtra("crouton_message", errorMessage);
            // The style travels as the enum ordinal, so the receiver must map the int back to the
            // enum.
            intent.putExtra("crouton_style", Enums.CroutonStyle.ALERT.ordinal());
            activity.startActivity(intent);
            activity.finish();
        } else {

            JSONObject data = ObjectCache.loadJsonObject();
            if (data != null) {
                cancelTask(parseUserAsync);
                parseUserAsync = new ParseUserStatsTask(this);
                parseUserAsync.execute(new JSONObject[]{data});
            }
        }
    }
    /**
     * arrowUp is null until onViewCreated has run, and these helpers run from delayed posts.
     */
    private void startArrowAnimation(Animation aniSlide) {
        if (arrowUp == null) return;
        arrowUp.startAnimation(aniSlide);
    }

    private void hideArrowWithAnimation(Animation outAnimation) {
        if (arrowUp == null) return;
        // The view is hidden first; the fade plays over it and it stays gone afterwards.
        arrowUp.setVisibility(View.GONE);
        arrowUp.startAnimation(outAnimation);
    }

    /**
     * Receives FriendsGameResult objects from both the cached load and the network load; a null
     * result changes nothing.
     */
    public class LoadGamesListener extends AsyncCallback {

        @Override
        public void onPostExecute(Object o) {
            if (o != null) {
                LoadFriendsGameDataAsync.FriendsGameResult result = (LoadFriendsGameDataAsync.FriendsGameResult) o;
                // a still valid cache needs no refresh
                if (!LoadCacheFriendsGameDataAsync.isCachedDataValid(result)) {
                    // Switches to the content child before rebuilding the adapter and markers from
                    // the result.
                    flipper.setDisplayedChild(1);
                    setUpAdapter(result.gameItems, result.markersOp);
                }
            }

        }
    }

    @Override
    public void reload() {
        // Refreshes stats, then restarts the game load with the same parameters onCreate uses,
        // cancelling any load still running.
        checkUserData(getActivity());
        cancelTask(loadFriendsGameDataAsync);
        loadFriendsGameDataAsync = new LoadFriendsGameDataAsync(new LoadGamesListener());
        Long[] params = new Long[]{0L,
                100L,
                1L,
                UserSession.getUserId()
        };
        loadFriendsGameDataAsync.execute(params);
        // Slide the up arrow twice, then fade it out
        if (arrowUp == null) return;
        arrowUp.setVisibility(View.VISIBLE);
        // The animations need a Context, so without an activity the arrow stays visible and no
        // animation is scheduled.
        if (getActivity() == null) return;
        final Animation aniSlide = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_view_out_up);
        final Animation outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        // x takes the values 700 and 2100; the next value, 3500, ends the loop. That gives two
        // slides 1.4s apart, sharing one Animation object, before the fade at 2800ms.
        for (int x = 700; x <= 2100; x += 1400) {
            arrowUp.postDelayed((() -> startArrowAnimation(aniSlide)), x);
        }
        arrowUp.postDelayed(() -> hideArrowWithAnimation(outAnimation), 2800);

    }

    public void openUnsignedRounds() {
        Intent intent = new Intent(getActivity(), UnsignedRoundList.class);
        // When that screen returns, onActivityResult calls reload, so the counts and list refresh.
        startActivityForResult(intent, REQUEST_UNSIGNED);
    }

    public final void checkUserData(final Activity activity) {
        // Offline, the task gets a null response, so parseStats falls back to the saved JSON.
        // Online, a Volley GET (method 0) is queued, and its listeners route to startParseUser or
        // handleLoadError.
        if (!NetworkUtils.isConnected()) {
            cancelTask(parseUserAsync);
            parseUserAsync = new ParseUserStatsTask(this);
            parseUserAsync.execute(new JSONObject[]{null});
        } else {
            try {
                String checkUserDataURL = ApiUrls.latestRoundUrl();
                ApiJsonRequest jsObjRequest = new ApiJsonRequest(0, checkUserDataURL, createSuccessListener(), createErrorListener(activity), getScreenName());
                RequestQueue2.getInstance().addRequest(jsObjRequest);
            } catch (Exception e) {
                Logger4.error(TAG, "Handled - checkUserData:" + e, e);
            }
        }
    }

    public final void cancelTask(BackgroundTask task) {
        // Null-safe, so it can be called on tasks that were never started.
        if (task != null) task.cancel(true);
    }

    public final Response.Listener createSuccessListener() {
        return response -> startParseUser((JSONObject) response);
    }

    public final Response.ErrorListener createErrorListener(final Activity activity) {
        return error -> handleLoadError(activity, error);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        reload();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_gamehistory, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps adapter, markersOp and tasks across configuration changes;
        // onViewCreated then reattaches the existing adapter to the new list view.
        setRetainInstance(true);
        Analytics.GLOBAL_TRACKER.trackScreenView("MyGames");
        AppUtils.trackScreen(getActivity(), "MyGames");
        // loadUserStats must return non-null here, since its field is read directly.
        UserSession.unsignedRoundCount = ObjectCache.loadUserStats().total_unsigned_rounds;
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception ignore) {
            if (!MelriRiaApplication.isEmulator()) {
                AppUtils.checkPlayServices(getActivity(), 13);
            }
        }
        // Both loads start before any view exists; results that arrive early find flipper null and
        // are dropped by the guards in showStats.
        checkUserData(getActivity());
        loadFriendsGameDataAsync = new LoadFriendsGameDataAsync(new LoadGamesListener());
        Long[] params = new Long[]{0L,
                100L,
                1L,
                UserSession.getUserId()
        };
        loadFriendsGameDataAsync.execute(params);
    }

    @Override
    public boolean isFilterEnabled() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing the map makes a later setUpMapIfNeeded ask the map fragment for the map again.
        mMap = null;

        cancelTask(loadFriendsGameDataAsync);
        cancelTask(loadFromCacheAsync);
        cancelTask(parseUserAsync);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Re-applies the flipper rule from cached stats. When the cached unsigned count
            // differs from the session count, or the session flags changed rounds, it also updates
            // the button and margin and returns without map setup. A thrown exception, such as
            // views not yet bound, is logged and map setup still runs.
            User_Stats userStats = ObjectCache.loadUserStats();

            if (userStats.total_signed_rounds <= 0
                    && userStats.total_unsigned_rounds <= 0
                    && (adapter == null || adapter.getCount() <= 1)) {
                flipper.setDisplayedChild(0);
            } else {
                flipper.setDisplayedChild(1);
            }
            int unsignedRounds = UserSession.unsignedRoundCount;
            if (userStats.total_unsigned_rounds != unsignedRounds || UserSession.roundsChanged) {
                btnUnsignedRounds.setText(getResources().getQuantityString(R.plurals.unsigned_rounds, unsignedRounds, unsignedRounds));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gamesLL.getLayoutParams();
                if (userStats.total_unsigned_rounds > 0) {
                    params.setMargins(0, (int) UnitUtils.dipToPx(getResources(), 68), 0, 0);
                    sliderHandler.setDisplayedChild(1);
                } else {
                    params.setMargins(0, 0, 0, 0);
                    sliderHandler.setDisplayedChild(0);
                }
                gamesLL.setLayoutParams(params);
                // The return skips setUpMapIfNeeded on this resume.
                return;
            }
        } catch (Exception e) {
            Logger4.warn(TAG, "Handled - onCreate:" + e, e);
        }
        setUpMapIfNeeded();
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public byte[] getData() {
        return null;
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {

        super.onViewCreated(root, savedInstanceState);

        // On a retained fragment the child map fragment may already exist, so it is looked up by
        // tag before one is created.
        mMapFragment = (com.androidmapsextensions.b) getChildFragmentManager().findFragmentByTag("map");

        flipper = (ViewFlipper) root.findViewById(R.id.flipper);
        User_Stats userStats = ObjectCache.loadUserStats();
        // This first choice uses only the cached unsigned count; showStats and onResume later
        // apply the fuller empty-state rule.
        if (userStats.total_unsigned_rounds > 0) {
            Logger4.debug(TAG, "onViewCreated:flipper.setDisplayedChild(1)" + this);

            flipper.setDisplayedChild(1);
        } else {
            Logger4.debug(TAG, "onViewCreated:flipper.setDisplayedChild(0)" + this);
            flipper.setDisplayedChild(0);
        }
        if (mMapFragment == null) {
            try {
                // The new fragment is added under the tag "map" so the lookup above finds it next
                // time. A commit after the state is saved throws IllegalStateException, which is
                // logged instead of crashing.
                mMapFragment = com.androidmapsextensions.b.G();
                final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.titlebarRL, mMapFragment, "map");
                transaction.commit();
            } catch (IllegalStateException e) {
                Logger4.error(TAG, "Handled - onViewCreated:" + e, e);
            }
        }
        SlidingUpPanelLayout slidingLayout = (SlidingUpPanelLayout) root.findViewById(R.id.sliding_layout);
        arrowUp = (ImageView) root.findViewById(R.id.img_mygame_arrow_up);

        sliderHandler = (ViewFlipper) root.findViewById(R.id.flipper_handle);
        btnUnsignedRounds = (Button) root.findViewById(R.id.btnUnSignedRounds);
        int total_unsigned_rounds = userStats.total_unsigned_rounds;
        btnUnsignedRounds.setText(getResources().getQuantityString(R.plurals.unsigned_rounds, total_unsigned_rounds, total_unsigned_rounds));
        btnUnsignedRounds.setOnClickListener(this::onUnsignedRoundsClick);

        // Only the handle area starts a drag of the sliding panel, so the list below can still
        // scroll.
        slidingLayout.setDragView(sliderHandler);
        if (getView() != null) {
            gamesLL = (PinnedSectionListView) getView().findViewById(R.id.gamesLL);
            gamesLL.setShadowVisible(true);

            // When the adapter is not there yet, setUpAdapter sets it once the first load
            // finishes.
            if (adapter != null) { // the adapter may already exist from an earlier load
                gamesLL.setAdapter(adapter);
            }
        }
        setUpMapIfNeeded();

        // The cached load reports through the same listener as the network load, so whichever
        // result arrives later replaces the list.
        loadFromCacheAsync = new LoadCacheFriendsGameDataAsync(new LoadGamesListener());
        loadFromCacheAsync.execute();

    }

    /**
     * Markers are rebuilt every time. They go on the map right away only if the map is ready and
     * the first item has a non-zero userId; otherwise MapReadyCallback places them later through
     * setUpMap. The adapter is rebuilt only while the fragment is attached, and any exception,
     * such as a null gamesLL, is logged.
     */
    public void setUpAdapter(ArrayList items, MapMarkerOption[] markers) {
        try {
            markersOp = MapMarkerOption.build(getActivity(), markers);
            if (getActivity() != null) {

                if (!items.isEmpty() && ((GameListItem) items.get(0)).userId != 0 && mMap != null) {
                    setUpMap();
                }
                adapter = new RoundAdapter(getActivity(), items, getScreenName());
            }
            gamesLL.setAdapter(adapter);
            setUpMapIfNeeded();
        } catch (Exception e) {
            Logger4.error(TAG, "Handled - LoadFriendsGameDataAsync.onPostExecute:" + e, e);
        }
    }

    /**
     * This does nothing unless there are markers, a ready map and a map view. With a zero width it
     * defers to the next pre-draw; the listener removes itself so it fires once, and returning
     * false cancels that one frame.
     */
    public final void setUpMap() {
        try {
            if (markersOp != null && markersOp.length > 0 && mMap != null && mMapFragment.getView() != null) {
                // wait until the map view has been laid out and has a width
                if (mMapFragment.getView().getWidth() == 0) {
                    mMapFragment.getView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            if (mMapFragment != null && mMapFragment.getView() != null)
                                mMapFragment.getView().getViewTreeObserver().removeOnPreDrawListener(this);
                            setUpMapPart2();
                            return false;
                        }
                    });
                } else {
                    setUpMapPart2();
                }
            }
        } catch (Exception e) {
            Logger4.warn(TAG, "Handled - setUpMap:" + e, e);
        }
    }

    public void setUpMapIfNeeded() {
        /**Do a null check to confirm that we have not already instantiated the map.*/
        if (mMap == null) {
            if (mMapFragment != null) {
                // MapReadyCallback is the object that stores the map in mMap and then calls
                // setUpMap.
                mMapFragment.E(new MapReadyCallback());
            }
        }
    }

    public void setUpMapPart2() {
        // Stops when the fragment is being removed; this matters because the retries below can
        // arrive late.
        if (isRemoving()) return;

        View map = mMapFragment.getView();
        // The bounds fit needs the view's pixel size, so a missing or zero-sized view is retried
        // every 1000ms until it has a size or the fragment is collected.
        if (map == null || map.getWidth() == 0 || map.getHeight() == 0) {
            /**need to delay code so the map knows its width and height*/
            Handler mHandler = new Handler();
            mHandler.postDelayed(new ReloadMapRunnable(this), 1000);
            return;
        }

        try {
            // The map is cleared first so repeated calls do not pile up duplicate markers.
            mMap.clear();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (MarkerOptions m : markersOp) {
                MarkerHandle gMarker = mMap.addMarker(m);
                LatLng latLng = gMarker.getPosition();
                builder.include(latLng);
            }
            LatLngBounds bounds = builder.build();
            // The padding is 15% of the map width; for example, a 1080px-wide map gives 162px.
            int padding = (int) (map.getWidth() * .15);
            if (markersOp.length > 0) {
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, map.getWidth(), map.getHeight(), padding);
                mMap.moveCamera(cu);
                CameraPosition cP = mMap.getCameraPosition();
                // A tight fit, such as one marker or markers close together, gives zoom 12 or
                // more; that is reset to zoom 8 to show the surrounding area.
                if (cP.zoom >= 12) {
                    mMap.moveCamera(CameraUpdateFactory.zoomTo(8));
                }
            } else {
                setUpMap();
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Retries map setup later without keeping the fragment alive; it does nothing once the
     * fragment is gone.
     */
    public static class ReloadMapRunnable implements Runnable {
        public final WeakReference activityRef;

        public ReloadMapRunnable(MyGamesFragment myGamesFragment) {
            activityRef = new WeakReference(myGamesFragment);
        }

        @Override
        public void run() {
            MyGamesFragment frag = (MyGamesFragment) activityRef.get();
            if (frag != null) {
                frag.setUpMapPart2();
            }
        }
    }

    private void onUnsignedRoundsClick(View v) {
        openUnsignedRounds();
    }

    public static MyGamesFragment newInstance() {
        return new MyGamesFragment();
    }

    public class MapReadyCallback implements OnMapReadyListener {

        @Override
        public void onMapReady(ExtendedMap googleMap) {
            // A callback that arrives after detach or without a map is ignored, so mMap stays
            // null.
            if ((googleMap == null) || getActivity() == null) return;
            MyGamesFragment.this.mMap = googleMap;
            mMap.setOnMarkerClickListener(new MarkerClickListener());
            try {
                ClusteringSettings clusterOptions = new ClusteringSettings();
                clusterOptions.enabled(true);
                clusterOptions.iconDataProvider(new ClusterIconProvider(getResources()));
                // A clustering failure is logged and markers are still placed by setUpMap, without
                // clustering.
                mMap.setClustering(clusterOptions);
            } catch (Exception e) {
                Logger4.error(TAG, "Handled - onMapReady:" + e, e);
            }
            setUpMap();
        }
    }

    public class MarkerClickListener implements ExtendedMap.OnMarkerClickListener {

        @Override
        public boolean onMarkerClick(MarkerHandle marker) {
            try {
                if (!TextUtils.isEmpty(marker.getTitle())) {
                    Intent intent = MyGamesDetailsView.newIntent(getActivity(), Long.parseLong(marker.getTitle()), UserSession.getUserId(), UserSession.getFirstName());
                    startActivity(intent);
                } else {
                    String roundId = "";
                    if (marker.isVisible()) {
                        boolean isSamePoint = true;
                        // Compares each pair of neighbouring points; with 3 points it checks 0
                        // with 1 and 1 with 2, and any difference clears isSamePoint.
                        for (int i = 0, n = marker.getPoints().size() - 1; i < n; i++) {
                            if (marker.getPoints().get(i).getPosition().latitude != marker.getPoints().get(i + 1).getPosition().latitude || marker.getPoints().get(i).getPosition().longitude != marker.getPoints().get(i + 1).getPosition().longitude)
                                isSamePoint = false;
                            roundId = marker.getPoints().get(0).getTitle();
                        }
                        if (isSamePoint) {
                            Intent intent = MyGamesDetailsView.newIntent(getActivity(), Long.parseLong(roundId), UserSession.getUserId(), UserSession.getFirstName());
                            startActivity(intent);
                        } else {
                            // Build bounds around the clustered markers
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            for (MarkerHandle item : marker.getPoints()) {
                                builder.include(item.getPosition());
                            }
                            // Zoom to boundaries
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 40);
                            // The bounds use a 40px padding.
                            mMap.animateCamera(cu);
                        }
                    }
                }
            } catch (Exception e) {
                Logger4.error(TAG, "Handled - onMarkerClick:" + e, e);
            }
            // Returning true consumes the click in every path, including after a logged exception.
            return true;
        }
    }
}
