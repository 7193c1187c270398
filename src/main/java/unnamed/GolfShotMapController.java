/*
 * Drives the golf-round map screen. It rebuilds the current hole on a map view: a dark world mask
 * with the hole cut out, feature polygons, the user marker, shot arcs and distance labels, and
 * draggable edit markers for shots and the pin. It also runs a touch-driven range finder over a
 * snapshot bitmap and draws a small lock-screen map (the green, or the whole hole with distance
 * arcs). The map arrives through setUpMapIfNeeded and MapReadyCallback, and most drawing methods
 * do nothing useful until googleMap is set. Redraws are serialised by the updateInProgress flag,
 * with a two-second fallback retry. Pin, tee and ball positions are derived from the lazily loaded
 * holePolygons and pinPositionApi. A background IntersectionMarkerTask measures green distances
 * and sends them to a connected wear device.
 */
package unnamed;

import androidx.core.content.ContextCompat;

import kotlinx.coroutines.CoroutineDispatcher;

import androidx.core.content.res.ResourcesCompat;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.data.model.ArcPolygon;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.SettingsValue;
import org.melriria.game.data.model.HolePolygons;
import org.melriria.game.data.model.NearByGolfCourse;
import org.melriria.game.data.model.PinPositionAPI;
import org.melriria.game.data.model.Polygon;
import org.melriria.game.data.model.RoundMaster;
import org.melriria.game.data.model.ScorecardAPI;
import org.melriria.game.data.model.Scorecard_HoleIndex;
import org.melriria.game.data.model.Shot;
import org.melriria.game.data.model.UpdateShotSave;
import org.melriria.game.maps.GameGolfMapView;
import org.melriria.game.views.LockMapView;
import org.melriria.game.views.MapRangeFinderView;

/**
 * Base controller for the round map. Subclasses supply the AI-shot drawing and the guided
 * last-shot, empty-hole and summary markers through the abstract methods. The map calls back into
 * onZoomChanged because MapReadyCallback registers this object as the camera listener.
 */
public abstract class GolfShotMapController implements CameraChangeListener {
    public static final String TAG = AppUtils.getClassName(GolfShotMapController.class);

    public final GameActivity activity;
    public RoundSessionManager roundManager;
    /**
     * Cached thread pool wrapped as a coroutine dispatcher. Each IntersectionMarkerTask is
     * executed on it, so several tasks can run at once unless startIntersectionTask's pending flag
     * holds them back.
     */
    public final CoroutineDispatcher backgroundExecutor = BackgroundTask.wrap(Executors.newCachedThreadPool());

    /**
     * Point the range-finder line starts from and the live user marker is placed at.
     * drawMapForLocation and placePinMarker set it; when Bluetooth or the range finder is active,
     * or in placePinMarker, it first passes through validateLocation.
     */
    public LatLng ballPosition;

    public PinMarker pinMarker;

    /**
     * MarkerInfo entries for the normal-mode shot labels and the putt marker built by
     * addShotsOnMap. clearShotMarkers clears their overlays and empties the list before each
     * rebuild.
     */
    public ArrayList shotMarkers = new ArrayList();
    public Polyline rangeFinderLine;
    public boolean rangeFinderEnabled = false;
    public TileOverlay tileOverlay;
    /**
     * Factor applied to metre distances before they are shown or compared. It is 1 for metres and
     * 1.09361329834 for yards, so 100 m shows as 109 yds. addShotsOnMap picks the " yds" suffix by
     * comparing against exactly this constant.
     */
    public double distanceScale = 1;
    public Enums.AiMode aiMode = Enums.AiMode.NOT;
    /**
     * Latest ArcPolygon array per hole number, written by drawHolePolygon each time it draws the
     * whole-hole lock view.
     */
    public final SparseArray arcPolygonsByHole = new SparseArray();

    /**
     * Tee centre per zero-based hole index (current hole number minus one), filled by
     * getTeeLocation. Nothing in this class removes entries, so the first tee found for an index
     * keeps being returned.
     */
    public final SparseArray teeLocationCache = new SparseArray(18);

    public ImageView lockGradient;
    /**
     * Directory searched first for the per-hole range-finder snapshot named "snapshot_<course
     * id>_<hole number>". It is set lazily by MapTouchListener.onTouchDown, and toggleRangeFinder
     * only consults it when satelliteMap is on.
     */
    public java.io.File snapshotDir;
    /**
     * Second directory searched for the same snapshot name. It is used whenever the first gave no
     * bitmap.
     */
    public java.io.File fallbackSnapshotDir;
    public ScorecardAPI scorecard;
    public LatLng userLocation;
    public LatLng fairwayLocation;
    public String locationLabel;
    /**
     * Set to true by setDeviceOrMobileLocation when the accepted location came from the "DEVICE"
     * source, and to false for "MOBILE". The value is passed to the user marker builder when a
     * marker is created.
     */
    public boolean useDeviceLocation = false;
    public NearByGolfCourse course = new NearByGolfCourse();

    /**
     * Heading in degrees from tee to green, normalised to 0..360 by drawMapForLocation. It rotates
     * the camera, and the shot arcs are drawn with it when addShotsAtBearing or
     * refreshShotsAtCurrentBearing replay it.
     */
    public double bearing = 0;
    /**
     * Inverted busy flag: true means a redraw may start. scheduleLocationMapUpdate swaps it to
     * false. The finally block of drawMapForLocation and MapFallbackRunnable set it back to true.
     */
    public AtomicBoolean updateInProgress = new AtomicBoolean(true);
    /**
     * Location used by the last clear-and-draw pass. isGuidanceUpdateNeeded measures movement
     * against it.
     */
    public LatLng guidanceLocation;

    public HolePolygons holePolygons;
    public PinPositionAPI pinPositionApi;

    public UserLocationMarker userLocationMarker;

    /**
     * Edit-mode MarkerInfo entries, one per drawn shot plus the edit pin. The last entry that
     * addEditShotMarkers fills with points owns the white polyline that updateInfoMarkerPosition
     * reshapes while a marker is dragged.
     */
    public ArrayList infoMarkers = new ArrayList();

    public boolean editMode = false;
    public GolfMapController googleMap;

    public MapRangeFinderView rangeFinderView;

    /**
     * Display width and height in pixels, read once in the constructor. clampToScreen and
     * isMarkerWithinScreen measure edges against them.
     */
    public final int[] screenSize = {0, 0};

    public LockMapView lockMapView;
    public GameGolfMapView mapView;

    /**
     * Both flags are read from preferences once, at construction, so a preference change needs a
     * new controller. satelliteMap picks the base map and snapshot order; manualLocation enables
     * tap-to-set-location.
     */
    public final boolean satelliteMap;
    public final boolean manualLocation;
    /**
     * True after drawHolePolygon has drawn the whole-hole lock view, false after drawGreenPolygon.
     * It decides whether the lock map is rebuilt or only stripped of non-polygon items, and
     * drawRangeFinderDistance only draws labels while it is false.
     */
    public boolean holePolygonsDrawn = false;
    /**
     * Pending two-second retry posted by scheduleLocationMapUpdate. It is removed whenever a draw
     * reaches its finally block or a new schedule replaces it.
     */
    public MapFallbackRunnable fallbackRunnable;
    public AmtRoundController pinChangeListener;
    /**
     * AI shot display mode passed to the subclass hooks. It defaults to 1, and resetAiShotMode
     * restores that.
     */
    public int aiShotMode = 1;
    /**
     * Golfer gender used to choose the tee in drawHolePolygon. It is loaded from settings on first
     * use and then kept.
     */
    public Enums.GolfGender userGender = null;
    public IntersectionMarkerTask intersectionTask;
    public TaggingGameFragment aiModeListener;
    /**
     * Last range-finder touch. placeLocationMarker replays it so the range-finder line follows a
     * new ball position without a fresh touch.
     */
    public MotionEvent lastTouchEvent;
    /**
     * The three arc distances in the display unit: 200, 250 and 300 for yards, or 175, 225 and 275
     * for metres. drawHolePolygon builds one ArcPolygon per entry.
     */
    public final double[] distanceThresholds;
    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that constructs the controller. The fallback, redraw retries and range-finder close delay
     * all run there.
     */
    public final Handler handler = new Handler();

    /**
     * Set by startIntersectionTask and cleared in applyIntersections, so at most one
     * round-distance task is outstanding. Tasks started from drawing code ignore it.
     */
    public boolean intersectionPending = false;

    /**
     * Needs an activity whose round session is ready. The AI mode, unit scale, distance
     * thresholds, screen size and map preferences are all fixed here.
     */
    public GolfShotMapController(GameActivity activity) {
        super();

        this.activity = activity;
        this.roundManager = activity.getRoundSession();
        RoundMaster roundMaster = roundManager.getRoundMaster();
        if (roundMaster != null) {
            // Tournament mode wins over guidance: a round with both flags set ends as TOURNAMENT,
            // guidance alone gives AI, and neither gives NOT. A missing RoundMaster leaves NOT.
            aiMode = roundMaster.getUseGuidance() ? Enums.AiMode.AI : Enums.AiMode.NOT;
            aiMode = roundMaster.isTournamentMode() ? Enums.AiMode.TOURNAMENT : aiMode;
        }

        distanceThresholds = new double[3];
        SettingsValue settings = ObjectCache.loadSettings();
        // The yard branch also sets distanceScale. The metre branch leaves it at its initial 1.
        boolean uomYARD = settings.getDistance_uom() == Enums.GolfUnits.YARD;
        if (uomYARD) {
            distanceScale = 1.09361329834;
            distanceThresholds[0] = 200.0;
            distanceThresholds[1] = 250.0;
            distanceThresholds[2] = 300.0;
        } else {
            distanceThresholds[0] = 175.0;
            distanceThresholds[1] = 225.0;
            distanceThresholds[2] = 275.0;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        screenSize[0] = size.x;
        screenSize[1] = size.y;

        SharedPreferences prefs = MelriRiaApplication.getPreferences();
        satelliteMap = prefs.getBoolean("pref_playgolf_map_satellite", activity.getResources().getBoolean(R.bool.pref_map_satellite_default));
        manualLocation = prefs.getBoolean("pref_playgolf_manual_location", activity.getResources().getBoolean(R.bool.pref_play_golf_manual_location));
    }

    /**
     * Chooses the location to draw from, then hands everything to drawMapForLocation on the main
     * thread. A live round with no known user location asks for the device's last location
     * asynchronously. A fix less accurate than 30 m, or a failed request, falls back to the tee
     * centre. Otherwise the stored user location is used, or the tee when it is null. The
     * aiShotMode given is stored for later redraws.
     */
    public void refreshUserLocationOnMap(boolean blackoutMode, boolean clearAndDraw, boolean bluetooth, boolean animate, boolean drawAi, int aiShotMode) {
        this.aiShotMode = aiShotMode;
        Logger4.d(TAG, "setUserCurrentLocationNFeaturedLocationOnMap newLoc: " + userLocation +
                ", gameGolfMap:" + googleMap +
                ", blackoutMode:" + blackoutMode +
                ", clearNDraw:" + clearAndDraw +
                ", isBluetooth:" + bluetooth +
                ", aiShotMode:" + aiShotMode);
        if (activity == null) {
            Logger4.w(TAG, "setUserCurrentLocationNFeaturedLocationOnMap context is null");
            return;
        } else if (!isMapReady()) {
            Logger4.w(TAG, "setUserCurrentLocationNFeaturedLocationOnMap mMap is null");
        }

        if (roundManager.getRoundType() == Enums.RoundType.LIVE && userLocation == null) {
            LocationUpdates.requestLastLocationUi(activity.getContext(), new LocationUpdates.LocationListener() {
                @Override
                public void onLocation(Location location) {
                    AppUtils.runOnMainThread(() -> {
                        LatLng newLocation = new LatLng(location.getLatitude(), location.getLongitude());
                        // Location.getAccuracy is a radius in metres. For example, a fix with
                        // accuracy 45 exceeds 30 and is replaced by the tee centre, while one of
                        // 12 is used as is.
                        if (location.hasAccuracy() && location.getAccuracy() > 30) {
                            Logger4.w(TAG, "setUserCurrentLocationNFeaturedLocationOnMap.onSuccess - accuracy:" +
                                    location.getAccuracy() + ", location:" + newLocation);
                            newLocation = getTeeLocation();
                        }

                        drawMapForLocation(newLocation, blackoutMode, clearAndDraw, bluetooth, animate, drawAi, aiShotMode);
                    });
                }

                @Override
                public void onFailure(Exception e) {
                    AppUtils.runOnMainThread(() -> {
                        Logger4.e(TAG, "setUserCurrentLocationNFeaturedLocationOnMap.onFailure:" + e, e);

                        drawMapForLocation(getTeeLocation(), blackoutMode, clearAndDraw, bluetooth, animate, drawAi, aiShotMode);
                    });
                }
            });
        } else {
            LatLng newLocation = userLocation == null ? getTeeLocation(): userLocation;

            drawMapForLocation(newLocation, blackoutMode, clearAndDraw, bluetooth, animate, drawAi, aiShotMode);
        }
    }

    /**
     * Starts a redraw unless one is already in flight. compareAndSet lets only the first caller
     * through; later callers are logged and dropped until drawMapForLocation's finally sets the
     * flag back. A fallback is posted for 2000 ms so that a location callback that never returns
     * does not leave the flag stuck. The immediate redraw always clears, animates and draws AI
     * shots.
     */
    public void scheduleLocationMapUpdate(boolean blackoutMode, boolean clearAndDraw, boolean bluetooth) {
        if (updateInProgress.compareAndSet(true, false)) {
            if (fallbackRunnable != null) {
                handler.removeCallbacks(fallbackRunnable);
            }
            fallbackRunnable = new MapFallbackRunnable(blackoutMode, clearAndDraw, bluetooth);
            handler.postDelayed(fallbackRunnable, 2000);
            // On the main thread the redraw runs at once; from any other thread it is queued
            // through runOnUiThread. Either way the map is only touched on the UI thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                refreshUserLocationOnMap(blackoutMode, true, bluetooth, true, true, aiShotMode);
            } else {
                activity.runOnUiThread(() -> refreshUserLocationOnMap(blackoutMode, true, bluetooth, true, true, aiShotMode));
            }
        } else {
            Logger4.w(TAG, "setUserCurrentLocationNFeaturedLocationOnMapClear - skipping");
        }
    }

    /**
     * Draws the map for one location, in four cases. Blackout mode draws nothing. A connected
     * Bluetooth device only updates the marker and lock map. clearAndDraw rebuilds the whole hole.
     * Otherwise only the marker and, if asked, the AI shots are refreshed. Whatever happens,
     * including the early return on missing polygons, the finally block frees updateInProgress and
     * cancels the fallback.
     */
    public final void drawMapForLocation(LatLng firstLocation, boolean blackoutMode, boolean clearAndDraw, boolean bluetooth, boolean animate, boolean drawAi, int aiShotMode) {
        try {
            if (!blackoutMode) {
                if (activity.isBluetoothConnected()) {
                    placeLocationMarker(userLocation);
                }
                else {
                    if (clearAndDraw) {
                        // Remembered before clearing so isGuidanceUpdateNeeded can tell whether
                        // the user has since moved more than 5 m.
                        guidanceLocation = firstLocation;

                        // remove all map overlays.
                        resetMapOverlays();

                        // Padding is reset before the camera is computed, so the zoom fitted later
                        // uses the full view size.
                        mapView.setPadding(0, 0, 0, 0);

                        if (holePolygons != null) {
                            Polygon greenPolygon = holePolygons.getGreenPolygon();
                            Polygon holePolygon = holePolygons.getHolePolygon();
                            // Both the hole outline and the green are needed for the mask, camera
                            // and pin. Without them the overlays stay cleared and nothing else is
                            // drawn, but the finally block still releases the update flag.
                            if (holePolygon == null || greenPolygon == null) {
                                return;
                            }
                            if (holePolygon.getOptions().getPoints().size() > 1) {
                                // dark mask over the whole world with the hole cut out
                                PolygonOptions mask = new PolygonOptions();
                                // Twelve corner points run round the world between latitudes 85
                                // and -85 and longitudes -179.9 and 179.9, which stays inside the
                                // map's projection limits. With the hole outline added as a hole,
                                // everything outside the hole is shaded dark grey at alpha 200 of
                                // 255.
                                mask.add(new LatLng(85, 90),
                                        new LatLng(85, 0.1),
                                        new LatLng(85, -90),
                                        new LatLng(85, -179.9),
                                        new LatLng(0, -179.9),
                                        new LatLng(-85, -179.9),
                                        new LatLng(-85, -90),
                                        new LatLng(-85, 0.1),
                                        new LatLng(-85, 90),
                                        new LatLng(-85, 179.9),
                                        new LatLng(0, 179.9),
                                        new LatLng(85, 179.9)
                                );

                                mask.addHole(holePolygon.getCoordinates());
                                mask.fillColor(Color.argb(200, 33, 33, 33));
                                mask.strokeWidth(UnitUtils.dipToPx(activity.getResources(), 0));
                                mask.strokeColor(Color.TRANSPARENT);
                                mask.geodesic(true);

                                // The mask is stored as the hole polygon's map object. If the
                                // feature loop below runs, that reference is replaced by the
                                // coloured hole polygon.
                                holePolygon.setPolygon(googleMap.addPolygonFromOptions(mask));

                                // fading edge; widths that round to the previous one are skipped
                                float width = 0;
                                // The same options are reused with a transparent fill and drawn
                                // with growing strokes of 2 to 20 dp. The alpha is (40 - 2 *
                                // stroke) / 2, so stroke 1 gives 19 and stroke 10 gives 10. The
                                // strokes overlap most along the outline, which softens the mask's
                                // edge.
                                for (int stroke = 1; stroke <= 10; stroke++) {
                                    float strokeWidth = UnitUtils.dipToPx(activity.getResources(), stroke * 2);
                                    if (strokeWidth != width) {
                                        mask.fillColor(Color.TRANSPARENT)
                                                .strokeWidth(strokeWidth)
                                                .strokeColor(Color.argb((40 - stroke * 2) / 2, 33, 33, 33));

                                        googleMap.addPolygonFromOptions(mask);
                                        width = strokeWidth;
                                    }
                                }
                            }

                            // only create overlay if no offline map tiles are available
                            if (!satelliteMap || (tileOverlay != null && (!ShotEditUtils.hasOfflineMapTiles(scorecard.getGolfcourseId()) || !ShotEditUtils.hasMapTilesCached(scorecard.getGolfcourseId())))) {
                                // Holes features
                                for (Polygon polygon : holePolygons.getAll()) {
                                    // Only the hole outline is filled opaquely with the no-tile
                                    // colour, so it sits under the other features, which are drawn
                                    // semi-transparent on top.
                                    if (polygon == holePolygon) {
                                        if (holePolygon.getOptions().getPoints().size() > 1) {
                                            holePolygon.build();
                                            int color = ResourcesCompat.getColor(activity.getResources(), R.color.off_line_no_tile_color, null);
                                            holePolygon.getOptions().fillColor(color);
                                            holePolygon.getOptions().strokeColor(color);
                                            holePolygon.setPolygon(googleMap.addPolygonFromOptions(holePolygon.getOptions()));
                                        }
                                    } else {
                                        polygon.build();
                                        polygon.setSemiTransparentPolygons(true);
                                        polygon.setPolygon(googleMap.addPolygonFromOptions(polygon.getOptions()));
                                    }
                                }
                            }

                            ballPosition = new LatLng(firstLocation.latitude, firstLocation.longitude);

                            // Double-Check that the ball location is inside the bounds with bluetooth or the range finder
                            if (activity.isBluetoothConnected() || rangeFinderEnabled) {
                                ballPosition = validateLocation(ballPosition);
                            }
                            // resetMapOverlays has just nulled userLocationMarker, so after a
                            // clear this always builds a fresh marker. Non-live rounds get no user
                            // marker.
                            if (roundManager.getRoundType() == Enums.RoundType.LIVE) {
                                if (userLocationMarker == null) {
                                    userLocationMarker = ((UserLocationMarker.Builder) MarkerFactory.create(MarkerFactory.MarkerType.USER)).setPosition(ballPosition).setUserOrDevice(useDeviceLocation).build();
                                    googleMap.addMarker(userLocationMarker);
                                } else {
                                    userLocationMarker.setPosition(ballPosition);
                                }
                            }

                            // Set marker and move camera to hole.
                            LatLng greenLoc = greenPolygon.getCentre();
                            // The tee is chosen by the round's gender. Without a tee polygon the
                            // point (0, 0) is used, which then drives both the bearing and the
                            // fallback bounds.
                            Polygon teePolygon = holePolygons.getTeePolygon(roundManager.getGolfGender());
                            LatLng teeLoc = teePolygon != null ? teePolygon.getCentre() : new LatLng(0, 0);

                            new StringBuilder().append("**** greenLoc:").append(greenLoc).append(", teeLoc:").append(teeLoc).append(", fairway:").append(fairwayLocation);
                            LatLngBounds bounds;
                            // A hole outline with vertices gives the camera bounds directly.
                            // Otherwise tee, fairway midpoint and green centre are combined, which
                            // needs fairwayLocation from applyTargetLocation.
                            if (holePolygon.getVertices().size() > 0) {
                                bounds = holePolygon.build().bounds;
                            } else {
                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                builder.include(teeLoc);
                                builder.include(fairwayLocation);
                                builder.include(greenLoc);
                                bounds = builder.build();
                            }

                            // Recalculate bearing from the tee to the green.
                            bearing = SphericalUtil.computeHeading(teeLoc, greenLoc);
                            // SphericalUtil.computeHeading returns values from -180 to 180, so
                            // this maps them to 0..360. For example, -90 (west) becomes 270.
                            if (bearing < 0) {
                                bearing = bearing + 360;
                            }
                            // The camera is left alone in edit mode, so a redraw does not undo the
                            // zoom the user set while moving shots.
                            if (!isEditMode() && bounds != null) {
                                float zoom = MapUtil.calculateZoom(activity.getResources(), bounds, mapView.getWidth(), mapView.getHeight());
                                new StringBuilder().append("targetBearing:").append(bearing).append(", zoom:").append(zoom).append(", center:").append(bounds.getCenter());

                                CameraPosition cameraPosition = new CameraPosition.Builder()
                                        .target(bounds.getCenter())
                                        .zoom(zoom)
                                        .bearing((float) bearing)
                                        .build();

                                if (animate) {
                                    // The 800 ms animation refreshes the visible bounds only when
                                    // it finishes. A cancelled animation leaves them as they were
                                    // before.
                                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 800, new GoogleMap.CancelableCallback() {
                                        @Override
                                        public void onFinish() {
                                            googleMap.updateVisibleBounds();
                                        }

                                        @Override
                                        public void onCancel() {
                                            // Do nothing
                                        }
                                    });
                                } else {
                                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                    googleMap.updateVisibleBounds();
                                }
                            }
                            Logger4.d(TAG,"ADDShotOnMAP from setUserCurrentLocationNFeaturedLocationOnMap");
                            // Shot labels are drawn first. refreshShotMarkers then rebuilds the
                            // edit markers, and outside edit mode it only switches gestures off
                            // and clears the old edit overlays.
                            addShotsOnMap(bearing, bluetooth, aiShotMode);
                            Logger4.d(TAG,"calling addEditShots:setUserCurrentLocationNFeaturedLocationOnMap");
                            // In edit mode, once zoomed away from the initial zoom, the green is
                            // added on top so putt positions can be seen against it.
                            if (isEditMode() && !googleMap.isAtCurrentZoom()) {
                                googleMap.addPolygon(new PolygonMapItem.Builder().setPolygon(greenPolygon).build());
                            }
                            refreshShotMarkers();
                            if (!isEditMode()) {
                                // Outside edit mode the green intersection task runs with
                                // updateRound false, so its results are drawn on the lock map when
                                // the green view is showing.
                                intersectionTask = new IntersectionMarkerTask(this, validateLocation(getUserOrTeeLocation()), false);
                                intersectionTask.execute(backgroundExecutor);
                            }
                        }
                    } else {
                        // Without clearAndDraw only the location marker moves. AI shots are
                        // redrawn when requested, and the hole overlays stay as they were.
                        new StringBuilder().append("setUserCurrentLocationNFeaturedLocationOnMap exit 3 - isDrawAI[").append(drawAi).append("]");
                        placeLocationMarker(userLocation);
                        if (drawAi) {
                            showAiShots(aiShotMode);
                        }
                    }
                }
            }
        } catch (Exception innerE) {
            // The map throws this message while its view has no size yet. The same draw is retried
            // after one second through redrawMap, with the current aiShotMode. Other errors are
            // only logged.
            if (innerE.getMessage() != null && innerE.getMessage().contains("Map size can't be 0")) {
                Logger4.i(TAG, "Handled: setUserCurrentLocationNFeaturedLocationOnMap - "+ innerE);
                handler.postDelayed(() -> redrawMap(blackoutMode, clearAndDraw, bluetooth, animate, drawAi), 1000);
            } else {
                Logger4.e(TAG, "Handled: setUserCurrentLocationNFeaturedLocationOnMap - " + innerE, innerE);
            }
        } finally {
            updateInProgress.set(true);
            if (fallbackRunnable != null) {
                handler.removeCallbacks(fallbackRunnable);
            }
        }
    }

    /**
     * Takes a location only when its source label matches the source for the current blackout
     * mode: "DEVICE" in blackout, "MOBILE" otherwise. For example, with blackoutMode false a
     * "DEVICE" fix is ignored. getLocationSource as written here returns only those two values, so
     * the "BOTH" branches only take effect through an override. A null location changes nothing; a
     * null label throws.
     */
    public void setDeviceOrMobileLocation(LatLng deviceLatLng, String currentLocated, boolean blackoutMode, String locationLabel) {
        if (deviceLatLng != null) {
            if (currentLocated.equals("MOBILE") && (getLocationSource(blackoutMode).equals("MOBILE") || getLocationSource(blackoutMode).equals("BOTH"))) {
                userLocation = deviceLatLng;
                this.locationLabel = locationLabel;
                if (getLocationSource(blackoutMode).equals("MOBILE")) {
                    useDeviceLocation = false;
                }
            }

            if (currentLocated.equals("DEVICE") && (getLocationSource(blackoutMode).equals("DEVICE") || getLocationSource(blackoutMode).equals("BOTH"))) {
                userLocation = deviceLatLng;
                this.locationLabel = locationLabel;
                if (getLocationSource(blackoutMode).equals("DEVICE")) {
                    useDeviceLocation = true;
                }
            }
        }
    }

    /**
     * Only flips the flag and returns the new value. Markers and gestures change on the next
     * refreshShotMarkers or zoom change, which callers must trigger.
     */
    public boolean toggleEditMode() {
        editMode = !editMode;
        Logger4.d(TAG,"CALL AddshotonMap toggleEditMode");
        return editMode;
    }

    /** Enters or leaves edit mode; nothing happens when already there. */
    public void setEditMode(boolean editMode) {
        if (this.editMode != editMode) {
            toggleEditMode();
        }
    }

    /** True while shots are being edited, so that edits are saved with the shots. */
    public boolean getEditedShots() {
        return isEditMode();
    }

    /** Draws the edit markers with the shot the screen has selected. */
    public void addEditShots() {
        addEditShotMarkers(activity.getSelectedShotIndex());
    }

    public void addEditShotsAt(int selected) {
        addEditShotMarkers(selected);
    }

    public void refreshMarkers(boolean blackoutMode, boolean clearAndDraw, boolean bluetooth) {
        scheduleLocationMapUpdate(blackoutMode, clearAndDraw, bluetooth);
    }

    /**
     * Switches the range finder on or off. The flag flips at once on the calling thread, and the
     * view work runs on the UI thread. Turning it on loads the hole's snapshot bitmap, hides the
     * shot labels, overlays a MapRangeFinderView and places the pin marker. Turning it off fades
     * that view out, and one second later redraws the shot labels, the edit markers and the map
     * without clearing it.
     */
    public final void toggleRangeFinder(final MotionEvent touchEvent) {
        rangeFinderEnabled = !rangeFinderEnabled;
        activity.runOnUiThread(new Runnable() {

            @Override
            public synchronized void run() {
                if (rangeFinderEnabled) {
                    if (activity.getUsageTracker() != null) {
                        activity.getUsageTracker().incrementRFUsageCount();
                    }
                    Bitmap bitmap = null;
                    if (satelliteMap) {
                        // The first directory is only tried on a satellite map. For example,
                        // course 812 and hole 5 look for "snapshot_812_5".
                        File snapshotFile = new File(snapshotDir, "snapshot_" + scorecard.getGolfcourseId() + "_" + roundManager.getCurrentHoleNumber());
                        if (snapshotFile.exists())
                        {
                            bitmap = FileUtils.loadBitmap(snapshotFile);
                            if (bitmap == null)
                            {
                                Logger4.w(TAG, "WTF - bitmap didn't load!!!");
                            }
                        }
                    }
                    if (bitmap == null) {
                        File snapshotFile = new File(fallbackSnapshotDir, "snapshot_" + scorecard.getGolfcourseId() + "_" + roundManager.getCurrentHoleNumber());
                        if (snapshotFile.exists())
                        {
                            bitmap = FileUtils.loadBitmap(snapshotFile);
                            if (bitmap == null)
                            {
                                Logger4.w(TAG, "WTF - bitmap didn't load!!!");
                            }
                        }
                        else {
                            Logger4.w(TAG, snapshotFile.getName() + " does NOT exists");
                        }
                    }
                    if (bitmap == null) {
                        // With no bitmap from either directory only the message is shown, and no
                        // overlay is added.
                        activity.showMessage("Loading map images... Please wait", MessageType.INFO, false);
                    } else {
                        clearShotMarkers();

                        rangeFinderView = new MapRangeFinderView(activity.getContext());
                        mapView.addView(rangeFinderView);
                        rangeFinderView.setImageBitmap(bitmap, touchEvent);
                        // Without a stored user location the pin marker waits for the device's
                        // last known location. If that request fails, only an error is logged and
                        // no pin marker is placed.
                        if (userLocation == null) {
                            LocationUpdates.requestLastLocationUi(activity.getContext(), new LocationUpdates.LocationListener() {
                                @Override
                                public void onLocation(Location location) {
                                    AppUtils.runOnMainThread(() -> {
                                        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
                                        placePinMarker(position);
                                    });
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    Logger4.e(TAG, "toggleRangeFinder.onFailure:" + e, e);
                                }
                            });
                        } else {
                            placePinMarker(userLocation);
                        }
                    }
                } else {
                    if (rangeFinderView != null) {
                        rangeFinderView.setVisibility(View.INVISIBLE);
                    }
                    fadeOutAndHideImage(rangeFinderView);
                    // The delay matches the 1000 ms fade in fadeOutAndHideImage, so shot labels
                    // come back after the overlay is gone.
                    handler.postDelayed(() -> {
                        Logger4.d(TAG,"Calling AddShotOnMap from toggleRangeFinder");
                        addShotsAtBearing(bearing, false);
                        Logger4.d(TAG,"Calling AddEditShot from toggleRangeFinder");
                        refreshShotMarkers();
                        activity.setRangeFinderVisible(rangeFinderEnabled);
                        redrawMap(false, false, false, false, true);
                    }, 1000);
                }
            }
        });
    }

    /**
     * Sets the ball position to the validated point, redraws without clearing so only markers and
     * AI shots change, then adds a fresh pin marker at getPinLocation. The earlier pinMarker
     * reference is replaced without being removed here.
     */
    public final void placePinMarker(LatLng pinLatLng) {
        ballPosition = validateLocation(pinLatLng);
        activity.setRangeFinderVisible(rangeFinderEnabled);
        redrawMap(false, false, false, false, true);
        pinMarker = ((PinMarker.Builder) MarkerFactory.create(MarkerFactory.MarkerType.PIN)).setPosition(getPinLocation()).build();
        pinMarker.setPosition(getPinLocation());
        googleMap.addMarker(pinMarker);
    }

    /**
     * Adds the draggable edit pin and its info bubble anchor. The anchor sits 50 dp left or right
     * of the pin's screen point: with 50 dp = 150 px and the pin at x 500, a left bubble anchors
     * at 350 and a right one at 650. The pin can be dragged only once the user has zoomed away
     * from the initial zoom.
     */
    public final void addEditPinMarker(int index, int putts, boolean left, boolean selected) {
        Logger4.d(TAG,"addingEditPinMarker");
        float pinWidth = UnitUtils.dipToPx(activity.getResources(), 50);
        LatLng pinLatLng = getPinLocation();
        MarkerInfo info = new MarkerInfo(index);
        info.setLabel("pin");
        info.setActive(left);
        info.setSelected(selected);
        Point pinLocation = googleMap.getProjection().toScreenLocation(pinLatLng);
        info.setAnchor(new PointF(pinLocation.x + (left ? -pinWidth : pinWidth), pinLocation.y));
        infoMarkers.add(info);

        boolean draggable = !googleMap.isAtCurrentZoom();
        AbstractMarker editPinMarker = ((EditPinTouchMarker.Builder) MarkerFactory.create(MarkerFactory.MarkerType.EDIT_PIN))
                .setPosition(pinLatLng)
                .setLeft(left)
                .setSelected(selected)
                .setPutts(putts)
                .setDraggable(draggable)
                .setIndex(index)
                .setMarkerListener(new ShotMarkerListener())
                .build();

        googleMap.addMarker(editPinMarker);
        info.setStartMarker(editPinMarker.getMarker());
    }

    public void refreshShotsAtCurrentBearing(boolean isBlueTooth){
        addShotsAtBearing(bearing,isBlueTooth);
    }

    public final void addShotsAtBearing(double targetBearing, boolean isBluetooth) {
        addShotsOnMap(targetBearing, isBluetooth,aiShotMode);
    }

    public String getLocationLabel() {
        return locationLabel;
    }

    /**
     * Blackout mode listens to the paired device; otherwise the phone's own location is used.
     * setDeviceOrMobileLocation filters incoming fixes by this value.
     */
    public String getLocationSource(boolean blackoutMode) {
        return blackoutMode ? "DEVICE" : "MOBILE";
    }

    public LatLng getUserOrTeeLocation() {
        return userLocation == null ? getTeeLocation() : userLocation;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isMapReady() {
        return googleMap != null;
    }

    public boolean isRangeFinderEnabled() {
        return rangeFinderEnabled;
    }

    /**
     * Called by drawMapForLocation when the map is not cleared and AI shots are requested.
     */
    public abstract void showAiShots(int aiShotMode);

    public abstract void clearAiShotMarkers();

    public void resetAiShotMode() {
        aiShotMode = 1;
    }

    public void setPinChangeListener(AmtRoundController pinChangeListener) {
        this.pinChangeListener = pinChangeListener;
    }

    public void setCourse(NearByGolfCourse course) {
        this.course = course;
    }

    public void setAiModeListener(TaggingGameFragment aiModeListener) {
        this.aiModeListener = aiModeListener;
    }

    /**
     * Re-runs setup with the views already held. setUpMapIfNeeded only asks for a new map while
     * googleMap is null.
     */
    public void reloadMap() {
        setUpMapIfNeeded(mapView, lockMapView, lockGradient);
    }

    public void refreshShotMarkers() {
        Logger4.d(TAG,"calling addEditShots:addEditShots");
        addEditShotMarkers(activity.getSelectedShotIndex());
    }

    /**
     * Places the fairway midpoint between the pin and a target location. A target more than 500
     * display units from the pin is replaced by the tee centre: with yards, 480 m becomes 524.9
     * and switches to the tee. With clear set, the lock map is then drawn from scratch.
     */
    public final void applyTargetLocation(LatLng updateLocation, boolean clear) {
        // Far away from the pin: fall back to the tee.
        double distance = SphericalUtil.computeDistanceBetween(updateLocation, getPinLocation()) * distanceScale;
        if (distance > 500) {
            if (holePolygons != null) {
                Polygon teePolygon = holePolygons.getTeePolygon(roundManager.getGolfGender());
                if (teePolygon != null) {
                    updateLocation = teePolygon.getCentre();
                }
            }
        }

        fairwayLocation = MapUtil.greatCircleMidpoint(getPinLocation(), updateLocation);

        if (clear) {
            drawPolygon(true);
        }
    }

    /**
     * Reloads the current hole's polygons and recomputes fairwayLocation from the user's position,
     * or from the device's last location when none is stored. fairwayLocation is null until that
     * finishes, and stays null if the location request fails. Hole number 0 returns early. Any
     * exception shows an error and finishes the activity.
     */
    public void updateHoleInfo(boolean clear) {
        Logger4.d(TAG, "maps.updateHoleInfo called clear is " + clear);
        fairwayLocation = null;
        try {
            if (roundManager == null) {
                roundManager = activity.getRoundSession();
            }

            if (roundManager.getCurrentHoleNumber() == 0) {
                return;
            }

            holePolygons = roundManager.getCurrentHolePolygons();

            if (userLocation == null) {
                LocationUpdates.requestLastLocationUi(activity.getContext(), new LocationUpdates.LocationListener() {
                    @Override
                    public void onLocation(Location location) {
                        AppUtils.runOnMainThread(() -> {
                            LatLng updateLocation = new LatLng(location.getLatitude(), location.getLongitude());
                            applyTargetLocation(updateLocation, clear);
                        });
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Logger4.e(TAG, "UpdateHoleInfo.onFailure:" + e, e);
                    }
                });
            } else {
                applyTargetLocation(userLocation, clear);
            }
        } catch (Exception e) {
            Logger4.e(TAG, "Handled - updateHoleInfo:" + e, e);
            if (activity != null) {
                activity.showMessage("Missing Polygon Data!!!", MessageType.ERROR, false);
                activity.finish();
            }
        }
    }

    /**
     * Rebuilds the edit-mode markers. Old info overlays are cleared and scroll and zoom gestures
     * follow edit mode; outside edit mode it returns there. Each shot that is not removed gets a
     * labelled ShotMarker, alternating bubble sides and chained by a white polyline ending at the
     * pin. The edit pin is added last. At the initial zoom, putts other than the selected one are
     * folded into the pin's putt count.
     */
    public void addEditShotMarkers(int selected) {
        new StringBuilder().append("addEditShots() called with: selectedMarker = [").append(selected).append("]");

        LinkedList shots = roundManager.getActiveShots(0);

        if (googleMap == null) {
            return;
        }

        for (MarkerInfo info : (ArrayList<MarkerInfo>) infoMarkers) {
            info.clearOverlays();
        }

        infoMarkers = new ArrayList();

        googleMap.getUiSettings().setScrollGesturesEnabled(isEditMode());
        googleMap.getUiSettings().setZoomGesturesEnabled(isEditMode());

        if (!isEditMode()) {
            return;
        }

        // no shots: only the pin marker
        if (shots.size() <= 0) {
            if (pinMarker != null) {
                // remove modifiable pin marker
                pinMarker.remove();
                pinMarker = null;
            }
            addEditPinMarker(0, 0, false, !googleMap.isAtCurrentZoom());
            return;
        }

        // clear markers
        googleMap.clearMarkers();

        ArrayList<LatLng> points = new ArrayList();
        int shotCount = shots.size();
        activity.selectShot(shots, selected, getPinLocation(), distanceScale, null);
        // One-element array so clampToScreen can flip the side when it pushes a marker away from a
        // screen edge.
        boolean left[] = {false};
        float bubbleWidth = UnitUtils.dipToPx(activity.getResources(), 50);
        int pinIndex = 0;
        int greyedPutts = 0;
        int greyedShots = 0;
        boolean onGreen = false;
        for (int shotIndex = 0; shotIndex < shotCount; shotIndex++) {
            // The slot index is the count of markers already drawn. It matches the marker's place
            // in points, which updateInfoMarkerPosition replaces while the marker is dragged.
            MarkerInfo info = new MarkerInfo(pinIndex);
            info.setShotSave((UpdateShotSave) shots.get(shotIndex));
            // put everything else on edit
            info.getShotSave().shotWasOnEditMode = true;
            // Removed shots are skipped and counted, so later shots are renumbered without gaps.
            // At the initial zoom, putts other than the selected shot are counted instead of
            // drawn.
            if (info.getShotSave().removed) {
                greyedShots++;
            } else if (googleMap.isAtCurrentZoom() && info.getShotSave().isPutt() && selected != shotIndex) {
                greyedPutts++;
            } else {
                LatLng shotLatLng = new LatLng(Double.parseDouble(info.getShotSave().latitude), Double.parseDouble(info.getShotSave().longitude));
                // At the initial zoom every marker is kept on screen. When zoomed in, only putts
                // that fall outside the hole outline are clamped.
                if (googleMap.isAtCurrentZoom()) {
                    shotLatLng = clampToScreen(shotLatLng, left);
                } else if (info.getShotSave().equipment_subtype_id == Enums.ClubSubType.PUTT.getId() && holePolygons != null) {
                    // use the hole polygon for reference to constrain putt
                    Polygon greenPoly = holePolygons.getHolePolygon();
                    if (greenPoly == null || greenPoly.contains(shotLatLng)) {
                        // do nothing
                    } else {
                        shotLatLng = clampToScreen(shotLatLng, left);
                    }

                }

                Point pinLocation = googleMap.getProjection().toScreenLocation(shotLatLng);
                info.setAnchor(new PointF(pinLocation.x + (left[0] ? -bubbleWidth : bubbleWidth), pinLocation.y));
                points.add(shotLatLng);
                infoMarkers.add(info);
                // number the shots, skipping removed ones
                info.getShotSave().hole_shot_no = String.valueOf(shotIndex - greyedShots + 1);
                info.setSelected(shotIndex == selected);
                info.setActive(left[0]);

                // Reassigned on every drawn shot, so after the loop it holds true only when the
                // last drawn shot is both selected and a putt.
                onGreen = info.isSelected() && info.getShotSave().isPutt();

                info.setLabel(TextUtils.isEmpty(info.getShotSave().tag_label) ? "-" : info.getShotSave().tag_label);
                if (info.getShotSave().equipment_subtype_id == Enums.ClubSubType.PUTT.getId()) {
                    info.setLabel("P");
                }
                Logger4.d(TAG,"addEditShots: mInfo.label:" + info.getLabel());
                AbstractMarker shotMarker = ((ShotMarker.Builder) MarkerFactory.create(MarkerFactory.MarkerType.EDIT_SHOT))
                        .setPosition(shotLatLng)
                        .setLabel(info.getLabel())
                        .setSelected(info.isSelected())
                        .setLeft(info.isActive())
                        .setSourceBitValue(info.getShotSave().shot_source_bit_value)
                        .setIndex(info.getSlotIndex())
                        .setShot(info.getShotSave())
                        .setOnGreen(info.getShotSave().isPutt() ? ToggleState.ON : ToggleState.OFF)
                        .setMarkerListener(new ShotMarkerListener())
                        .build();

                googleMap.addMarker(shotMarker);

                info.setStartMarker(shotMarker.getMarker());

                left[0] = !left[0];
                pinIndex++;
            }
        }

        // The pin's index equals the number of drawn shots, which is where the pin is appended to
        // the last info's points below. It starts selected only when zoomed in with no shot
        // selected (-1).
        addEditPinMarker(pinIndex, greyedPutts, left[0], !googleMap.isAtCurrentZoom() && selected == -1);

        if (!points.isEmpty()) {
            MarkerInfo info = (MarkerInfo) infoMarkers.get(infoMarkers.size() - 1);
            info.setPoints(points);
            // add pin position for arc projection
            info.getPoints().add(getPinLocation());
            info.setPrimaryPolyline(googleMap.addPolylineFromOptions(new PolylineOptions().addAll(points).width(3).color(Color.WHITE)));
            info.getPrimaryPolyline().setZIndex(1100);
        }

        new StringBuilder().append("addEditShots: isInitialZoom:").append(googleMap.isAtCurrentZoom());

        // At the initial zoom the camera moves to the green when nothing is selected or the
        // selected last shot is a putt.
        if (googleMap.isAtCurrentZoom()) {
            if (selected == -1 || onGreen) {
                zoomToGreen();
            }
        }
    }

    public abstract boolean addEditShotOnMap(UpdateShotSave shot, String label, int shotNumber, double bearing, int aiShotMode, boolean left, int shotLabelNo);

    public abstract void addEmptyHoleMarker(int aiShotMode);

    public abstract void addShotSummaryMarker(LinkedList holeShots, boolean left);

    /**
     * Moves the range-finder target to the touch and redraws the ball-to-target-to-pin polyline.
     * The target sits 180 dp above the raw touch point. The polyline is created once at z-index
     * 1000 and then only has its points replaced. Any failure, such as no range-finder view yet,
     * is logged.
     */
    public final void updateRangeFinder(MotionEvent touchEvent) {
        if (touchEvent == null) {
            return;
        }
        lastTouchEvent = touchEvent;

        try {
            float yAddition = UnitUtils.dipToPx(activity.getResources(), 180);
            Point rangeFinderPoint = new Point((int) touchEvent.getRawX(), (int) (touchEvent.getRawY() - yAddition));
            LatLng latLng = googleMap.getProjection().fromScreenLocation(rangeFinderPoint);
            List<LatLng> points = new ArrayList();
            points.add(ballPosition);
            points.add(latLng);
            points.add(getPinLocation());
            if (rangeFinderLine == null) {
                PolylineOptions rangeFinderLineOptions = new PolylineOptions();
                rangeFinderLineOptions.width(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, activity.getResources().getDisplayMetrics()));
                rangeFinderLineOptions.color(Color.WHITE);
                rangeFinderLineOptions.addAll(points);
                rangeFinderLine = googleMap.addPolylineFromOptions(rangeFinderLineOptions);
                rangeFinderLine.setZIndex(1000);
            } else {
                rangeFinderLine.setPoints(points);
            }

            rangeFinderView.updateRange(touchEvent, points);
        } catch (Exception e) {
            Logger4.e(TAG, "Handled - updateRangeFinder:" + e, e);
        }
    }

    /**
     * Labels one green intersection on the lock map and returns its distance as an int. Labels are
     * drawn only while the green view is showing (holePolygonsDrawn false) and the lock map has a
     * size. Alignment 0 anchors the label's top at the point so it hangs below; any other value
     * puts it above. Integer.parseInt needs formatDistance to return digits only.
     */
    public final int drawRangeFinderDistance(LatLng shotLatLng, LatLng intersectionLatLng, int alignment) {
        String rangeFinderText = RoundSessionManager.formatDistance(intersectionLatLng, shotLatLng, distanceScale);
        if (lockMapView.hasSize() && !holePolygonsDrawn) {
            float smallDotSize = UnitUtils.dipToPx(activity.getResources(), 3);
            lockMapView.addCircle(new CircleOptions().center(intersectionLatLng).radius(smallDotSize).zIndex(1005).fillColor(Color.WHITE));
            lockMapView.addMarker(new MarkerOptions().position(intersectionLatLng).title(rangeFinderText).anchor(0.5f, alignment == 0 ? 0 : 1).zIndex(1005));
        }
        return Integer.parseInt(rangeFinderText);
    }

    /**
     * With Bluetooth connected the range-finder line is dropped, the lock map is redrawn without a
     * full rebuild, and the user marker is left where it is. With the range finder on, the marker
     * follows ballPosition and the line is replayed from the last touch. Non-live rounds always
     * lose the user marker.
     */
    public final void placeLocationMarker(LatLng locationLatLng) {
        if (activity.isBluetoothConnected()) {
            if (rangeFinderLine != null) {
                rangeFinderLine.remove();
                rangeFinderLine = null;
            }
            drawPolygon(false);
            locationLatLng = null;
        } else if (rangeFinderEnabled) {
            locationLatLng = ballPosition;
            updateRangeFinder(lastTouchEvent);
        } else if (rangeFinderLine != null) {
            rangeFinderLine.remove();
            rangeFinderLine = null;
        }
        if (roundManager.getRoundType() != Enums.RoundType.LIVE) {
            if (userLocationMarker != null) {
                userLocationMarker.remove();
            }
            userLocationMarker = null;
        } else if (locationLatLng != null) {
            if (userLocationMarker == null) {
                userLocationMarker = ((UserLocationMarker.Builder) MarkerFactory.create(MarkerFactory.MarkerType.USER)).setPosition(locationLatLng).setUserOrDevice(useDeviceLocation).build();
                googleMap.addMarker(userLocationMarker);
            } else {
                userLocationMarker.setPosition(locationLatLng);
            }
        }
    }

    /**
     * Rebuilds the normal-mode shot overlays and updates the hole's score and putt totals. Shots
     * that are not removed each get an arc to the next shot, or to the pin for the last shot, plus
     * a distance label. Putts are not drawn singly but summed into one "PIN" label. A hidden map
     * only gets totals, a missing map triggers setup, and an empty hole shows the pin and the
     * subclass's empty-hole marker.
     */
    public final void addShotsOnMap(double targetBearing, boolean bluetooth, int aiShotMode) {
        if (activity == null) {
            return;
        }
        if (activity.isMapHidden()) {
            updateShotTotalsWithoutMap();
            return;
        }
        if (!isMapReady()) {
            reloadMap();
            return;
        }
        try {
            LinkedList holeShots = roundManager.getHoleShots();
            // Evaluates as (live and needsRefresh) or hasPendingChanges, so pending changes alone
            // reload the shots in any round type.
            if (roundManager.getRoundType() == Enums.RoundType.LIVE && roundManager.needsRefresh || roundManager.hasPendingChanges) {
                roundManager.updateShots(isEditMode());
            }
            new StringBuilder().append("addShotsOnMap holeShots.size:").append(holeShots.size());
            if (holeShots.size() == 0) {
                roundManager.setHoleIndexScore(0);
                roundManager.setHoleIndexPutts(0);
                activity.updateRoundViews();
                if (pinMarker == null) {
                    pinMarker = ((PinMarker.Builder) MarkerFactory.create(MarkerFactory.MarkerType.PIN)).setPosition(getPinLocation()).build();
                    googleMap.addMarker(pinMarker);
                }
                addEmptyHoleMarker(aiShotMode);
                return;
            }
            // Labels are cleared before the range-finder and edit-mode return, so in those modes
            // the hole shows no normal-mode labels.
            clearShotMarkers();
            if (rangeFinderEnabled || isEditMode()) {
                return;
            }

            LinkedList nextHoleShots = roundManager.getActiveShots(roundManager.getSelectedHoleIndex() + 1);
            boolean nextHoleHasShot = false;
            for (int shotIndex = 0; shotIndex < nextHoleShots.size() && !nextHoleHasShot; shotIndex++) {
                if (!((UpdateShotSave) nextHoleShots.get(shotIndex)).removed) {
                    nextHoleHasShot = true;
                }
            }
            RoundMaster.HoleState state = roundManager.getHoleState();
            new StringBuilder().append("state:").append(state).append(", isBluetooth:").append(bluetooth)
                    .append(", nextHoleHasShot:").append(nextHoleHasShot);
            // A Bluetooth update sets the hole back to PLAYING unless the next hole already has an
            // active shot.
            if (bluetooth) {
                RoundMaster.HoleState playing = RoundMaster.HoleState.PLAYING;
                if (state != playing && !nextHoleHasShot) {
                    roundManager.setHoleState(playing);
                }
            }

            LinkedList filteredShots = new LinkedList();
            for (int shotIndex = 0; shotIndex < holeShots.size(); shotIndex++) {
                UpdateShotSave shot = (UpdateShotSave) holeShots.get(shotIndex);
                if (!shot.removed) {
                    // A detected shot that has been through edit mode becomes EDIT_DETECTED, is
                    // flagged for upload, and the round's shots are saved again. A shot still
                    // waiting on a response is marked as edited meanwhile.
                    if (shot.shotWasOnEditMode && shot.shot_source_bit_value == Enums.SourceBitValue.DETECTED.value) {
                        shot.shot_source_bit_value = Enums.SourceBitValue.EDIT_DETECTED.value;
                        if (shot.setEditNeeded("detectedShot")) {
                            roundManager.hasPendingChanges = true;
                        }
                        if (shot.isWaitingResponse) {
                            shot.editedWhileWaiting = true;
                        }
                        // save data to db.
                        ShotListMap shotMap = roundManager.loadShotsFromDb(roundManager.getPlayGolfRoundId(), false, "detectedShot");
                        roundManager.saveShots(shotMap, RoundSessionManager.ShotSaveType.ADDING_SHOT);
                    }
                    filteredShots.add(shot);
                }
            }

            Enums.AiMode mode = Enums.AiMode.NOT;
            int totalShots = 0;
            int puttPenalties = 0;
            boolean left = false;
            int totalPutts = 0;
            // Only indices 0 to 20 are counted and drawn, so shots past the twenty-first are left
            // out of both the labels and the totals.
            for (int shotIndex = 0; shotIndex < filteredShots.size() && shotIndex <= 20; shotIndex++) {
                UpdateShotSave shot = (UpdateShotSave) filteredShots.get(shotIndex);
                if (shot != null) {
                    totalShots++;
                    // Penalty strokes add to the count, so a shot with one penalty adds 2. The
                    // colour and number given to later shots include them.
                    totalShots = (int) (totalShots + shot.penalty_shot);
                    new StringBuilder().append("shot ").append(shotIndex).append(" : ").append(shot.toString())
                            .append(", zoom:").append(googleMap.getCameraPosition().zoom);
                    // Evaluates as (remy round and putter subtype) or isPutt, so any shot flagged
                    // as a putt counts as a putt in every round type.
                    if (roundManager.isRemyRound() && shot.equipment_subtype_id == Enums.ClubSubType.PUTT.getId() || shot.isPutt()) {
                        totalPutts++;
                        puttPenalties = (int) (puttPenalties + shot.penalty_shot);
                    } else {
                        String label = TextUtils.isEmpty(shot.tag_label) ? "-" : shot.tag_label;
                        if (shot.equipment_subtype_id == Enums.ClubSubType.PUTT.getId()) {
                            label = "P";
                        }
                        // In a live round with guidance, the final shot goes to the subclass,
                        // which returns the next bubble side. The AI mode is then reported to the
                        // listener.
                        if (filteredShots.size() - 1 == shotIndex && roundManager.isGuidanceEnabled() && roundManager.getRoundType() == Enums.RoundType.LIVE) {
                            left = addEditShotOnMap(shot, label, totalShots, targetBearing, aiShotMode, left, shotIndex);
                            mode = aiMode;
                        } else {
                            // distanceTarget is measured to, arcTarget is where the arc ends
                            LatLng distanceTarget;
                            LatLng arcTarget;
                            if (filteredShots.size() - 1 == shotIndex) {
                                distanceTarget = getPinLocation();
                                arcTarget = distanceTarget;
                            } else {
                                Shot nextShot = (UpdateShotSave) filteredShots.get(shotIndex + 1);
                                // When the next shot is a putt, the arc runs to the pin while the
                                // label gives the distance to where the putt was played. For
                                // example, a 140 m approach leaving a putt 8 m from the pin shows
                                // 140, with the arc ending at the pin.
                                if (nextShot.isPutt()) {
                                    arcTarget = getPinLocation();
                                    distanceTarget = new LatLng(Double.parseDouble(nextShot.latitude),
                                            Double.parseDouble(nextShot.longitude));
                                } else {
                                    arcTarget = new LatLng(Double.parseDouble(nextShot.latitude),
                                            Double.parseDouble(nextShot.longitude));
                                    distanceTarget = arcTarget;
                                }
                            }
                            MarkerInfo info = new MarkerInfo(0);
                            shotMarkers.add(info);
                            // Par comes from the men's par of the current hole. Without a
                            // scorecard, or if the lookup throws, par 4 is assumed.
                            long par;
                            try {
                                if (scorecard != null) {
                                    par = ((Scorecard_HoleIndex) scorecard.getHoleIndex().get(roundManager.getCurrentHoleNumber() - 1)).getMenPar();
                                } else {
                                    par = 4L;
                                }
                            } catch (Exception e) {
                                Logger4.e(TAG, "Handled - addShotsOnMap:" + e, e);
                                par = 4L;
                            }
                            int[] colors = ShotEditUtils.getShotColors(totalShots - 1, par);
                            LatLng shotLatLng = new LatLng(Double.parseDouble(shot.latitude),
                                    Double.parseDouble(shot.longitude));
                            ShotArcDrawer.Builder arcBuilder = new ShotArcDrawer.Builder();
                            arcBuilder.setMap(googleMap);
                            arcBuilder.setResources(activity.getResources());
                            arcBuilder.setMarkerInfo(info);
                            arcBuilder.setStart(shotLatLng);
                            arcBuilder.setEnd(arcTarget);
                            arcBuilder.setBearing(targetBearing);
                            arcBuilder.setColors(colors);
                            arcBuilder.build().draw();
                            // The side alternates, but isMarkerWithinScreen first flips it away
                            // from a near screen edge. The next shot takes the opposite of the
                            // side actually used.
                            boolean markerLeft = isMarkerWithinScreen(shotLatLng, left);
                            String penalty = shot.penalty_shot > 0L ? "+" + shot.penalty_shot + "PS" : "";
                            // The metre distance is truncated, then scaled, then truncated again.
                            // For example, 150.7 m in yards becomes 150 × 1.0936 = 164.04, shown
                            // as 164.
                            int distance = (int) ((int) SphericalUtil.computeDistanceBetween(shotLatLng, distanceTarget) * distanceScale);
                            String distanceLabel = distance + (distanceScale == 1.09361329834 ? " yds" : " mtrs");
                            AbstractMarker shotMarker = ((ShotLabelMarker.Builder) MarkerFactory.create(MarkerFactory.MarkerType.SHOT))
                                    .setPosition(shotLatLng)
                                    .setStyle(shot.shot_source_bit_value == Enums.SourceBitValue.DETECTED.value
                                            ? ShotMarkerIcons.ShotMarkerStyle.DETECTED : ShotMarkerIcons.ShotMarkerStyle.DEFAULT)
                                    .setLabel(label)
                                    .setDistance(distanceLabel)
                                    .setPenalty(penalty)
                                    .setLeft(markerLeft)
                                    .build();
                            googleMap.addMarker(shotMarker);
                            info.setStartMarker(shotMarker.getMarker());
                            left = !markerLeft;
                        }
                    }
                }
            }
            if (filteredShots.size() >= 20) {
                activity.showMessage("Cannot load high number of shot on map", MessageType.ERROR, true);
            }
            if (aiModeListener != null) {
                aiModeListener.setAiMode(mode);
            }
            roundManager.setHoleIndexScore(totalShots);
            roundManager.setHoleIndexPutts(totalPutts);
            // With putts on the hole, one pin label carries the putt count and putt penalties, and
            // AI markers are removed. Otherwise the subclass adds its summary marker.
            if (totalPutts > 0) {
                String penalty = puttPenalties > 0 ? "+" + puttPenalties + "PS" : "";
                AbstractMarker puttMarker = ((ShotLabelMarker.Builder) MarkerFactory.create(MarkerFactory.MarkerType.SHOT))
                        .setPosition(getPinLocation())
                        .setLabel("PIN")
                        .setDistance(totalPutts + (totalPutts == 1 ? " Putt" : " Putts"))
                        .setPenalty(penalty)
                        .setLeft(left)
                        .build();
                googleMap.addMarker(puttMarker);
                MarkerInfo info = new MarkerInfo(0);
                info.setStartMarker(puttMarker.getMarker());
                shotMarkers.add(info);
                clearAiShotMarkers();
            } else {
                addShotSummaryMarker(filteredShots, left);
            }
            activity.updateRoundViews();
        } catch (Exception e) {
            Logger4.e(TAG, "Handled - addShotOnMap:" + e, e);
        }
    }

    /**
     * Touch callbacks for the edit markers. A ShotMarker reports its slot index and the edit pin
     * its own index; other markers count as 0. Drags update the activity's selection and the edit
     * polyline, and a finished drag writes the new position back to the shot or the pin.
     */
    public class ShotMarkerListener implements MarkerListener {

        /**
         * Called during a drag with the marker's current position, so the selected shot's figures
         * follow the finger.
         */
        @Override
        public void onMarkerDrag(AbstractMarker touchMarker, MotionEvent motionEvent) {
            int index = 0;
            if (touchMarker instanceof ShotMarker) {
                index = ((ShotMarker) touchMarker).getIndex();
            } else if (touchMarker instanceof EditPinTouchMarker) {
                index = ((EditPinTouchMarker) touchMarker).getIndex();
            }
            Marker androidMapsMarker = touchMarker.getMarker();
            if (androidMapsMarker != null) {
                LinkedList shots = roundManager.getActiveShots(roundManager.getSelectedHoleIndex());
                activity.selectShot(shots, index, getPinLocation(), distanceScale, androidMapsMarker.getPosition());
                updateInfoMarkerPosition(index, androidMapsMarker.getPosition());
            }
        }

        @Override
        public void onMarkerTap(AbstractMarker touchMarker, MotionEvent motionEvent) {
            int index = 0;
            if (touchMarker instanceof ShotMarker) {
                index = ((ShotMarker) touchMarker).getIndex();
            } else if (touchMarker instanceof EditPinTouchMarker) {
                index = ((EditPinTouchMarker) touchMarker).getIndex();
            }
            Marker androidMapsMarker = touchMarker.getMarker();
            if (androidMapsMarker != null) {
                LinkedList shots = roundManager.getActiveShots(roundManager.getSelectedHoleIndex());
                activity.selectShot(shots, index, getPinLocation(), distanceScale, null);
                updateInfoMarkerPosition(index, androidMapsMarker.getPosition());
            }
        }

        /**
         * ShotMarkers are selected by their shot's position in the active list. The pin selects -1
         * and, at the initial zoom, moves the camera to the green first.
         */
        @Override
        public void onMarkerDragStart(AbstractMarker touchMarker) {
            LinkedList shots = roundManager.getActiveShots(roundManager.getSelectedHoleIndex());
            if (touchMarker instanceof ShotMarker) {
                ShotMarker shotMarker = (ShotMarker) touchMarker;
                int shotIndex = shots.indexOf(shotMarker.getShot());
                LatLng markerPosition = shotMarker.getMarker() != null ? shotMarker.getMarker().getPosition() : shotMarker.getPosition();
                activity.selectShot(shots, shotIndex, getPinLocation(), distanceScale, markerPosition);
            } else if (touchMarker instanceof EditPinTouchMarker) {
                activity.selectShot(shots, -1, getPinLocation(), distanceScale, getPinLocation());
                if (googleMap.isAtCurrentZoom()) {
                    zoomToGreen();
                }
            }
        }

        /**
         * On release the pin is saved through setPin, which rejects points off the green. A shot
         * gets its new coordinates as strings and a putt flag from the green outline. Its marker
         * icon follows that flag, it is flagged for upload, the shots are updated and the listener
         * is told.
         */
        @Override
        public void onMarkerDragEnd(AbstractMarker touchMarker, MotionEvent motionEvent) {
            LinkedList shots = roundManager.getActiveShots(roundManager.getSelectedHoleIndex());
            Marker androidMapsMarker = touchMarker.getMarker();
            if (androidMapsMarker == null) {
                Logger4.w(TAG, "touchMarker doesn't have a marker!!!");
                return;
            }
            if (touchMarker instanceof EditPinTouchMarker) {
                // update pin location in database
                setPin(androidMapsMarker.getPosition());
                activity.selectShot(shots, -1, getPinLocation(), distanceScale, androidMapsMarker.getPosition());
            } else if (touchMarker instanceof ShotMarker) {
                ShotMarker shotMarker = (ShotMarker) touchMarker;
                UpdateShotSave shot = shotMarker.getShot();
                LatLng position = androidMapsMarker.getPosition();
                shot.latitude = String.valueOf(position.latitude);
                shot.longitude = String.valueOf(position.longitude);

                // determine if shot is putt
                Polygon greenPoly = holePolygons != null ? holePolygons.getGreenPolygon() : null;
                if (greenPoly != null) {
                    shot.setPuttShot(greenPoly.isPointInPolygon(position));
                }

                // keep the marker's on-green state in line with the shot
                if (shot.isPutt()) {
                    if (shotMarker.getOnGreen() == ToggleState.OFF) {
                        shotMarker.setOnGreen(ToggleState.ON);
                        googleMap.showMarker(shotMarker);
                    }
                } else if (shotMarker.getOnGreen() == ToggleState.ON) {
                    shotMarker.setOnGreen(ToggleState.OFF);
                    googleMap.showMarker(shotMarker);
                }

                // show updated information
                int shotIndex = shots.indexOf(shot);
                activity.selectShot(shots, shotIndex, getPinLocation(), distanceScale, position);

                if (shot.setEditNeeded("ShotMoved")) {
                    roundManager.hasPendingChanges = true;
                }

                roundManager.updateShots2(isEditMode());

                if (pinChangeListener != null) {
                    pinChangeListener.updateShotLocation(shot, position.latitude, position.longitude);
                }
            }
        }

        /**
         * The last info entry owns the polyline points. A negative index is treated as 0, an index
         * past the list is ignored, and the polyline is reshaped in place.
         */
        public final void updateInfoMarkerPosition(int index, LatLng position) {
            if (!infoMarkers.isEmpty()) {
                MarkerInfo info = (MarkerInfo) infoMarkers.get(infoMarkers.size() - 1);
                index = index < 0 ? 0 : index;
                if (info.getPoints() != null && index < info.getPoints().size()) {
                    ArrayList points = info.getPoints();
                    points.set(index, position);
                    if (info.getPrimaryPolyline() != null) {
                        info.getPrimaryPolyline().setPoints(points);
                    }
                }
            }
        }
    }

    /**
     * Returns the bubble side for a marker, flipping it away from an edge within 90 dp. For
     * example, with width 1080 and 90 dp = 270 px, a right-side marker at x 900 is past 810 and
     * switches to the left. A projection failure returns true (left).
     */
    public boolean isMarkerWithinScreen(LatLng newLatLng, boolean currentLeft) {
        boolean left = currentLeft;
        try {
            Point point = googleMap.getProjection().toScreenLocation(newLatLng);
            float buffer = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, activity.getResources().getDisplayMetrics());
            if (currentLeft && (point.x < buffer)) {
                left = false;
            } else if (!currentLeft && point.x > screenSize[0] - buffer) {
                left = true;
            }
        } catch (Exception e) {
            Logger4.e(TAG, "Handled - checkMarkerWithinBounds:" + e, e);
            return true;
        }
        return left;
    }

    /**
     * Keeps a putt position sensible. The old position is kept while it lies within the hole
     * bounds widened by 10 m. Otherwise, without the Bluetooth API the putt goes 2 m from the pin
     * toward the new point; with it, to the midpoint of the new point and the pin. Missing
     * polygons, or any exception, return the old position.
     */
    public LatLng constrainPutt(LatLng oldLatLng, LatLng newLatLng, boolean bluetoothAPIActive) {
        try {
            LatLng computedLatLng = oldLatLng;
            if (holePolygons == null) {
                return computedLatLng;
            }

            // allow a 10 m buffer around the hole bounds
            Polygon holePolygon = holePolygons.getHolePolygon();
            if (holePolygon != null) {
                LatLngBounds bounds = holePolygon.getBounds();
                LatLng northEast = MapUtil.offsetByMeters(bounds.northeast, 10, 10);
                LatLng southWest = MapUtil.offsetByMeters(bounds.southwest, -10, -10);
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(southWest);
                builder.include(northEast);
                bounds = builder.build();

                if (bounds.contains(computedLatLng)) {
                    return computedLatLng;
                }
            }

            if (!bluetoothAPIActive) {
                double heading = SphericalUtil.computeHeading(getPinLocation(), newLatLng);
                return SphericalUtil.computeOffset(getPinLocation(), 2, heading);
            }
            return MapUtil.greatCircleMidpointCached(newLatLng, getPinLocation());
        } catch (Exception e) {
            Logger4.e(TAG, "Handled - checkPuttWithinBound:" + e, e);
            return oldLatLng;
        }
    }

    /**
     * Tests in order: null gives the tee; a point inside the hole outline is kept; with no last
     * shot the tee is used; anything more than 1000 display units from the pin gives the tee. For
     * example, 950 m in yards is 1038.9 and falls back to the tee, while 900 m (984.2) is kept.
     */
    public final LatLng validateLocation(LatLng location) {
        if (location == null) {
            return getTeeLocation();
        }

        // if our current location is in the hole polygon then it's valid because
        // this can be drawn on a map.
        if (holePolygons != null)
            if (holePolygons.getHolePolygon() != null) {
                if (holePolygons.getHolePolygon().isPointInPolygon(location)) {
                    return location;
                }
            }

        if (roundManager != null)
            if (roundManager.getLastShot() == null) {
                // without a last shot this must be the first one, so
                // this will be on the tee.
                return getTeeLocation();
            }

        // now check against the distance to pin.
        double actual = SphericalUtil.computeDistanceBetween(location, getPinLocation()) * distanceScale;
        // too far from the pin: place on tee.
        return actual > 1000 ? getTeeLocation() : location;
    }

    /**
     * Clears the map and rebuilds the tile overlay at z-index -10, so course tiles stay below
     * every polygon and marker. The user and pin markers are nulled even without a map, so the
     * next draw creates new ones.
     */
    public void resetMapOverlays() {
        // remove all markers & polylines & polygons from map so the next hole is clean
        if (isMapReady()) {
            shotMarkers.clear();
            if(googleMap != null) {
                googleMap.reset();
                if (tileOverlay != null) {
                    tileOverlay.remove();
                    MapTileProvider mapTileProvider = new MapTileProvider(course.id);
                    tileOverlay = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(mapTileProvider));
                    tileOverlay.setZIndex(-10);
                }
            }
        }
        userLocationMarker = null;
        pinMarker = null;
    }

    /**
     * Draws the lock map's green view: green, bunkers and fairways fitted to the green's bounds,
     * turned from ball to pin, with a pin dot. More than 25 units from the pin shows the distance
     * and starts the intersection task; closer shows the putt count. A redraw that follows a green
     * view only removes the non-polygon items and keeps the polygons.
     */
    public final void drawGreenPolygon(boolean isFirstDraw) {
        try {
            if (lockGradient != null) {
                lockGradient.setVisibility(View.VISIBLE);
            }
            if (holePolygons == null) {
                return;
            }

            if (!isFirstDraw && !holePolygonsDrawn) {
                lockMapView.removeNonPolygons();
            } else {
                Polygon greenPolygon = holePolygons.getGreenPolygon();
                if (greenPolygon != null) {

                    lockMapView.clearAndRedraw();

                    ArrayList<PolygonOptions> options = new ArrayList<>();

                    // Add green dark overlay.
                    options.add(greenPolygon.options);

                    for (Polygon polygon : holePolygons.getAll()) {

                        if (polygon.getType() == Polygon.Type.BUNKER || polygon.getType() == Polygon.Type.FAIRWAY) {
                            polygon.build();
                            polygon.setSemiTransparentPolygons(false);
                            options.add(polygon.options);
                        }
                    }

                    lockMapView.addPolygons(options, greenPolygon.bounds);
                }
            }
            // Cleared before the intersection task starts, so drawRangeFinderDistance will label
            // the green intersections on this view.
            holePolygonsDrawn = false;

            LatLng ball = validateLocation(getUserOrTeeLocation());
            lockMapView.setBearing((float) SphericalUtil.computeHeading(ball, getPinLocation()));

            float smallDotSize = UnitUtils.dipToPx(activity.getResources(), 3);
            lockMapView.addCircle(new CircleOptions().center(getPinLocation()).radius(smallDotSize).fillColor(ContextCompat.getColor(activity.getContext(), R.color.chinese_black)).zIndex(1002));

            String displayDistance = RoundSessionManager.formatDistance(getPinLocation(), ball, distanceScale);
            if (Integer.parseInt(displayDistance) > 25) {
                lockMapView.addMarker(new MarkerOptions().position(getPinLocation()).title(displayDistance).anchor(-0.1f, 0.5f).zIndex(1002));
                intersectionTask = new IntersectionMarkerTask(this, ball, false);
                intersectionTask.execute(backgroundExecutor);
            } else {
                long displayPutts = roundManager.getHoleIndexPutts();

                String puttLabel = displayPutts + (displayPutts == 1 ? " Putt" : " Putts");
                lockMapView.addMarker(new MarkerOptions().position(getPinLocation()).title(puttLabel).anchor(-0.1f, 0.5f).zIndex(1002));
            }
        } catch (Exception e) {
            Logger4.e(TAG, "Handled - drawGreenPolygon:" + e, e);
        }
    }

    /**
     * Draws the lock map's whole-hole view: all feature polygons turned from tee to pin, three
     * distance arcs and a white ball dot. Polygons are rebuilt only on a first draw or when
     * switching from the green view. Otherwise options stays empty, so the kept polygons are not
     * added again and the bearing is not reset.
     */
    public final void drawHolePolygon(boolean isFirstDraw) {
        try {
            if (lockGradient != null) {
                lockGradient.setVisibility(View.VISIBLE);
            }

            if (isFirstDraw || !holePolygonsDrawn) {
                lockMapView.clearAndRedraw();
            } else {
                lockMapView.removeNonPolygons();
            }

            LatLng fairway = fairwayLocation;

            // A null user location becomes the tee through validateLocation, so the arcs then
            // start at the tee.
            LatLng ball = validateLocation(userLocation);
            if (userGender == null) {
                SettingsValue prefs = ObjectCache.loadSettings();
                userGender = prefs.getUser_gender();
            }
            LatLng teeLatLng = null;
            ArrayList<PolygonOptions> options = new ArrayList<>();
            if (holePolygons != null) {
                for (Polygon polygon : holePolygons.getAll()) {
                    if (isFirstDraw || !holePolygonsDrawn) {
                        polygon.build();
                        options.add(polygon.options);
                    }
                    // Each FAIRWAY polygon overrides the fairway point, so the last fairway in the
                    // list wins.
                    if (polygon.getType() == Polygon.Type.FAIRWAY) {
                        fairway = polygon.getCentre();
                    }

                    // For male golfers the last tee polygon in the list wins; for others, the
                    // first.
                    if (userGender == Enums.GolfGender.MALE) {
                        if (polygon.getType() == Polygon.Type.TEE) {
                            teeLatLng = polygon.getCentre();
                        }
                    } else {
                        if (polygon.getType() == Polygon.Type.TEE && teeLatLng == null) {
                            teeLatLng = polygon.getCentre();
                        }
                    }
                }
            }
            if (!options.isEmpty() && teeLatLng != null) {
                lockMapView.setBearing((float) SphericalUtil.computeHeading(teeLatLng, getPinLocation()));

                lockMapView.addPolygons(options);
            }

            LatLng target = getPinLocation();
            // Compared in raw metres, without distanceScale. Within 300 m of the pin the arcs are
            // measured toward the pin instead of the fairway.
            double targetDistance = SphericalUtil.computeDistanceBetween(ball, target);

            // close to the pin: measure the arcs towards the pin
            if (targetDistance < 300) {
                fairway = target;
            }

            ArcPolygon[] arcPolygons = new ArcPolygon[distanceThresholds.length];

            for (int i = 0; i < distanceThresholds.length; i++) {
                arcPolygons[i] = new ArcPolygon(fairway, ball, distanceThresholds[i], distanceScale);
                arcPolygons[i].build();
            }

            // store active hole arc polygons
            arcPolygonsByHole.put(roundManager.getCurrentHoleNumber(), arcPolygons);

            for (ArcPolygon polygon : arcPolygons) {
                if (polygon.getArcOptions() != null) {
                    lockMapView.addPolyline(polygon.getArcOptions());
                }
                if (polygon.getMarkerOptions() != null) {
                    lockMapView.addMarker(polygon.getMarkerOptions());
                }
            }

            // Draw small ball.
            int smallDotSize = (int) UnitUtils.dipToPx(activity.getResources(), 3);
            lockMapView.addCircle(new CircleOptions().center(ball).radius(smallDotSize).fillColor(Color.WHITE).zIndex(1003));

            holePolygonsDrawn = true;
        } catch (Exception e) {
            if (e.getMessage() != null && e.getMessage().contains("Map size can't be 0")) {
                Logger4.w(TAG, "Handled - drawHolePolygon:" + e);
            } else {
                Logger4.e(TAG, "Handled - drawHolePolygon:" + e, e);
            }
        }
    }

    /**
     * Chooses between the green view and the whole-hole view of the lock map. Par comes from the
     * scorecard for the round's gender, or 3 past the listed holes. With a user location, more
     * than 250 display units out on a par 4 or 5 gives the whole hole; otherwise the green. For
     * example, 230 yds out on a par 4 shows the green. With no location, par 3 shows the green and
     * longer holes the whole hole.
     */
    public void drawPolygon(boolean isFirstDraw) {
        try {
            if (lockMapView == null) {
                Logger4.w(TAG, "drawPolygon maps are null or not initialized!!!");
                return;
            }

            int holeIndex = roundManager.getCurrentHoleNumber() - 1;
            holeIndex = holeIndex < 0 ? 0 : holeIndex;
            long par;
            if (scorecard.getHoleIndex().size() > holeIndex) {
                Scorecard_HoleIndex scorecardHoleIndex = (Scorecard_HoleIndex) scorecard.getHoleIndex().get(holeIndex);
                par = roundManager.getGolfGender() == Enums.GolfGender.MALE ? scorecardHoleIndex.getMenPar() : scorecardHoleIndex.getWomenPar();
            } else {
                par = 3;
            }
            if (userLocation != null) {
                LatLng pinLocation = getPinLocation();
                double distanceFromPinMeters = SphericalUtil.computeDistanceBetween(userLocation, pinLocation) * distanceScale;
                if (distanceFromPinMeters > 250 && par > 3) {
                    drawHolePolygon(isFirstDraw);
                } else {
                    drawGreenPolygon(isFirstDraw);
                }
            } else if (par <= 3) {
                drawGreenPolygon(isFirstDraw);
            } else {
                drawHolePolygon(isFirstDraw);
            }
        } catch (Exception e) {
            Logger4.e(TAG, "Handled: drawPolygon:" + e, e);
        }
    }

    /**
     * Fades the view out over one second and then removes it from the map view. An exception from
     * starting the animation is logged.
     */
    public final void fadeOutAndHideImage(final View view) {
        Animation fadeOut = new AlphaAnimation(1, 0);

        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(1000);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mapView.removeView(view);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        try {
            view.startAnimation(fadeOut);
        } catch (Exception e) {
            Logger4.e(TAG, "Handled - fadeOutAndHideImage: " + e, e);
        }
    }

    /**
     * Adds tee-to-fairway and fairway-to-pin distances, in unscaled metres. With fairwayLocation
     * still null the computation throws and 0 is returned.
     */
    public double getEstimatedYardHoleDistance() {
        try {
            // Work out estimated hole distance from current tee position to green.
            double distanceMeters = SphericalUtil.computeDistanceBetween(getTeeLocation(), fairwayLocation);
            distanceMeters += SphericalUtil.computeDistanceBetween(fairwayLocation, getPinLocation());
            return distanceMeters;
        } catch (Exception e) {
            Logger4.e(TAG, "Handled - getEstimatedYardHleDistance: " + e, e);
            return 0;
        }
    }

    /**
     * Loads the hole polygons if needed, and returns an empty list when there is no hole data or
     * no green.
     */
    public List getGreenPolygonPoints() {
        if (holePolygons == null) {
            holePolygons = roundManager.getCurrentHolePolygons();
        }
        return holePolygons != null ? holePolygons.getGreenPolygon() != null ? holePolygons.getGreenPolygon().options.getPoints() : new ArrayList() : new ArrayList();
    }

    /**
     * Edit markers depend on the zoom: clamping and putt folding apply only at the initial zoom,
     * so they are rebuilt after every zoom change in edit mode.
     */
    @Override
    public void onZoomChanged(float zoom) {
        new StringBuilder().append("zoomChanged:").append(zoom);

        // refresh view
        if (isEditMode()) {
            googleMap.clearMarkers();
            refreshShotMarkers();
        }
    }

    /**
     * Finds the hole a location belongs to. A hit on any feature of the current hole returns it at
     * once. Otherwise each hole whose outline contains the point is collected. Several matches
     * prefer a feature hit, then the nearest feature centre. One match returns that hole, and none
     * returns the current hole.
     */
    public int detectHoleNumber(LatLng location) {
        Logger4.w(TAG, "----- DETECTING HOLE NO -----");
        int holeCount = course.hole_count;
        int[] matchingHoles = new int[holeCount];
        HolePolygons currentPolygons = roundManager.getCurrentHolePolygons();
        if (currentPolygons != null) {
            for (Polygon polygon : currentPolygons.getAll()) {
                if (polygon.getType() != Polygon.Type.HOLE_INDEX && polygon.isPointInPolygon(location)) {
                    Logger4.d(TAG, "Match found for shot in selectedHole(" + roundManager.getCurrentHoleNumber() + ") Features polygon of type:"
                            + polygon.getType().name());
                    return roundManager.getCurrentHoleNumber();
                }
            }
        }
        int matchCount = 0;
        for (int hole = 1; hole <= course.hole_count; hole++) {
            HolePolygons polygons = roundManager.getHolePolygons(hole);
            if (polygons != null) {
                Polygon holePolygon = polygons.getHolePolygon();
                if (holePolygon != null && holePolygon.isPointInPolygon(location)) {
                    matchingHoles[matchCount] = hole;
                    matchCount++;
                }
            }
        }
        if (matchCount > 1) {
            int bestHole = roundManager.getCurrentHoleNumber();
            // The search starts at 10000 display units. For example, a point inside holes 3 and 4
            // that hits no feature, with hole 4's tee centre 40 away as the nearest, returns 4.
            long bestDistance = 10000L;
            String bestType = "";
            for (int i = 0; i < matchCount; i++) {
                int hole = matchingHoles[i];
                HolePolygons polygons = roundManager.getHolePolygons(hole);
                if (polygons != null) {
                    for (Polygon polygon : polygons.getAll()) {
                        polygon.build();
                        if (polygon.getType() != Polygon.Type.HOLE_INDEX && polygon.isPointInPolygon(location)) {
                            Logger4.d(TAG, "Match found for shot from multiple holes(" + Arrays.toString(matchingHoles)
                                    + ") and best match found in hole no(" + hole + ") Features polygon type:"
                                    + polygon.getType().name());
                            return hole;
                        }
                        long distance = (int) ((int) SphericalUtil.computeDistanceBetween(location, polygon.getCentre()) * distanceScale);
                        if (bestDistance > distance) {
                            bestType = polygon.getType().name();
                            bestDistance = distance;
                            bestHole = hole;
                        }
                    }
                }
            }
            Logger4.d(TAG, "Match found for shot from multiple holes(" + Arrays.toString(matchingHoles)
                    + ") and best match found in hole no(" + bestHole + ") based on distance(" + bestDistance
                    + ") from the feature polygon type:" + bestType);
            return bestHole;
        }
        if (matchCount == 1) {
            Logger4.d(TAG, "Match found for shot from all holes only one matched:hole no(" + matchingHoles[0] + ")");
            return matchingHoles[0];
        }
        Logger4.d(TAG, "------ No Match Found so returning selected Hole(" + roundManager.getCurrentHoleNumber() + ")");
        return roundManager.getCurrentHoleNumber();
    }

    /**
     * Long-press handling outside edit mode. Touch-down opens the range finder when the hole's
     * snapshot exists in either directory, and otherwise shows a loading message. Moves drag the
     * target, and lifting the finger closes the range finder.
     */
    public class MapTouchListener implements LongPressListener {
        @Override
        public void onTouchDown(MotionEvent ev) {
            if (isEditMode()) {
                return;
            }
            try {
                if (snapshotDir == null) {
                    snapshotDir = UserSession.getPolygonSnapshotsDir(scorecard.getGolfcourseId());
                }
                if (fallbackSnapshotDir == null) {
                    fallbackSnapshotDir = UserSession.getSatelliteSnapshotsDir(scorecard.getGolfcourseId());
                }
                String snapFileName = "snapshot_" + scorecard.getGolfcourseId() + "_" + roundManager.getCurrentHoleNumber();
                File snapshotFile = new File(snapshotDir, snapFileName);
                if (snapshotFile.exists()) {
                    toggleRangeFinder(ev);
                } else {
                    snapshotFile = new File(fallbackSnapshotDir, snapFileName);
                    if (snapshotFile.exists()) {
                        toggleRangeFinder(ev);
                    } else {
                        activity.showMessage("Loading map images... Please wait", MessageType.INFO, false);
                        Logger4.w(TAG, snapshotFile.getName() + " does not exists");
                    }
                }

            } catch (Exception exc) {
                Logger4.e(TAG, "Handled - MotionEvent.ACTION_DOWN:" + exc, exc);
                activity.showMessage("Upps!!! Something has gone wrong", MessageType.INFO, false);
            }
        }

        @Override
        public void onTouchMove(MotionEvent ev) {
            if (!isEditMode()) {
                updateRangeFinder(ev);
            }
        }

        @Override
        public void onTouchEnd(MotionEvent ev) {
            if (!isEditMode() && rangeFinderEnabled) {
                toggleRangeFinder(ev);
            }
        }
    }

    /**
     * Flings step to the next or previous hole through the activity's buttons, except in edit
     * mode.
     */
    public class HoleNavigationListener implements FlingListener {
        @Override
        public void onNextClicked() {
            if (!isEditMode()) {
                activity.performAction(R.id.btnNext, null);
            }
        }

        @Override
        public void onPreviousClicked() {
            if (!isEditMode()) {
                activity.performAction(R.id.btnPrevious, null);
            }
        }
    }

    /**
     * Background measurement of where the line from a start point across the green meets the green
     * outline. The green polygon is captured on the constructing thread, and the controller is
     * held only weakly, so results are dropped once it is gone.
     */
    public static class IntersectionMarkerTask extends BackgroundTask {
        public final WeakReference caller;
        public final LatLng origin;
        public final boolean useRoundDistance;
        public final Polygon greenPolygon;

        public IntersectionMarkerTask(GolfShotMapController controller, LatLng start, boolean updateRound) {
            super(TAG);
            this.caller = new WeakReference(controller);
            origin = start;
            useRoundDistance = updateRound;
            greenPolygon = controller.holePolygons != null ? controller.holePolygons.getGreenPolygon() : null;
        }

        @Override
        public LatLng[] doInBackground(Object... objects) {
            LatLng beyondGreen;
            LatLng greenCentre;
            try {
                // The line runs from the start point through the green centre to a point 50 m
                // beyond it. Without a green the three points collapse to (0, 0).
                greenCentre = greenPolygon.getCentre();
                double bearing = SphericalUtil.computeHeading(origin, greenCentre);
                beyondGreen = SphericalUtil.computeOffset(greenCentre, 50, bearing);
            } catch (Exception e) {
                beyondGreen = new LatLng(0, 0);
                Logger4.e(TAG, "Handled - AddIntersectionMarker.onPreExecute:" + e, e);
                greenCentre = beyondGreen;
            }
            LatLng jobResult[] = {origin, greenCentre, beyondGreen};
            // generate intersection data in background.
            try {
                if (greenPolygon != null) {
                    return MapUtil.findIntersection(jobResult, greenPolygon.getOptions().getPoints());
                }
                return jobResult;
            } catch (Exception e) {
                Logger4.e(TAG, "Handled - AddIntersectionMarker.doInBackground: " + e, e);
                return jobResult;
            }
        }

        /**
         * Fills the four values sent to a connected wear device: [0] distance to the first
         * intersection, [1] to the pin, [2] to the second intersection, [3] the course's hole
         * count. With useRoundDistance false the two intersections are also labelled on the lock
         * map. Any exception is logged at info level.
         */
        public void applyIntersections(LatLng result[]) {
            super.onPostExecute(result);
            try {
                GolfShotMapController caller = (GolfShotMapController) this.caller.get();

                if (caller == null) {
                    return;
                }

                caller.intersectionPending = false;

                int[] data = new int[4];

                if (!useRoundDistance) {
                    if (result[0] != null) {
                        data[0] = caller.drawRangeFinderDistance(origin, result[0], 0);
                    }
                    if (result[1] != null) {
                        data[2] = caller.drawRangeFinderDistance(origin, result[1], 1);
                    }
                } else {
                    // distances only, nothing is drawn
                    if (result[0] != null) {
                        data[0] = RoundSessionManager.calculateDistance(origin, result[0], caller.distanceScale);
                    }
                    if (result[1] != null) {
                        data[2] = RoundSessionManager.calculateDistance(origin, result[1], caller.distanceScale);
                    }
                }

                data[1] = RoundSessionManager.calculateDistance(origin, caller.getPinLocation(), caller.distanceScale);

                // add the total number of holes
                data[3] = caller.course.hole_count;
                // Hole Changes for Wear Connection
                if (caller.activity.getWearConnection() != null && caller.activity.getWearConnection().isConnected()) {
                    caller.activity.getWearConnection().sendScores(data);
                }
            } catch (Exception e) {
                Logger4.i(TAG, "Handled:" + e.getMessage());

            }
        }

        @Override
        public void onPostExecute(Object o) {
            applyIntersections((LatLng[]) o);
        }
    }

    /**
     * Runs two seconds after a scheduled redraw that never reached its finally block. It frees the
     * flag and schedules again, which posts another fallback, so retries repeat every two seconds
     * until a draw finishes.
     */
    public class MapFallbackRunnable implements Runnable {
        public final boolean blackoutMode;
        public final boolean clearAndDraw;
        public final boolean bluetooth;

        public MapFallbackRunnable(boolean blackoutMode, boolean clearAndDraw, boolean bluetooth) {
            this.blackoutMode = blackoutMode;
            this.clearAndDraw = clearAndDraw;
            this.bluetooth = bluetooth;
        }

        public void run() {
            Logger4.w(TAG, "SetOnMapFallBackRunnable.run");
            updateInProgress.set(true);
            scheduleLocationMapUpdate(blackoutMode, clearAndDraw, bluetooth);
        }
    }

    /**
     * Fits the camera to the green, capped at zoom 19.75, and lays the green polygon on top.
     * Nothing happens without hole polygons or a green.
     */
    public final void zoomToGreen() {
        if (holePolygons != null) {
            Polygon greenPolygon = holePolygons.getGreenPolygon();
            if (greenPolygon != null) {
                float zoom = MapUtil.calculateZoom(activity.getResources(), greenPolygon.getBounds(), mapView.getWidth(), mapView.getHeight());
                zoom = Math.min(zoom, 19.75f);
                // add polygon on top so we see the target area.
                googleMap.addPolygon(new PolygonMapItem.Builder().setPolygon(greenPolygon).build());
                googleMap.animateToTarget(greenPolygon.getCentre(), zoom);
            }
        }
    }

    /**
     * Round-distance variant of the intersection task, sending distances only. The pending flag
     * drops calls until applyIntersections has run.
     */
    public void startIntersectionTask() {
        if (intersectionPending) {
            return;
        }
        intersectionPending = true;
        intersectionTask = new IntersectionMarkerTask(this, validateLocation(getUserOrTeeLocation()), true);
        intersectionTask.execute(backgroundExecutor);
    }

    /**
     * Pulls a point back on screen: at least 20 dp from the left, right and top edges, and 170 dp
     * from the bottom. A point pushed off the left edge puts its bubble on the right, and the
     * reverse. For example, at 3x density x = 10 becomes 60.
     */
    public final LatLng clampToScreen(LatLng oldLatLng, boolean[] left) {
        if (!isMapReady()) {
            return oldLatLng;
        }

        Projection mapProjection = googleMap.getProjection();
        Point touchPoint = mapProjection.toScreenLocation(oldLatLng);
        float buffer = 20;
        float bottomPadding = 170;

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        buffer = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, buffer, metrics);
        bottomPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomPadding, metrics);

        if (touchPoint.x < buffer) {
            touchPoint.x = (int) buffer;
            left[0] = false;
        } else if (touchPoint.x > screenSize[0] - buffer) {
            touchPoint.x = (int) (screenSize[0] - buffer);
            left[0] = true;
        }

        if (touchPoint.y < buffer) {
            touchPoint.y = (int) buffer;
        } else if (touchPoint.y > screenSize[1] - bottomPadding) {
            touchPoint.y = (int) (screenSize[1] - bottomPadding);
        }

        return mapProjection.fromScreenLocation(touchPoint);
    }

    /**
     * Computes the hole's score and putts when the map is hidden. Detected shots that have been
     * through edit mode are promoted and saved, the same way addShotsOnMap does. Unlike there,
     * every shot is counted with no cap, and putts are counted only by isPutt, with no penalty
     * tally.
     */
    public void updateShotTotalsWithoutMap() {
        LinkedList holeShots = roundManager.getHoleShots();
        LinkedList filteredShots = new LinkedList();

        new StringBuilder().append("addShotsOnMap holeShots.size:").append(holeShots.size());
        int shotCount = holeShots.size();
        if (shotCount == 0) {
            roundManager.setHoleIndexScore(0);
            roundManager.setHoleIndexPutts(0);
            if (activity != null) {
                activity.updateRoundViews();
            }
            return;
        }
        for (int shotIndex = 0; shotIndex < holeShots.size(); shotIndex++) {
            UpdateShotSave shot = (UpdateShotSave) holeShots.get(shotIndex);
            if (!shot.removed) {
                if (shot.shotWasOnEditMode && shot.shot_source_bit_value == Enums.SourceBitValue.DETECTED.value) {
                    shot.shot_source_bit_value = Enums.SourceBitValue.EDIT_DETECTED.value;
                    if (shot.setEditNeeded("detectedShot")) {
                        roundManager.hasPendingChanges = true;
                    }
                    if (shot.isWaitingResponse) {
                        shot.editedWhileWaiting = true;
                    }
                    // save data to db.
                    ShotListMap shotMap = roundManager.loadShotsFromDb(roundManager.getPlayGolfRoundId(), false, "detectedShot");
                    roundManager.saveShots(shotMap, RoundSessionManager.ShotSaveType.ADDING_SHOT);
                }
                filteredShots.add(shot);
            }
        }

        int totalPutts = 0;
        int totalShots = 0;
        for (int shotIndex = 0; shotIndex < filteredShots.size(); shotIndex++) {
            UpdateShotSave shot = (UpdateShotSave) filteredShots.get(shotIndex);
            if (shot != null) {
                totalShots++;
                totalShots += shot.penalty_shot;
                new StringBuilder().append("shot ").append(shotIndex).append(" : ").append(shot.toString());
                if (shot.isPutt()) {
                    totalPutts++;
                }
            }
        }
        roundManager.setHoleIndexScore(totalShots);
        roundManager.setHoleIndexPutts(totalPutts);
        if (activity != null) {
            activity.updateRoundViews();
        }
    }

    /**
     * Saves a new pin position for the current hole and notifies the listener. A point off the
     * green is refused with a message, and a redraw is scheduled so the dragged marker returns.
     * Without a pin position store it returns silently after a log; with a store but no row for
     * the hole, only the save is skipped.
     */
    public final void setPin(LatLng newLatLng) {
        if (pinPositionApi == null) {
            pinPositionApi = roundManager.getPinPositionApi();
            if (pinPositionApi == null) {
                Logger4.w(TAG, "setPin - pinPosition from DB is null");
                return;
            }
        }

        if (holePolygons == null) {
            holePolygons = roundManager.getCurrentHolePolygons();
        }

        // inside of green polygon.
        if (holePolygons != null) {
            Polygon greenPolygon = holePolygons.getGreenPolygon();
            if (greenPolygon != null && !greenPolygon.isPointInPolygon(newLatLng)) {
                activity.showMessage("Can NOT save pin outside green", MessageType.ERROR, false);
                // reset last position
                scheduleLocationMapUpdate(false, false, false);
                return;
            }
        }

        PinPositionAPI.PinPosition updatingPinPositionRow = pinPositionApi.getPinPosition(roundManager.getCurrentHoleNumber());
        if (updatingPinPositionRow != null) {
            updatingPinPositionRow.setLocation(newLatLng, 3);
            roundManager.savePinPositionApi(pinPositionApi);
        } else {
            Logger4.w(TAG, "setPin - Unable to get pin position object to set pin location.");
        }

        if (pinChangeListener != null) {
            pinChangeListener.setPinPlacement(roundManager.getCurrentHoleNumber(), newLatLng.latitude, newLatLng.longitude);
        }
    }

    /**
     * Needs guidance on, plus either no previous draw location or a move of more than 5 m after
     * rounding. For example, 5.4 m rounds to 5 and returns false, while 5.6 m rounds to 6 and
     * returns true.
     */
    public boolean isGuidanceUpdateNeeded(LatLng firstLocation) {
        RoundMaster roundMaster = roundManager.getRoundMaster();
        boolean useGuidance = roundMaster != null && roundMaster.getUseGuidance();
        if (useGuidance && (guidanceLocation == null || Math.round(SphericalUtil.computeDistanceBetween(firstLocation, guidanceLocation)) > 5)) {
            return true;
        }
        return false;
    }

    /**
     * Prefers the stored pin for the current hole while it lies on the green, then the green
     * centre, then (0, 0). Hole polygons and the pin store are loaded on first use.
     */
    public LatLng getPinLocation() {
        // Make sure we have a valid hole polygons object before we try and get the pin position.
        if (holePolygons == null) {
            holePolygons = roundManager.getCurrentHolePolygons();
        }

        Polygon greenPolygon = holePolygons != null ? holePolygons.getGreenPolygon() : null;

        if (pinPositionApi == null) {
            pinPositionApi = roundManager.getPinPositionApi();
        }

        if (pinPositionApi != null) {
            int currentHoleNumber = roundManager.getCurrentHoleNumber();
            PinPositionAPI.PinPosition pinPosition = pinPositionApi.getPinPosition(currentHoleNumber);
            if (pinPosition != null) {
                // Make sure pin position is within the green polygon otherwise return center of polygon.
                if (greenPolygon != null && !greenPolygon.isPointInPolygon(pinPosition.getLocation())) {
                    return greenPolygon.getCentre();
                }
                return pinPosition.getLocation();
            }
        }

        return greenPolygon != null ? greenPolygon.getCentre() : new LatLng(0, 0);
    }

    /**
     * Uses the cached tee for the hole index first. Otherwise it takes the tee polygon's centre
     * without a gender argument and caches it. A missing tee returns (0, 0) uncached, so it is
     * looked up again next time.
     */
    public LatLng getTeeLocation() {
        int holeIndex = roundManager.getCurrentHoleNumber() - 1;

        LatLng tee = (LatLng) teeLocationCache.get(holeIndex);
        if (tee != null) {
            return tee;
        }

        // Make sure we have a valid hole polygons object before we try and get the tee position.
        if (holePolygons == null) {
            holePolygons = roundManager.getCurrentHolePolygons();
        }

        Polygon teePolygon = holePolygons != null ? holePolygons.getTeePolygon() : null;
        if (teePolygon != null) {
            tee = teePolygon.getCentre();
        }

        if (tee != null) {
            teeLocationCache.put(holeIndex, tee);
            return tee;
        } else {
            return new LatLng(0, 0);
        }
    }

    /**
     * Tests whether the user position, or the tee when there is none, lies inside the green
     * polygon.
     */
    public boolean isPinOnGreen() {
        Polygon greenPolygon = holePolygons != null ? holePolygons.getGreenPolygon() : null;
        if (greenPolygon != null && greenPolygon.isPointInPolygon(getUserOrTeeLocation())) {
            return true;
        }
        return false;
    }

    /**
     * Destroys the map view, swallowing its errors, and cancels any running intersection task.
     */
    public void destroyMap() {
        try {
            if (mapView != null) {
                mapView.destroy();
            }
        } catch (Exception ex) {
            new StringBuilder().append("Handled - onDestroy: ").append(ex);
        }
        if (intersectionTask != null) {
            intersectionTask.cancel(true);
        }
    }

    public void clearShotMarkers() {
        googleMap.clearMarkers();
        for (MarkerInfo symbol : (ArrayList<MarkerInfo>) shotMarkers) {
            symbol.clearOverlays();
        }
        shotMarkers.clear();
    }

    /**
     * Caches the scorecard first, then keeps it. drawPolygon and the snapshot file names need it,
     * so it must be set before the lock map is drawn.
     */
    public void setScorecard(ScorecardAPI courseDetails) {
        ObjectCache.saveScorecard(courseDetails);
        scorecard = courseDetails;
    }


    /**
     * Stores the map views and prepares the hole. Rounds that are not POST recompute the fairway
     * point. A map is requested only while none is ready. The lock map is drawn right away when it
     * and a scorecard are present.
     */
    public void setUpMapIfNeeded(GameGolfMapView mapFragment, LockMapView lockScreenMapFragment, ImageView lockScreenGradient) {
        new StringBuilder().append("setUpMapIfNeeded() called with: mMapFragment = [").append(mapFragment).append("], mLockScreenMapFragment = [").append(lockScreenMapFragment).append("], lockScreenGradient = [").append(lockScreenGradient).append("]");

        mapView = mapFragment;
        lockMapView = lockScreenMapFragment;
        lockGradient = lockScreenGradient;
        new StringBuilder().append("setUpMapIfNeeded:").append(mapFragment).append(", ").append(lockMapView);

        if (!(roundManager.getRoundType() == Enums.RoundType.POST)) {
            updateHoleInfo(false);
        }

        // Do a null check to confirm that we have not already instantiated the map.
        if (!isMapReady() && mapFragment != null) {
            mapFragment.loadMap(new MapReadyCallback());
        }
        if (lockMapView != null && scorecard != null) {
            drawPolygon(true);
        }
    }

    /**
     * Sets up a freshly loaded map. All built-in gestures and controls are turned off, and the
     * controller's own long-press, fling and, with manual location on, tap handlers are installed.
     * Offline or non-satellite play uses no base map and shows the course's own tiles at z-index
     * -10; otherwise satellite imagery is shown. The camera starts on the tee at zoom 14.
     */
    public class MapReadyCallback implements OnGolfMapReadyCallback {
        @Override
        public void onResult(GolfMapController map) {
            new StringBuilder().append("onMapReady:").append(map);
            googleMap = map;
            map.setCameraListener(GolfShotMapController.this);
            map.getUiSettings().setCompassEnabled(false);
            map.getUiSettings().setRotateGesturesEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setScrollGesturesEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.getUiSettings().setZoomGesturesEnabled(false);
            map.getUiSettings().setMapToolbarEnabled(false);
            map.getUiSettings().setAllGesturesEnabled(false);

            // enable/manage touch
            map.enableMarkerClicks();
            map.setLongPressListener(new MapTouchListener());
            map.setFlingListener(new HoleNavigationListener());
            if (manualLocation) {
                // Outside edit mode a tap becomes a location with provider "manual_location" at
                // the tapped map point, handed to the activity as if a fix had arrived.
                map.setTapListener(event -> {
                    if (isEditMode()) {
                        return;
                    }
                    // screen location of map touch
                    Point touchPoint = new Point(Math.round(event.getX()), Math.round(event.getY()));

                    // translate to geographic location
                    LatLng newLatLng = map.getProjection().fromScreenLocation(touchPoint);

                    // inject new location
                    android.location.Location location = new Location("manual_location");

                    location.setLatitude(newLatLng.latitude);
                    location.setLongitude(newLatLng.longitude);

                    activity.setLocationFromMap(location, "");
                });
            }
            // default select base map
            if (!NetworkUtils.isConnected() || !satelliteMap) {
                map.setMapType(GoogleMap.MAP_TYPE_NONE);
                MapTileProvider mapTileProvider = new MapTileProvider(course.id);
                tileOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(mapTileProvider));
                tileOverlay.setZIndex(-10);
            } else {
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }

            map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(getTeeLocation(), 14.0f)));
            map.updateVisibleBounds();
        }
    }
    /**
     * Same as refreshUserLocationOnMap, reusing the stored aiShotMode.
     */
    public void redrawMap(boolean mBlackoutMode, boolean mClearNDraw, boolean mIsBluetooth, boolean mAnimate, boolean mDrawAI) {
        refreshUserLocationOnMap(mBlackoutMode, mClearNDraw, mIsBluetooth, mAnimate, mDrawAI,aiShotMode);
    }
}
