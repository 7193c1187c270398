/*
 * Shows a user's game rounds both as markers on a map and as a list in a sliding panel. onCreate
 * adds the map fragment if it is absent and starts RoundsLoadAsync for the user id from the
 * intent. ListLoadCallback passes the result to onMapDataLoaded, which builds markerOptions and
 * the list adapter. Markers are drawn by fitMapToMarkers, which runs both after the data loads and
 * when MapReadyCallback gets the map, so whichever of the two happens last places the markers and
 * frames the camera. Tapping a marker opens round details or zooms into a cluster, and two click
 * handlers switch clustering on or off.
 */
package org.melriria.game.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.melriria.game.R;
import org.melriria.game.async.LoadFriendsGameDataAsync;
import org.melriria.game.async.RoundsLoadAsync;
import org.melriria.game.data.model.GameListItem;
import org.melriria.game.data.model.MapMarkerOption;
import org.melriria.game.views.SlidingUpPanelLayout;

import unnamed.Analytics;
import unnamed.AppUtils;
import unnamed.ClusterIconProvider;
import unnamed.ClusteringSettings;
import unnamed.DataCallback;
import unnamed.ExtendedMap;
import unnamed.Logger4;
import unnamed.MarkerHandle;
import unnamed.OnMapReadyListener;
import unnamed.RoundAdapter;

public class FriendsGameActivity extends DataDroidActivity {

    public static final String TAG = AppUtils.getClassName(FriendsGameActivity.class);
    public com.androidmapsextensions.b mapFragment;
    public ExtendedMap googleMap;
    public ListView gamesList;

    /** The cluster radius. */
    public double clusterRadius = 180;

    /** The markers. */
    public final ArrayList<MarkerHandle> markers = new ArrayList<>();

    /**
     * Built from the loaded data and empty until a non-empty result arrives; while it is empty,
     * fitMapToMarkers returns at once.
     */
    public MarkerOptions[] markerOptions = new MarkerOptions[0];

    public ProgressBar progressSpinner;

    /**
     * Count carried as a cluster's data object; the position argument is accepted but not stored.
     */
    public static class Population {
        public int count;

        public Population(int count, LatLng position) {
            this.count = count;
        }
    }

    /**
     * Three fixed populations whose counts growthTask raises on each run.
     */
    public final Population[] populations = new Population[] {
            new Population(6, new LatLng(-50, 0)),
            new Population(28, new LatLng(-52, 1)),
            new Population(496, new LatLng(-51, -2)),
    };

    public final Handler handler = new Handler();
    /**
     * Each run replaces every count with count * 3 + 7 (6 becomes 25, then 82), checks the
     * selected cluster, then reposts itself one second later, so it repeats until its callbacks
     * are removed from handler.
     */
    public final Runnable growthTask = new Runnable() {
        @Override
        public void run() {
            for (Population population : populations) {
                population.count = population.count * 3 + 7;
            }
            expandClusterIfNeeded();
            handler.postDelayed(this, 1000);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.gamehistory);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressSpinner = (ProgressBar) findViewById(R.id.progress_spinner);
        progressSpinner.setVisibility(View.VISIBLE);
        setupToolbar();
        Analytics.GLOBAL_TRACKER.trackView("FriendsGame");
        AppUtils.trackScreen(FriendsGameActivity.this, "FriendsGame");
        setLoading(true);
        // Looks up the fragment by its "map" tag first, so a recreated activity reuses the
        // fragment the manager restored instead of adding a second one.
        mapFragment = (com.androidmapsextensions.b) getSupportFragmentManager().findFragmentByTag("map");
        BitmapFactory.decodeResource(this.getResources(), R.drawable.onecollection_map_pin);

        if (mapFragment == null) {
            mapFragment = com.androidmapsextensions.b.G();
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(R.id.titlebarRL, mapFragment, "map");
            trans.commit();
        }

        final ImageView imageView=(ImageView) findViewById(R.id.handle);
        SlidingUpPanelLayout slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // Only the handle image starts a drag of the panel.
        slidingUpPanelLayout.setDragView(imageView);

        // All slide callbacks are empty, so the panel moves without changing anything else on
        // screen.
        slidingUpPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void a(View panel) {

            }

            @Override
            public void b(View panel) {

            }

            @Override
            public void c(View panel) {

            }

            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void e(View panel) {

            }
        });
        gamesList = (ListView) findViewById(R.id.gamesLL);

        setUpPlaceholder();

        // 0 when the extra is absent; the same extra is read again in onMapDataLoaded and for each
        // marker tap.
        long userid = getIntent().getLongExtra("userid", 0);
        RoundsLoadAsync load = new RoundsLoadAsync(new ListLoadCallback());
        // The four longs go to RoundsLoadAsync in this order, with the user id last; the result
        // comes back through ListLoadCallback.onPostExecute.
        load.execute(0L, 100L, 1L, userid);
    }

    public final void setUpPlaceholder() {
    }

    /**
     * An empty result only hides the spinner: the old markers and list remain.
     */
    public final void onMapDataLoaded(LinkedHashMap gameList) {
        if(!gameList.isEmpty()) {
            // Clears the old handles so that fitMapToMarkers can refill the list from the new
            // options.
            markers.clear();
            // Turns the raw map of games into marker options and list items, using the user id and
            // first name from the intent.
            LoadFriendsGameDataAsync.FriendsGameResult data = LoadFriendsGameDataAsync.buildResult(gameList, getIntent().getLongExtra("userid", 0), getIntent().getStringExtra("firstName"));

            markerOptions = MapMarkerOption.build(this, data.markersOp);

            // Draws the markers now if the map is ready; if not, MapReadyCallback draws them once
            // it is.
            fitMapToMarkers();

            RoundAdapter adapter = new RoundAdapter(this, data.gameItems, getScreenName());
            gamesList.setAdapter(adapter);
            setLoading(false);
        } else {
            setLoading(false);
        }
    }

    /**
     * Marker titles hold round ids. A titled marker is one round and opens its details; an
     * untitled visible marker is treated as a cluster whose points are checked below.
     */
    public class MarkerClickListener implements ExtendedMap.OnMarkerClickListener {

        @Override
        public boolean onMarkerClick(MarkerHandle markerHandle) {
            if(!TextUtils.isEmpty(markerHandle.getTitle())) {
                Intent intent = MyGamesDetailsView.newIntent(FriendsGameActivity.this, Long.parseLong(markerHandle.getTitle()), getIntent().getLongExtra("userid", 0), getIntent().getStringExtra("firstName"));
                startActivity(intent);
            } else {
                if(markerHandle.isVisible()) {
                    boolean singleMarker = true;
                    String roundId = "";
                    // Compares each point with the next one. singleMarker becomes false only when
                    // both latitude and longitude differ, and roundId is read from the first
                    // point's title.
                    for (int i = 0; i < markerHandle.getPoints().size() - 1; i++) {
                        if (markerHandle.getPoints().get(i).getPosition().latitude != markerHandle.getPoints().get(i + 1).getPosition().latitude && markerHandle.getPoints().get(i).getPosition().longitude != markerHandle.getPoints().get(i + 1).getPosition().longitude)
                            singleMarker = false;
                        roundId = markerHandle.getPoints().get(0).getTitle();
                    }

                    // The points are treated as one spot that zooming cannot split, so the first
                    // round's details open instead.
                    if (singleMarker) {
                        Intent intent = MyGamesDetailsView.newIntent(FriendsGameActivity.this, Long.parseLong(roundId), getIntent().getLongExtra("userid", 0), getIntent().getStringExtra("firstName"));
                        startActivity(intent);
                    } else {
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (MarkerHandle geoItem : markerHandle.getPoints()) {
                            builder.include(geoItem.getPosition());
                        }
                        final LatLngBounds bounds = builder.build();
                        // Animates to the box around all of the cluster's points, with 40 px of
                        // padding.
                        final CameraUpdate camUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 40);
                        googleMap.animateCamera(camUpdate);
                    }
                }
            }
            // Reports the tap as handled in every branch, including for a hidden cluster.
            return true;
        }
    }

    public class MapReadyCallback implements OnMapReadyListener {

        @Override
        public void onMapReady(ExtendedMap aGoogleMap) {

            Logger4.logInfo(getLogTag(), "map:" + aGoogleMap);
            // With a null map, no listener or clustering is set; onResume registers the callback
            // again the next time the activity resumes.
            if(aGoogleMap == null) {
                return;
            }
            googleMap = aGoogleMap;
            // The listener and clustering are set on each ready callback, and fitMapToMarkers
            // covers the case where data arrived before the map was ready.
            googleMap.setOnMarkerClickListener(new MarkerClickListener());

            ClusteringSettings builder = new ClusteringSettings();
            builder.addMarkersDynamically(true);
            builder.iconDataProvider(new ClusterIconProvider(getResources()));
            googleMap.setClustering(builder);
            fitMapToMarkers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the map setup in MapReadyCallback is repeated each time the
        // activity returns to the front.
        mapFragment.E(new MapReadyCallback());
    }

    public final void fitMapToMarkers() {
        if(markerOptions.length == 0) {
            return;
        }
        if (googleMap != null) {
            try {
                // Clears the map before adding markers again, so repeated calls do not stack
                // duplicate markers on the map itself.
                googleMap.clear();
                for (MarkerOptions geoItem : markerOptions) {
                    MarkerHandle markerHandle = googleMap.addMarker(geoItem);
                    markers.add(markerHandle);
                }

                final LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (MarkerHandle geoItem : markers) {
                    builder.include(geoItem.getPosition());
                }

                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                int rwidth = metrics.widthPixels;
                // The camera box is the full width and 80% of the height, with 15% of the width as
                // padding: on a 1080x1920 screen that gives 1080x1536 with 162 px padding.
                int rheight = (metrics.heightPixels * 80) / 100;

                // The box is widened first, so that one marker or a tight group does not zoom in
                // to the map's limit.
                final LatLngBounds bounds = addpaddingtobound(builder.build());
                final int padding = (rwidth * 15) / 100;
                final CameraUpdate camUpdate = CameraUpdateFactory.newLatLngBounds(bounds, rwidth, rheight, padding);

                googleMap.moveCamera(camUpdate);
            } catch(Exception ex) {
                Logger4.logError(TAG, "Handled - setUpMap:" + ex, ex);
            }
        }
    }

    /**
     * Widens a span below 0.005 degrees so that each side gains 0.005 minus half the span. For a
     * latitude span of 0.002, each side moves out by 0.004 and the span becomes 0.010.
     */
    public final LatLngBounds addpaddingtobound(LatLngBounds bounds) {
        LatLng sw = bounds.southwest;
        LatLng ne = bounds.northeast;
        double minlat = 0.005;
        double minLng = 0.005;
        double deltaLat = Math.abs(sw.latitude - ne.latitude);
        double deltaLng = Math.abs(sw.longitude - ne.longitude);

        LatLng southwest;
        LatLng northeast;
        if (deltaLat < minlat) {
            southwest = new LatLng(sw.latitude-(minlat -(deltaLat/2)), sw.longitude);
            northeast = new LatLng(ne.latitude+(minlat -(deltaLat/2)), ne.longitude);
            bounds = new LatLngBounds(southwest, northeast);
        }
        else if (deltaLng < minLng) {
            southwest = new LatLng(sw.latitude, sw.longitude-(minLng -(deltaLng/2)));
            northeast = new LatLng(ne.latitude, ne.longitude+(minLng -(deltaLng/2)));
            bounds = new LatLngBounds(southwest, northeast);
        }
        return bounds;
    }

    /**
     * Applies the current radius, then lowers it by 10 for the next tap while it is above 100: 180
     * is used and 170 is stored, and from 110 the stored radius falls to 100 and stays there.
     */
    public void onClusterClick(View view) {
        if (googleMap == null) {
            return;
        }
        final ClusteringSettings builder = new ClusteringSettings();
        builder.iconDataProvider(new ClusterIconProvider(getResources()));
        builder.addMarkersDynamically(true);
        builder.clusterSize(clusterRadius);
        if (clusterRadius > 100) clusterRadius -= 10;
        googleMap.setClustering(builder);
    }

    public void onNormalClick(View view) {
        if (googleMap == null) {
            return;
        }
        // Resets the radius, so the next cluster tap starts again at 180.
        clusterRadius = 180;
        final ClusteringSettings builder = new ClusteringSettings();
        builder.enabled(false);
        builder.addMarkersDynamically(true);
        googleMap.setClustering(builder);
    }

    /**
     * Clears the selected marker only when it is hidden and its data is a Population.
     */
    public final void expandClusterIfNeeded() {
        final MarkerHandle cluster = googleMap.getSelectedMarker();
        if (cluster != null && !cluster.isVisible()) {
            Object type = cluster.getData();
            if (type instanceof Population) {
                cluster.clear();
            }
        }
    }

    public final static String getLogTag() {
        return TAG;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    /**
     * Shows or hides the spinner; GONE also frees its layout space.
     */
    public void setLoading(boolean loading) {
        progressSpinner.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class ListLoadCallback implements DataCallback{

        @Override
        public void onProgressUpdate(Object... params) {
            // no op
        }

        @Override
        public void onPostExecute(Object object) {
            // A non-null result always goes to onMapDataLoaded, even when it is empty.
            if(object != null) {
                onMapDataLoaded((LinkedHashMap)object);
            } else {
                // A null result shows a list with one empty GameListItem and leaves the map
                // unchanged.
                ArrayList<GameListItem> data = new ArrayList<>();
                data.add(new GameListItem());
                RoundAdapter adapter = new RoundAdapter(FriendsGameActivity.this, data, getScreenName());
                gamesList.setAdapter(adapter);
                setLoading(false);
            }
        }

        @Override
        public void onPreExecute() {
            // no op
        }
    }
}
