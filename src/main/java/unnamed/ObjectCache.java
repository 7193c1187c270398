/*
 * Keeps app objects in a keyed file cache under the cached_objects directory, fronted by an
 * in-memory map. Each save method picks a fixed key, sometimes suffixed with an id, and calls
 * writeObjectToCache, which puts the object in memoryCache at once and queues writeObjectToFile on
 * a single write thread; after the file is written the memory entry is dropped unless a newer save
 * replaced it. Each load method calls readObjectFromFile, which runs a ReadTask on the read pool
 * that serves memoryCache first and otherwise reads the file in the format given by StorageType,
 * waiting at most three seconds. Loaders turn a missing or unreadable entry into null or a fresh
 * default, depending on the method.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.zip.InflaterInputStream;

import org.melriria.game.async.FetchSyncRoundAsync;
import org.melriria.game.async.LoadProfileAsync;
import org.melriria.game.data.model.ActivityResponse;
import org.melriria.game.data.model.NotificationAdapterFeeds;
import org.melriria.game.data.model.NotificationOverride;
import org.melriria.game.data.model.ScorecardAPI;
import org.melriria.game.data.model.SettingsValue;
import org.melriria.game.data.model.User;
import org.melriria.game.data.model.User_Stats;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.melriria.game.data.model.object.MySparseArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ObjectCache {

    public static final String TAG = AppUtils.getClassName(ObjectCache.class);
    /**
     * One thread, so queued writes run in submission order: two saves to the same key reach disk
     * in the order they were made and the later one wins.
     */
    public static final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();
    /**
     * A cached pool gives each read a thread at once, so a slow read does not hold up the next
     * one.
     */
    public static final ExecutorService readExecutor = Executors.newCachedThreadPool();

    /**
     * Chooses the on-disk format a read expects: STRING and JSON_OBJECT read a gzipped text file
     * under the plain key, while SERIALIZABLE reads the serializer's name + "_fs" file or, failing
     * that, a compressed Java serialization stream under the plain key. Writes pick their format
     * from the object's runtime type instead, so a reader must pass the type that matches what was
     * saved.
     */
    public enum StorageType {
        SERIALIZABLE,
        JSON_OBJECT,
        STRING;
    }

    /**
     * Null until initSerializer runs. Serializable writes before then throw NullPointerException
     * inside writeObjectToFile, where it is caught. Serializable reads that find a _fs file fail
     * through the read task and return null.
     */
    public static Serializer serializer;

    // A simple cache to store objects in memory for quicker access, keyed by filename
    public static final HashMap memoryCache = new HashMap<String, Object>();

    public static String getTag() {
        return TAG;
    }
    public static Serializer getSerializer() {
        return serializer;
    }
    public static HashMap getMemoryCache() {
        return memoryCache;
    }
    /**
     * Must run before any serializable save or load; see serializer.
     */
    public static void initSerializer() {
        serializer = Serializer.getInstance();
    }
    /**
     * A missing or unreadable entry yields an empty list, so this loader never returns null.
     */
    public static synchronized ArrayList loadIdList() {
        Object obj = readObjectFromFile("rO0ABXNyAB37", StorageType.SERIALIZABLE);
        ArrayList gloList;
        gloList = obj == null ? new ArrayList<Long>() : (ArrayList<Long>) obj;
        return gloList;
    }
    /**
     * Unlike loadIdList, a missing entry yields null.
     */
    public static synchronized ArrayList loadFriendsList() {
        Object obj = readObjectFromFile("rO0ABXNyAB61", StorageType.SERIALIZABLE);
        ArrayList gloList;
        gloList = obj == null ? null : (ArrayList<Long>) obj;
        return gloList;
    }
    /**
     * Runs on the write thread. Strings and JSON are gzipped under the plain name. Other objects
     * go through the serializer into name + "_fs". A null object deletes both files.
     */
    public static void writeObjectToFile(String fileName, Object obj) {
        File dirCacheFiles = StorageUtils.getCacheDir("cached_objects");
        File fileObj = new File(dirCacheFiles, fileName);
        if (obj == null) {
            FileUtils.delete(fileObj);
            FileUtils.delete(new File(dirCacheFiles, fileName+"_fs"));
        } else if (obj instanceof String) {
            try {
                FileUtils.write(
                    fileObj,
                    AppUtils.gzipString((String) obj)
                );
            } catch (IOException e) {
                // A failed write removes the partial file, so a later read finds nothing rather
                // than a truncated gzip stream. The error is only logged and never reaches the
                // caller.
                boolean deleted = FileUtils.delete(fileObj);
                Logger4.error(TAG,
                "Handled - writeObjectToFile " +
                        "fileName:"+fileName +
                        " deleted:"+deleted+", "+e,e);
            }
        } else if (obj instanceof JSONObject) {
            try {
                FileUtils.write(
                    fileObj,
                    AppUtils.gzipString(obj.toString())
                );
            } catch (IOException e) {
                boolean deleted = FileUtils.delete(fileObj);
                Logger4.error(TAG,
                "Handled - writeObjectToFile " +
                        "fileName:"+fileName +
                        " deleted:"+deleted+", "+e,e);
            }
        } else { // should be a Serializable
            // Removing the plain-key file first means that, if the _fs write below fails, a read
            // finds no file instead of falling back to an older plain-key copy.
            if (fileObj.exists()) {
                FileUtils.delete(fileObj);
            }
            File fileObjSerializable = new File(dirCacheFiles, fileName+"_fs");
            try {
                FileUtils.write(fileObjSerializable, serializer.serialize(obj));
            } catch (Exception e) {
                boolean deleted = FileUtils.delete(fileObjSerializable);
                Logger4.error(TAG,
                "Handled - writeObjectToFile " +
                        "fileName:"+fileName +
                        " deleted:"+deleted+", "+e,e);
            }
        }
        // Once the file is written, the in-memory entry is dropped and later reads go to disk,
        // unless a newer save has replaced that entry in the meantime.
        synchronized (ObjectCache.class) {
            // The comparison is by identity. If another save of the same key ran while this write
            // was queued, the map holds the newer object, which stays until its own write ends.
            // Example: save A, then save B before A's write finishes; A's write leaves B in the
            // map, and B's write later removes it.
            if (getMemoryCache().get(fileName) == obj) {
                getMemoryCache().remove(fileName);
            }
        }
    }
    /**
     * Every save below locks the class like writeObjectToCache and returns once the object is in
     * memory; the disk write happens later on writeExecutor.
     */
    public synchronized static void saveIdList(final ArrayList arrayList) {
        writeObjectToCache(arrayList, "rO0ABXNyAB37");
    }
    public synchronized static void saveList(final List list) {
        writeObjectToCache(list, "rO0ABXNyAB63");
    }
    public synchronized static void saveFeedList(final ArrayList arrayList) {
        writeObjectToCache(arrayList, "rO0ABXNyAB61");
    }
    public synchronized static void saveSparseArray(final MySparseArray sparseArray) {
        writeObjectToCache(sparseArray, "rO0ABXNyAB19");
    }
    public synchronized static void saveSparseArrayCopy(final MySparseArray sparseArray) {
        writeObjectToCache(sparseArray, "rO0ABXNyAB20");
    }
    public synchronized static void saveUser(final User user) {
        writeObjectToCache(user, "rO0ABXNyAB2");
    }
    public synchronized static void saveUserStats(final User_Stats userStats) {
        writeObjectToCache(userStats, "rO0ABXNyAB3");
    }
    public synchronized static void saveSettings(final SettingsValue settingsValue) {
        writeObjectToCache(settingsValue, "rO0ABXNyAB23");
    }
    /**
     * Keys that take an id append '_' and the id, giving one file per id: id 42 gives the fixed
     * prefix followed by _42. The matching loader must build the same string.
     */
    public synchronized static void saveLinkedHashMap(final LinkedHashMap linkedHashMap, final long id) {
        writeObjectToCache(linkedHashMap, "rO0ABXNyAB0_"+id);
    }
    public synchronized static void saveFriendRoundList(final MyLongSparseArray mLongSparseArray, final long keyFriendRounds) {
        writeObjectToCache(mLongSparseArray, "rO0ABXNyAB7_"+keyFriendRounds);
    }
    public synchronized static void saveHashFriendRoundList(final MyLongSparseArray mLongSparseArray, final long keyLongSparseArrayHashList) {
        new StringBuilder().append("putHashFriendRoundList ").append(mLongSparseArray == null ? 0 : mLongSparseArray.size());
        writeObjectToCache(mLongSparseArray, "rO0ABXNyAB4_" + keyLongSparseArrayHashList);
    }
    public synchronized static void saveLongSparseArray(final MyLongSparseArray longSparseArray) {
        writeObjectToCache(longSparseArray, "rO0ABXNyAB60");
    }
    public synchronized static void saveLongSparseArrayWithKey(final MyLongSparseArray longSparseArray, final long longSparseArrayHashList) {
        writeObjectToCache(longSparseArray, "rO0ABXNyAB6b_" + longSparseArrayHashList);
    }
    public synchronized static void saveLongSparseArrayById(final MyLongSparseArray longSparseArray, final long keyFriends) {
        writeObjectToCache(longSparseArray, "rO0ABXNyAB9_" + keyFriends);
    }
    public synchronized static void saveJsonObjectByUserId(final JSONObject jsonObject, final long userId) {
        writeObjectToCache(jsonObject, "rO0ABXNyAB46_" + userId);
    }

    public synchronized static void saveArrayList(final ArrayList arrayListCustom) {
        writeObjectToCache(arrayListCustom, "rO0ABXNyAB62");
    }
    public synchronized static void saveJsonObject(final JSONObject jsonObject) {
        writeObjectToCache(jsonObject, "rO0ABXNyAB41");
    }
    public synchronized static void saveMapById(final Map apiMap, final long id) {
        writeObjectToCache(apiMap, "rO0ABXNyAB57_" + id);
    }
    /**
     * A null result is ignored rather than stored, so it never clears an existing entry; the key
     * comes from the round's id.
     */
    public synchronized static void saveFriendsRound(final FetchSyncRoundAsync.SyncRoundResult result) {
        if (result == null) return;
        writeObjectToCache(result, "rO0ABXNyAB55_" + result.friendsRound.getRoundId());
    }
    /**
     * The key comes from result.user's id, so both result and its user must be non-null.
     */
    public synchronized static void saveSyncTask(final LoadProfileAsync.ProfileResult result) {
        writeObjectToCache(result, "rO0ABXNyAB56_" + result.user.getId());
    }
    public synchronized static void saveJsonObjectById(final JSONObject jsonObject, final long id) {
        writeObjectToCache(jsonObject, "rO0ABXNyAB43_" + id);
    }
    public synchronized static void saveJsonObjectForUser(final JSONObject jsonObject, final long userId) {
        writeObjectToCache(jsonObject, "rO0ABXNyAB45_" + userId);
    }
    public synchronized static void saveNotificationFeeds(final NotificationAdapterFeeds notificationAdapterFeeds) {
        writeObjectToCache(notificationAdapterFeeds, "rO0ABXNyAB49");
    }
    public synchronized static void saveNotificationOverride(final NotificationOverride notificationOverride) {
        writeObjectToCache(notificationOverride, "rO0ABXNyAB58");
    }
    public synchronized static void saveScorecard(final ScorecardAPI scorecardAPI) { writeObjectToCache(scorecardAPI, "rO0ABXNyAB54"); }

    /**
     * Runs on the caller's thread: the memory entry is visible to reads as soon as this returns,
     * while the file write is only queued. A null obj stores null under the key, which reads
     * return as is, and its queued write deletes both files and then removes the entry.
     */
    public static synchronized void writeObjectToCache(final Object obj, final String fileName) {
        getMemoryCache().put(fileName, obj);
        writeExecutor.execute(() -> writeObjectToFile(fileName, obj));
    }

    /**
     * Looks up one key in one format and returns the object, or null when nothing usable exists.
     * Unreadable files are deleted so the next read does not retry them.
     */
    public static class ReadTask implements Callable {
        public final String tag;
        public final StorageType storageType;

        public ReadTask(String tag, StorageType storageType) {
            this.tag = tag;
            this.storageType = storageType;
        }

        @Override
        public Object call() {
            // Checked first, so an object whose write is still queued comes back directly as the
            // same instance that was saved.
            if (getMemoryCache().containsKey(tag)) {
                return getMemoryCache().get(tag);
            } else {
                Object objOut;
                File dirCacheFiles = StorageUtils.getCacheDir("cached_objects");
                if (storageType == StorageType.STRING) {
                    File fileObj = new File(dirCacheFiles, tag);
                    if (!fileObj.exists()) {
                        return null;
                    }
                    try {
                        byte[] arrBytes = FileUtils.readBytes(fileObj);
                        return AppUtils.gunzipString(arrBytes);
                    } catch (OutOfMemoryError oom) {
                        Logger4.error(getTag(), "Handled - readObjectFromFile:"+oom, oom);
                        return null;
                    } catch (IOException e) {
                        boolean deleted = FileUtils.delete(fileObj);
                        Logger4.warn(getTag(),
                        "Handled - readObjectFromFile " +
                                "fileName:"+tag +
                                " deleted:"+deleted+", "+e,e);
                        return null;
                    }
                } else if (storageType == StorageType.JSON_OBJECT) {
                    File fileObj = new File(dirCacheFiles, tag);
                    if (!(fileObj.exists())) {
                        return null;
                    }
                    try {
                        byte[] arrBytes = FileUtils.readBytes(fileObj);
                        // Text that does not parse as JSON counts as corrupt, like a read error,
                        // and its file is deleted.
                        JSONObject json = new JSONObject(AppUtils.gunzipString(arrBytes));
                        return json;
                    } catch (OutOfMemoryError oom) {
                        Logger4.error(getTag(), "Handled - readObjectFromFile:"+oom, oom);
                        return null;
                    } catch (
                            JSONException |
                                    IOException e) {
                        boolean deleted = FileUtils.delete(fileObj);
                        Logger4.warn(getTag(),
                        "Handled - readObjectFromFile " +
                                "fileName:"+tag +
                                " deleted:"+deleted+", "+e,e);
                        return null;
                    }
                } else { // serializable
                    File fileObjSerializable = new File(dirCacheFiles, tag+"_fs");
                    File fileObjCompressed = new File(dirCacheFiles, tag);
                    // The _fs file wins when both files exist, and the plain-key file is then
                    // deleted as stale.
                    if (fileObjSerializable.exists()) {
                        if (fileObjCompressed.exists()) {
                            FileUtils.delete(fileObjCompressed);
                        }
                        try {
                            byte[] arrBytes = FileUtils.readBytes(fileObjSerializable);
                            // Only IOException is caught here. Any other exception from the
                            // serializer escapes call and reaches readObjectFromFile as an
                            // ExecutionException, which also yields null but leaves the file in
                            // place.
                            objOut = getSerializer().deserialize(arrBytes);
                        } catch (IOException e) {
                            boolean deleted = FileUtils.delete(fileObjSerializable);
                            Logger4.warn(getTag(),
                            "Handled - readObjectFromFile " +
                                    "fileName:"+tag +
                                    " deleted:"+deleted+", "+e,e);
                            return null;
                        }
                    } else if (fileObjCompressed.exists()){
                        // Fallback for plain-key serializable files: a zlib-compressed Java
                        // serialization stream. Any failure, including an unknown class, deletes
                        // the file.
                        InflaterInputStream inflaterInputStream = null;
                        FileInputStream freader = null;
                        ObjectInputStream objectInputStream = null;
                        try {
                            freader = new FileInputStream(fileObjCompressed);
                            inflaterInputStream = new InflaterInputStream(freader);
                            objectInputStream = new ObjectInputStream(inflaterInputStream);
                            objOut = objectInputStream.readObject();
                            return objOut;
                        } catch (Exception e) {
                            boolean deleted = FileUtils.delete(fileObjCompressed);
                            Logger4.warn(getTag(),
                            "Handled - readObjectFromFile " +
                                    "fileName:"+tag +
                                    " deleted:"+deleted+", "+e,e);
                            return null;
                        } finally {
                            StreamUtils.closeQuietly(freader);
                            StreamUtils.closeQuietly(inflaterInputStream);
                            StreamUtils.closeQuietly(objectInputStream);
                        }
                    } else { return null; }
                }
                return objOut;
            }
        }
    }

    /**
     * Blocks the caller for at most three seconds. A timeout, an interruption or an exception from
     * the task all yield null, the same result as a missing entry, and a timed-out task is not
     * cancelled. Because it locks the class, any save waits while a load waits on its task.
     */
    public synchronized static Object readObjectFromFile(String fileName, StorageType type) {
        Callable<Object> task = new ReadTask(fileName, type);
        Future<Object> f = readExecutor.submit(task);
        try {
            return f.get(3, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            Logger4.error(TAG, "Handled - readObjectFromFile:"+e, e);
            return null;
        }
    }
    public synchronized static MySparseArray loadSparseArray() {
        Object obj = readObjectFromFile("rO0ABXNyAB19", StorageType.SERIALIZABLE);
        return obj == null ? null : (MySparseArray) obj;
    }
    public synchronized static MySparseArray loadSparseArrayCopy() {
        Object obj = readObjectFromFile("rO0ABXNyAB20", StorageType.SERIALIZABLE);
        return obj == null ? null : (MySparseArray) obj;
    }
    /**
     * Unlike the other loaders, a stored object of another type is caught here and gives null
     * instead of a ClassCastException.
     */
    public synchronized static User loadUser() {
        Object obj = readObjectFromFile("rO0ABXNyAB2", StorageType.SERIALIZABLE);
        if (obj == null) {
            return null;
        }

        User gloObj = null;
        try {
            gloObj = (User) obj;
        } catch (ClassCastException e) {
            Logger4.error(TAG, "Handled - gloUserObj:"+e, e);
        }
        return gloObj;
    }
    /**
     * A missing entry gives a new User_Stats, as loadSettings gives a new SettingsValue, so these
     * two never return null.
     */
    public synchronized static User_Stats loadUserStats() {
        Object obj = readObjectFromFile("rO0ABXNyAB3", StorageType.SERIALIZABLE);
        User_Stats gloObj;
        gloObj = obj == null ? new User_Stats() : (User_Stats) obj;
        return gloObj;
    }
    public synchronized static SettingsValue loadSettings() {
        Object obj = readObjectFromFile("rO0ABXNyAB23", StorageType.SERIALIZABLE);
        SettingsValue gloObj;
        gloObj = obj != null ? (SettingsValue) obj : new SettingsValue();
        return gloObj;
    }
    public synchronized static LinkedHashMap loadLinkedHashMap(final long id) {
        Object obj = readObjectFromFile("rO0ABXNyAB0_" + id, StorageType.SERIALIZABLE);
        LinkedHashMap newLinkedHashMap;
        newLinkedHashMap = obj == null ? new LinkedHashMap<Long, User>() : (LinkedHashMap<Long, User>) obj;
        return newLinkedHashMap;
    }
    public synchronized static MyLongSparseArray loadLongSparseArrayAll() {
        Object obj = readObjectFromFile("rO0ABXNyAB60", StorageType.SERIALIZABLE);
        MyLongSparseArray newMyLongSparseArray;
        newMyLongSparseArray = obj == null ? null : (MyLongSparseArray) obj;
        return newMyLongSparseArray;
    }
    /**
     * A missing entry gives an empty MyLongSparseArray, whereas loadLongSparseArrayAll gives null.
     */
    public synchronized static MyLongSparseArray loadLongSparseArrayById(final long id) {
        Object obj = readObjectFromFile("rO0ABXNyAB9_" + id, StorageType.SERIALIZABLE);
        MyLongSparseArray newMyLongSparseArray;
        newMyLongSparseArray = obj == null ? new MyLongSparseArray<>() : (MyLongSparseArray) obj;
        return newMyLongSparseArray;
    }
    public synchronized static ArrayList loadArrayList() {
        Object obj = readObjectFromFile("rO0ABXNyAB62", StorageType.SERIALIZABLE);
        ArrayList arrayListCustom;
        arrayListCustom = obj == null ? null : (ArrayList) obj;
        return arrayListCustom;
    }
    public synchronized static List loadList() {
        Object obj = readObjectFromFile("rO0ABXNyAB63", StorageType.SERIALIZABLE);
        List list;
        list = obj == null ? null : (List) obj;
        return list;
    }
    public synchronized static JSONObject loadJsonObject() {
        Object obj = readObjectFromFile("rO0ABXNyAB41", StorageType.JSON_OBJECT);
        JSONObject json;
        json = obj == null ? null : (JSONObject) obj;
        return json;
    }
    public synchronized static JSONObject loadJsonObjectForUser(final long id) {
        Object obj = readObjectFromFile("rO0ABXNyAB45_" + id, StorageType.JSON_OBJECT);
        JSONObject json;
        json = obj == null ? null : (JSONObject) obj;
        return json;
    }
    /**
     * Each JSON loader must use the prefix its saver used: saveJsonObjectById pairs with this
     * method, and saveJsonObjectByUserId pairs with loadJsonObjectById.
     */
    public synchronized static JSONObject loadJsonObjectByKey(final long key) {
        Object obj = readObjectFromFile("rO0ABXNyAB43_" + key, StorageType.JSON_OBJECT);
        JSONObject json;
        json = obj == null ? null : (JSONObject) obj;
        return json;
    }
    public synchronized static JSONObject loadJsonObjectById(final long userId) {
        Object obj = readObjectFromFile("rO0ABXNyAB46_" + userId, StorageType.JSON_OBJECT);
        JSONObject json;
        json = obj == null ? null : (JSONObject) obj;
        return json;
    }
    public synchronized static Map loadMapById(final long id) {
        Object obj = readObjectFromFile("rO0ABXNyAB57_" + id, StorageType.SERIALIZABLE);
        Map apiMap;
        apiMap = obj == null ? null : (Map) obj;
        return apiMap;
    }
    public synchronized static LoadProfileAsync.ProfileResult loadSyncTask(final long id) {
        Object obj = readObjectFromFile("rO0ABXNyAB56_" + id, StorageType.SERIALIZABLE);
        LoadProfileAsync.ProfileResult gloObj;
        gloObj = obj == null ? null : (LoadProfileAsync.ProfileResult) obj;
        return gloObj;
    }
    public synchronized static FetchSyncRoundAsync.SyncRoundResult loadFriendsRoundById(final long roundId) {
        Object obj = readObjectFromFile("rO0ABXNyAB55_" + roundId, StorageType.SERIALIZABLE);
        FetchSyncRoundAsync.SyncRoundResult gloObj;
        gloObj = obj == null ? null : (FetchSyncRoundAsync.SyncRoundResult) obj;
        return gloObj;
    }
    public synchronized static NotificationAdapterFeeds loadNotificationFeeds() {
        Object obj = readObjectFromFile("rO0ABXNyAB49", StorageType.SERIALIZABLE);
        NotificationAdapterFeeds notificationAdapterFeeds;
        notificationAdapterFeeds = obj == null ? null : (NotificationAdapterFeeds) obj;
        return notificationAdapterFeeds;
    }
    public synchronized static NotificationOverride loadNotificationOverride() {
        Object obj = readObjectFromFile("rO0ABXNyAB58", StorageType.SERIALIZABLE);
        NotificationOverride override;
        override = obj == null ? null : (NotificationOverride) obj;
        return override;
    }
    /**
     * Uses a key of its own, separate from the per-tab keys of saveActivityResponse.
     */
    public synchronized static void saveStoredResponse(final ActivityResponse response) {
        writeObjectToCache(response, "rO0ABXNyAB64");
    }
    public synchronized static ActivityResponse loadActivityResponse() {
        Object obj = readObjectFromFile("rO0ABXNyAB64", StorageType.SERIALIZABLE);
        ActivityResponse response;
        response = obj == null ? null : (ActivityResponse) obj;
        return response;
    }
    /**
     * The dashboard tab uses the fixed key, and any other tab appends the id directly with no
     * separator, so id 7 reads the fixed key followed by 7. Id 0 on a non-dashboard tab returns
     * null without a read, and a stored object of another type also gives null.
     */
    public synchronized static ActivityResponse loadActivityResponseFor(final ActivityTab.Tab tab, final long id) {
        boolean loadByDashboard = tab == ActivityTab.Tab.DASHBOARD;
        Object obj;
        if (loadByDashboard) {
            obj = readObjectFromFile("rO0ABXNyAB51", StorageType.SERIALIZABLE);
        } else if (id != 0) {
            obj = readObjectFromFile("rO0ABXNyAB51"+id, StorageType.SERIALIZABLE);
        } else {
            obj = null;
        }
        if (obj instanceof ActivityResponse) {
            return (ActivityResponse) obj;
        } else return null;
    }
    /**
     * Uses the same keys as loadActivityResponseFor; a non-dashboard tab with id 0 is not saved at
     * all.
     */
    public synchronized static void saveActivityResponse(final ActivityResponse response, final ActivityTab.Tab tab, final long id) {
        String saveKey;
        if (tab == ActivityTab.Tab.DASHBOARD) {
            saveKey = "rO0ABXNyAB51";
            writeObjectToCache(response, saveKey);
        } else if (id != 0) {
            saveKey = "rO0ABXNyAB51"+id;
            writeObjectToCache(response, saveKey);
        } else return;
    }
}
