/*
 * Keeps the state of the current round and two shot lists, handled and not handled. Each is held
 * as a JSON object or array in memory and mirrored as a JSON string in SharedPreferences; every
 * change rewrites the whole affected string with apply(). Location fixes are buffered only in
 * memory, kept in time order. getSortedEntries merges them with the round's tracked, not-handled
 * shots into one time-ordered collection and consumes both. Round fields that are missing read as
 * -1, and setRound must have stored a round id before insertLocation is called. The shared
 * instance is created and loaded on the first call to getInstance.
 */
package unnamed;

import android.content.SharedPreferences;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.util.ThisCannotBeHappenException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStateManager {


    public final String roundInfoKey = "REMY_ROUND_INFO";

    public final String medStartRoundIdKey = "MED_START_ROUND_ID";
    public final String medIdKey = "MED_ID";
    public final String roundIdKey = "ROUND_ID";
    public final String roundStartTimeKey = "ROUND_START_TIME";
    public final String userIdKey = "USER_ID";
    public final String lastSeenGpsKey = "LAST_SEEN_MED_GPS_TIMESTAMP";

    public final String handledListKey = "REMY_SHOT_LIST_HANDLED";
    public final String notHandledListKey = "REMY_SHOT_LIST_NOT_HANDLED";


    /**
     * Fetched once in the constructor; every later write goes through this reference.
     */
    public final SharedPreferences prefs;
    public final String TAG = AppUtils.getClassName(DeviceStateManager.class);

    public JSONObject roundInfo;
    public JSONArray handledShots;
    public JSONArray notHandledShots;
    /**
     * Held only in memory, so buffered fixes are lost when the process ends. insertLocation keeps
     * them in ascending time order.
     */
    public final LinkedList<Location> locations = new LinkedList<>();

    public static abstract class InstanceHolder {
        /**
         * Built on first access to the holder class. Class initialisation makes that lazy and runs
         * it once.
         */
        public final static DeviceStateManager INSTANCE = new DeviceStateManager();
    }

    /**
     * A directly constructed object keeps its own in-memory copies, separate from the getInstance
     * singleton.
     */
    public DeviceStateManager() {
        prefs = MelriRiaApplication.getPreferences();
        load();
    }

    public static DeviceStateManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public final void load() {

        // A leftover key from another format is deleted on every load.
        if (prefs.contains("REMY_SHOT_JUNK_LIST")) {
            prefs.edit().remove("REMY_SHOT_JUNK_LIST").apply();
        }

        try {

            String roundInfoString = prefs.getString(roundInfoKey, null);
            // A missing key gives an empty structure. A stored string that is not valid JSON
            // aborts loading with a RuntimeException.
            roundInfo = roundInfoString != null ? new JSONObject(roundInfoString) : new JSONObject();

            String notHandledListString = prefs.getString(notHandledListKey, null);
            notHandledShots = notHandledListString != null ? new JSONArray(notHandledListString) : new JSONArray();

            String handledListString = prefs.getString(handledListKey, null);
            handledShots = handledListString != null ? new JSONArray(handledListString) : new JSONArray();

        } catch (JSONException e) {
            throw new RuntimeException("cannot parse remy round info", e);
        }
        // Written back only when the round key is absent. After clearRound this stores an empty
        // round, an empty handled list and the surviving not-handled list.
        if (!prefs.contains(roundInfoKey)) {
            prefs.edit()
                    .putString(roundInfoKey, roundInfo.toString())
                    .putString(handledListKey, handledShots.toString())
                    .putString(notHandledListKey, notHandledShots.toString())
                    .apply();
        }
        Logger4.debug(TAG, "init()  state: \n" + describe());
    }

    public final synchronized void setLastSeenRoundGpsTime(long lastSeenGPSTime) {
        Logger4.debug(TAG, "setLastSeenRoundGPSTime() lastSeenGPSTime = " + new Date(lastSeenGPSTime));
        try {
            // Updates memory first, then persists the whole round object.
            roundInfo.put(lastSeenGpsKey, lastSeenGPSTime);
        } catch (JSONException e) {
            throw new ThisCannotBeHappenException(e);
        }
        prefs.edit().putString(roundInfoKey, roundInfo.toString()).apply();
    }


    public synchronized long getLastSeenGpsTime() {
        return roundInfo.optLong(lastSeenGpsKey, -1);
    }

    public synchronized int getMedId() {
        return roundInfo.optInt(medIdKey, -1);
    }

    public synchronized int getMedStartRoundId() {
        return roundInfo.optInt(medStartRoundIdKey, -1);
    }

    public synchronized List<CoordinateUtil> getNotHandledShots() {
        return parseShots(notHandledShots);
    }

    public synchronized long getRoundId() {
        return roundInfo.optLong(roundIdKey, -1);
    }

    public synchronized long getRoundStartTime() {
        return roundInfo.optLong(roundStartTimeKey, -1);
    }


    /**
     * Each element must be a JSON object. Any other element aborts the parse with a
     * RuntimeException.
     */
    public List<CoordinateUtil> parseShots(JSONArray array) {
        List<CoordinateUtil> result = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                result.add(new CoordinateUtil(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new RuntimeException("cannot parse remy round info", e);
        }
        return result;
    }

    public List<CoordinateUtil> getUnhandledShots(long roundId) {
        List<CoordinateUtil> unhandledShots = new ArrayList<>();

        // Shots are first kept by comparing each shot's getMedId with roundId. The start-time cut
        // applies only when roundId equals this stored id.
        long medStartRoundId = getMedId();
        long startTime = getRoundStartTime();
        // An unset start time (-1) becomes Long.MAX_VALUE, so no shot is cut by time. Example:
        // start 1000 with roundId equal to the stored id keeps a tracked shot at 900 and skips one
        // at 1000.
        if (startTime == -1) {
            startTime = Long.MAX_VALUE;
        }
        for (CoordinateUtil shot : getNotHandledShots()) {
            if (roundId != shot.getMedId()) {
                continue;
            }
            if (roundId == medStartRoundId) {
                if (shot.getDate().getTime() >= startTime) {
                    continue;
                }
            }
            if (shot.isTracked()) {
                unhandledShots.add(shot);
            }
        }
        return unhandledShots;
    }

    /**
     * Low bits hold the number of distinct group ids of tracked shots; the top byte is set
     * when untracked shots exist.
     */
    public int computeShotFlags(long roundId) {

        // Untracked shots are counted whatever their time. Example: tracked shots in groups 3, 3
        // and 7 plus one untracked shot give 2 | 0xFF000000, which is -16777214 as an int.
        List<CoordinateUtil> untrackedShots = new ArrayList<>();
        Set<Integer> handled = new HashSet<>();

        long medStartId = getMedId();
        long startTime = getRoundStartTime();
        // The time filter is disabled either when no start time is stored or when roundId differs
        // from the stored id.
        if (startTime == -1 || medStartId != roundId) {
            startTime = Long.MAX_VALUE;
        }

        for (CoordinateUtil shot : getNotHandledShots()) {
            if (roundId != shot.getMedId()) {
                continue;
            }
            if (!shot.isTracked()) {
                untrackedShots.add(shot);
                continue;
            }
            if (shot.getDate().getTime() >= startTime) {
                continue;
            }
            if (shot.getDate().getTime() >= startTime) {
                throw new ThisCannotBeHappenException(
                        new IllegalStateException("strange shot. shot = " + shot + "  round start time = " + startTime));

            }
            handled.add(shot.getGroupId());
        }
        int shotCount = handled.size();
        if (untrackedShots.size() != 0) {
            shotCount |= 0xff << 24;
        }
        return shotCount;
    }

    public synchronized int getUserId() {
        return roundInfo.optInt(userIdKey, -1);
    }


    /**
     * Exactly one of location or shot must be set; both null or both set throws. The timestamp
     * comes from whichever one is present.
     */
    public final static class TimedEntry implements Comparable {
        public final Location location;
        public final CoordinateUtil shot;

        public TimedEntry(Location location, CoordinateUtil shot) {
            if ((location == null && shot == null) || (location != null && shot != null)) {
                throw new RuntimeException("One(anyone) argument mut be set, another argument must be null");
            }
            this.location = location;
            this.shot = shot;
        }

        public int compareEntries(TimedEntry other) {
            // Returns the millisecond difference narrowed to int, giving ascending order by
            // timestamp for Collections.sort.
            return (int) (getTimestamp() - other.getTimestamp());
        }

        public final long getTimestamp() {
            return location == null ? shot.getDate().getTime() : location.getTime();
        }

        @Override
        public int compareTo(Object o) {
            return compareEntries((TimedEntry) o);
        }
    }

    public synchronized Collection<TimedEntry> getSortedEntries() {
        List<TimedEntry> entries = new ArrayList<>();
        List<CoordinateUtil> roundShots = new LinkedList<>();
        // Every buffered fix is taken, whatever its time.
        for (Location loc : locations) {
            entries.add(new TimedEntry(loc, null));
        }
        long roundId = getMedId();
        long roundStartTime = getRoundStartTime();
        // The shots are read from the getInstance singleton, not from this object; the two differ
        // only for a directly constructed instance.
        for (CoordinateUtil shot : DeviceStateManager.getInstance().getNotHandledShots()) {
            if (roundId == shot.getMedId()) {
                // Strictly after the start time. A shot stamped exactly at the round start is left
                // in the list.
                if (shot.getDate().getTime() > roundStartTime) {
                    if (shot.isTracked()) {
                        roundShots.add(shot);
                        entries.add(new TimedEntry(null, shot));
                    }
                }
            }
        }
        if (locations.size() > 0) {
            // Since locations stays sorted, the last element is the newest fix, and its time
            // becomes the last-seen GPS time.
            setLastSeenRoundGpsTime(locations.get(locations.size() - 1).getTime());
        }
        // Both the buffered fixes and the merged shots are consumed, so a second call returns only
        // what arrived after the first.
        locations.clear();
        removeShots(roundShots, ShotState.NOT_HANDLED);

        Collections.sort(entries);
        return entries;
    }

    public synchronized void addShot(CoordinateUtil shot, ShotState shotState) {
        Logger4.debug(TAG, "addNewShot() Shot = " + shot.toString() + "  shotState = " + shotState);
        switch (shotState) {
            case HANDLED:
                // The handled list is re-sorted by TIMESTAMP after every append. The not-handled
                // list below keeps arrival order.
                handledShots.put(shot.toJson());
                handledShots = sortByTimestamp(handledShots);
                prefs.edit().putString(handledListKey, handledShots.toString()).apply();
                break;
            case NOT_HANDLED:
                notHandledShots.put(shot.toJson());
                prefs.edit().putString(notHandledListKey, notHandledShots.toString()).apply();
                break;
        }
    }

    public synchronized void insertLocation(Location location) {
        // Requires a round set by setRound; otherwise it throws.
        if (getRoundId() == -1) {
            throw new ThisCannotBeHappenException("Locations should be updated only when online round is in progress");
        }
        // Scans from the newest end and inserts after the last fix that is not newer, so equal
        // times keep arrival order. Example: times [10, 20, 30] with a new fix at 20 stop at i = 1
        // and give [10, 20, 20, 30].
        for (int i = locations.size() - 1; i >= 0; i--) {
            if (locations.get(i).getTime() <= location.getTime()) {
                locations.add(i + 1, location);
                return;
            }
        }
        locations.add(0, location);
    }

    /**
     * Each fix goes through insertLocation, so each one separately checks that a round is set. The
     * varargs parameter hides the locations field.
     */
    public void insertLocations(Location... locations) {
        for (Location location : locations) {
            insertLocation(location);
        }
    }

    public synchronized void removeShot(CoordinateUtil shot, ShotState shotState) {
        Logger4.debug(TAG, "removeShot() Shot = " + shot.toString() + "  shotState = " + shotState);
        switch (shotState) {
            case HANDLED:
                // The index comes from indexOfShot, the first entry whose id and group id both
                // match.
                handledShots.remove(indexOfShot(handledShots, shot));
                prefs.edit().putString(handledListKey, handledShots.toString()).apply();
                break;
            case NOT_HANDLED:
                notHandledShots.remove(indexOfShot(notHandledShots, shot));
                prefs.edit().putString(notHandledListKey, notHandledShots.toString()).apply();
                break;
        }
    }

    /**
     * All removals happen in memory first, followed by a single write. An empty list writes
     * nothing.
     */
    public synchronized void removeShots(List<CoordinateUtil> shots, ShotState shotState) {
        for (CoordinateUtil shot : shots) {
            Logger4.debug(TAG, "removeShots() Shot = " + shot.toString() + "  shotState = " + shotState);
            switch (shotState) {
                case HANDLED:
                    handledShots.remove(indexOfShot(handledShots, shot));
                    break;
                case NOT_HANDLED:
                    notHandledShots.remove(indexOfShot(notHandledShots, shot));
                    break;
            }
        }
        if (shots.size() > 0) {
            switch (shotState) {
                case HANDLED:
                    prefs.edit().putString(handledListKey, handledShots.toString()).apply();
                    break;
                case NOT_HANDLED:
                    prefs.edit().putString(notHandledListKey, notHandledShots.toString()).apply();
                    break;
            }
        }

    }

    public synchronized List<CoordinateUtil> getHandledShots() {
        return parseShots(handledShots);
    }

    public synchronized void setRound(long userId,
                                      long roundId,
                                      long medId,
                                      int medStartRoundId,
                                      long roundStartTime) {
        Logger4.debug(TAG, "setRound() state before: \n" + describe());
        try {
            roundInfo.put(medStartRoundIdKey, medStartRoundId);

            roundInfo.put(medIdKey, medId);

            roundInfo.put(roundIdKey, roundId);

            roundInfo.put(roundStartTimeKey, roundStartTime);
            roundInfo.put(userIdKey, userId);
            // The last-seen GPS time is reset to the round start, so the first getSortedEntries
            // call of a round starts from there.
            roundInfo.put(lastSeenGpsKey, roundStartTime);

        } catch (JSONException e) {
            throw new ThisCannotBeHappenException(e);
        }
        Logger4.debug(TAG, "setRound() state after: \n" + describe());
        prefs.edit().putString(roundInfoKey, roundInfo.toString()).apply();
    }

    public synchronized void clearRound() {
        Logger4.debug(TAG, "clearRound() state: \n" + describe());
        /* Remove the unprocessed shots made during this round.
         */
        long startTime = getRoundStartTime();
        // The same stored id that getSortedEntries uses to pick out this round's shots.
        long roundId = getMedId();

        // With no round start stored, nothing is removed from the not-handled list.
        if (startTime != -1) {
            List<CoordinateUtil> shotsToRemove = new ArrayList<>();
            for (CoordinateUtil shot : getNotHandledShots()) {
                // Only shots strictly after the start with a matching id are dropped. Not-handled
                // shots from earlier or from other rounds survive the reset.
                if (startTime < shot.getDate().getTime() && roundId == shot.getMedId()) {
                    shotsToRemove.add(shot);
                }
            }
            removeShots(shotsToRemove, ShotState.NOT_HANDLED);
        }

        // Handled shots are wiped together with the round. load() then rebuilds empty structures
        // and writes them back.
        prefs.edit().remove(roundInfoKey).apply();
        prefs.edit().remove(handledListKey).apply();
        locations.clear();
        load();
    }

    public final synchronized void clearAllData() {
        Logger4.debug(TAG, "clearAllData()");
        // All three keys go, so load() recreates everything empty, including the not-handled list
        // that clearRound keeps.
        prefs.edit()
                .remove(roundInfoKey)
                .remove(handledListKey)
                .remove(notHandledListKey)
                .apply();
        locations.clear();
        load();
    }


    /**
     * Returns a new array, so the caller must use the result, as addShot does. Elements that are
     * not objects are dropped after printing the stack trace.
     */
    public final JSONArray sortByTimestamp(JSONArray value) {
        JSONArray sortedJsonArray = new JSONArray();

        List<JSONObject> jsonValues = new ArrayList<JSONObject>();
        for (int i = 0; i < value.length(); i++) {
            try {
                jsonValues.add(value.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ListSorter.sort(jsonValues, new Comparator() {
            public int compareTimestamps(JSONObject o1, JSONObject o2) {
                // A missing TIMESTAMP leaves values at 0. If o1 lacks it, both stay 0 and the pair
                // compares equal; if only o2 lacks it, second is 0.
                long first = 0, second = 0;
                try {
                    first = o1.getLong("TIMESTAMP");
                    second = o2.getLong("TIMESTAMP");
                } catch (JSONException e) {
                }
                return (new Date(first).compareTo(new Date(second)));
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareTimestamps((JSONObject) o1, (JSONObject) o2);
            }
        });
        for (JSONObject jsonValue : jsonValues) {
            sortedJsonArray.put(jsonValue);
        }

        return sortedJsonArray;
    }

    /**
     * A match needs both id and group id to be equal. The result is -1 when none match.
     */
    public final synchronized int indexOfShot(JSONArray shots, CoordinateUtil shot) {
        try {
            for (int i = 0; i < shots.length(); i++) {
                JSONObject jsonObject = shots.getJSONObject(i);
                if (shot.getId() == CoordinateUtil.readId(jsonObject)
                        && shot.getGroupId() == CoordinateUtil.readGroupId(jsonObject)) {
                    return i;
                }
            }
            return -1;
        } catch (JSONException e) {
            throw new ThisCannotBeHappenException(e);
        }
    }

    public final synchronized String describe() {
        try {
            // Each section is pretty-printed with an indent of 4, and no separator is placed
            // between the sections.
            return "ROUND INFO = " + roundInfo.toString(4) +
                    "HANDLED SHOTS = " + handledShots.toString(4) +
                    "NOT HANDLED SHOTS = " + notHandledShots.toString(4);
        } catch (JSONException e) {
            e.printStackTrace();
            return "CRASH";
        }
    }

    /**
     * Covers the round object only, without the shot lists.
     */
    public String toJsonString() {
        try {
            return roundInfo.toString(4);
        } catch (JSONException e) {
            return "CRASH";
        }
    }

    public void addLocation(Location location) {
        insertLocation(location);
    }

    @Override
    public String toString() {
        return describe();
    }

    public enum ShotState {
        HANDLED, NOT_HANDLED;

        public static ShotState[] asArray() {
            // A new array is returned on each call, so callers may modify it.
            return new ShotState[]{HANDLED, NOT_HANDLED};
        }
    }


    // Other names that callers use for the members above.

    public synchronized int getMedallionId() {
        // Same value as getMedId, -1 when unset.
        return getMedId();
    }

    public synchronized int getRoundIndex() {
        return getMedStartRoundId();
    }

    /**
     * Returns the stored user id, -1 when unset.
     */
    public synchronized int getRoundName() {
        return getUserId();
    }

    /**
     * Returns the last-seen GPS time, which setRound sets to the round start.
     */
    public synchronized long getSyncStartTime() {
        return getLastSeenGpsTime();
    }

    public synchronized void setRoundInfo(long userId, long roundId, long medId, int medStartRoundId, long roundStartTime) {
        setRound(userId, roundId, medId, medStartRoundId, roundStartTime);
    }

    /**
     * Goes through insertLocation, so a round must be set first.
     */
    public void setLocation(android.location.Location location) {
        addLocation(location);
    }

    /** Ends the round (clearRound). */
    public synchronized void reset() {
        clearRound();
    }

    /**
     * Same as clearRound, not clearAllData: not-handled shots outside the current round are kept.
     */
    public synchronized void clear() {
        clearRound();
    }
}
