/*
 * Keeps the state of one golf round in play for a user: a cached RoundMaster with hole scores,
 * putts, tee choices and tag labels, and a cached ShotListMap of shots keyed by a packed hole
 * index built by packPair from a hole number and a slot. The master is reloaded from the stored
 * collection when its playGolfRoundId no longer matches getPlayGolfRoundId(). The shot map stays
 * cached until clearShotList drops it or saveShots replaces it. Changes reach the caches first,
 * and most writes of the master collection and the shot list are queued on a single-thread
 * executor, so they land in the order they were submitted; a few paths write inline. Shots enter
 * through addNewShotOnLocation or addNewShotWithOptions, which build them in createNewShot, file
 * them in addNewShotIntoDb and persist them through saveShots, which renumbers slots and ranks and
 * sends local broadcasts. Subclasses supply the user id, the play round id, the round type and the
 * device state.
 */
package unnamed;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.android.gms.maps.model.LatLng;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.data.model.ClubUsageData;
import org.melriria.game.data.model.CustomRound;
import org.melriria.game.data.model.DataStream;
import org.melriria.game.data.model.DensityModel;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.Enums.GolfGender;
import org.melriria.game.data.model.Enums.RoundType;
import org.melriria.game.data.model.Enums.SourceBitValue;
import org.melriria.game.data.model.Golfcourse;
import org.melriria.game.data.model.HolePolygons;
import org.melriria.game.data.model.NearByGolfCourse;
import org.melriria.game.data.model.PinPositionAPI;
import org.melriria.game.data.model.Round;
import org.melriria.game.data.model.RoundMaster;
import org.melriria.game.data.model.RoundMaster.HolePuttState;
import org.melriria.game.data.model.RoundMaster.HoleState;
import org.melriria.game.data.model.RoundMasterCollection;
import org.melriria.game.data.model.RoundSyncFormat;
import org.melriria.game.data.model.ScorecardAPI;
import org.melriria.game.data.model.Scorecard_HoleIndex;
import org.melriria.game.data.model.Shot;
import org.melriria.game.data.model.TagLabel;
import org.melriria.game.data.model.TeesAttribute;
import org.melriria.game.data.model.UpdateShotSave;
import org.melriria.game.data.model.UserEquipmentClubTagAPI;
import org.melriria.game.data.model.object.MySparseArray;
import org.melriria.game.data.room.GygDatabase;
import org.melriria.game.data.service.SyncEngineService;
import org.melriria.game.ui.TaggingActivity;
import org.json.JSONArray;

/**
 * Handle the round data that got from server and user's input
 */
public abstract class RoundSessionManager
{
    public static final String TAG = AppUtils.getClassName(RoundSessionManager.class);
    public final PreferenceStore pref = PreferenceStore.getInstance();
    /**
     * Single thread, so queued writes of the master collection, the shot list, the sync stamps and
     * data stream ids run one at a time in the order they are submitted; deleteRoundMaster relies
     * on this when it waits for all earlier writes before deleting inline.
     */
    public final Executor DATABASE_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Cache of the current round's master; getRoundMaster loads it when null and reloads it when
     * its playGolfRoundId differs from getPlayGolfRoundId(), and saveRoundMasterAndCollection
     * replaces it before anything is written.
     */
    public RoundMaster roundMaster;
    /**
     * Club usage list used when createNewShot and applyTagLabel resolve tag identifiers to
     * equipment; it starts empty and is swapped through setUserEquipmentClubTagApi.
     */
    public UserEquipmentClubTagAPI userEquipmentClubTagApi = new UserEquipmentClubTagAPI();
    /**
     * Cache of every shot of the round, keyed by packed hole index; loadShotsFromDb fills it once
     * from BlobCache, saveShots replaces it with a reindexed copy, and the queued persist writes
     * whatever it holds when that task runs.
     */
    public ShotListMap shotList;
    /**
     * Filled lazily from the preferences by getGolfGender; the score and par methods read this
     * field as it stands.
     */
    public GolfGender golfGender = null;
    /**
     * Last stamp handed out by getUpdatedShotUtcTimeStamp, in UTC "yyyy-MM-dd HH:mm:ss"; the next
     * call compares the current time with it, and getRoundSyncFormat sends it as the modified
     * stamp.
     */
    public String updatedShotUtcTimestamp;
    /**
     * While true, addNewShotWithOptions skips the vibration for manually placed shots.
     */
    public boolean syncInProgress = false;
    /**
     * Cleared by saveShotsToDb once a tagged shot has been written.
     */
    public boolean needsRefresh = false;
    /**
     * Created on the first addListener call; setChangedShots calls each entry in insertion order.
     */
    public ArrayList<ShotListener> listeners = null;
    /**
     * Last list given to setChangedShots; getChangedShots returns it as is and getTrajectories
     * returns it cast to trajectories.
     */
    public ArrayList changedShots = null;
    /**
     * Held weakly so the session does not keep the screen alive; get() may return null, and each
     * use either checks for that or hands the null on to the master. release() points it at null.
     */
    public WeakReference<GameActivity> roundCallbackRef = new WeakReference<>(null);
    public boolean initialized = false;
    public boolean roundStarted = false;
    public boolean dataSaved = false;
    /**
     * Set when addNewShotIntoDb files a shot with its walle flag argument set.
     */
    public boolean walleMode = false;
    public boolean hasPendingChanges = false;
    public boolean unsigned = false;

    /**
     * Parses a JSON array, reading each element as a string and parsing it as UpdateShotSave, into
     * a new map. Returns null for null input or an array that cannot be read; an element that
     * throws is logged and skipped, while an element that parses to null ends the loop and returns
     * the shots gathered so far.
     */
    public static ShotListMap parseShots(String syncData)
    {
        if(syncData == null)
            return null;
        try
        {
            JSONArray json = new JSONArray(syncData);
            ShotListMap shots = new ShotListMap();
            int len = json.length();
            for(int i = 0; i < len; i++)
            {
                try
                {
                    UpdateShotSave shotData = JsonUtils.fromJson(json.getString(i), UpdateShotSave.class);
                    if(shotData == null)
                        return shots;
                    new StringBuilder().append("getShotDataParsed:").append(shotData);
                    // Parsed shots carry no slot yet, so all go to slot 0 of their hole: hole 7 is
                    // filed under packPair(7, 0).
                    shotData.localHoleIndex = ShotListMap.packPair(shotData.hole_no, 0);
                    shots.addShot(shotData);
                }
                catch(Exception e)
                {
                    Logger2.error(TAG, "Handled - getShotDataParsed: " + e, e);
                }
            }
            return shots;
        }
        catch(Exception e)
        {
            Logger2.error(TAG, "Handled - getShotDataParsed:" + e, e);
            return null;
        }
    }

    /**
     * Great-circle distance in metres times multiplier, rounded and clamped into int range; 0 when
     * either point is null. For example 150.4 m with multiplier 2 gives 300.8, rounded to 301.
     */
    public static int calculateDistance(LatLng currentLocation, LatLng targetLocation,
                                        double multiplier)
    {
        if(currentLocation == null || targetLocation == null)
            return 0;
        double distanceMeters =
                SphericalUtil.computeDistanceBetween(currentLocation, targetLocation);
        return NumberUtils.toIntClamped(Math.round(distanceMeters * multiplier));
    }

    /**
     * A zero distance and a missing point both give an empty string, so nothing is shown for
     * either.
     */
    public static String formatDistance(LatLng currentLocation, LatLng targetLocation, double multiplier)
    {
        long distance = calculateDistance(currentLocation, targetLocation, multiplier);
        return distance == 0 ? "" : String.valueOf(distance);
    }

    /**
     * Builds a new map from the shots in getAllShots order and rewrites two derived fields on the
     * same shot objects: localOrderingRank, a running count over shots that are not removed, and
     * localHoleIndex, which packs hole_no with a slot. Slots follow the distinct hole_id values
     * met for each hole_no, in order of first appearance. Removed shots that never got a server id
     * are dropped, except walle shots while no user is logged in.
     */
    public static ShotListMap reindexShots(ShotListMap shots, RoundType roundType)
    {
        List<Long> holeIds = null;
        MySparseArray<List<Long>> holeIdMap = new MySparseArray<>();
        int orderingRank = 0;
        // A copy of the list is walked, so the source map is never changed structurally; only the
        // shot objects themselves are modified.
        List<UpdateShotSave> shotArray = new LinkedList<>(shots.getAllShots());
        ShotListMap shotListMap = new ShotListMap();
        for(UpdateShotSave shot : shotArray)
        {
            // Shots with a server id stay even when removed, still marked removed; only
            // never-synced removed shots leave the map here.
            if(shot.removed && shot.id == 0 && (!shot.isWalle() || UserSession.isLoggedIn()))
            {
                Logger2.log(4, TAG, "Removing", shot);
                continue;
            }
            // Removed shots keep their old rank and use none, so ranks stay consecutive over live
            // shots: live, removed, live gives 0, unchanged, 1.
            if(!shot.removed)
                shot.localOrderingRank = orderingRank++;
            // An unsynced shot without a hole_id cannot be matched to a slot by id.
            if(shot.id == 0 && shot.hole_id == 0)
            {
                // Outside LIVE rounds such a shot opens a new slot after the hole ids already seen
                // for its hole; in LIVE rounds, or when the hole has none yet, it goes to slot 0.
                // In a SYNC round with ids [501, 502] seen for hole 3 it gets packPair(3, 2).
                boolean shouldAppendToHole = (roundType != RoundType.LIVE) && holeIdMap.containsKey(shot.hole_no);
                if(shouldAppendToHole)
                {
                    holeIds = holeIdMap.get(shot.hole_no);
                    shouldAppendToHole = holeIds != null && holeIds.size() != 0;
                }
                if(shouldAppendToHole)
                    shot.localHoleIndex = ShotListMap.packPair(shot.hole_no, holeIds.size());
                else shot.localHoleIndex = ShotListMap.packPair(shot.hole_no, 0);
            }
            else
            {
                // Shots with a server id or a hole_id share a slot when their hole_id matches:
                // hole 3 shots with hole_id 501, 501, 502 get slots 0, 0, 1. The list for a hole
                // is created on its first such shot, so later unsynced shots of that hole count
                // it.
                holeIds = holeIdMap.get(shot.hole_no);
                if(holeIds == null)
                {
                    holeIds = new ArrayList<>();
                    holeIds.add(shot.hole_id);
                    holeIdMap.put(shot.hole_no, holeIds);
                    shot.localHoleIndex = ShotListMap.packPair(shot.hole_no, holeIds.indexOf(shot.hole_id));
                }
                else if(holeIds.contains(shot.hole_id))
                {
                    shot.localHoleIndex = ShotListMap.packPair(shot.hole_no, holeIds.indexOf(shot.hole_id));
                }
                else
                {
                    holeIds.add(shot.hole_id);
                    shot.localHoleIndex = ShotListMap.packPair(shot.hole_no, holeIds.indexOf(shot.hole_id));
                }
            }

            // Shots are added in their original order; the new localHoleIndex decides their
            // bucket.
            shotListMap.addShot(shot);
        }
        return shotListMap;
    }

    /**
     * Counts the keys whose high part equals roundId, that is the slots filed under that hole
     * number. The result is never below 1, so callers that loop over slots still visit slot 0 of a
     * hole without shots; a null map also gives 1.
     */
    public static int countHolesInSection(ShotListMap shotsListHole, int roundId)
    {
        int total = 0;
        if(shotsListHole != null)
        {
            Set<Integer> keys = shotsListHole.keySet();
            for(int key : keys)
            {
                if(ShotListMap.unpackHigh(key) == roundId)
                {
                    total++;
                }
            }
        }
        return Math.max(total, 1);
    }

    /**
     * Returns the id stored under "unique_id", creating it once when absent: "200", then the user
     * id as eight zero-padded digits, then nine digits taken from the device's ANDROID_ID. The
     * result is written back with apply(), so later calls return the same text whatever userId
     * they pass.
     */
    public static String getUniqueId(long userId)
    {
        PreferenceStore pref = PreferenceStore.getInstance();
        String uniqueId = pref.getString("unique_id");
        if(!TextUtils.isEmpty(uniqueId))
        {
            return uniqueId;
        }
        // For example userId 42 gives "00000042".
        String strUserId = String.format(Locale.US, "%08d", (int)userId);
        String uid;
        try
        {
            String androidId = Settings.Secure.getString(
                    MelriRiaApplication.getInstance().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // ANDROID_ID is read as a hexadecimal number; a null or non-hex value throws and takes
            // the fallback in the catch block.
            BigInteger bigIntegerHexId = new BigInteger(androidId, 16);
            BigInteger bigIntegerDecimalId = new BigInteger(bigIntegerHexId.toString(10));
            // Padding to twenty digits and keeping the text from index 11 leaves the last nine
            // digits: hex "1f" is 31, padded to "00000000000000000031", which gives "000000031".
            uid = String.format(Locale.US, "%020d", bigIntegerDecimalId);
            uid = uid.substring(11);
        }
        catch(Exception e)
        {
            // Fallback when no device id can be read: epoch seconds divided by ten, computed in
            // float and rounded.
            uid = String.valueOf(Math.round(System.currentTimeMillis() / 1000f / 10));
            Logger2.error(TAG, "Handled - getUniqueId: " + e, e);
        }
        uniqueId = String.format(Locale.US, "200%s%s", strUserId, uid);
        // Parsing through BigInteger checks that the joined text is a whole decimal number and
        // returns its canonical digits; with the leading "200" the digits come back unchanged.
        BigInteger bigIntegerDecimalId = new BigInteger(uniqueId);
        uniqueId = String.valueOf(bigIntegerDecimalId);
        pref.edit().putString("unique_id", uniqueId).apply();
        return uniqueId;
    }

    /**
     * remove the user disable clubs from club usage list
     *
     * @param userEquipmentClubTagAPI club usage list
     */
    public static void removeDisabledClubs(UserEquipmentClubTagAPI userEquipmentClubTagAPI)
    {
        if(userEquipmentClubTagAPI == null || userEquipmentClubTagAPI.getUserEquipClubTag() == null)
            return;
        List<ClubUsageData> tagLabels = userEquipmentClubTagAPI.getUserEquipClubTag();
        ArrayList<ClubUsageData> tagLabelsToUpdate = new ArrayList<>();
        for(ClubUsageData clubUsageData : tagLabels)
        {
            if(!clubUsageData.isUserDisabled())
                tagLabelsToUpdate.add(clubUsageData);
        }
        // A new list replaces the old one, so the list object read before this call is not
        // modified.
        userEquipmentClubTagAPI.setUserEquipClubTag(tagLabelsToUpdate);
    }

    /**
     * remove the club model object which is no longer exists.
     *
     * @param userEquipmentClubTagAPI club usage list
     */
    public static void removeUnusedClubModels(UserEquipmentClubTagAPI userEquipmentClubTagAPI,
                                              ArrayList<DensityModel> dataMap)
    {
        if(userEquipmentClubTagAPI == null || userEquipmentClubTagAPI.getUserEquipClubTag() == null
                || dataMap == null)
            return;
        // Models are gathered first and removed after the loop, because removing from dataMap
        // while iterating it would throw ConcurrentModificationException.
        ArrayList<DensityModel> unusedModels = new ArrayList<>();
        for(DensityModel densityModel : dataMap)
        {
            boolean isUnused = true;
            for(ClubUsageData clubUsageData2 : userEquipmentClubTagAPI.getUserEquipClubTag())
            {
                // A model is kept when its club equals the equipment subtype id of any club in the
                // usage list; the inner loop stops at the first match.
                if(densityModel.getClub() == clubUsageData2.getEquipment_subtype_id())
                {
                    isUnused = false;
                    break;
                }
            }
            if(isUnused)
            {
                unusedModels.add(densityModel);
            }
        }
        dataMap.removeAll(unusedModels);
    }

    /**
     * Asks the server for the labels of the selected hole's shots that still carry a placeholder
     * label, then re-saves the shot map when a lookup succeeded. It is run on the database
     * executor by processUnknownTagShotsAsync, so it runs behind the writes queued before it
     * rather than on the caller's thread.
     */
    private void processUnknownTagShots()
    {
        Logger2.debug(TAG, "checkNSetUnknownTagIdentifier");
        boolean isOnline = NetworkUtils.isConnected();
        new StringBuilder().append("processQueue - this:").append(this).append(", thread:")
                .append(Thread.currentThread().getId()).append(", isOnline ").append(isOnline);
        // Without a connection nothing is looked up; the shots keep their placeholder for a later
        // call.
        if(!isOnline) return;
        boolean shotsChanged = false;
        LinkedList<UpdateShotSave> shots = getHoleShots();
        for(int i = 0; i < shots.size(); i++)
        {
            UpdateShotSave shot = shots.get(i);
            // Candidates have a tag identifier, are not removed, and carry the label "g" or "?" in
            // either case; "?" is the label createNewShot gives an NFC shot it could not resolve.
            if(!TextUtils.isEmpty(shot.tag_identifier) && !shot.removed &&
                    (shot.tag_label.toLowerCase(Locale.US).equals("g") ||
                            shot.tag_label.toLowerCase(Locale.US).equals("?")))
            {
                Logger2.debug(TAG, "Getting the shot tag information");
                shotsChanged = applyTagLabel(shot);
            }

        }
        if(shotsChanged)
        {
            // updateShots2 re-reads the cached map, which holds the shot objects just changed, and
            // queues its save.
            updateShots2(false);
        }
    }

    /**
     * Writes and commits the whole collection on the calling thread under the user with an empty
     * key; the queued branch of saveRoundMasterAndCollection ends here.
     */
    public static void persistRoundMasterCollection(RoundMasterCollection roundMasterCollection,
                                                    long userId)
    {
        DatabaseWriter db = new DatabaseWriter();
        Logger2.log(4, TAG, "updatePlayGolfRoundMasterCollection", roundMasterCollection);
        db.write(roundMasterCollection, userId, "");
        db.commit();
    }

    private void saveDataStreamId(long playGolfRoundId, String dataStreamId,
                                  String deviceSerialNumber, String fileName)
    {
        // The play round id is stored as text under a key joined with colons from dataStreamId,
        // deviceSerialNumber and fileName, in that order.
        String dataStreamIdString = String.valueOf(playGolfRoundId);
        String key = dataStreamId + ":" + deviceSerialNumber + ":" + fileName;
        DatabaseWriter db = new DatabaseWriter();
        db.writeString(getUserId(), key, dataStreamIdString);
        db.commit();
    }

    private void saveLastSyncTimestamp(String syncTime)
    {
        DatabaseWriter db = new DatabaseWriter();
        // Stored as text under "lastSyncTimestamp", the key getStoredLastSyncTimestamp reads;
        // reached through saveLastSyncAsync on the executor.
        db.writeString(getUserId(), "lastSyncTimestamp", syncTime);
        db.commit();
    }

    private void saveNeedSync(long roundId, boolean needSync)
    {
        DatabaseWriter db = new DatabaseWriter();
        // Stored as the text "true" or "false" under "needSync:" plus the round id; isSyncNeeded
        // accepts only "true".
        db.writeString(getUserId(), "needSync:" + roundId, needSync ? "true" : "false");
        db.commit();
    }

    public long getDataStreamId(String dataStreamId, String deviceSN, String fileName)
    {
        // The key here joins dataStreamId, fileName and deviceSN in that order.
        String key = dataStreamId + ":" + fileName + ":" + deviceSN;
        Logger2.debug(TAG, "FILENAME-PLAYROUNDID-DeviceSerialNumber::" + key);
        String dataStreamIdString = BlobCache.getString(getUserId(), key);
        // Nothing stored, or text that is not a number, gives 0.
        if(dataStreamIdString == null)
            return 0L;
        try
        {
            return Long.parseLong(dataStreamIdString);
        }
        catch(Exception e)
        {
            Logger2.error(TAG, "Handled - getDataStreamId:" + e, e);
            return 0L;
        }
    }

    public int getSelectedTeeBox()
    {
        RoundMaster roundMaster = getRoundMaster();
        return roundMaster == null ? 0 : roundMaster.getSelectedTeeBox();
    }

    public String getDeviceIdentifier()
    {
        RoundMaster roundMaster = getRoundMaster();
        if(roundMaster == null)
        {
            return "";
        }
        return roundMaster.getDevice_identifier();
    }

    /**
     * Like the other setters that go through saveRoundMasterForUser, this changes the cached
     * master at once and queues the collection write on the executor; without a master it does
     * nothing.
     */
    public final void updateModifiedTimeStamp(long ts)
    {
        RoundMaster roundMaster = getRoundMaster();
        if(roundMaster != null)
        {
            roundMaster.setModifiedTimeStamp(ts);
            saveRoundMasterForUser(roundMaster, getUserId());
        }
    }

    public final TagLabel getTagLabelForIdentifier(String identifier)
    {
        RoundMaster roundMaster = getRoundMaster();
        return roundMaster != null ? roundMaster.getTagIdentifierTagLabel(identifier) : null;
    }

    public final void updateLastSyncTimeStamp(long timeStamp)
    {
        RoundMaster roundMaster = getRoundMaster();
        if(roundMaster != null)
        {
            roundMaster.setLastSyncTimeStamp(timeStamp);
            saveRoundMasterForUser(roundMaster, getUserId());
        }
    }

    /**
     * Walks the selected hole from its first shot to the first one that is not removed and is
     * either not flagged as a tee shot or already has a server id, and returns its sequence number
     * minus 1, so 4.0 gives 3.0. Every shot passed over has isTeeShot cleared, removed ones
     * included. An empty hole, or one where no shot qualifies, gives 1.
     */
    public double getPreviousShotSequence()
    {
        LinkedList<UpdateShotSave> shots = getHoleShots();
        if(shots.isEmpty())
            return 1;
        for(int i = 0; i < shots.size(); i++)
        {
            UpdateShotSave shot = shots.get(i);
            if(!shot.removed && (!shot.isTeeShot || shot.id >= 1))
            {
                return shot.shot_round_sequence_number - 1;
            }
            shot.isTeeShot = false;
        }
        return 1;
    }

    public HashMap getTagLabels()
    {
        RoundMaster roundMaster = getRoundMaster();
        // Null when no master is loaded.
        if(roundMaster != null)
            return roundMaster.getTagIdentifierTagLabelCollection();
        return null;
    }

    public void savePinPositionApi(PinPositionAPI pinPositionAPI)
    {
        // Written inline, keyed by the course id as text, the key getPinPositionApi reads with;
        // without a master nothing is written.
        Logger2.log(3, TAG, "setPinPositionAPIDataToDB - pinPositionAPI", pinPositionAPI);
        RoundMaster roundMaster = getRoundMaster();
        if(roundMaster == null)
            return;
        String golfCourseId = "" + roundMaster.getGolfCourseId();
        DatabaseWriter db = new DatabaseWriter();
        db.write(pinPositionAPI, getUserId(), golfCourseId);
        db.commit();
    }

    /**
     * A holeId of 0 means the selected hole. Only live shots that report isPutt are
     * returned.
     */
    public LinkedList getPuttShots(int holeId)
    {
        LinkedList<UpdateShotSave> shots;
        if(holeId != 0)
            shots = getShotsForHole(holeId);
        else shots = getHoleShots();
        LinkedList<UpdateShotSave> puttShots = new LinkedList<>();
        for(int i = 0; i < shots.size(); i++)
        {
            UpdateShotSave shot = shots.get(i);
            if(!shot.removed)
            {
                if(shot.isPutt())
                {
                    puttShots.add(shot);
                }
            }
        }
        return puttShots;
    }

    public void setHoleState(HoleState value)
    {
        RoundMaster roundMaster = getRoundMaster();
        if(roundMaster != null)
        {
            // Only the selected hole index is changed.
            roundMaster.setHoleState(roundMaster.getSelectedHoleIndex(), value);
            saveRoundMasterForUser(roundMaster, getUserId());
        }
    }

    /**
     * A holeIndex of 0 means the selected hole, as in getPuttShots. The returned list is new, so
     * changing it leaves the cache alone, but its shot objects are the cached ones.
     */
    public LinkedList getActiveShots(int holeIndex)
    {
        LinkedList<UpdateShotSave> shots;
        if(holeIndex != 0)
            shots = getShotsForHole(holeIndex);
        else shots = getHoleShots();
        LinkedList<UpdateShotSave> puttShots = new LinkedList<>();
        for(int i = 0; i < shots.size(); i++)
        {
            UpdateShotSave shot = shots.get(i);
            if(!shot.removed)
            {
                puttShots.add(shot);
            }
        }
        return puttShots;
    }

    /**
     * Counts the slots of hole_no that hold at least one shot not removed; the break makes each
     * slot add at most 1. Hole 5 with live shots in slot 0 and only removed shots in slot 1 gives
     * 1.
     */
    public int getTotalIndexOfHole(int hole_no)
    {
        int index = 0;
        if(shotList != null)
        {
            Set<Integer> keys = shotList.keySet();
            for(int key : keys)
            {
                if(ShotListMap.unpackHigh(key) == hole_no)
                {
                    LinkedList shots = getActiveShots(key);
                    Iterator<UpdateShotSave> iterator = shots.iterator();
                    while(iterator.hasNext())
                    {
                        UpdateShotSave shot = iterator.next();
                        if(!shot.removed)
                        {
                            index++;
                            break;
                        }
                    }
                }
            }
        }
        Logger2.debug(TAG, "GetTotalIndexOfHoleNo:" + index);
        return index;
    }

    /**
     * For a hole with shots, returns the localOrderingRank of its first live shot minus 1, or -1
     * when all are removed. For a hole without shots it falls back to the rank of the last live
     * shot of the whole round, without the minus 1, and gives 0 when no master is loaded or -1
     * when no live shot exists.
     */
    public int getHoleFirstOrderingRank(int holeIndex)
    {
        LinkedList<UpdateShotSave> shots = getShotsForHole(holeIndex);
        if(!shots.isEmpty())
        {
            for(int i = 0; i < shots.size(); i++)
            {
                if(!shots.get(i).removed)
                {
                    return shots.get(i).localOrderingRank - 1;
                }
            }
        }
        else
        {
            RoundMaster roundMaster = getRoundMaster();
            if(roundMaster == null)
                return 0;
            ShotListMap shotList = loadShotsFromDb(roundMaster.getPlayGolfRoundId(), false,
                    "getHoleFirstLocalOrderingRank");
            List<UpdateShotSave> shotArray = new ArrayList<>(shotList.getAllShots());
            if(!shotList.isEmpty())
            {
                for(int i = shotArray.size() - 1; i >= 0; i--)
                {
                    UpdateShotSave shot = shotArray.get(i);
                    if(!shot.removed)
                    {
                        return shot.localOrderingRank;
                    }
                }
            }
        }
        new StringBuilder().append("getHoleFirstLocalOrderingRank: ").append(-1);
        return -1;
    }

    /**
     * Adds every positive hole score over all slots of each hole the scorecard lists for
     * golfGender; zero and negative scores add nothing. Scores 4 and 0 in hole 1's two slots and 5
     * in hole 2 give 9. Without a scorecard the total is 0.
     */
    public final int getTotalScore()
    {
        ScorecardAPI scorecardApi = getScorecardApi();
        if(scorecardApi == null)
            return 0;
        int scoreCount = 0;
        SparseArray items = scorecardApi.getScorecardItemsByGender
                (golfGender, 0L);
        for(int i = 0; i < items.size(); i++)
        {
            int holeNum = items.keyAt(i);
            int section = getHolesInSection(holeNum);
            for(int j = 0; j < section; j++)
            {
                long score = getHoleScore(ShotListMap.packPair(holeNum, j));
                if(score > 0)
                {
                    scoreCount += score;
                }
            }
        }
        return scoreCount;
    }

    /**
     * The hole_id of the first shot in that hole index that is not removed and has a positive
     * hole_id; 0 when there is no such shot, no list or no cached map.
     */
    public final long getHoleId(int holeIndex)
    {
        long holeId = 0;
        if(shotList != null)
        {
            LinkedList<UpdateShotSave> shots = shotList.get(holeIndex);
            if((shots != null) && (shots.size() > 0))
                for(UpdateShotSave shot : shots)
                    if(!shot.removed && shot.hole_id > 0)
                    {
                        return shot.hole_id;
                    }
        }
        return holeId;
    }

    public void setSelectedHoleIndex(int holeIndex)
    {
        RoundMaster roundMaster = getRoundMaster();
        if(roundMaster == null)
            return;
        // The packed index is logged with its hole and slot parts; the change is cached at once
        // and its write queued.
        Logger2.debug(TAG, "setSelectedHoleIndex - holeIndex[" + holeIndex + "]" +
                "::" + ShotListMap.unpackHigh(holeIndex) + ":" + ShotListMap.unpackLow(holeIndex));
        roundMaster.setSelectedHoleIndex(holeIndex);
        saveRoundMasterForUser(roundMaster, getUserId());
    }

    public long getHoleIndexPutts()
    {
        RoundMaster roundMaster = getRoundMaster();
        return roundMaster == null ? 0 : roundMaster.getHoleIndexPutts();
    }

    public void setSelectedTeeAttribute(long id)
    {
        RoundMaster roundMaster = getRoundMaster();
        if(roundMaster == null)
            return;
        roundMaster.setSelectedTeeAttribute(id);
        saveRoundMasterForUser(roundMaster, getUserId());
    }

    public int getHoleIndexScore()
    {
        RoundMaster roundMaster = getRoundMaster();
        return roundMaster == null ? 0 : roundMaster.getHoleIndexScore();
    }

    /**
     * Returns the current UTC time as "yyyy-MM-dd HH:mm:ss" and remembers it. When the remembered
     * stamp is at most one second before now, or lies after now, the returned time is moved 5
     * seconds ahead: last 10:00:00 and now 10:00:01 give 10:00:06.
     */
    public String getUpdatedShotUtcTimeStamp()
    {
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        final Date updatedShotUtcTimestamp = calendar.getTime();
        final DateFormat shotDateTimeStampDateFormat =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        shotDateTimeStampDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try
        {
            if(getUpdatedShotUtcTimestamp() != null)
            {
                final Date lastSavedShotDate =
                        shotDateTimeStampDateFormat.parse(getUpdatedShotUtcTimestamp());
                if(lastSavedShotDate == null)
                {
                    return getUpdatedShotUtcTimestamp();
                }
                long diff = updatedShotUtcTimestamp.getTime() - lastSavedShotDate.getTime();
                // Integer seconds truncate, so a gap of 1.9 s counts as 1 and still shifts, and a
                // negative gap from a stamp in the future shifts too.
                int seconds = (int)(diff / 1000);
                if(seconds <= 1)
                {
                    // avoid reusing the previous timestamp
                    updatedShotUtcTimestamp.setTime(updatedShotUtcTimestamp.getTime() + 5000L);
                }
            }
        }
        catch(Exception e)
        {
            // A stored stamp that cannot be parsed is logged and the unshifted time is used.
            Logger2.error(TAG, "Handled - getUpdatedShotUtcTimeStamp: " + e, e);
        }
        setUpdatedShotUtcTimestamp(shotDateTimeStampDateFormat.format(updatedShotUtcTimestamp));
        return getUpdatedShotUtcTimestamp();
    }

    public void setSelectedTeeBox(int teeBoxId)
    {
        RoundMaster roundMaster = getRoundMaster();
        if(roundMaster == null)
            return;
        roundMaster.setSelectedTeeBox(teeBoxId);
        saveRoundMasterForUser(roundMaster, getUserId());
    }

    public int getHoleScore(int holeIndex)
    {
        RoundMaster roundMaster = getRoundMaster();
        // Score stored in the master for a packed hole index; 0 without a master.
        return roundMaster == null ? 0 : roundMaster.getHoleIndexScore(holeIndex);
    }

    public UserEquipmentClubTagAPI loadUserEquipmentClubTagApi()
    {
        // Reads the stored usage list with the user id as key; the userEquipmentClubTagApi field
        // is not changed by this.
        return BlobCache.getBlob(UserEquipmentClubTagAPI.class, getUserId(),
                "user_equipment_club_tag_api", String.valueOf(getUserId()));
    }

    public void addTagLabel(String tagIdentifier, TagLabel tagLabelObj)
    {
        RoundMaster roundMaster = getRoundMaster();
        if(roundMaster != null)
        {
            // The label joins the master's identifier map and the collection write is queued.
            roundMaster.addTagIdentifierTagLabel(tagIdentifier, tagLabelObj);
            saveRoundMaster(roundMaster);
        }
    }

    /**
     * The same search as getHoleFirstOrderingRank but from the hole's end and without subtracting
     * 1; an empty hole falls back to the last live shot of the whole round. createNewShot adds 1
     * to this for a new shot's provisional rank, so the first shot of an empty round gets 0 until
     * reindexShots renumbers it.
     */
    public final int getHoleLastOrderingRank(int value)
    {
        LinkedList<UpdateShotSave> shots = getShotsForHole(value);
        UpdateShotSave shot;
        if(!shots.isEmpty())
        {
            for(int i = shots.size() - 1; i >= 0; i--)
            {
                if(!shots.get(i).removed)
                {
                    return shots.get(i).localOrderingRank;
                }
            }
        }
        else
        {
            RoundMaster roundMaster = getRoundMaster();
            if(roundMaster == null)
            {
                Logger2.warn(TAG, "getHoleLastLocalOrderingRank: pgrm is null!!!");
            }
            else
            {
                ShotListMap shotList = loadShotsFromDb(roundMaster.getPlayGolfRoundId(), false,
                        "getHoleLastLocalOrderingRank");
                List<UpdateShotSave> shotArray = new ArrayList<>(shotList.getAllShots());
                if(!shotList.isEmpty())
                {
                    for(int i = shotArray.size() - 1; i >= 0; i--)
                    {
                        shot = shotArray.get(i);
                        if(!shot.removed)
                        {
                            return shot.localOrderingRank;
                        }
                    }
                }
            }
        }
        new StringBuilder().append("getLastLocalOrderingRank: ").append(-1);
        return -1;
    }

    /**
     * Cached after the first read of the "pref_genderType" preference; GolfGender.parseString
     * decides what an empty or unknown value becomes.
     */
    public GolfGender getGolfGender()
    {
        if(golfGender != null)
            return golfGender;
        String genderName =
                MelriRiaApplication.getPreferences().getString("pref_genderType", "");
        new StringBuilder().append("getUserGender: ").append(genderName);
        golfGender = GolfGender.parseString(genderName);
        return golfGender;
    }

    /**
     * The key is the course id, a dash and the hole number. For example, course 12 and hole 3 give
     * "12-3".
     */
    public HolePolygons getHolePolygons(int holeNum)
    {
        RoundMaster roundMaster = getRoundMaster();
        if(roundMaster == null)
            return null;
        String key = roundMaster.getGolfCourseId() + "-" + holeNum;
        return BlobCache.getBlob(HolePolygons.class, UserSession.getUserId(),
                "hole_polygons", key);
    }

    public void increasePuttsInHole()
    {
        RoundMaster roundMaster = getRoundMaster();
        if(roundMaster != null)
        {
            // The screen from the weak reference may be null when passed to the master.
            roundMaster.increasePuttsInHole(roundCallbackRef.get());
            saveRoundMasterForUser(roundMaster, getUserId());
        }
    }

    /**
     * Steps the selected hole's score one call at a time until the running count reaches value,
     * each call queueing a write: from 4 to 6 it calls increaseScoreInHole twice, from 4 to 3
     * decreaseScoreInHole once, and equal values call nothing.
     */
    public void adjustScoreToValue(long defaultScore, long value)
    {
        if(value > defaultScore)
        {
            do
            {
                increaseScoreInHole();
                defaultScore++;
            } while(value > defaultScore);
        }
        else if(value < defaultScore)
        {
            do
            {
                decreaseScoreInHole();
                defaultScore--;
            } while(value < defaultScore);
        }
    }

    public HolePuttState getHolePuttState(int holeIndex)
    {
        RoundMaster roundMaster = getRoundMaster();
        // NOT_CONFIRM when no master is loaded.
        if(roundMaster == null)
            return HolePuttState.NOT_CONFIRM;
        return roundMaster.getHolePuttState(holeIndex);
    }

    public void increaseScoreInHole()
    {
        RoundMaster roundMaster = getRoundMaster();
        if(roundMaster != null)
        {
            roundMaster.increaseScoreInHole(roundCallbackRef.get());
            saveRoundMasterForUser(roundMaster, getUserId());
        }
    }

    public LinkedList getHoleShots()
    {
        // The list is the one held in the cached map, so changes to its shots change the cache;
        // the map is read once before the selected index is looked up.
        LinkedList<UpdateShotSave> shotsForHole =
                loadShotsFromDb(getPlayGolfRoundId(), true,
                        "getHoleShots()").get(getSelectedHoleIndex());
        return shotsForHole;
    }

    /**
     * The new master is cached before anything is persisted, so getRoundMaster returns it at once.
     * The collection is read on the caller's thread and written only when
     * updatePlayGolfRoundMaster reports a change. It is written either inline or queued behind
     * earlier background writes; a queued write reads the collection again when it runs, so that
     * it keeps what the writes queued before it stored.
     */
    public final void saveRoundMasterAndCollection(RoundMaster roundMaster, long userId,
                                                   boolean updateImmediately)
    {
        this.roundMaster = roundMaster; // caching the new round master

        // update master collection and save it
        RoundMasterCollection roundMasterCollection = loadRoundMasterCollection(userId);
        // When the collection reports no change, nothing is written, either inline or queued.
        if(roundMasterCollection.updatePlayGolfRoundMaster(roundMaster))
        {
            if(updateImmediately)
            {
                final DatabaseWriter db = new DatabaseWriter();
                Logger2.log(4, TAG, "updatePlayGolfRoundMasterCollection", roundMasterCollection);
                db.write(roundMasterCollection, userId, "");
                db.commit();
            }
            else
            {
                DATABASE_EXECUTOR.execute(() -> {
                    // The task applies the same master object again, so changes made to that
                    // object after this call but before the task runs are written as well.
                    RoundMasterCollection latest = loadRoundMasterCollection(userId);
                    if(latest.updatePlayGolfRoundMaster(roundMaster))
                        persistRoundMasterCollection(latest, userId);
                });
            }
        }
    }

    /**
     * Returns the shots of the given hole
     *
     * @return LinkedList
     */
    public LinkedList getShotsForHole(int holeId)
    {
        final String logMsgTag = "getHoleShots" + "(" + holeId + ")";
        final ShotListMap shotsList = loadShotsFromDb(getPlayGolfRoundId(), true, logMsgTag);
        return shotsList.get(holeId);
    }

    public boolean isChallengeRound()
    {
        RoundMaster roundMaster = getRoundMaster();
        return roundMaster != null && roundMaster.isChallengeCreator();
    }

    public void onSyncSuccess(String json)
    {
        Logger2.debug(TAG, "Success");
        // Stamps the master's last sync time with the current time, which queues a collection
        // write.
        updateLastSyncTimeStamp(System.currentTimeMillis());
    }

    /**
     * Rank of the last live shot, scanning getAllShots from its end; 0 when no master is loaded or
     * there is no live shot, not the -1 the per-hole methods give.
     */
    public final int getLastOrderingRank()
    {
        RoundMaster roundMaster = getRoundMaster();
        if(roundMaster == null)
            return 0;
        ShotListMap shotList = loadShotsFromDb(roundMaster.getPlayGolfRoundId(), false,
                "getLastLocalOrderingRank");
        List<UpdateShotSave> shotArray = new ArrayList<>(shotList.getAllShots());
        if(!shotList.isEmpty())
        {
            for(int i = shotArray.size() - 1; i >= 0; i--)
            {
                UpdateShotSave shot = shotArray.get(i);
                if(!shot.removed)
                {
                    return shot.localOrderingRank;
                }
            }
        }
        return 0;
    }

    public void updateShots(boolean isEditMode)
    {
        updateShots2(isEditMode);
    }

    /**
     * Saves the cached map again as it stands, which reindexes slots and ranks and queues the
     * write; any exception is logged rather than thrown.
     */
    public void updateShots2(boolean isEditMode)
    {
        try
        {
            long playGolfRoundId = getPlayGolfRoundId();
            final ShotListMap shotsList =
                    loadShotsFromDb(playGolfRoundId, true, "updateShots(isEditMode)");
            saveShots(shotsList, ShotSaveType.NONE);
        }
        catch(Exception e)
        {
            Logger2.error(TAG, "updateShots: " + e, e);
        }
    }

    /**
     * The last shot of the selected hole, removed or not; null for an empty hole.
     */
    public UpdateShotSave getLastShot()
    {
        LinkedList shots = getHoleShots();
        if(shots != null && shots.size() > 0)
            return (UpdateShotSave)shots.get(shots.size() - 1);
        return null;
    }

    /**
     * Refreshes par, score and holes played of this round's entry in the "custom_round" map and
     * writes the map inline; nothing is written when the map or the entry is absent.
     */
    public void updateSyncRoundData()
    {
        final String SYNC_ROUND_DB_KEY = "custom_round";
        final LinkedHashMap<Long, CustomRound> customRoundMaps =
                (LinkedHashMap<Long, CustomRound>) BlobCache.getBlob(LinkedHashMap.class, getUserId(), "",
                        SYNC_ROUND_DB_KEY);

        if(customRoundMaps != null)
        {
            CustomRound cRound = customRoundMaps.get(getPlayGolfRoundId());
            if(cRound != null)
            {
                cRound.par = getParRoundScore();
                cRound.score = getTotalScore();
                cRound.total_holes = getNumberOfHolesPlayed();
                customRoundMaps.put(cRound.playGolfRoundId, cRound);
                Logger2.log(2, TAG, "updateSyncRoundData - cRound", cRound);
                DatabaseWriter db = new DatabaseWriter();
                db.writeMap(customRoundMaps, getUserId(), SYNC_ROUND_DB_KEY);
                db.commit();
            }
        }
    }

    /**
     * For a hole with shots, returns the last live shot's sequence number plus 0.1, so 3.0 gives
     * 3.1, or 1 when all its shots are removed. For a hole without shots it returns
     * getShotOrderingRank() plus 1.
     */
    public double getShotRoundSequenceNumber(int holeIndex)
    {
        LinkedList<UpdateShotSave> shots =
                loadShotsFromDb(getPlayGolfRoundId(), false,
                        "getLastShotRoundSqNumber").get(holeIndex);
        double sequenceNumber = 1;
        if((shots != null) && !shots.isEmpty())
        {
            for(int i = shots.size() - 1; i >= 0; i--)
            {
                UpdateShotSave shot = shots.get(i);
                if(!shot.removed)
                {
                    sequenceNumber = shot.shot_round_sequence_number + 0.100d;
                    break;
                }
            }
            return sequenceNumber;
        }
        return Math.floor(getShotOrderingRank()) + 1;
    }

    public void sendDeviceLogFile()
    {
        // The upload parameters are the file name with ".txt", the round id, the firmware version
        // and the device identifier, in that order, all read from the roundMaster field as it
        // stands rather than through getRoundMaster.
        Logger2.debug(TAG, "Device FileName:" + roundMaster.getFile_name() + ".txt,round_id:" + getRoundId());
        final String[] params = new String[]{roundMaster.getFile_name() + ".txt", "" + getRoundId(),
                roundMaster.getDevice_firmware_version_number(), roundMaster.getDevice_identifier()};
        new GameUploadUtil.RoundFileUploadTask().uploadFile(params);
    }

    public boolean isRemyRound()
    {
        final ShotListMap shotsList = loadShotsFromDb(getPlayGolfRoundId(), false, "isRemyRound");
        final LinkedList<UpdateShotSave> shots = shotsList.getAllShots();
        // Only the first ten shots in getAllShots order are checked for the REMY source value.
        final int min = Math.min(shots.size(), 10);
        for(int i = 0; i < min; i++)
        {
            if(shots.get(i).shot_source_bit_value == SourceBitValue.REMY.value)
            {
                return true;
            }
        }
        return false;
    }

    public long getLastSyncTimeStamp()
    {
        RoundMaster roundMaster = getRoundMaster();
        return (roundMaster != null) ? roundMaster.getLastSyncTimeStamp() : 0;
    }

    public long getModifiedTimeStamp()
    {
        RoundMaster roundMaster = getRoundMaster();
        // A master without a modified time gets the current time, which is stored through
        // updateModifiedTimeStamp before being returned; without a master the current time is
        // returned and nothing is stored.
        long ts = (roundMaster == null) ? 0 : roundMaster.getModifiedTimeStamp();
        if(ts == 0)
        {
            ts = System.currentTimeMillis();
            updateModifiedTimeStamp(ts);
        }
        return ts;
    }

    public NearByGolfCourse getNearByGolfCourse()
    {
        RoundMaster roundMaster = getRoundMaster();
        if(roundMaster == null)
            return null;
        // Looked up by the current master's course id; null without a master.
        return BlobCache.getBlob(NearByGolfCourse.class, getUserId(),
                "near_by_golf_course", String.valueOf(roundMaster.getGolfCourseId()));
    }

    /**
     * Moves to the next slot of sectionNo when that slot exists, else to slot 0 of the next
     * section while within lastSection, else back to hole 1 slot 0. Only the low part of the
     * selected index is used; the hole comes from sectionNo. With two slots in hole 4 and slot 1
     * selected, lastSection 18 gives (5, 0) and lastSection 4 gives (1, 0).
     */
    public int getNextHoleIndex(final int sectionNo, final int lastSection)
    {
        int holeIndex = ShotListMap.unpackLow(getSelectedHoleIndex());
        holeIndex++;
        if(holeIndex < getHolesInSection(sectionNo))
        {
            return ShotListMap.packPair(sectionNo, holeIndex);
        }
        else if(sectionNo + 1 <= lastSection)
        {
            return ShotListMap.packPair(sectionNo + 1, 0);
        }
        return ShotListMap.packPair(1, 0);
    }

    public int getNumberOfHolesPlayed()
    {
        RoundMaster roundMaster = getRoundMaster();
        return (roundMaster == null) ? 0 : roundMaster.getNumberOfHolePlayed();
    }

    /**
     * For every slot with a positive score, adds the par of that hole from the hole index list at
     * holeNum - 1, men's par when golfGender is MALE and women's otherwise. A hole played in two
     * scored slots adds its par twice. A hole beyond the list is logged and adds nothing; without
     * a scorecard the result is 0.
     */
    public final int getParRoundScore()
    {
        ScorecardAPI scorecardApi = getScorecardApi();
        if(scorecardApi == null)
        {
            return 0;
        }
        int parCount = 0;
        SparseArray items = scorecardApi.getScorecardItemsByGender
                (golfGender, 0L);
        ArrayList<Scorecard_HoleIndex> holeIndexes = scorecardApi.getHoleIndex();
        for(int i = 0; i < items.size(); i++)
        {
            int holeNum = items.keyAt(i);
            int section = getHolesInSection(holeNum);
            for(int j = 0; j < section; j++)
            {
                long score = getHoleScore(ShotListMap.packPair(holeNum, j));
                if(score > 0)
                {
                    try
                    {
                        parCount += golfGender == GolfGender.MALE ?
                                holeIndexes.get(holeNum - 1).getMenPar() :
                                holeIndexes.get(holeNum - 1).getWomenPar();
                    }
                    catch(Exception e)
                    {
                        Logger2.error(TAG, "Handled - getParRoundScore: " + e, e);
                    }
                }
            }
        }
        return parCount;
    }

    public void addListener(ShotListener l)
    {
        if(listeners == null)
            listeners = new ArrayList<>();
        // The same listener may be added twice and is then called twice.
        listeners.add(l);
    }

    public PinPositionAPI getPinPositionApi()
    {
        RoundMaster roundMaster = getRoundMaster();
        if(roundMaster == null) return null;
        // Keyed by the course id as text; null without a master.
        return BlobCache.getBlob(PinPositionAPI.class, getUserId(), "pinposition_api",
                String.valueOf(roundMaster.getGolfCourseId()));
    }

    /**
     * Returns the cached shot map, loading it from BlobCache under the round id as text the first
     * time; a missing blob gives an empty map, so the result is never null. Once cached, the map
     * is returned as it is whatever id is passed, until clearShotList sets it to null or saveShots
     * replaces it.
     */
    public ShotListMap loadShotsFromDb(long playGolfRoundId, boolean force, String callingMethod)
    {
        String playGolfRoundIdStr = String.valueOf(playGolfRoundId);
        Logger2.debug(TAG, "loadLastShotsFromDB key:" + playGolfRoundIdStr);
        if(shotList == null)
        {
            Logger2.debug(TAG, "Fetching shots from DB now");
            if((shotList =
                    BlobCache.getBlob(ShotListMap.class, getUserId(), "shot_list",
                            playGolfRoundIdStr)) == null)
                shotList = new ShotListMap();
        }
        try
        {
            Logger2.debug(TAG, callingMethod + ":loadShotsFromDB shots(" + shotList.size() + ")");
        }
        catch(Exception e)
        {
            Logger2.info(TAG, "exceptionHandled:" + e.getMessage());
        }
        return shotList;
    }

    /**
     * Files a built shot: marks the master played, records walle device details, adopts the shot's
     * round id, notes the selected hole, then adds the shot to the cached map, broadcasts it and
     * queues the save. Errors are logged, not thrown.
     */
    public final void addNewShotIntoDb(UpdateShotSave updateShotSave, boolean isWallE,
                                       DataStream dataStream, String fileName,
                                       boolean doRefresh)
    {
        try
        {
            Logger2.log(4, TAG, "addNewShotIntoDB_shot", updateShotSave);
            ShotListMap shotList = loadShotsFromDb(getPlayGolfRoundId(), false, "addNewShotIntoDB");
            RoundMaster roundMaster = getRoundMaster();
            if(roundMaster != null)
            {
                roundMaster.setPlayed(true);
                if(isWallE)
                {
                    roundMaster.setWalle(true);
                    walleMode = true;
                    BluetoothDeviceUtil.DeviceInfo deviceInfo =
                            BluetoothDeviceUtil.getDeviceInfo();
                    if(deviceInfo != null)
                    {
                        // Device name, firmware and hardware revision fill only fields still
                        // empty, so the first values recorded during a round are kept.
                        if(TextUtils.isEmpty(roundMaster.getDevice_identifier()))
                        {
                            roundMaster.setDevice_identifier(deviceInfo.deviceName);
                        }
                        if(TextUtils.isEmpty(roundMaster.getDevice_firmware_version_number()))
                        {
                            roundMaster.setDevice_firmware_version_number(deviceInfo.firmwareVersion);
                        }
                        if(TextUtils.isEmpty(roundMaster.getDevice_hardware_revision_number()))
                        {
                            roundMaster.setDevice_hardware_revision_number(deviceInfo.hardwareRevision);
                        }
                    }
                    if(dataStream != null)
                    {
                        // A data stream id of 0 leaves the stored one unchanged.
                        if(dataStream.id != 0)
                        {
                            roundMaster.setData_stream_id(dataStream.id);
                        }
                    }
                    if(!TextUtils.isEmpty(fileName))
                    {
                        roundMaster.setFile_name(fileName);
                    }
                }
                // The master takes the shot's round id only while it has none of its own.
                if(updateShotSave.round_id != 0 && roundMaster.getRoundId() == 0)
                {
                    roundMaster.setRound_id(updateShotSave.round_id);
                }
                roundMaster.setLast_hole_no(getSelectedHoleIndex());
                // The write is queued, but the cached master already holds these changes, so the
                // calls below see them.
                saveRoundMasterForUser(roundMaster, getUserId());
                long challenge_id = roundMaster.getChallengeId();
                // In challenge rounds the screen is refreshed after every shot while walle is
                // connected, which also switches walle mode off, and otherwise only after a putt;
                // a missing screen is skipped.
                if(challenge_id != 0)
                {
                    final GameActivity gameActivity = roundCallbackRef.get();
                    if(isWalleConnected())
                    {
                        setWalleMode(false);
                        if(gameActivity != null)
                            gameActivity.refreshChallenge();
                    }
                    else
                    {
                        if(updateShotSave.isPutt())
                        {
                            if(gameActivity != null)
                                gameActivity.refreshChallenge();
                        }
                    }
                }
            }
            // The shot is filed under the selected hole index, whatever index it came with;
            // saveShots then derives its slot again from hole_no and hole_id.
            updateShotSave.localHoleIndex = getSelectedHoleIndex();
            shotList.addShot(updateShotSave);
            // fire the shot tagged event
            final Intent intent = new Intent("org.melriria.broadcast.SHOT_TAGGED");
            // The shot is already in the cached map when receivers run, but reindexShots has not
            // yet given it a rank or slot.
            intent.putExtra("REFRESH", doRefresh);
            intent.putExtra("SHOT_DATA", updateShotSave);
            intent.putExtra("CALLING_TIMESTAMP", System.currentTimeMillis());
            LocalBroadcastManager.getInstance(MelriRiaApplication.getInstance()).sendBroadcast(intent);
            // ADDING_TAGGED_SHOT makes saveShotsToDb clear needsRefresh once written.
            saveShots(shotList, ShotSaveType.ADDING_TAGGED_SHOT);
        }
        catch(Exception e)
        {
            Logger2.error(TAG, "Handled - addNewShotIntoDB:" + e, e);
        }
    }

    public HoleState getHoleState()
    {
        RoundMaster roundMaster = getRoundMaster();
        // PLAYABLE when no master is loaded.
        return roundMaster == null ? HoleState.PLAYABLE : roundMaster.getHoleState();
    }

    /**
     * Detaches the round and its shots from the server round: the master's round id and every
     * shot's round id become 0, the stored last sync stamp becomes "0", and the master and the
     * shots are saved through the executor. With no cached roundMaster field nothing happens.
     */
    public void clearRoundId()
    {
        if(roundMaster != null)
        {
            Shot shot;
            ShotListMap shotList = loadShotsFromDb(roundMaster.getPlayGolfRoundId(), false,
                    "updateShot");
            roundMaster.setRound_id(0);
            saveRoundMaster(roundMaster);
            saveLastSyncAsync("0");
            List<UpdateShotSave> shotArray = new ArrayList<>(shotList.getAllShots());
            for(int i = 0; i < shotArray.size(); i++)
            {
                shot = shotArray.get(i);
                shot.round_id = 0;
            }
            saveShots(shotList, ShotSaveType.NONE);
        }
    }

    /**
     * Builds a shot with createNewShot, sets its club subtype and source value, and files it.
     * Without an indoor controller it is simply added. With one, the hole comes from
     * currentLocation's high part; a REMY_OLD_SHOT shot is relabelled REMY, taken out of the
     * controller and added; other walle or NFC shots go to slot 0 of their hole and are then
     * handed to the controller; all others are added, moved in the controller and committed.
     */
    public void addNewShotWithOptions(LatLng currentLatLng, boolean isPutt,
                                      int currentLocation, String tagLabel, boolean shouldAutoDetectHole,
                                      String taggingShotEventTimestamp, String uniqueIdentifier,
                                      boolean isNFC, boolean isReplicaCarry,
                                      String tagIdentifier,
                                      AmtRoundController indoorAmtRoundController,
                                      boolean isManualTag, DataStream dataStream,
                                      String auxiliaryData,
                                      GolfShotMapController golfShotMapController,
                                      boolean refreshShot, int sourceBitValue,
                                      UUID uuidVal)
    {
        Logger2.debug(TAG, "----- ADDING SHOT -----");
        Logger2.debug(TAG, "addNewShotOnThisLocation newLocation" + currentLatLng);

        // Vibrates only for shots placed without hole detection and only while no sync runs.
        if(!shouldAutoDetectHole && !syncInProgress)
            AppUtils.vibrate(new long[]{0, 10, 100, 200, 300, 400});

        UpdateShotSave updateShotSave = createNewShot(currentLatLng, isPutt, currentLocation,
                tagLabel, shouldAutoDetectHole, taggingShotEventTimestamp,
                uniqueIdentifier, isNFC, indoorAmtRoundController != null, tagIdentifier,
                golfShotMapController);
        // A shot without a positive club subtype is saved as GENERIC.
        if(updateShotSave.equipment_subtype_id <= 0)
        {
            updateShotSave.equipment_subtype_id = Enums.ClubSubType.GENERIC.getId();
        }
        updateShotSave.shot_source_bit_value = sourceBitValue;
        if(indoorAmtRoundController != null)
        {
            // A given uuidVal is kept; otherwise a random one replaces the numeric id
            // createNewShot set.
            if(uuidVal == null)
            {
                uuidVal = UUID.randomUUID();
            }
            updateShotSave.uuid = uuidVal.toString();
            updateShotSave.hole_no = getHoleNo(currentLocation);
            Logger2.debug(TAG, "isWalle:" + updateShotSave.isWalle());
            if(updateShotSave.isWalle() || isNFC)
            {
                if(sourceBitValue == SourceBitValue.REMY_OLD_SHOT.value)
                {
                    updateShotSave.shot_source_bit_value = SourceBitValue.REMY.value;
                    Logger2.debug(TAG, "setting shot_source_bit_value was:" + sourceBitValue + ", " +
                            "now:" + updateShotSave.shot_source_bit_value);
                    Logger2.debug(TAG, "RemyShotFromPast - Added:" + updateShotSave.uuid +
                            ",holeno:" + updateShotSave.hole_no);
                    // A shot with equipment subtype 25 is neither taken out of the controller nor
                    // added.
                    if(updateShotSave.equipment_subtype_id != 25)
                    {
                        indoorAmtRoundController.removeShot(updateShotSave);
                        addNewShotIntoDb(updateShotSave, isManualTag, dataStream, auxiliaryData,
                                isReplicaCarry);
                    }
                }
                else
                {
                    // WALL-E and NFC round handling
                    int holeIndex = ShotListMap.packPair(updateShotSave.hole_no, 0);
                    // Such a shot always opens at slot 0 of its hole and takes the hole_id already
                    // known for that slot, if any.
                    updateShotSave.localHoleIndex = holeIndex;
                    updateShotSave.hole_id = getHoleId(holeIndex);
                    addNewShotIntoDb(updateShotSave, isManualTag, dataStream, auxiliaryData,
                            isReplicaCarry);
                    indoorAmtRoundController.addShot(updateShotSave);
                }
            }
            else
            {
                addNewShotIntoDb(updateShotSave, isManualTag, dataStream, auxiliaryData,
                        isReplicaCarry);
                indoorAmtRoundController.moveShotToHole(updateShotSave.hole_no, Short.MAX_VALUE, updateShotSave);
                indoorAmtRoundController.commitRound();
            }
        }
        else
        {
            addNewShotIntoDb(updateShotSave, isManualTag, dataStream, auxiliaryData, isReplicaCarry);
        }
    }

    public HoleState getHoleStateForIndex(int holeIndex)
    {
        RoundMaster roundMaster = getRoundMaster();
        return roundMaster == null ? HoleState.PLAYABLE : roundMaster.getHoleState(holeIndex);
    }

    public boolean isSyncNeeded(long roundId)
    {
        // Only the exact text "true" counts; a missing entry means no sync is needed.
        String value = BlobCache.getString(getUserId(), "needSync:" + roundId);
        return "true".equals(value);
    }

    /**
     * Asks the server for the tag identifier's label. When found, the shot takes its id and name,
     * the label is stored in the master, and the club subtype is taken from the usage entry for
     * that identifier, else the label's own subtype, else the ClubSubType mapping of the label id,
     * where -1 means no mapping. A subtype found after the first source is written to the usage
     * entry, if any, and the whole usage list is persisted inline. Returns whether the server knew
     * the label.
     */
    public final boolean applyTagLabel(UpdateShotSave updateShotData)
    {
        TagLabel tagLabel =
                ServerApi.findTagLabel(updateShotData.tag_identifier, TAG);
        final UserEquipmentClubTagAPI userEquipmentClubTagAPI;
        long subtypeId;
        if(tagLabel != null)
        {
            updateShotData.tag_label_id = tagLabel.getId();
            updateShotData.tag_label = tagLabel.getName();
            addTagLabel(updateShotData.tag_identifier, tagLabel);
            userEquipmentClubTagAPI = getUserEquipmentClubTagApi();
            ClubUsageData clubUsageData = userEquipmentClubTagAPI.getTagLabelFromTagIdentifier(
                    updateShotData.tag_identifier);
            // A positive subtype from the usage entry wins, and then nothing is persisted.
            subtypeId = clubUsageData != null ? clubUsageData.getEquipment_subtype_id() : 0;
            if(subtypeId <= 0)
            {
                subtypeId = tagLabel.getEquipmentSubtypeId();
                if(subtypeId <= 0)
                {
                    int clubSubId = Enums.ClubSubType.getSubTypeId(NumberUtils.toIntClamped(tagLabel.getId()));
                    if(clubSubId != -1)
                        subtypeId = clubSubId;
                }
                if(subtypeId > 0)
                {
                    if(clubUsageData != null)
                        clubUsageData.setEquipment_subtype_id(subtypeId);
                    final DatabaseWriter db = new DatabaseWriter();
                    db.write(userEquipmentClubTagAPI, UserSession.getUserId(),
                            String.valueOf(UserSession.getUserId()));
                    db.commit();
                }
            }
            // The shot takes the chosen subtype even when it is still 0 or below.
            updateShotData.equipment_subtype_id = subtypeId;
            return true;
        }
        return false;
    }

    /**
     * Steps back one slot within sectionNo when the selected slot is above 0, else to the last
     * slot of the previous section, else wraps to the last slot of lastSection. Slot 0 selected
     * with sectionNo 5 gives (4, last slot of hole 4); with sectionNo 1 and lastSection 18 it
     * gives (18, last slot of hole 18).
     */
    public int getPreviousHoleIndex(int sectionNo, int lastSection)
    {
        int selectedHoleIndex = getSelectedHoleIndex();
        if((ShotListMap.unpackLow(selectedHoleIndex) - 1) >= 0)
        {
            return ShotListMap.packPair(sectionNo, ShotListMap.unpackLow(selectedHoleIndex) - 1);
        }
        else if((sectionNo - 1) > 0)
        {
            return ShotListMap.packPair(sectionNo - 1, getHolesInSection(sectionNo - 1) - 1);
        }
        return ShotListMap.packPair(lastSection, getHolesInSection(lastSection) - 1);
    }

    /**
     * Save all the shots to the database
     */
    public void saveShots(ShotListMap shotsList, long playGolfRoundId, ShotSaveType shotSaveType)
    {
        // The field is replaced before the write is queued, so reads after this call see the new
        // ranks and slots at once. The queued task writes the shotList field as it is when the
        // task runs, not this map, so two quick saves both write the later one.
        shotList = reindexShots(shotsList, getRoundType());
        Logger2.debug(TAG, "Save data in ShotsDB Size:" + shotList.size());

        // persist in the background
        DATABASE_EXECUTOR.execute(() -> persistShots(playGolfRoundId, shotSaveType));
    }

    /**
     * Recomputes a hole's score and putts from its live shots: each shot counts 1 plus its
     * penalty_shot, and isPutt shots also count as putts. Three shots, one with a penalty of 1 and
     * one putt, give score 4 and putts 1. Both values go into the master, each with a queued
     * write.
     */
    public void updateHoleCounts(int holeNum)
    {
        LinkedList<UpdateShotSave> shots = getActiveShots(holeNum);
        int totalShots = 0, putts = 0;
        for(int i = 0; i < shots.size(); i++)
        {
            UpdateShotSave shot = shots.get(i);
            if(shot != null)
            {
                totalShots++;
                totalShots += shot.penalty_shot;
                Logger2.log(2, TAG, "checkHoleScore(" + i + ")", shot);
                if(shot.isPutt()) putts++;
            }
        }
        updateHoleScore(holeNum, totalShots);
        updateHolePutts(holeNum, putts);
    }

    /**
     * Returns the previously played hole
     */
    public int getPreviousHole()
    {
        RoundMaster roundMaster = getRoundMaster();
        // -1 when no master is loaded.
        return roundMaster == null ? -1 : roundMaster.getPreviousPlayingHole();
    }

    /**
     * Writes the given map on the calling thread under the round id as text, then marks an
     * unplayed master as played when the map has entries, sends the broadcast for shotSaveType,
     * and stamps the modified time. Through saveShots it runs on the executor. An exception is
     * logged and skips the remaining steps.
     */
    public void saveShotsToDb(ShotListMap shotList, long playGolfRoundId, ShotSaveType shotSaveType)
    {
        try
        {
            final String key = String.valueOf(playGolfRoundId);
            final int count = shotList.size();
            Logger2.warn(TAG, "----- SAVE SHOT IN DB ----- key[" + key + "]");
            DatabaseWriter db = new DatabaseWriter();
            db.write(shotList, getUserId(), key);
            db.commit();
            Logger2.debug(TAG, "saveShotsToDB writing count "
                    + count + ":" + shotList.toString());
            if(count > 0)
            {
                RoundMaster roundMaster = getRoundMaster();
                // Only the first save with entries flips played, so later saves queue no master
                // write for it.
                if(roundMaster != null && !roundMaster.isPlayed())
                {
                    roundMaster.setPlayed(true);
                    saveRoundMasterForUser(roundMaster, getUserId());
                }
            }
            final String action;
            switch(shotSaveType)
            {
                case ADDING_HOLE:
                case ADDING_ROUND:
                case WALL_E:
                case EDITED_TAG_IDENTIFIER:
                {
                    Logger2.debug(TAG, "Sending shot sync Broadcast : " + shotSaveType.name());
                    // EDITED_TAG_IDENTIFIER gets its own action; ADDING_HOLE, ADDING_ROUND and
                    // WALL_E share the shot sync action, and each broadcast carries its send time.
                    if(shotSaveType == ShotSaveType.EDITED_TAG_IDENTIFIER)
                        action = "org.melriria.broadcast.TAG_IDENTIFIER_ADDED";
                    else action = "org.melriria.broadcast.SHOT_SYNC";
                    Intent intent = new Intent(action);
                    intent.putExtra("CALLING_TIMESTAMP", System.currentTimeMillis());
                    LocalBroadcastManager.getInstance(MelriRiaApplication.getInstance()).sendBroadcast(intent);
                }
                break;
                case ADDING_TAGGED_SHOT:
                    Logger2.debug(TAG, "--- SHOT ADDED SUCCESSFULLY INTO DB ---");
                    setNeedsRefresh(false);
                    break;
                default:
                    break;
            }
            updateModifiedTimeStamp(System.currentTimeMillis());
        }
        catch(Exception e)
        {
            Logger2.error(TAG, "Handled - saveShotsToDBSync: " + e, e);
        }
    }

    /**
     * Clears the hole ids of a hole none of whose live shots has a server id: it returns at the
     * first live shot with a positive id, otherwise sets hole_id 0 on every live shot and on the
     * master for that hole, then re-saves the map. The re-save passes those shots through
     * reindexShots as unsynced shots without a hole id.
     */
    public void clearUnsyncedHoleId(int holeNum)
    {
        LinkedList<UpdateShotSave> shots =
                loadShotsFromDb(getPlayGolfRoundId(), false,
                        "checkNUpdateHoleId").get(holeNum);
        if(shots == null)
            return;
        for(int i = 0; i < shots.size(); i++)
        {
            UpdateShotSave shot = shots.get(i);
            if(!shot.removed && (shot.id > 0))
                return;
        }
        for(int i = 0; i < shots.size(); i++)
        {
            if(!shots.get(i).removed)
            {
                shots.get(i).hole_id = 0;
                Logger2.debug(TAG, "Setting hole_id to 0 for unsynced shots");
            }
        }
        RoundMaster roundMaster = getRoundMaster();
        if(roundMaster != null)
        {
            roundMaster.setHoleId(holeNum, 0);
            saveRoundMaster(roundMaster);
        }
        updateShots2(true);
    }

    public long getRoundId()
    {
        RoundMaster roundMaster = getRoundMaster();
        // Server round id of the cached master; 0 when none is loaded or none has been assigned.
        long roundId = (roundMaster == null) ? 0 : roundMaster.getRoundId();
        Logger2.debug(TAG, "getRoundId:" + roundId + ", roundMaster is null:" +
                (roundMaster == null));
        if(roundMaster != null)
        {
            Logger2.log(2, TAG, "getRoundId - roundMaster", roundMaster);
        }
        return roundId;
    }

    /**
     * Saves a SYNC copy of the current round under a new play round id, the current id plus 1,
     * which is also read as epoch milliseconds for the start timestamps. It fills a CustomRound
     * from the nearby course and the current par, score and holes played, copies the master under
     * the new id, saves the shots under it, and adds the CustomRound to the "custom_round" map
     * written inline.
     */
    public void saveSyncRoundData()
    {
        final long playGolfRoundId = getPlayGolfRoundId() + 1;
        NearByGolfCourse nearbyGolfCourse =
                getNearByGolfCourse();
        Logger2.log(2, TAG, "saveSyncRoundData - course", nearbyGolfCourse);
        Date date = new Date(playGolfRoundId);
        SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        CustomRound cRound = new CustomRound();
        cRound.golfcourse_id = nearbyGolfCourse.id;
        cRound.golfcourse_name = nearbyGolfCourse.name;
        cRound.latitude = nearbyGolfCourse.getLatitude();
        cRound.longitude = nearbyGolfCourse.getLongitude();
        cRound.scorecard_id = nearbyGolfCourse.scorecard.getId();
        cRound.centroid_coordinate_id = nearbyGolfCourse.centroid_coordinate_id;
        // Without a server round id, the new play round id is used as round_id.
        cRound.round_id = (getRoundId() == 0) ? playGolfRoundId : getRoundId();
        cRound.user_id = getUserId();
        // The same instant is formatted twice, first in UTC and then in the device's default zone.
        serverDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        cRound.validtime_start_utc_timestamp = serverDateFormat.format(date);
        serverDateFormat.setTimeZone(TimeZone.getDefault());
        cRound.validtime_start_local_timestamp = serverDateFormat.format(date);
        cRound.par = getParRoundScore();
        cRound.score = getTotalScore();
        cRound.total_holes = getNumberOfHolesPlayed();
        cRound.playGolfRoundId = playGolfRoundId;
        cRound.signed = 1;
        // A deep copy, so the current master object keeps its id and type.
        RoundMaster roundMaster = getRoundMaster().deepCopy();
        roundMaster.setPlayGolfRoundId(playGolfRoundId);
        roundMaster.setRoundType(RoundType.SYNC);
        // Saving the copy makes it the cached master; its id differs from getPlayGolfRoundId(), so
        // the next getRoundMaster call reloads the current round's master.
        saveRoundMaster(roundMaster);
        // The current shots are read before saving, and saveShots both replaces the cached map
        // with their reindexed copy and queues the write under the new id.
        saveShots(loadShotsFromDb(getPlayGolfRoundId(), true, "saveSynchRound"),
                playGolfRoundId, ShotSaveType.NONE);
        final String SYNC_ROUND_DB_KEY = "custom_round";
        LinkedHashMap<Long, CustomRound> customRoundMaps =
                (LinkedHashMap<Long, CustomRound>) BlobCache.getBlob(LinkedHashMap.class, getUserId(), "",
                        SYNC_ROUND_DB_KEY);
        // The first SYNC copy starts a new map.
        if(customRoundMaps == null)
            customRoundMaps = new LinkedHashMap<>(1);
        customRoundMaps.put(cRound.playGolfRoundId, cRound);
        Logger2.log(2, TAG, "saveSyncRoundData - cRound", cRound);
        DatabaseWriter db = new DatabaseWriter();
        db.writeMap(customRoundMaps, getUserId(), SYNC_ROUND_DB_KEY);
        db.commit();
    }

    /**
     * Deletes from the stored collection every finished master that was never played, and writes
     * the collection inline only when something was deleted. The masters are copied to an array
     * first, so deleting does not disturb the loop.
     */
    public void removeUnusedRounds()
    {
        RoundMasterCollection roundMasterCollection = loadRoundMasterCollection(getUserId());
        boolean save = false;
        RoundMaster[] roundMasters =
                roundMasterCollection.getRoundMasterCollection().values().toArray(new RoundMaster[0]);
        for(RoundMaster roundMaster : roundMasters)
        {
            if(roundMaster != null)
            {
                if(roundMaster.isFinished() && !roundMaster.isPlayed())
                {
                    if(roundMasterCollection.deletePlayGolfRoundMaster(roundMaster))
                    {
                        save = true;
                    }
                }
            }
        }
        if(save)
        {
            DatabaseWriter db = new DatabaseWriter();
            Logger2.log(5, TAG, "checkRoundMasterCollectionForUnusedRounds", roundMasterCollection);
            db.write(roundMasterCollection, getUserId(), "");
            db.commit();
        }
    }

    /**
     * Returns the current round's RoundMaster
     *
     * @return RoundMaster
     */
    public RoundMaster getRoundMaster()
    {
        if(roundMaster == null)
        {
            roundMaster = loadRoundMasterFromDb();
        }
        else if(roundMaster.getPlayGolfRoundId() != getPlayGolfRoundId())
        {
            new StringBuilder()
                    .append("getRoundMaster - Round id's don't match. Getting new RoundMaster from DB. RoundMaster.playGolfRoundId:")
                    .append(roundMaster.getPlayGolfRoundId()).append(", shots.playGolfRoundId:")
                    .append(getPlayGolfRoundId());
            // The cached master belongs to another round, for example after setPlayGolfRoundId or
            // after saveSyncRoundData cached a copy under a new id, so the current one is loaded,
            // which may be null.
            roundMaster = loadRoundMasterFromDb();
        }
        return roundMaster;
    }

    /**
     * Stores the list and passes it to every listener on the caller's thread; the cast is
     * unchecked, so a list of another element type only fails where a listener reads an element.
     */
    @SuppressWarnings("unchecked")
    public void setChangedShots(ArrayList list)
    {
        this.changedShots = list;
        if(listeners != null)
            for(ShotListener l : listeners)
                l.onShotsChanged((ArrayList<TrajectoryModel>) list);
    }

    /**
     * Marks the master finished and uploaded, empties the location table, queues the master save,
     * then deletes the master. With both flags set, deleteRoundMaster takes its delete path, which
     * waits for the queued save before removing the master from the collection.
     */
    public void finishRound()
    {
        Logger2.debug(TAG, "Clear shot obj");
        RoundMaster roundMaster = getRoundMaster();
        if(roundMaster != null)
        {
            roundMaster.setFinished(true);
            roundMaster.setUploaded(true);
        }
        GygDatabase.getInstance().locationDao().deleteAll();
        saveRoundMaster(roundMaster);
        deleteRoundMaster(roundMaster);
    }

    /**
     * Empties and drops the cached map and the cached master so both are read again on next use;
     * when no map is cached the master stays cached.
     */
    public void clearShotList()
    {
        Logger2.debug(TAG, "Clearing ShotList");
        if(shotList != null)
        {
            shotList.clear();
            shotList = null;
            roundMaster = null;
        }
    }

    /**
     * Never returns null: a missing blob, an exception or running out of memory while reading
     * gives a new empty collection, which is not written back here.
     */
    public RoundMasterCollection loadRoundMasterCollection(long userId)
    {
        RoundMasterCollection roundMasterCollection = null;
        try
        {
            roundMasterCollection =
                    BlobCache.getBlob(RoundMasterCollection.class, userId,
                            "play_golf_round_master_collection", "");
        }
        catch(OutOfMemoryError | Exception e)
        {
            Logger2.error(TAG, "Handled - getPlayGolfRoundMasterCollectionFromDB:" + e, e);
        }
        return roundMasterCollection == null ? new RoundMasterCollection() : roundMasterCollection;
    }

    /**
     * Turns every live shot of the round into a non-walle shot and saves through saveShots when at
     * least one was changed.
     */
    public void convertToManualShots()
    {
        RoundMaster roundMaster = getRoundMaster();
        if(roundMaster == null)
            return;
        ShotListMap shotList = loadShotsFromDb(roundMaster.getPlayGolfRoundId(), true,
                "convertToManual");
        List<UpdateShotSave> shotArray = new ArrayList<>(shotList.getAllShots());
        if(!shotList.isEmpty())
        {
            boolean update = false;
            for(int i = shotArray.size() - 1; i >= 0; i--)
            {
                UpdateShotSave shot = shotArray.get(i);
                if(!shot.removed)
                {
                    shot.setWalle(false);
                    update = true;
                }
            }
            if(update)
                saveShots(shotList, ShotSaveType.NONE);
        }
    }

    public final RoundMaster loadRoundMasterFromDb()
    {
        RoundMaster roundMaster;
        RoundMasterCollection roundMasterCollection = getRoundMasterCollection();
        // Looks up the current play round id in the stored collection; null when it is not there,
        // which is logged with the whole collection.
        roundMaster = roundMasterCollection.getPlayGolfRound(getPlayGolfRoundId());
        if(roundMaster != null)
        {
            Logger2.log(3, TAG, "getRoundMasterFromDB", roundMaster);
        }
        else
        {
            Logger2.warn(TAG, "getRoundMasterFromDB - UNABLE TO RETRIEVE PGRM FROM DB:" +
                    getPlayGolfRoundId());
            Logger2.log(3, TAG, "PGRMC", roundMasterCollection);
        }
        return roundMaster;
    }

    public void setHoleIndexPutts(int putts)
    {
        RoundMaster roundMaster = getRoundMaster();
        if(roundMaster == null)
            return;
        roundMaster.setHoleIndexPutts(putts);
        saveRoundMasterForUser(roundMaster, getUserId());
    }

    /**
     * @param latLng          shot location
     * @param isPutt          boolean indicate whether shot is putt or not
     * @param currentLocation hole index
     * @param tagLabel        String
     * @param isProximity     true then the hole is detected from the location
     * @param timestamp       String
     * @param isNFC           flag to check shot is added from NFC or not.
     * @return UpdateShotSave
     */
    public UpdateShotSave createNewShot(LatLng latLng, boolean isPutt, int currentLocation,
                                        String tagLabel, boolean isProximity, String timestamp,
                                        String tagIdentifier, boolean isNFC,
                                        final boolean doIncludeNmea,
                                        String clubIdString,
                                        GolfShotMapController golfShotMapController)
    {
        UpdateShotSave estimatedShotData = new UpdateShotSave();
        estimatedShotData.id = 0;
        estimatedShotData.round_id = getRoundId();
        // The hole comes from currentLocation's high part unless isProximity is set and
        // doIncludeNmea is not; addNewShotWithOptions sets doIncludeNmea when an indoor controller
        // is given. Otherwise the map controller detects the hole from latLng and the shot takes
        // slot 0.
        if(!doIncludeNmea)
        {
            if(!isProximity)
            {
                estimatedShotData.hole_no = getHoleNo(currentLocation);
                estimatedShotData.localHoleIndex = currentLocation;
            }
            else
            {
                estimatedShotData.hole_no = golfShotMapController.detectHoleNumber(latLng);
                estimatedShotData.localHoleIndex = ShotListMap.packPair(estimatedShotData.hole_no, 0);
            }
        }
        else
        {
            estimatedShotData.hole_no = getHoleNo(currentLocation);
            estimatedShotData.localHoleIndex = currentLocation;
        }
        // hole_id is looked up from currentLocation in every case.
        estimatedShotData.hole_id = getHoleId(currentLocation);

        String message = "createNewShot holeNo[" + estimatedShotData.hole_no + "]";
        estimatedShotData.tag_label_id = UserSession.selectedClubShotEdit.getCc().getTag_label_id();
        if(UserSession.selectedClubShotEdit.getCc().getTag_label() != null)
        {
            estimatedShotData.tag_label = UserSession.selectedClubShotEdit.getCc().getTag_label();
        }
        else
        {
            if(isPutt) estimatedShotData.tag_label = "P";
            else estimatedShotData.tag_label = "";
        }
        message += " tagLabel[" + estimatedShotData.tag_label + "]";
        if(UserSession.selectedClubShotEdit.getCc().getTag_identifier() != null)
        {
            estimatedShotData.tag_identifier = UserSession.selectedClubShotEdit.getCc().getTag_identifier();
        }
        estimatedShotData.penalty_shot = 0;
        estimatedShotData.setPuttShot(isPutt);
        // From here the shot carries the tagLabel argument; for NFC shots the branch below sets
        // the label again from the resolved tag.
        estimatedShotData.tag_label = tagLabel;
        // A proximity shot keeps the timestamp it came with; otherwise a fresh stamp from
        // getUpdatedShotUtcTimeStamp is used.
        if(isProximity && !TextUtils.isEmpty(timestamp))
        {
            estimatedShotData.shot_utc_timestamp = timestamp;
        }
        else
        {
            estimatedShotData.shot_utc_timestamp = getUpdatedShotUtcTimeStamp();
        }
        message += " time[" + estimatedShotData.shot_utc_timestamp + "]";

        final ShotListMap shotList = loadShotsFromDb(getPlayGolfRoundId(), false,
                "createNewShot");
        // Built from the cached map's current size(): "m31" when size() is 3.
        estimatedShotData.uniqueIdentifier = "m" + shotList.size() + "1";
        // The numeric temp id the upload matches the server's answer by, as the upload makes them.
        estimatedShotData.uuid = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
        message += " UID[" + estimatedShotData.uniqueIdentifier + "]";

        // Coordinates are rounded to six decimals and stored as text.
        estimatedShotData.latitude = String.valueOf(MathUtils.round(latLng.latitude, 6));
        estimatedShotData.longitude = String.valueOf(MathUtils.round(latLng.longitude, 6));

        // A proximity shot is flagged as walle.
        estimatedShotData.setWalle(isProximity);

        // Manual shots take the ids of the club selected for editing; NFC shots resolve the club
        // from tagIdentifier below.
        if(!isNFC && UserSession.selectedClubShotEdit.getCc() != null)
        {
            estimatedShotData.user_equipment_id = UserSession.selectedClubShotEdit.getCc().getUser_equipment_id();
            estimatedShotData.equipment_subtype_id = UserSession.selectedClubShotEdit.getCc().getEquipment_subtype_id();
        }
        else if(isNFC)
        {
            // nfc flow
            estimatedShotData.user_equipment_id = -1;
            // NFC shots start at -1, the value the end of this branch also gives any id still 0.
            estimatedShotData.equipment_subtype_id = -1;
            estimatedShotData.tag_identifier = tagIdentifier;
            TagLabel tagLabelObj = getTagLabelForIdentifier(tagIdentifier);
            // A label already known to the master: the club comes from the usage entry for the
            // identifier.
            if(tagLabelObj != null)
            {
                ClubUsageData clubUsageData = getUserEquipmentClubTagApi().getTagLabelFromTagIdentifier(tagIdentifier);
                if(clubUsageData != null)
                {
                    estimatedShotData.user_equipment_id = clubUsageData.getUser_equipment_id();
                    estimatedShotData.equipment_subtype_id = clubUsageData.getEquipment_subtype_id();
                }
            }
            else
            {
                // An unknown label: the usage entry for the identifier is tried, then the club
                // whose user equipment id equals the identifier read as a number, and a label is
                // built from the club found.
                ClubUsageData clubUsageData = getUserEquipmentClubTagApi().getTagLabelFromTagIdentifier(tagIdentifier);
                if(clubUsageData == null)
                {
                    clubUsageData = getUserEquipmentClubTagApi().getClubByUserEquipment(Long.parseLong(tagIdentifier));
                }
                if(clubUsageData != null)
                {
                    tagLabelObj = new TagLabel();
                    tagLabelObj.setId(NumberUtils.toIntClamped(clubUsageData.getTag_label_id()));
                    tagLabelObj.setDisplayName(clubUsageData.getTaggingLabel());
                    estimatedShotData.user_equipment_id = clubUsageData.getUser_equipment_id();
                    estimatedShotData.equipment_subtype_id = clubUsageData.getEquipment_subtype_id();
                }
                else
                {
                    // Only online: the server gives the label, the club is matched by label id,
                    // and a missing club subtype is filled as applyTagLabel does, persisting the
                    // usage list when one is found.
                    if((NetworkUtils.isConnected()))
                    {
                        tagLabelObj = ServerApi.findTagLabel(tagIdentifier,
                                TaggingActivity.TAG);
                        if(tagLabelObj != null)
                        {
                            final UserEquipmentClubTagAPI userEquipmentClubTagAPI =
                                    getUserEquipmentClubTagApi();
                            clubUsageData = userEquipmentClubTagAPI.getTagLabelFromTag_id(tagLabelObj.getId());
                            if(clubUsageData != null)
                            {
                                tagLabelObj.setDisplayName(clubUsageData.getTaggingLabel());
                                if(clubUsageData.getEquipment_subtype_id() <= 0)
                                {
                                    long subSubId = tagLabelObj.getEquipmentSubtypeId();
                                    if(subSubId <= 0)
                                    {
                                        int clubSubId = Enums.ClubSubType.getSubTypeId(NumberUtils.toIntClamped(tagLabelObj.getId()));
                                        if(clubSubId != -1)
                                            subSubId = clubSubId;
                                    }
                                    if(subSubId > 0)
                                    {
                                        clubUsageData.setEquipment_subtype_id(subSubId);
                                        final DatabaseWriter db = new DatabaseWriter();
                                        db.write(userEquipmentClubTagAPI, UserSession.getUserId(),
                                                String.valueOf(UserSession.getUserId()));
                                        db.commit();
                                    }
                                }
                                estimatedShotData.user_equipment_id = clubUsageData.getUser_equipment_id();
                                estimatedShotData.equipment_subtype_id = clubUsageData.getEquipment_subtype_id();
                            }
                        }
                    }
                }
                // A resolved label is stored in the master with the ids found, so the next shot
                // with this identifier takes the known-label path.
                if(tagLabelObj != null)
                {
                    if(estimatedShotData.equipment_subtype_id != 0)
                    {
                        tagLabelObj.setEquipmentSubtypeId(estimatedShotData.equipment_subtype_id);
                    }
                    if(estimatedShotData.user_equipment_id != 0)
                    {
                        tagLabelObj.setUserEquipmentId(estimatedShotData.user_equipment_id);
                    }
                    addTagLabel(tagIdentifier, tagLabelObj);
                }
                else
                {
                    // Nothing found: a "?" placeholder that is not stored; processUnknownTagShots
                    // later retries shots labelled "?".
                    tagLabelObj = new TagLabel();
                    tagLabelObj.setDisplayName("?");
                }
            }
            estimatedShotData.tag_label = tagLabelObj.getDisplayName();
            // A putt label marks the shot as a putt; the shape names DIAMOND, CIRCLE, STAR and
            // TRIANGLE are shown as "?".
            if(tagLabelObj.isPutt()) estimatedShotData.setPuttShot(true);
            else if(estimatedShotData.tag_label.equals("DIAMOND")
                    || estimatedShotData.tag_label.equals("CIRCLE")
                    || estimatedShotData.tag_label.equals("STAR")
                    || estimatedShotData.tag_label.equals("TRIANGLE"))
            {
                estimatedShotData.tag_label = "?";
            }
            estimatedShotData.tag_label_id = tagLabelObj.getId();
            estimatedShotData.tag_identifier = tagIdentifier;
            if(estimatedShotData.equipment_subtype_id <= 0 &&
                    tagLabelObj.getEquipmentSubtypeId() > 0)
            {
                estimatedShotData.equipment_subtype_id = tagLabelObj.getEquipmentSubtypeId();
            }
            if(estimatedShotData.user_equipment_id <= 0 &&
                    tagLabelObj.getUserEquipmentId() > 0)
            {
                estimatedShotData.user_equipment_id = tagLabelObj.getUserEquipmentId();
            }
            message += " isNFC[true]";
            // Any id still 0 becomes -1.
            if(estimatedShotData.equipment_subtype_id == 0)
                estimatedShotData.equipment_subtype_id = -1;
            if(estimatedShotData.user_equipment_id == 0)
                estimatedShotData.user_equipment_id = -1;
        }
        else
        {
            Logger2.debug(TAG, "----- createNewShot inelse");
        }
        Logger2.debug(TAG, message);
        // shot_ordering_rank is one more than the cached map's size(); localOrderingRank is
        // provisional, since reindexShots renumbers it on save.
        estimatedShotData.shot_ordering_rank = getShotOrderingRank();
        estimatedShotData.localOrderingRank = getHoleLastOrderingRank(estimatedShotData.hole_no) + 1;
        // The Shot Round Sequence(hole based sequencing)
        if(estimatedShotData.isWalle())
            estimatedShotData.shot_round_sequence_number = estimatedShotData.shot_ordering_rank;
        else
            estimatedShotData.shot_round_sequence_number = getShotRoundSequenceNumber(currentLocation);
        // The NMEA text is clubIdString twice, the tag identifier turned from decimal to
        // hexadecimal, then clubIdString again: "$" with identifier "255" gives "$$ff$". Without
        // an identifier the label's equipment code takes its place.
        if(!TextUtils.isEmpty(estimatedShotData.tag_identifier))
        {
            estimatedShotData.nmea_Sentence = clubIdString +
                    clubIdString + new BigInteger(estimatedShotData.tag_identifier, 10)
                    .toString(16) + clubIdString;
        }
        else
        {
            estimatedShotData.nmea_Sentence = clubIdString +
                    clubIdString + ShotEditUtils.getEquipmentCode(estimatedShotData.tag_label,
                    estimatedShotData.tag_label_id).toString(16) + clubIdString;
        }
        return estimatedShotData;
    }

    /**
     * Recounts every slot of holes 1 to hole_count from its shots, then sums score and par over
     * slots with a positive score. The difference is "E" when zero, else signed: 76 against par 72
     * gives "+4", 70 gives "-2". A missing scorecard or course also gives "E".
     */
    public String getRoundScoreString()
    {
        ScorecardAPI scorecardApi = getScorecardApi();
        Golfcourse golfcourse = getNearByGolfCourse();
        if(scorecardApi == null || golfcourse == null)
            return "E";
        int parCount = 0;
        int scoreCount = 0;
        ArrayList<Scorecard_HoleIndex> holeIndexes = scorecardApi.getHoleIndex();
        for(int i = 1; i <= golfcourse.hole_count; i++)
        {
            int section = getHolesInSection(i);
            for(int j = 0; j < section; j++)
            {
                // updateHoleCounts stores each recount in the master and queues a write, so
                // building this string also updates the saved scores.
                updateHoleCounts(ShotListMap.packPair(i, j));
                long score = getHoleScore(ShotListMap.packPair(i, j));
                if(score > 0)
                {
                    long par = 0;
                    // A hole beyond the index list counts par 0.
                    if(holeIndexes != null && holeIndexes.size() >= i)
                    {
                        try
                        {
                            par = golfGender == GolfGender.MALE ?
                                    holeIndexes.get(i - 1).getMenPar() :
                                    holeIndexes.get(i - 1).getWomenPar();
                        }
                        catch(Exception e)
                        {
                            Logger2.error(TAG, "Handled - getRoundScore: " + e, e);
                        }
                    }
                    parCount += par;
                    scoreCount += score;
                }
            }
        }
        int scoreDiff = scoreCount - parCount;
        if(scoreDiff == 0)
            return "E";
        return (scoreDiff >= 0 ? "+" : "") + scoreDiff;
    }

    /**
     * Update the putts count
     */
    public final void updateHolePutts(int selecteHoleIndex, int putts)
    {
        RoundMaster roundMaster = getRoundMaster();
        if(roundMaster == null)
            return;
        // The putts are stored for the given packed index, not only the selected one, and the
        // write is queued.
        roundMaster.setHoleIndexPutts(selecteHoleIndex, putts);
        saveRoundMasterForUser(roundMaster, getUserId());
    }

    public void decreasePutts()
    {
        RoundMaster roundMaster = getRoundMaster();
        if(roundMaster != null)
        {
            roundMaster.decreasePuttsInHole();
            saveRoundMasterForUser(roundMaster, getUserId());
        }
    }

    /**
     * Builds the sync text: one hole entry per slot that has shots, with its live shots, the hole
     * index id from the list at hole - 1, and the pin position when one is stored. Returns an
     * empty string when the scorecard, course or master is missing.
     */
    public String getRoundSyncFormat()
    {
        ScorecardAPI scorecardApi = getScorecardApi();
        Golfcourse golfcourse = getNearByGolfCourse();
        RoundMaster roundMaster = getRoundMaster();
        if(scorecardApi == null || golfcourse == null || roundMaster == null)
            return "";
        RoundSyncFormat roundSync = new RoundSyncFormat();
        ArrayList<Scorecard_HoleIndex> holeIndexes = scorecardApi.getHoleIndex();
        ShotListMap shots = loadShotsFromDb(roundMaster.getPlayGolfRoundId(), true,
                "getRoundSyncFormat");
        for(int i = 1; i <= golfcourse.hole_count; i++)
        {
            int section = getHolesInSection(i);
            for(int j = 0; j < section; j++)
            {
                RoundSyncFormat.Hole hole = new RoundSyncFormat.Hole();
                LinkedList<UpdateShotSave> mHoleShots = shots.get(ShotListMap.packPair(i, j));
                // Slots without shots produce no hole entry.
                if(mHoleShots == null || mHoleShots.isEmpty())
                {
                    continue;
                }
                for(int k = 0; k < mHoleShots.size(); k++)
                {
                    UpdateShotSave updateShotSave = mHoleShots.get(k);
                    if(updateShotSave.removed)
                    {
                        continue;
                    }
                    RoundSyncFormat.Shot shot = new RoundSyncFormat.Shot(updateShotSave);
                    hole.addShot(shot);
                }
                // The list is read after getScorecardApi sorted it, and hole i takes entry i - 1.
                hole.setHoleIndexId(NumberUtils.toIntClamped(holeIndexes.get(i - 1).getId()));
                PinPositionAPI pinPositionApi = getPinPositionApi();
                if(pinPositionApi != null)
                {
                    PinPositionAPI.PinPosition pinPosition = pinPositionApi.getPinPosition(i);
                    if(pinPosition != null)
                    {
                        hole.setPinPositionLatitude(pinPosition.getLocation().latitude);
                        hole.setPinPositionLongitude(pinPosition.getLocation().longitude);
                        // The pin's own source id is sent only when the pin was changed; otherwise
                        // the source id is 1.
                        hole.setPinPositionSourceId(pinPosition.hasChanged ?
                                pinPosition.pin_position_source_id : 1L);
                    }
                }
                roundSync.addHole(hole);
            }
        }
        // The modified stamp is the last one handed out, not a new one; the uuid is the play round
        // id as text.
        roundSync.setModifiedUtcTimestamp(getUpdatedShotUtcTimestamp());
        roundSync.setUuid(getPlayGolfRoundId() + "");
        final String output = roundSync.toString();
        Logger2.debug(TAG, "RoundSyncFormat:" + output);
        return output;
    }

    public void setHoleIndexScore(int value)
    {
        RoundMaster roundMaster = getRoundMaster();
        if(roundMaster == null)
            return;
        roundMaster.setHoleIndexScore(value);
        saveRoundMasterForUser(roundMaster, getUserId());
    }

    public void decreaseScoreInHole()
    {
        RoundMaster roundMaster = getRoundMaster();
        if(roundMaster != null)
        {
            roundMaster.decreaseScoreInHole();
            saveRoundMasterForUser(roundMaster, getUserId());
        }
    }

    public final void updateHoleScore(int selectedHoleIndex, int score)
    {
        RoundMaster roundMaster = getRoundMaster();
        if(roundMaster == null)
            return;
        roundMaster.setHoleIndexScore(selectedHoleIndex, score);
        saveRoundMasterForUser(roundMaster, getUserId());
    }

    /**
     * delete current round master, if current is sync round then enqueue sync.
     *
     * @param roundMaster RoundMaster
     */
    public void deleteRoundMaster(RoundMaster roundMaster)
    {
        if(roundMaster == null) return;
        Logger2.log(3, TAG, "deletePlayGolfRoundMaster - roundMaster", roundMaster);
        // A LIVE round that is unfinished or not uploaded and has a nonzero total score gets a
        // SYNC copy and a scheduled sync instead; the master itself stays in the collection then.
        if((getRoundType() == RoundType.LIVE) &&
                (!roundMaster.isFinished() || !roundMaster.isUploaded()) && (getTotalScore() != 0))
        {
            // save a SYNC copy of the round
            saveSyncRoundData();
            SyncEngineService.schedule(RoundType.SYNC);
            Logger2.warn(TAG, "deletePlayGolfRoundMaster - saveSyncRoundData");
        }
        else
        {
            Logger2.warn(TAG, "deletePlayGolfRoundMaster - deletingRoundData");
            // The writes queued so far finish first, so that the collection read here holds them
            // and the inline write below does not drop them.
            FutureTask<Void> queued = new FutureTask<>(() -> null);
            DATABASE_EXECUTOR.execute(queued);
            try
            {
                // Blocks until every task queued before it has run; an interruption is logged and
                // the delete still goes on.
                queued.get();
            }
            catch(InterruptedException | ExecutionException e)
            {
                Logger2.error(TAG, "Handled - deleteRoundMaster:" + e, e);
            }
            RoundMasterCollection roundMasterCollection = getRoundMasterCollection();
            // Written inline only when the collection actually held the master.
            if(roundMasterCollection.deletePlayGolfRoundMaster(roundMaster))
            {
                final DatabaseWriter db = new DatabaseWriter();
                db.write(roundMasterCollection, getUserId(), "");
                db.commit();
            }
        }
    }

    public ScorecardAPI getScorecardApi()
    {
        RoundMaster roundMaster = getRoundMaster();
        if(roundMaster == null)
            return null;
        final ScorecardAPI obj =
                BlobCache.getBlob(ScorecardAPI.class, getUserId(),
                        "org.melriria.game.ScorecardAPI_object",
                        String.valueOf(roundMaster.getGolfCourseId()));
        // The hole index list is sorted on every read before it is returned.
        if(obj != null)
            obj.sortHoleIndex();
        return obj;
    }

    public void setHolePuttState(int selectedIndex, HolePuttState holePuttState)
    {
        RoundMaster roundMaster = getRoundMaster();
        if(roundMaster != null)
        {
            roundMaster.setHolePuttState(selectedIndex, holePuttState);
            saveRoundMasterForUser(roundMaster, getUserId());
        }
    }

    public TeesAttribute getTeesAttribute()
    {
        RoundMaster roundMaster = getRoundMaster();
        if(roundMaster == null)
            return null;
        return BlobCache.getBlob(TeesAttribute.class, getUserId(),
                "org.melriria.game.scorecard_scorecardteesattribute_object",
                String.valueOf(roundMaster.getGolfCourseId()));
    }

    /**
     * Unlike getPuttShots, which asks each shot isPutt, this matches the club subtype PUTT; 0
     * means the selected hole.
     */
    public LinkedList getPuttSubtypeShots(int holeId)
    {
        LinkedList shots;
        if(holeId != 0)
        {
            shots = getShotsForHole(holeId);
        }
        else shots = getHoleShots();
        int puttSubtypeID = Enums.ClubSubType.PUTT.getId();
        LinkedList<UpdateShotSave> puttShots = new LinkedList<>();
        for(int i = 0; i < shots.size(); i++)
        {
            UpdateShotSave shot = (UpdateShotSave)shots.get(i);
            if(!shot.removed)
            {
                if(shot.equipment_subtype_id == puttSubtypeID)
                {
                    puttShots.add(shot);
                }
            }
        }
        return puttShots;
    }

    public int getSelectedHoleIndex()
    {
        RoundMaster roundMaster = getRoundMaster();
        if(roundMaster == null)
        {
            Logger2.debug(TAG, "getSelectedHoleIndex:holeNo[1:0] generic as prgm is null");
            // Hole 1, slot 0 when no master is loaded.
            return ShotListMap.packPair(1, 0);
        }
        return roundMaster.getSelectedHoleIndex();
    }

    /**
     * Rank of the selected hole's last live shot, or -1 when the hole is empty or all its shots
     * are removed; there is no fallback to the whole round as in getHoleLastOrderingRank.
     */
    public final int getCurrentHoleLocalOrderingRank()
    {
        final LinkedList<UpdateShotSave> shots = getShotsForHole(getSelectedHoleIndex());
        int rank;
        if(!shots.isEmpty())
        {
            for(int i = shots.size() - 1; i >= 0; i--)
            {
                if(!shots.get(i).removed)
                {
                    rank = shots.get(i).localOrderingRank;
                    return rank;
                }
            }
        }

        rank = -1;
        new StringBuilder().append("getCurrentHoleLocalOrderingRank: ").append(rank);
        return rank;
    }

    public int getCurrentPlayingHole()
    {
        RoundMaster roundMaster = getRoundMaster();
        return (roundMaster == null) ? -1 : roundMaster.getCurrentPlayingHole();
    }

    public long getSelectedTeeAttribute()
    {
        RoundMaster roundMaster = getRoundMaster();
        return roundMaster == null ? 0 : roundMaster.getSelectedTeeAttribute();
    }

    public void saveShots(ShotListMap shotList, ShotSaveType shotSaveType)
    {
        saveShots(shotList, getPlayGolfRoundId(), shotSaveType);
    }

    private void persistShots(long playGolfRoundId, ShotSaveType shotSaveType)
    {
        // Writes the shotList field as it is when this task runs; see saveShots.
        saveShotsToDb(shotList, playGolfRoundId, shotSaveType);
    }

    public final void setUpdatedShotUtcTimestamp(String updatedShotUtcTimestamp)
    {
        this.updatedShotUtcTimestamp = updatedShotUtcTimestamp;
    }

    public void saveLastSyncAsync(String timeStamp)
    {
        DATABASE_EXECUTOR.execute(() -> saveLastSyncTimestamp(timeStamp));
    }

    public int getShotOrderingRank()
    {
        ShotListMap shotList = loadShotsFromDb(getPlayGolfRoundId(), false, "getShotOrderingRank");
        // One more than the cached map's size(); createNewShot uses it for a new shot's
        // shot_ordering_rank and as the base of a new hole's sequence number.
        return shotList.size() + 1;
    }

    public int getHolesInSection(int holeNum)
    {
        // Counts slots in the cached field, which may still be null; countHolesInSection then
        // gives 1.
        return countHolesInSection(shotList, holeNum);
    }

    public abstract void setPlayGolfRoundId(long playGolfRoundId);

    public abstract void setRound(Round round);

    public void saveNeedSyncAsync(long roundId, boolean needSync)
    {
        DATABASE_EXECUTOR.execute(() -> saveNeedSync(roundId, needSync));
    }

    public boolean isCurrentHoleFinished()
    {
        // True when the selected hole's last live rank is at least the round's last live rank, for
        // example 12 against 12; with no live shots at all it compares -1 with 0 and gives false.
        return getCurrentHoleLocalOrderingRank() >= getLastOrderingRank();
    }

    public UserEquipmentClubTagAPI getUserEquipmentClubTagApi()
    {
        return userEquipmentClubTagApi;
    }

    public void setUserEquipmentClubTagApi(UserEquipmentClubTagAPI userEquipmentClubTagApi)
    {
        this.userEquipmentClubTagApi = userEquipmentClubTagApi;
    }

    public int getHoleNo(int selectedHole)
    {
        // The hole number is the high part of a packed index.
        return ShotListMap.unpackHigh(selectedHole);
    }

    public HolePolygons getCurrentHolePolygons()
    {
        return getHolePolygons(getCurrentHoleNumber());
    }

    /**
     * Get a user Id
     */
    public abstract long getUserId();

    public void saveRoundMaster(RoundMaster roundMaster)
    {
        saveRoundMasterForUser(roundMaster, getUserId());
    }

    public void saveRoundMasterForUser(RoundMaster roundMaster, long userId)
    {
        // Every master save not marked immediate goes through here and is queued.
        saveRoundMasterAndCollection(roundMaster, userId, false);
    }

    public abstract boolean isRoundSynced();

    public boolean isSyncInProgress()
    {
        return syncInProgress;
    }

    public void saveRoundMasterSync(RoundMaster roundMaster)
    {
        // Writes the collection on the calling thread instead of queueing it.
        saveRoundMasterAndCollection(roundMaster, getUserId(), true);
    }

    public abstract boolean isWalleConnected();

    public abstract boolean isHoleStarted();

    public boolean isDataSaved()
    {
        return dataSaved;
    }

    public final String getUpdatedShotUtcTimestamp()
    {
        return updatedShotUtcTimestamp;
    }

    public boolean isNeedsRefresh()
    {
        return needsRefresh;
    }

    public String getStoredLastSyncTimestamp()
    {
        return BlobCache.getString(getUserId(), "lastSyncTimestamp");
    }

    public abstract long getPlayGolfRoundId();

    public void clearListeners()
    {
        if(listeners != null)
            listeners.clear();
    }

    /**
     * Picks the shot source value from how the shot was made and adds the shot through
     * addNewShotWithOptions with no uuid, so one is generated when an indoor controller is given.
     * Without an indoor controller the value is 0.
     */
    public void addNewShotOnLocation(LatLng currentLatLng, boolean isPutt,
                                     int currentLocation, String tagLabel, boolean shouldAutoDetectHole,
                                     String timestamp, String uniqueIdentifier, boolean isNFC,
                                     boolean isReplicaCarry,
                                     String tagIdentifier, AmtRoundController indoorAmtRoundController,
                                     boolean isManualTag, DataStream dataStream, String auxiliaryData,
                                     GolfShotMapController golfShotMapController, boolean refreshShot)
    {
        int shot_source_bit_value = 0;
        if(indoorAmtRoundController != null)
        {
            // Placed without hole detection and not NFC: 4 when refreshShot is set, else 8.
            // Otherwise NFC without a manual tag gives 9, a manual tag gives 1, and anything else
            // 8.
            if(!shouldAutoDetectHole && !isNFC)
            {
                if(refreshShot)
                {
                    shot_source_bit_value = 4;
                }
                else
                {
                    shot_source_bit_value = 8;
                }
            }
            else
            {
                if(isNFC && !isManualTag)
                {
                    shot_source_bit_value = 9;
                }
                else if(isManualTag)
                {
                    shot_source_bit_value = 1;
                }
                else
                {
                    shot_source_bit_value = 8;
                }
            }
        }
        addNewShotWithOptions(currentLatLng, isPutt, currentLocation, tagLabel,
                shouldAutoDetectHole,
                timestamp, uniqueIdentifier, isNFC, isReplicaCarry,
                tagIdentifier, indoorAmtRoundController,
                isManualTag, dataStream, auxiliaryData, golfShotMapController,
                refreshShot, shot_source_bit_value, null);
    }

    public void processUnknownTagShotsAsync()
    {
        // Queued behind earlier writes, so the lookups see the shots those writes saved.
        DATABASE_EXECUTOR.execute(() -> processUnknownTagShots());
    }

    public abstract Round getRound();

    public RoundMasterCollection getRoundMasterCollection()
    {
        return loadRoundMasterCollection(getUserId());
    }

    public void saveDataStreamIdAsync(String deviceSerialNumber, long playGolfRoundId,
                                      String dataStreamId, String fileName)
    {
        DATABASE_EXECUTOR.execute(() -> saveDataStreamId(playGolfRoundId,
                deviceSerialNumber, fileName, dataStreamId));
    }

    public void setSyncInProgress(boolean syncInProgress)
    {
        this.syncInProgress = syncInProgress;
    }

    public abstract RoundType getRoundType();

    public ArrayList getChangedShots()
    {
        return changedShots;
    }

    public abstract void setWalleMode(boolean walleMode);

    public void setDataSaved(boolean dataSaved)
    {
        this.dataSaved = dataSaved;
    }

    public int getCurrentHoleNumber()
    {
        int holeNo = ShotListMap.unpackHigh(getSelectedHoleIndex());
        // A high part of 0 is reported as hole 1.
        return (holeNo == 0) ? 1 : holeNo;
    }

    public abstract void setHasPendingChanges(boolean hasPendingChanges);

    public NearByGolfCourse getCourse()
    {
        return getNearByGolfCourse();
    }

    /** The AI plan of the hole: kept as the changed shots, and every shot listener hears it. */
    @SuppressWarnings("unchecked")
    public void setAiShots(ArrayList<TrajectoryModel> aiShots)
    {
        setChangedShots(aiShots);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<TrajectoryModel> getTrajectories()
    {
        return (ArrayList<TrajectoryModel>) changedShots;
    }

    public void addShotListener(ShotListener listener)
    {
        addListener(listener);
    }

    public HolePolygons getHolePolygons()
    {
        return getCurrentHolePolygons();
    }

    public HolePolygons getPolygons()
    {
        return getCurrentHolePolygons();
    }

    public GolfGender getUserGender()
    {
        return getGolfGender();
    }

    public GolfGender getGender()
    {
        return getGolfGender();
    }

    public void setRoundStarted(boolean roundStarted)
    {
        this.roundStarted = roundStarted;
    }

    /** Whether the round's AI guidance (club advice on the map) is on. */
    public boolean isGuidanceEnabled()
    {
        RoundMaster master = getRoundMaster();
        return master != null && master.getUseGuidance();
    }

    public int getSelectedHoleNo()
    {
        return getCurrentHoleNumber();
    }

    public int getCurrentHole()
    {
        return getCurrentHoleNumber();
    }

    public UserEquipmentClubTagAPI getUserProfile()
    {
        return getUserEquipmentClubTagApi();
    }

    /** The stored round masters of a user. */
    public RoundMasterCollection getRoundRepository(long userId)
    {
        return loadRoundMasterCollection(userId);
    }

    /** Marks a round opened for editing that is not signed yet. */
    public void setUnsigned(boolean unsigned)
    {
        this.unsigned = unsigned;
    }

    public boolean isUnsigned()
    {
        return unsigned;
    }

    /** Lets go of the screens that listened to this session. */
    public void release()
    {
        // Drops all listeners and points the screen reference at null, so later shots reach no
        // screen.
        clearListeners();
        roundCallbackRef = new WeakReference<>(null);
    }

    public void saveRound(RoundMaster roundMaster, long userId)
    {
        saveRoundMasterForUser(roundMaster, userId);
    }

    /** Keeps the round with the session and stores its master, for an upload later. */
    public void saveRound(Round round)
    {
        setRound(round);
        RoundMaster master = getRoundMaster();
        if(master != null)
        {
            saveRoundMaster(master);
        }
        setDataSaved(true);
    }

    public void commitShotList(ShotListMap shotsList, long playGolfRoundId, ShotSaveType shotSaveType)
    {
        saveShots(shotsList, playGolfRoundId, shotSaveType);
    }

    public void setNeedsRefresh(boolean refresh)
    {
        this.needsRefresh = refresh;
    }

    /**
     * Tells saveShotsToDb what to announce after writing: ADDING_ROUND, ADDING_HOLE, WALL_E and
     * EDITED_TAG_IDENTIFIER send a broadcast, ADDING_TAGGED_SHOT clears needsRefresh, and the
     * others only save.
     */
    public enum ShotSaveType
    {
        ADDING_ROUND,
        ADDING_HOLE,
        ADDING_SHOT,
        WALL_E,
        NONE,
        EDIT_SHOT,
        ADDING_TAGGED_SHOT,
        EDITED_TAG_IDENTIFIER;

        public static ShotSaveType[] all()
        {
            // A new array on every call, in declaration order, so callers may change it freely.
            return new ShotSaveType[]{
                    ADDING_ROUND, ADDING_HOLE, ADDING_SHOT, WALL_E,
                    NONE, EDIT_SHOT, ADDING_TAGGED_SHOT,
                    EDITED_TAG_IDENTIFIER
            };
        }
    }

    /**
     * Called by setChangedShots, on the caller's thread, with each new list of changed shots.
     */
    public interface ShotListener
    {
        void onShotsChanged(final ArrayList<TrajectoryModel> changedShots);
    }
}
