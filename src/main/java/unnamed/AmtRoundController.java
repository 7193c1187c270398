package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.torririo.amtlib.AndroidRoundManager;
import com.torririo.amtlib.GeofencePolygon;
import com.torririo.amtlib.LatLng;
import com.torririo.amtlib.LogMessage;
import com.torririo.amtlib.PinPlacement;
import com.torririo.amtlib.RoundChange;
import com.torririo.amtlib.RoundChangeList;
import com.torririo.amtlib.Shot;
import com.torririo.amtlib.ShotHandle;
import com.torririo.amtlib.ShotUUID;
import com.torririo.amtlib.TagIdentifier;
import com.torririo.amtlib.TagIdentifierList;
import unnamed.Logger.LogLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.HolePolygons;
import org.melriria.game.data.model.NearByGolfCourse;
import org.melriria.game.data.model.PinPositionAPI;
import org.melriria.game.data.model.Round;
import org.melriria.game.data.model.Polygon;
import org.melriria.game.data.model.ScorecardAPI;
import org.melriria.game.data.model.TagLabel;
import org.melriria.game.data.model.UpdateShotSave;

/**
 * Talks to the native AMT round manager to send it the information it uses
 * to detect holes and shots.
 *
 * Runs every action through a single-threaded executor.
 */
public class AmtRoundController {
  /**
   * Static, so every controller shares one worker thread; tasks from any instance run one at a
   * time in the order they were submitted.
   */
  public static final String TAG = AppUtils.getClassName(AmtRoundController.class);
  public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

  public final Activity activity;
  public AndroidRoundManager roundManager;
  public final List<RoundListener> listeners = new ArrayList<>();
  /**
   * Once set by stop(), building, round actions and log draining return early, and nothing here
   * sets it back to false.
   */
  public boolean stopped = false;
  /** The session of the round being tracked, once buildRound has run. */
  public RoundSessionManager session;
  /**
   * One-based hole number, overwritten by buildRound, queueCurrentHole and decideHoles.
   */
  public int currentHole = 1;
  public boolean gpsEnabled = true;

  /**
   * Every callback below is posted to the UI thread with runOnUiThread, never called on the
   * executor thread.
   */
  public interface RoundListener {
    void onShotsAdded(List shotUUIDList);
    void onShotsChanged(List newShots, List updatedShots, List removedShots);
    void onHoleChanged(int holeNumber);
  }

  /**
   * Constructs the native AMT object with the current Round ID, fences, pins,
   * and any existing shots from the local database.
   *
   * @param ctx,                activity to post any updates to,
   * @param session,            the RoundSessionManager instance containing all appropriate data,
   * @param enableLocationService, true if this uses location services,
   * @param gc,                 the golf course information,
   * @param sc                  the scorecard data
   * @param currentHole         the current hole,
   * @param listener            a listener for round updates.
   */
  public AmtRoundController(Activity ctx, RoundSessionManager session, boolean enableLocationService,
                            NearByGolfCourse gc, ScorecardAPI sc, int currentHole,
                            RoundListener listener) {
    activity = ctx;
    if (listener != null) {
      addListener(listener);
    }

    // Read on the calling thread; only the build itself is deferred to the executor.
    PinPositionAPI ppAPI = session.getPinPositionApi();
    // This is the first task the instance submits, so any action later queued through EXECUTOR
    // runs after the build. Until the build finishes, roundManager stays null and runRoundAction
    // skips its work.
    EXECUTOR.execute(() -> {
      buildRound(currentHole, enableLocationService, gc, sc, session, ppAPI);
    });
  }



  /**
   * Returns early, leaving roundManager null, when stopped, when the course or scorecard is null,
   * or when creating the native object throws. A stop part way through also skips the shot reload
   * and the final hole step.
   */
  private void buildRound(int hole, boolean enableLocationService, NearByGolfCourse gc, ScorecardAPI sc, RoundSessionManager session, PinPositionAPI ppAPI) {
    if (stopped) {
      return;
    }
    currentHole = hole;
    gpsEnabled = enableLocationService;
    this.session = session;
    synchronized (this) {
      try {
        if (gc == null) {
          Logger4.info(TAG, "Constructor - seGolfCourse is null");
          return;
        }
        if (sc == null) {
          Logger4.info(TAG, "Constructor - scAPI is null");
          return;
        }
        // A course with no scorecard passes 0; an id beyond int range is truncated by the cast.
        long scorecardId = 0;
        if (gc.scorecard != null) {
          scorecardId = gc.scorecard.getId();
        }
        roundManager = new AndroidRoundManager((int)scorecardId, (short)gc.hole_count);
        roundManager.z(session.getPlayGolfRoundId());
      } catch (UnsatisfiedLinkError | NullPointerException th) {
        Logger4.exception(TAG, "Handled - AutoHoleSwitcherWrapper:" + th, th);
        ErrorHandler.getInstance().handle(th);
        return;
      }
      // Drained before the hole loop so messages from construction are logged first.
      drainLogMessages();

      long startTime = System.currentTimeMillis();
      Logger4.info(TAG, "Building AMT");
      for (int holeNumber = 1; holeNumber <= gc.hole_count; holeNumber++) {
        if (stopped) {
          return;
        }

        // Key is the course id and hole number joined with a dash, for example course 12,
        // hole 3 gives "12-3".
        HolePolygons holePolygons = BlobCache.getBlob(HolePolygons.class,
            UserSession.getUserId(), "hole_polygons", gc.id + "-" + holeNumber);
        // A hole with no cached polygons gets no polygons, par, index or pin at all.
        if (holePolygons != null) {
          for (Polygon p : holePolygons.getAll()) {
            String wktString = p.toWKT();
            // HOLE_INDEX polygons pass 0 in place of a gfc id; other ids are cast to byte, so
            // values above 127 wrap.
            if (p.getType() == Polygon.Type.HOLE_INDEX) {
              roundManager.a((short) holeNumber, (byte) 0, wktString);
            } else {
              roundManager.a((short) holeNumber, (byte) p.getGfcId(), wktString);
            }
          }
          // Par stays 3 when the scorecard has no entry for this hole. The list is zero-based, so
          // hole n reads entry n-1; with 9 entries, hole 10 keeps par 3.
          byte par = 3;
          int holeIndex = sc.getHoleIndex().size();
          if(holeIndex > 0 && holeIndex > holeNumber-1){
            // Any gender other than MALE, null included, uses the women's par.
            if (session.getGolfGender() == Enums.GolfGender.MALE) {
              par = (byte) sc.getHoleIndex().get(holeNumber-1).getMenPar();
            } else {
              par = (byte) sc.getHoleIndex().get(holeNumber-1).getWomenPar();
            }
          }
          roundManager.x((short) holeNumber, par);
          roundManager.w((short) holeNumber, sc.getHoleIndexOfHoleNo(holeNumber));
          if (ppAPI != null) {
            PinPositionAPI.PinPosition pp = ppAPI.getPinPosition(holeNumber);
            if (pp != null) {
              roundManager.q((short) holeNumber, pp.getLocation().latitude, pp.getLocation().longitude,
                      PinPlacement.a.f);
            }
          }
          drainLogMessages();
        }
      }
      // we need to load shots here
      reloadShots(session);
      // After more than one hole played, the session's playing hole replaces the hole passed to
      // the constructor. It is applied only after all shots are loaded.
      if (session.getNumberOfHolesPlayed() > 1) {
        Logger4.debug(TAG, "setting Current hole to playingHole:" + session.getCurrentPlayingHole());
        currentHole = session.getCurrentPlayingHole();
      }
      roundManager.A((short)currentHole);
      drainLogMessages();
      long diff = System.currentTimeMillis() - startTime;
      Logger4.info(TAG, "End Building AMT, time: " + diff + "ms");
    }
  }



  /**
   * Returns 0 so runRoundAction reports only shot and pin changes and never a hole change.
   */
  public final void queueRoundAction(Runnable action) {
    runRoundAction(() -> {
      action.run();
      return 0;
    });
  }

  /**
   * Runs an action using the {@link #roundManager} object and sends listener updates based on any changed data.
   * Will only act if the AutoHoleSwitcherWrapper is fully constructed.
   *
   * @param callable the code to run via roundManager.
   */
  public final synchronized void runRoundAction(Callable<Integer> callable) {
    if (roundManager != null && !stopped) {
      int startChangeId = roundManager.d();
      int result;
      try {
        result = callable.call();
      } catch (Exception e) {
        Logger4.error(TAG, "Caught exception while running AMT action.", e);
        result = 0;
      }
      drainLogMessages();
      if (result == 0) {
        notifyRoundChanged(startChangeId);
      } else {
        logEvent("CURRENT_HOLE," + result);
        changeHoleAndNotify(startChangeId, result);
      }
    } else {
      Logger4.debug(TAG, "AHS is gone, failed to call AMT action.");
    }

  }



  public void refreshShots(RoundSessionManager session, Runnable callback) {
    EXECUTOR.execute(() -> applyRefreshShots(callback, session));
  }



  /**
   * Copies the native shot state back into the stored rows. The callback runs on the UI thread
   * even when stopped or not built, so the caller always gets it.
   */
  private void applyRefreshShots(Runnable callback, RoundSessionManager session) {
    if (stopped || roundManager == null) {
      activity.runOnUiThread(callback);
      return;
    }
    ShotListMap shotListMap = session.loadShotsFromDb(session.getPlayGolfRoundId(), true, "refreshShots");
    Iterator<UpdateShotSave> it = shotListMap.shotIterator();
    int numShotsInApp = shotListMap.size();
    Logger4.debug(TAG, "AMT_Refreshing_Shots (RoundShots / AMTShots) : (" + numShotsInApp + " / " + roundManager.u().shotCount() + ")");

    while (it.hasNext()) {
      UpdateShotSave dbShot = it.next();
      ShotUUID shotUUID = new ShotUUID(dbShot.uuid);

      Shot shot = roundManager.u().shotByUUID(shotUUID);
      // When getHoleNumber() returns 0 the row counts as not found and is saved unchanged.
      if (shot.getHoleNumber() == 0) {
        Logger4.debug(TAG, "Could not find AMT shot for app shot with UUID: " + dbShot.uuid);
        continue;
      }
      // A time of 0 keeps the stored time.
      if (shot.e() != 0) {
        dbShot.setTime(shot.e());
      }
      dbShot.latitude = "" + shot.c();
      dbShot.longitude = "" + shot.d();
      dbShot.equipment_subtype_id = shot.getEquipmentSubtypeId();
      dbShot.user_equipment_id = shot.getUserEquipmentId();
      dbShot.penalty_shot = shot.getPenalty();
      dbShot.setPuttShot(shot.isPuttShot());
      dbShot.hole_no = shot.getHoleNumber();
      dbShot.shot_hole_sequence_number = shot.getHoleSequenceNumber();
      dbShot.shot_round_sequence_number = shot.getRoundSequenceNumber();
      dbShot.shot_ordering_rank = shot.getRoundSequenceNumber();
      // One less than the round sequence, for example 5 gives a local rank of 4.
      dbShot.localOrderingRank = shot.getRoundSequenceNumber() - 1;
      dbShot.removed = shot.isRemoved();
      if (dbShot.removed) {
        Logger4.log(Log.WARN, TAG, "refreshShots", dbShot);
      }
    }
    // Saves every row, including those left unchanged above.
    session.saveShots(shotListMap, RoundSessionManager.ShotSaveType.EDIT_SHOT);
    activity.runOnUiThread(callback);
  }






  /**
   * Refreshes every shot in the database and repopulates the AMT object of shots.
   *
   * @param session          the {@link RoundSessionManager} instance for shot data
   * @param callback the code to run on the UI Thread after completion.
   */
  public void repopulateShots(RoundSessionManager session, Callback callback) {
    EXECUTOR.execute(() -> applyRepopulateShots(session, callback));
  }

  public interface Callback {
    void onDone();
  }




  /**
   * Unlike the refresh, the callback is never called when stopped or not built. Locks on the class
   * object, and reloadShots also locks this instance.
   */
  private void applyRepopulateShots(RoundSessionManager session, Callback callback) {
    logEvent("REPOPULATE_SHOTS,BEGIN");
    if (roundManager != null && !stopped) {
      synchronized (AmtRoundController.class) {
        // Read before the reload so the previous state can be restored after it.
        boolean oldHoleLocked = roundManager.o();
        short oldHole = roundManager.i();
        reloadShots(session);
        if (oldHoleLocked) {
          roundManager.A(oldHole);
        } else {
          roundManager.C();
        }
        drainLogMessages();
      }
      logEvent("REPOPULATE_SHOTS,END");
      activity.runOnUiThread(callback::onDone);
    } else {
      logEvent("REPOPULATE_SHOTS,END");
      Logger4.info(TAG, "AHS is gone, skipping command REPOPULATE_SHOTS.");
    }
  }






  /**
   * Posts the device location to the AMT object.
   *
   * @param lat,  latitude of the current location,
   * @param lng,  longitude of the current location.
   */
  public void updateLocation(double lat, double lng) {
    // The timestamp is taken on the calling thread, not when the executor runs the task.
    updateLocationAt(lat, lng, System.currentTimeMillis());
  }



  /**
   * Adds a location at a specific time.
   * @param time  the time the location was taken.
   */
  public void updateLocationAt(double lat, double lng, long time) {
    EXECUTOR.execute(() -> queueLocation(lat, lng, time));
  }
  private void queueLocation(double lat, double lng, long time) {
    queueRoundAction(() -> applyLocation(lat, lng, time));
  }
  private void applyLocation(double lat, double lng, long time) {
    roundManager.D(lat, lng, time);
  }

  /**
   * Adds the current location and calls decideHoles if the location was accepted.
   */
  public void decideHoleAtLocation(double lat, double lng, final RoundListener listener) {
    // The time is captured before queuing, so a backed-up executor does not shift it.
    long time = System.currentTimeMillis();
    EXECUTOR.execute(() -> decideHoleAt(lat, lng, time));
  }
  private void decideHoleAt(double lat, double lng, long time) {
    runRoundAction(() -> locateAndDecide(lat, lng, time));
  }

  /**
   * decideHoles runs only when D accepts the location. Otherwise 0 is returned and only changes
   * are reported, with no hole change.
   */
  private Integer locateAndDecide(double lat, double lng, long time) {
    if (roundManager.D(lat, lng, time)) {
      // Any nonzero hole returned here makes listeners get onHoleChanged, even when the hole is
      // the same as before.
      return decideHoles();
    }
    return 0;
  }

  /**
   * Lets the AMT decide which hole the user is on.
   */
  public void decideHolesAsync() {
    EXECUTOR.execute(this::decideHolesQueued);
  }
  private void decideHolesQueued() {
    runRoundAction(this::decideHoles);
  }

  /**
   * Adds a given Shot to the AMT object and call decideHoles to ensure it is valid.
   * @param shot the shot to add to the round data.
   */

  private Integer addShotAndDecide(Shot shot) {
    roundManager.B(shot);
    return decideHoles();
  }

  /**
   * Removes a shot from the AMT data using its UUID.
   * @param dbShot the shot to remove.
   */
  public void deleteShot(final UpdateShotSave dbShot) {
    String uuid = dbShot.uuid;
    EXECUTOR.execute(() -> deleteShotByUuid(uuid));
  }
  private void deleteShotByUuid(String uuid) {
    queueRoundAction(() -> removeShotByUuid(uuid));
  }
  private void removeShotByUuid(String shotUuid) {
    roundManager.s(shotUuid);
  }

  /**
   * Lets the AMT and MobileRoundManager know what the current hole is.
   */
  public void setCurrentHole(int holeNumber) {
    EXECUTOR.execute(() -> queueCurrentHole(holeNumber));
  }

  /**
   * The field is updated on the executor even when the action is skipped because roundManager is
   * null or the controller is stopped.
   */
  private void queueCurrentHole(int holeNumber) {
    currentHole = holeNumber;
    queueRoundAction(() -> applyCurrentHole(holeNumber));
  }

  private void applyCurrentHole(int holeNumber) {
    roundManager.A((short) holeNumber);
  }

  /**
   * Sets a flag on a shot in the AMT round.
   * @param dbShot the shot to set the flag for.
   * @param flag the flag to check the state for when switching holes
   */
  public void setShotFlag(final UpdateShotSave dbShot, final boolean flag) {
    String uuid = dbShot.uuid;
    EXECUTOR.execute(() -> setShotFlagByUuid(uuid, flag));
  }
  private void setShotFlagByUuid(String uuid, boolean flag) {
    queueRoundAction(() -> applyShotFlag(uuid, flag));
  }
  private void applyShotFlag(String uuid, boolean flag) {
    roundManager.y(uuid, flag);
  }

  public void resolveTagsAsync(final HashMap<String, TagLabel> tagLabelMap) {
    EXECUTOR.execute(() -> resolveTagsQueued(tagLabelMap));
  }
  private void resolveTagsQueued(final HashMap<String, TagLabel> tagLabelMap) {
    queueRoundAction(() -> resolveTags(tagLabelMap));
  }
  /**
   * Tags are matched by the string form of each identifier; tags with no map entry are left alone.
   * The label id is cast to byte.
   */
  private void resolveTags(final HashMap<String, TagLabel> tagLabelMap) {
    TagIdentifierList tagList = roundManager.p();
    for (int i = 0; i < tagList.size(); i++) {
      String tagHex = tagList.get(i).toString();
      if (tagLabelMap.containsKey(tagHex)) {
        Logger4.debug(TAG, "Resolving the tag:" + tagHex);
        roundManager.t(new TagIdentifier(tagHex), (byte) (int) tagLabelMap.get(tagHex).getId());
      }
    }
  }

  /**
   * Finishes the round after the last shot.
   */
  public void finishRound() {
    EXECUTOR.execute(this::finishRoundQueued);
  }

  private void finishRoundQueued() {
    queueRoundAction(this::finishRoundNow);
  }
  private void finishRoundNow() {
    roundManager.v();
  }


  /**
   * Tells the AMT to commit the round.
   */
  public void commitRound() {
    EXECUTOR.execute(this::commitRoundQueued);
  }

  private void commitRoundQueued() {
    commitRoundNow();
  }
  private void commitRoundNow() {
    queueRoundAction(this::applyCommitRound);
  }
  private void applyCommitRound() {
    roundManager.C();
  }

  /**
   * Places a pin for the given hole, lat, and lng.
   * @param holeNum Which hole the pin belongs to.
   * @param pinLat the calculated latitude of the pin.
   * @param pinLng the calculated longitude of the pin.
   */
  public void setPinPlacement(int holeNum, double pinLat, double pinLng) {
    EXECUTOR.execute(() -> queuePinPlacement(holeNum, pinLat, pinLng));
  }
  private void queuePinPlacement(int holeNum, double pinLat, double pinLng) {
    queueRoundAction(() -> applyPinPlacement(holeNum, pinLat, pinLng));
  }
  private void applyPinPlacement(int holeNum, double pinLat, double pinLng) {
    roundManager.q((short) holeNum, pinLat, pinLng, PinPlacement.a.f);
  }

  /**
   * Adds a shot to the given hole at the given sequence number.
   * @param holeNumber hole to add the shot to.
   * @param sequenceNumber sequence number of the shot after hole switching.
   * @param dbShot the shot to move.
   */
  public void moveShotToHole(int holeNumber, int sequenceNumber, final UpdateShotSave dbShot) {
    EXECUTOR.execute(() -> addShotToHoleSequence(dbShot, holeNumber, sequenceNumber));
  }
  /**
   * toShot runs on the executor outside runRoundAction's try block, so a parse failure there ends
   * the task and nothing is queued.
   */
  private void addShotToHoleSequence(UpdateShotSave dbShot, int holeNumber, int sequenceNumber) {
    Shot shot = toShot(dbShot);
    queueRoundAction(() -> applyShotToHole(holeNumber, sequenceNumber, shot));
  }
  private void applyShotToHole(int holeNumber, int sequenceNumber, Shot shot) {
    roundManager.n((short) holeNumber, (short) sequenceNumber, shot);
  }

  /**
   * Removes a shot from the AMT round.
   * @param dbShot  the shot being removed.
   */
  public void removeShot(final UpdateShotSave dbShot) {
    EXECUTOR.execute(() -> removeShotNow(dbShot));
  }
  private void removeShotNow(UpdateShotSave dbShot) {
    Shot shot = toShot(dbShot);
    queueRoundAction(() -> applyShotRemoval(shot));
  }
  private void applyShotRemoval(Shot shot) {
    roundManager.m(shot);
  }

  /**
   * Updates a shot's location with a new latitude and longitude.
   * @param dbShot  the shot being updated.
   * @param latitude the new latitude.
   * @param longitude the new longitude.
   */
  public void updateShotLocation(final UpdateShotSave dbShot, double latitude, double longitude) {
    String uuid = dbShot.uuid;
    EXECUTOR.execute(() -> queueShotLocation(uuid, latitude, longitude));
  }
  private void queueShotLocation(String uuid, double latitude, double longitude) {
    queueRoundAction(() -> applyShotLocation(uuid, latitude, longitude));
  }
  private void applyShotLocation(String uuid, double latitude, double longitude) {
    roundManager.r(uuid, latitude, longitude);
  }

  /**
   * Updates a shot that's already a part of the AMT round.
   * @param dbShot  the shot being updated.
   * @param time the new time in milliseconds.
   */
  public void updateShotTime(final UpdateShotSave dbShot, long time) {
    String uuid = dbShot.uuid;
    EXECUTOR.execute(() -> queueShotTime(uuid, time));
  }
  private void queueShotTime(String uuid, long time) {
    queueRoundAction(() -> applyShotTime(uuid, time));
  }
  private void applyShotTime(String uuid, long time) {
    roundManager.e(uuid, time);
  }

  /**
   * Updates a shot's equipment stats and other editable information.
   * @param dbShot     the shot being updated.
   * @param puttedEquip the equipment id determined by whether or not the shot was a putt.
   * @param userEquipEquip the equipment id for the user's equipment.
   * @param penalty      the penalty constant.
   */
  public void updateShotDetails(final UpdateShotSave dbShot, long puttedEquip, long userEquipEquip, long penalty) {
    String uuid = dbShot.uuid;
    EXECUTOR.execute(() -> updateShotDetailsQueued(uuid, puttedEquip, userEquipEquip, penalty));
  }
  private void updateShotDetailsQueued(String uuid, long puttedEquip, long userEquipEquip, long penalty) {
    queueRoundAction(() -> applyShotDetails(uuid, puttedEquip, userEquipEquip, penalty));
  }


  private void applyShotDetails(String uuid, long puttedEquip, long userEquipEquip, long penalty) {
    roundManager.c(uuid, (byte) puttedEquip, (int) userEquipEquip, (byte)penalty, true);
  }

  /**
   * Adds a shot to the round and re-decides on holes.
   * @param dbShot the shot to add to the round.
   */
  public void addShot(final UpdateShotSave dbShot) {
    EXECUTOR.execute(() -> addShotNow(dbShot));
  }
  /**
   * Uses runRoundAction, not queueRoundAction, so the hole chosen by decideHoles reaches the
   * listeners.
   */
  private void addShotNow(UpdateShotSave dbShot) {
    Shot shot = toShot(dbShot);
    runRoundAction(() -> addShotAndDecide(shot));
  }

  /**
   * Adds a changed shot to the AMT round.
   * @param dbShot the shot to add to the round data.
   */
  public void editShot(int holeNumber, final UpdateShotSave dbShot) {
    EXECUTOR.execute(() -> editShotInHole(dbShot, holeNumber));
  }
  private void editShotInHole(UpdateShotSave dbShot, int holeNumber) {
    Shot shot = toShot(dbShot);
    queueRoundAction(() -> editShotNow(holeNumber, shot));
  }
  private void editShotNow(int holeNumber, Shot shot) {
    roundManager.b((short) holeNumber, shot);
  }

  /** The round of the tracked session, or null before the round is built. */
  public Round getRound() {
    return session != null ? session.getRound() : null;
  }

  public void addListener(RoundListener listener) {
    listeners.add(listener);
  }

  /**
   * Changes are read under the lock; listeners are notified outside it.
   */
  public final void notifyRoundChanged(int startChangeId) {
    RoundChangeList changes;
    synchronized (this) {
      changes = roundManager.f(startChangeId);
    }
    for (RoundListener listener : listeners) {
      notifyRoundChanges(listener, changes);
    }
  }

  /**
   * Each listener's hole change is posted after its shot and pin posts, so on the UI thread it
   * sees them first.
   */
  public final void changeHoleAndNotify(int startChangeId, int newHole) {
    RoundChangeList changes;
    synchronized (this) {
      changes = roundManager.f(startChangeId);
    }
    for (RoundListener listener : listeners) {
      notifyRoundChanges(listener, changes);
      activity.runOnUiThread(() -> notifyHoleChanged(listener, newHole));
    }
  }

  /**
   * Splits one change batch into one onShotsChanged and one onShotsAdded post for this listener.
   * Moved pins go through onShotsAdded. A batch with no changes posts nothing.
   */
  public final void notifyRoundChanges(RoundListener gpsStateListener, RoundChangeList changes) {
    List addedShots = new ArrayList<>();
    List updatedShots = new ArrayList<>();
    List removedShots = new ArrayList<>();
    List movedPins = new ArrayList<>();
    for (int i = 0; i < changes.size(); i++) {
      RoundChange change = changes.get(i);
      // Pin changes log two pin fields; every other type logs the shot's fields.
      logEvent("ROUND_CHANGES," + i + "," + change.type().toString() + "," + (change.type().getValue() == RoundChange.RoundChangeType.PIN_MOVED.getValue() ? (change.pin().e() + "," + change.pin().f()) : (change.shot().getUuid().toString() + "," + change.shot().toJson())));
      if (change.type().getValue() == RoundChange.RoundChangeType.PIN_MOVED.getValue()) {
        movedPins.add(change.pin());
      } else if (change.type().getValue() == RoundChange.RoundChangeType.SHOT_ADDED.getValue()) {
        addedShots.add(change.shot());
      } else if (change.type().getValue() == RoundChange.RoundChangeType.SHOT_UPDATED.getValue()) {
        updatedShots.add(change.shot());
      } else if (change.type().getValue() == RoundChange.RoundChangeType.SHOT_REMOVED.getValue()) {
        removedShots.add(change.shot());
      }
    }
    // Run all shot changed callbacks at once
    if (!addedShots.isEmpty() || !updatedShots.isEmpty() || !removedShots.isEmpty()) {
      activity.runOnUiThread(() -> notifyShotsChanged(gpsStateListener, addedShots, updatedShots, removedShots));
    }
    // Run all pin changed callbacks at once
    if (!movedPins.isEmpty()) {
      activity.runOnUiThread(() -> notifyShotsAdded(gpsStateListener, movedPins));
    }
  }

  private static void notifyShotsChanged(RoundListener gpsStateListener, List addedShots, List updatedShots, List removedShots) {
    gpsStateListener.onShotsChanged(addedShots, updatedShots, removedShots);
  }

  private static void notifyShotsAdded(RoundListener gpsStateListener, List movedPins) {
    gpsStateListener.onShotsAdded(movedPins);
  }

  private static void notifyHoleChanged(RoundListener gpsStateListener, int holeNumber) {
    gpsStateListener.onHoleChanged(holeNumber);
  }

  /**
   * Tasks already queued still run, but they return early.
   */
  public void stop() {
    stopped = true;
  }

  /**
   * Expects shots grouped by hole. The per-hole index restarts at 0 whenever the hole changes, so
   * holes 1,1,2 give indices 0,1,0, and a hole that reappears later starts at 0 again. Removed
   * shots are skipped and take no index.
   */
  public final void reloadShots(RoundSessionManager session) {
    synchronized (this) {
      ShotListMap allShots = session.loadShotsFromDb(session.getPlayGolfRoundId(), true, "reloadShotsSynchronously");
      roundManager.g();
      drainLogMessages();
      int holeNumber = 0;
      // Used only in the log line.
      int rounShotNum = 1;
      int holeShotNum = 1;
      Iterator<UpdateShotSave> it = allShots.getAllShots().iterator();
      while (it.hasNext()) {
        UpdateShotSave dbShot = it.next();
        if (dbShot.removed) {
          Logger4.info(TAG, "Skipping shot as its removed already: " + dbShot.toString());
          continue;
        }
        Logger4.info(TAG, "Loading shot " + rounShotNum + " in hole " + dbShot.hole_no);
        if (holeNumber == 0 || (dbShot.hole_no != holeNumber)) {
          holeNumber = dbShot.hole_no;
          holeShotNum = 1;
        }

        Shot shot = toShot(dbShot);
        int zeroBasedHoleShotNum = holeShotNum - 1;  // Hole shot num should be zero-based
        ShotHandle handle = roundManager.n((short) dbShot.hole_no, (short) zeroBasedHoleShotNum, shot);
        drainLogMessages();
        // The uuid returned by the native side replaces the stored one before saving.
        if (handle.isValid()) {
          dbShot.uuid = handle.getUuid().toString();
        }
        holeShotNum++;
        rounShotNum++;
      }
      // Counts removed shots too, so a round with only removed shots is still saved.
      if (allShots.size() > 0) {
        session.saveShots(allShots, RoundSessionManager.ShotSaveType.NONE);
      }
    }
  }

  /**
   * parseDouble throws on a null or non-numeric latitude or longitude. Shots that are edited,
   * EDIT_ADD after masking with 4, or MANUAL get setHoleConfirmed(true). An empty or "0" uuid is replaced by
   * ShotUUID.random(). gpsEnabled is read when the shot is converted.
   */
  public final Shot toShot(UpdateShotSave dbShot) {
    int holeNumber = dbShot.hole_no;
    double lat = Double.parseDouble(dbShot.latitude);
    double lng = Double.parseDouble(dbShot.longitude);
    // Used when the equipment subtype id is 0 or negative; larger ids are cast to byte.
    int shotType = 40;  // Default type
    long equipId = dbShot.equipment_subtype_id;
    if (equipId > 0) {
      shotType = (int) equipId;
    }
    final long time;
    if (dbShot.shot_source_bit_value == Enums.SourceBitValue.EDIT_ADD.value) {
      // EDIT_ADD shots are sent with time 0 in place of the stored time.
      time = 0;
    } else {
      time = dbShot.getTime();
    }
    Shot shot = new Shot(time, lat, lng, (byte)shotType);
    if (dbShot.shot_has_edits
            || (dbShot.shot_source_bit_value & 4) == Enums.SourceBitValue.EDIT_ADD.value
            || dbShot.shot_source_bit_value == Enums.SourceBitValue.MANUAL.value) {
      shot.setHoleConfirmed(true);
    }

    shot.setSourceBitValue((short) dbShot.shot_source_bit_value);
    shot.setUserEquipmentId((int) dbShot.user_equipment_id);

    shot.setPenalty((byte) dbShot.penalty_shot);

    if (!TextUtils.isEmpty(dbShot.tag_identifier)) {
      shot.setTagIdentifier(new TagIdentifier(dbShot.tag_identifier));
    }

    if (!TextUtils.isEmpty(dbShot.uuid) && !"0".equals(dbShot.uuid)) {
      shot.setUuid(new ShotUUID(dbShot.uuid));
    } else {
      shot.setUuid(ShotUUID.random());
    }
    shot.setDeduplication(gpsEnabled);
    return shot;
  }

  /**
   * Calls decideHoles in the AMT object.
   */
  public final synchronized int decideHoles() {
    long start = System.currentTimeMillis();
    Logger4.debug(TAG, "Calling DecideHoles");
    roundManager.j();
    logEvent("DUMP," + roundManager.l());
    currentHole = roundManager.i();
    long diff = System.currentTimeMillis() - start;
    Logger4.verbose(TAG, "decideHoles - currentHole(" + currentHole + ") took " + diff + "ms");
    return currentHole;
  }

  /**
   * Reads until b() marks the queue empty. TRACE and unknown levels are read and dropped. Nothing
   * is drained once stopped.
   */
  public final void drainLogMessages() {
    if (roundManager == null || stopped) {
      return;
    }
    while (true) {
      LogMessage message = roundManager.E();
      if (message.b()) {
        break;
      }
      LogLevel level = message.c();
      if (level == LogLevel.VERBOSE) {
        Logger4.verbose(TAG, message.d());
      } else if (level == LogLevel.INFO) {
        Logger4.info(TAG, message.d());
      } else if (level == LogLevel.DEBUG) {
        Logger4.debug(TAG, message.d());
      } else if (level == LogLevel.TRACE) {
        message.d();
      } else {
        message.d();
      }
    }
  }

  public final void logEvent(String s) {
    drainLogMessages();
    Logger4.verbose(TAG, "$APP," + s);
  }

  public LatLng snapToGeofence(int hole, LatLng latLng, Gender genderId) {
    // Clamped before the cast so out-of-range holes saturate instead of wrapping, for example
    // 40000 becomes 32767.
    short id = (short)Math.min(Math.max(hole, -32768), 32767);
    GeofencePolygon result = roundManager.h(id, latLng, genderId);
    // When no polygon comes back, the input point is returned unchanged.
    return result != null ? result.a() : latLng;
  }
}
