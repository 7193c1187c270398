/*
 * Renders images of each hole of a golf course by driving an embedded map through a chain of
 * callbacks and saving each map snapshot as a file. setData stores the course and its hole count,
 * then starts a background task that caches the course, wipes outdated or stale folders and
 * reports whether any hole still lacks an image. Attaching to a window creates the MapView, and
 * its first layout leads to onMapReady. For each hole, onMapReady frames the hole from tee to
 * green and one snapshot is saved; DrawHolePolygonsRunnable then adds the hole's polygons and a
 * second snapshot is saved to another folder, after which zoomToGreen and RetryMapReadyRunnable
 * move on to the next hole. Both waits on the map's loaded callback have a 6-second fallback
 * timer, and release() ends a run by broadcasting full progress.
 */
package org.melriria.game.views;

import unnamed.StorageUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.data.model.HolePolygons;
import org.melriria.game.data.model.MyLatLng;
import org.melriria.game.data.model.NearByGolfCourse;
import org.melriria.game.data.model.Polygon;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.melriria.game.ui.TaggingActivity;

import unnamed.BaseProperties;
import unnamed.BlobCache;
import androidx.core.content.res.ResourcesCompat;
import unnamed.FileUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.Logger4;
import unnamed.MapTileProvider;
import unnamed.MapUtil;
import unnamed.ObjectCache;
import unnamed.PreferenceStore;
import unnamed.ResourceReleaser;
import unnamed.AppUtils;
import unnamed.UserSession;

/**
 * Implements OnMapReadyCallback so getMapAsync can hand it the map, and OnGlobalLayoutListener so
 * map setup waits until the MapView has been laid out.
 */
public class SnapshotView
    extends RelativeLayout
    implements OnMapReadyCallback, ViewTreeObserver.OnGlobalLayoutListener {
  public static final String TAG = AppUtils.getClassName(SnapshotView.class);
  /**
   * One background thread writes the bitmaps, so files are written one at a time, off the main
   * thread, in the order the snapshots arrive.
   */
  private final Executor executor = Executors.newSingleThreadExecutor();
  private MapView mapView;
  /**
   * Six-second fallback posted by zoomToGreen that moves on to the next hole; the map-loaded
   * callback cancels it and runs it at once.
   */
  private Runnable retryRunnable;
  /**
   * Adds the hole polygons and takes the second snapshot. It is first posted in onMapReady as a
   * 6-second fallback, and later posted right after the first snapshot is saved.
   */
  private Runnable drawRunnable;
  /**
   * Null until the first onMapReady adopts it; release() sets it back to null, which makes pending
   * runnables and SaveFinalSnapshotCallback return early.
   */
  private GoogleMap map;
  private int holeCount;
  private HolePolygons holePolygons;
  private File snapshotDir, finalSnapshotDir;
  /**
   * One-based number of the hole being rendered, with 0 meaning none started yet; it names the
   * snapshot files and forms the hole_polygons key.
   */
  private int snapshotIndex = 0;
  private long courseId;
  /**
   * Set when all holes are done or the run is released; in TaggingActivity it stops a later attach
   * from building a new MapView.
   */
  private boolean finished = false;
  // Set on the main thread once the task has prepared the folders and left holes to render.
  private boolean prepared = false;

  public SnapshotView(Context context) {
    super(context);
    setId(R.id.snapshot_view);
  }

  /**
   * Prepares the folders off the main thread and writes the view's fields directly; it holds the
   * view weakly so a pending task does not keep a discarded view alive.
   */
  private static class SnapshotTask extends BackgroundTask<NearByGolfCourse, Integer, Boolean> {

    private final WeakReference<SnapshotView> weakView;

    public SnapshotTask(SnapshotView snapshotView) {
      super(TAG);
      weakView = new WeakReference<>(snapshotView);
    }

    @Override
    public Boolean doInBackground(NearByGolfCourse... courses) {
      SnapshotView snapshotView = weakView.get();
      if (snapshotView == null) {
        return false;
      }

      // Adds the course to the cached array of courses keyed by id and saves it back; if no cache
      // exists, a new array with room for one entry is used.
      MyLongSparseArray<NearByGolfCourse> courseSparseArray = ObjectCache.loadLongSparseArrayAll();

      if (courseSparseArray == null) {
        courseSparseArray = new MyLongSparseArray<>(1);
      }

      courseSparseArray.put(snapshotView.courseId, courses[0]);
      ObjectCache.saveLongSparseArray(courseSparseArray);
      snapshotView.snapshotDir = UserSession.getPolygonSnapshotsDir(snapshotView.courseId);
      snapshotView.finalSnapshotDir = UserSession.getSatelliteSnapshotsDir(snapshotView.courseId);
      File courseCacheDir = UserSession.getMapCourseDir(snapshotView.courseId);

      // Restarting at 0 makes onMapReady's scan begin at hole 1 for each new course.
      snapshotView.snapshotIndex = 0;
      PreferenceStore preferenceStore = PreferenceStore.getInstance();
      int oldVersion = preferenceStore.getInt("snapshots_version", 0);
      // With a stored version below 3, a one-time wipe removes the shared snapshots cache and
      // every course's map folder, then records version 3 so later runs do the stale check
      // instead.
      if (oldVersion < 3) {
        File dir1 = StorageUtils.getCacheDir("snapshots");
        new StringBuilder().append("Old snapshots... Deleting snapshot folder:").append(dir1);
        deleteFolder(StorageUtils.getCacheDir("snapshots"));
        deleteFolder(UserSession.getMapCoursesDir());
        BaseProperties.Editor editor = preferenceStore.edit();
        editor.putInt("snapshots_version", 3);
        editor.apply();
      } else {
        // If any of the three folders has gone untouched for 30 days, only this course's map
        // folder is deleted.
        boolean isStaleSnapshot =
            isStale(snapshotView.snapshotDir) || isStale(snapshotView.finalSnapshotDir);
        boolean isStaleCacheDir = isStale(courseCacheDir);

        if (isStaleSnapshot || isStaleCacheDir) {
          deleteFolder(UserSession.getMapCourseDir(snapshotView.courseId));
        }
      }

      // Recreates whatever was deleted, or never existed, before the folders are listed.
      createFolder(snapshotView.snapshotDir);
      createFolder(snapshotView.finalSnapshotDir);
      createFolder(courseCacheDir);

      String[] snapshotFileNames = snapshotView.snapshotDir.list();
      String[] courseCacheFileNames = courseCacheDir.list();

      // All holes already have snapshots: nothing to render
      if (snapshotFileNames != null
          && snapshotFileNames.length == snapshotView.holeCount
          && courseCacheFileNames != null
          && courseCacheFileNames.length > 0) {
        // With holeCount 18, 18 snapshot files and a non-empty course cache, progress jumps to 18
        // of 18, finished is set, and returning false keeps onPostExecute from rendering.
        publishProgress(snapshotView.holeCount);
        snapshotView.finished = true;
        return false;
      }

      // Touching the folders resets their age, so isStale leaves them alone for another 30 days.
      long now = System.currentTimeMillis();
      snapshotView.snapshotDir.setLastModified(now);
      snapshotView.finalSnapshotDir.setLastModified(now);
      courseCacheDir.setLastModified(now);
      return true;
    }

    @Override
    public void onPostExecute(Boolean prepareSnapshots) {
      super.onPostExecute(prepareSnapshots);
      SnapshotView snapshotView = weakView.get();
      if (snapshotView != null) {
        // Must be set before the call below, because onMapReady returns early while prepared is
        // false.
        snapshotView.prepared = prepareSnapshots;
      }
      // If the map arrived before the task finished, its first onMapReady only adopted it, so
      // rendering starts here; because map is already set, this call clears the map and adds the
      // tile overlay first.
      if (snapshotView != null && prepareSnapshots && snapshotView.map != null) {
        snapshotView.onMapReady(snapshotView.map);
      }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
      super.onProgressUpdate(values);
      SnapshotView snapshotView = weakView.get();
      if (snapshotView == null) {
        return;
      }

      // Reached only from the all-done path, so progress and max are both holeCount.
      snapshotView.sendProgressBroadcast(values[0], values[0]);
    }
  }

  private static void createFolder(File folder) {
    if (folder.exists() && folder.isDirectory()) {
      new StringBuilder().append("folder ").append(folder.getAbsolutePath()).append(" already exist");
    } else {
      boolean success = folder.mkdirs();
      new StringBuilder().append("folder ").append(folder.getAbsolutePath()).append(" created successfully:")
          .append(success);
    }
  }

  /**
   * An IllegalArgumentException from the recursive delete is logged and swallowed, so preparation
   * goes on.
   */
  private static void deleteFolder(File folder) {
    try {
      FileUtils.deleteRecursively(folder);
    } catch (IllegalArgumentException e) {
      Logger4.logError(TAG, "Handled - deleteDirectory:" + e, e);
    }
  }

  // A folder is stale when it was last modified more than 30 days ago
  private static boolean isStale(File folder) {
    // 2592000000 ms is 30 × 24 × 3600 × 1000; a missing folder or a plain file is never stale.
    return folder.exists()
        && folder.isDirectory()
        && folder.lastModified() < System.currentTimeMillis() - 2592000000L;
  }

  /**
   * In TaggingActivity the MapView is destroyed and removed; elsewhere it is kept and handed to
   * ResourceReleaser. Pending runnables are cancelled, the polygons are dropped, progress is
   * reported as complete and finished is set.
   */
  private void release() {
    if (getContext() instanceof TaggingActivity) {
      try {
        if (mapView != null) {
          mapView.onDestroy();
          mapView = null;
        }
        this.removeAllViews();
      } catch (Exception e) {
        Logger4.logError(TAG, "Handled - onFinishedSnapping:" + e, e);
      }
    }
    // With map cleared, DrawHolePolygonsRunnable and SaveFinalSnapshotCallback return early if
    // they still fire.
    map = null;
    if (drawRunnable != null) {
      removeCallbacks(drawRunnable);
    }
    if (retryRunnable != null) {
      removeCallbacks(retryRunnable);
    }
    // Still non-null only outside TaggingActivity, where the block above did not destroy it.
    if (mapView != null) {
      ResourceReleaser.release(mapView);
    }
    holePolygons = null;
    sendProgressBroadcast(holeCount, holeCount);
    finished = true;
  }

  public void pauseMap() {
    if (mapView != null) {
      try {
        mapView.onPause();
      } catch (Exception e) {
        Logger4.logError(TAG, "Handled - onPause:" + e, e);
      }
    }
  }

  public void resumeMap() {
    if (mapView != null) {
      try {
        mapView.onResume();
      } catch (Exception e) {
        Logger4.logError(TAG, "Handled - onResume:" + e, e);
      }
    }
  }

  /**
   * Listeners get progress and max as int extras on a local broadcast, for example progress 5 of
   * max 18 after hole 5's snapshots.
   */
  private void sendProgressBroadcast(int progress, int max) {
    Bundle bundle = new Bundle();
    bundle.putInt("max", max);
    bundle.putInt("progress", progress);
    Intent intent = new Intent("org.melriria.broadcast.action.SNAPSHOT_PROGRESS");
    intent.putExtras(bundle);

    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
  }

  /**
   * Runs after a hole's second snapshot: it frames the green at the current bearing, and once the
   * map loads or 6 seconds pass, RetryMapReadyRunnable moves on. With no hole polygons, the run is
   * released.
   */
  private void zoomToGreen() {
    if (holePolygons == null) {
      release();
      return;
    }
    Polygon greenPolygon = holePolygons.getGreenPolygon();
    if (greenPolygon != null) {
      LatLngBounds greenBounds = greenPolygon.getBounds();
      float zoom = MapUtil.calculateZoom(getResources(), greenBounds, getWidth(), getHeight());
      // Caps the zoom so a small green is not zoomed in further; a computed 21.3 becomes 19.75.
      zoom = Math.min(zoom, 19.75f);
      new StringBuilder().append("zoomToGreen green:").append(zoom);

      LatLng greenCentre = greenBounds.getCenter();
      float bearing = map.getCameraPosition().bearing;

      CameraPosition pos = new CameraPosition.Builder().target(greenCentre).zoom(zoom).bearing(bearing).build();

      retryRunnable = new RetryMapReadyRunnable();
      // Whichever comes first wins: the loaded callback cancels this timer before running the same
      // runnable.
      postDelayed(retryRunnable, 6000);

      map.setOnMapLoadedCallback(() -> {
        removeCallbacks(retryRunnable);
        retryRunnable.run();
      });
      map.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
    }
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // In TaggingActivity release() destroyed the MapView, so a finished view stays empty when
    // reattached.
    if (finished && getContext() instanceof TaggingActivity) {
      return;
    }
    // Outside TaggingActivity release() keeps the MapView, so an earlier attach's one goes first.
    removeAllViews();
    mapView = new MapView(getContext());
    // Map setup waits for layout so the MapView has a size before the camera moves.
    mapView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    addView(mapView);
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    release();
  }

  @Override
  public void onGlobalLayout() {
    try {
      if (mapView != null) {
        ViewTreeObserver observer = mapView.getViewTreeObserver();
        if (observer != null) {
          // Removing the listener first means the MapView is created and resumed only once per
          // attach.
          observer.removeOnGlobalLayoutListener(this);

          // The MapView lifecycle needs onCreate before onResume and getMapAsync; getMapAsync
          // later calls onMapReady.
          mapView.onCreate(null);
          mapView.onResume();
          mapView.getMapAsync(this);
        }
      }
    } catch (NullPointerException e) {
      Logger4.logError(TAG, "Handled - onGlobalLayout:" + e, e);
    }
  }

  private boolean isTaggingActivity() {
    return getContext() instanceof TaggingActivity;
  }

  @SuppressWarnings("ConstantConditions")
  @Override
  public void onMapReady(GoogleMap googleMap) {
    try {

      // The first call adopts the map and renders only once the task has prepared the folders;
      // before that, or when every hole was already done, onPostExecute decides. Later calls are
      // for following holes: clear the previous hole's polygons and put the course tiles beneath
      // them at z-index -1.
      if (map == null) {
        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        if (!prepared) {
          return;
        }
      } else {
        googleMap.clear();
        googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(new MapTileProvider(courseId)))
            .setZIndex(-1);
      }
      // Advance to the first hole that has no snapshot yet
      File existFile = null;
      // With holeCount 3 and files for holes 1 and 2, the index goes 1, 2, 3 and stops at the
      // missing file. The scan never passes holeCount once it reaches it, so it goes beyond
      // holeCount only when it started there.
      while (existFile == null || (existFile.exists() && snapshotIndex + 1 <= holeCount)) {
        snapshotIndex++;
        existFile = new File(snapshotDir, "snapshot_" + courseId + "_" + snapshotIndex);
        new StringBuilder().append("onMapReady checking snapshot:").append(existFile.getAbsolutePath())
            .append(", exist:").append(existFile.exists());
      }

      // Only possible when the scan began at holeCount, meaning no hole is left.
      if (snapshotIndex > holeCount) {
        release();
        return;
      }

      // The key joins courseId and hole index with a dash: courseId 12 and hole 3 give "12-3".
      holePolygons = BlobCache.getBlob(HolePolygons.class, UserSession.getUserId(), "hole_polygons", courseId + "-" + snapshotIndex);
      // If the cached polygons, or the green, hole or tee polygon, are missing, the whole run ends
      // rather than skipping to the next hole.
      if (holePolygons == null) {
        release();
        return;
      }

      final Polygon greenPolygon = holePolygons.getGreenPolygon();
      final Polygon holePolygon = holePolygons.getHolePolygon();
      final Polygon teeBox = holePolygons.getTeePolygon();

      if (greenPolygon == null || holePolygon == null || teeBox == null) {
        release();
        return;
      }

      List<LatLng> holePoly = holePolygon.getOptions().getPoints();

      // The mask needs a hole outline of at least two points.
      if (holePoly.size() > 1) {
        // Cover the whole world except the hole area
        PolygonOptions offline =
            new PolygonOptions()
                .add(new LatLng(85d, 90d), new LatLng(85d, .1d), new LatLng(85d, -90d),
                     new LatLng(85d, -179.9d), new LatLng(0, -179.9d), new LatLng(-85d, -179.9d),
                     new LatLng(-85d, -90d), new LatLng(-85d, 0.1d), new LatLng(-85d, 90d),
                     new LatLng(-85d, 179.9d), new LatLng(0, 179.9d), new LatLng(85d, 179.9d))
                .addHole(holePolygon.getCoordinates())
                .fillColor(Color.argb(200, 255, 255, 255))
                .strokeWidth(10)
                .strokeColor(Color.argb(100, 255, 255, 255));

        // The mask's 12 corners trace the map at latitudes ±85 and longitudes ±179.9. The hole's
        // coordinates are cut out of it, so everything outside the hole is covered in white at
        // alpha 200 of 255.
        googleMap.addPolygon(offline);
      }

      LatLngBounds.Builder builder = new LatLngBounds.Builder();
      // Bounds take every vertex of the hole outline, so the computed zoom fits the whole hole on
      // screen.
      for (MyLatLng coord : holePolygon.getVertices()) {
        builder.include(coord.getLatLng());
      }

      final LatLngBounds holeBounds = builder.build();

      Location startingPoint = new Location("startingPoint");
      startingPoint.setLatitude(teeBox.getCentre().latitude);
      startingPoint.setLongitude(teeBox.getCentre().longitude);

      Location endingPoint = new Location("endingPoint");
      endingPoint.setLatitude(greenPolygon.getCentre().latitude);
      endingPoint.setLongitude(greenPolygon.getCentre().longitude);

      final float desiredZoom = MapUtil.calculateZoom(getResources(), holeBounds, getWidth(), getHeight());
      new StringBuilder().append("onMapReady hole:").append(desiredZoom);
      // Location.bearingTo gives degrees east of true north from the tee centre to the green
      // centre; used as the camera bearing, it turns the hole to run up the image.
      final float bearing = startingPoint.bearingTo(endingPoint);
      CameraPosition pos = new CameraPosition.Builder()
          .target(holeBounds.getCenter())
          .zoom(desiredZoom)
          .bearing(bearing)
          .build();

      drawRunnable = new DrawHolePolygonsRunnable();
      // If the map never reports loading within 6 seconds, the polygons are drawn and the second
      // snapshot is taken without the first.
      postDelayed(drawRunnable, 6000);
      // The listener is set before the camera moves, so the load that follows the move is caught.
      googleMap.setOnMapLoadedCallback(() -> snapshotMap(googleMap));
      googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));

    } catch (IllegalStateException | NullPointerException e) {
      Logger4.logError(TAG, "Handled - onMapReady:" + e, e);
      // A map with zero size throws; onMapReady is then tried again after 1 second, once layout
      // may have given it a size. Other errors are only logged.
      if (e.getMessage() != null && e.getMessage().contains("Map size can't be 0")) {
        new Handler().postDelayed(() -> retryMapReady(googleMap), 1000);
      }
    }
  }

  private void retryMapReady(GoogleMap googleMap) {
    onMapReady(googleMap);
  }

  private void snapshotMap(GoogleMap googleMap) {
    // Cancels the onMapReady fallback, so the polygons are drawn only once, after this snapshot.
    removeCallbacks(drawRunnable);
    googleMap.snapshot(new SaveSnapshotCallback());
  }

  /**
   * Each call starts a new run for one course; holeCount and courseId are set before the task that
   * reads them starts.
   */
  public void setData(NearByGolfCourse data) {
    if (getContext() == null) {
      return;
    }
    // A view whose last run released its map (outside TaggingActivity, where the MapView stays)
    // asks that MapView for it again; the first onMapReady adopts it.
    if (finished && map == null && mapView != null) {
      mapView.getMapAsync(this);
    }
    finished = false;
    prepared = false;
    holeCount = data.hole_count;
    courseId = data.id;

    SnapshotTask task = new SnapshotTask(this);
    task.execute(data);
  }

  /**
   * First snapshot of a hole, showing the map as onMapReady left it, saved under snapshotDir; the
   * polygon drawing is then posted to the main thread.
   */
  private class SaveSnapshotCallback implements GoogleMap.SnapshotReadyCallback {
    @Override
    public void onSnapshotReady(final Bitmap bitmap) {
      // Names match onMapReady's scan, so course 12, hole 3 becomes snapshot_12_3, and that hole
      // is skipped on a later run.
      final File snapshotFile = new File(snapshotDir, "snapshot_" + courseId + "_" + snapshotIndex);

      sendProgressBroadcast(snapshotIndex, holeCount);
      executor.execute(() -> {
        new StringBuilder().append("saving snapshot:").append(snapshotFile.getName());
        FileUtils.writeBitmap(bitmap, snapshotFile);
      });

      drawRunnable = new DrawHolePolygonsRunnable();
      post(drawRunnable);
    }
  }

  /**
   * Second snapshot of a hole, taken with the base map hidden and saved under finalSnapshotDir;
   * satellite mode is then restored and the camera moves to the green.
   */
  private class SaveFinalSnapshotCallback implements GoogleMap.SnapshotReadyCallback {
    @Override
    public void onSnapshotReady(final Bitmap bitmap) {
      File snapshotFile = new File(finalSnapshotDir, "snapshot_" + courseId + "_" + snapshotIndex);

      sendProgressBroadcast(snapshotIndex, holeCount);
      executor.execute(() -> {
        new StringBuilder().append("saving snapshot:").append(snapshotFile.getName());
        FileUtils.writeBitmap(bitmap, snapshotFile);
      });
      // release() may have run while the snapshot was pending; if so, the chain stops here.
      if (map == null) {
        return;
      }
      map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

      zoomToGreen();
    }
  }

  /**
   * Draws the hole outline filled and stroked in off_line_no_tile_color and every other polygon of
   * the hole semi-transparent, then hides the base map and takes the second snapshot.
   */
  private class DrawHolePolygonsRunnable implements Runnable {

    @Override
    public void run() {
      if (map == null) {
        return;
      }
      if (holePolygons == null) {
        release();
        return;
      }
      Polygon holePolygon = holePolygons.getHolePolygon();

      if (holePolygon != null) {
        for (Polygon polygon : holePolygons.getAll()) {
          // Identity comparison: only the object returned by getHolePolygon gets the solid colour.
          if (polygon == holePolygon) {
            holePolygon.build();
            // The outline is built before its points are counted; with fewer than two points it is
            // not added.
            if (holePolygon.getOptions().getPoints().size() > 1) {
              polygon.build();
              int holeCourse = ResourcesCompat.getColor(getResources(), R.color.off_line_no_tile_color, null);
              polygon.getOptions().fillColor(holeCourse);
              polygon.getOptions().strokeColor(holeCourse);
              polygon.setPolygon(map.addPolygon(polygon.getOptions()));
            }
          } else {
            polygon.build();
            polygon.setSemiTransparentPolygons(true);
            polygon.setPolygon(map.addPolygon(polygon.getOptions()));
          }
        }
      }

      // Hiding the base map leaves only the added shapes and overlays in the image.
      map.setMapType(GoogleMap.MAP_TYPE_NONE);

      map.snapshot(new SaveFinalSnapshotCallback());
    }
  }

  private class RetryMapReadyRunnable implements Runnable {
    @Override
    public void run() {
      // With holes left, onMapReady(map) clears this hole's shapes and renders the next hole;
      // otherwise the run ends.
      if (snapshotIndex + 1 <= holeCount) {
        onMapReady(map);
      } else {
        release();
      }
    }
  }
}
