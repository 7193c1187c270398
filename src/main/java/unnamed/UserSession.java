/*
 * Holds the logged-in user's session as process-wide static state, with most values cached in
 * static fields and backed by the application's SharedPreferences. Getters reload a field from its
 * preference key while it is empty or 0, and setters write the field and then the preference.
 * These getters and setters are synchronized on the class, so they don't interleave with
 * clearSession. The password reaches the preferences only as AES/GCM ciphertext under a Keystore
 * key. clearSession wipes the fields, the preference stores and the cached directories, and calls
 * the clear or reset methods of the device, database and game-session managers.
 */
package unnamed;

import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.action.base.BluetoothActionManager;
import org.melriria.game.data.model.SelectedClubShotEdit;

public abstract class UserSession {

    public static final String LOG_TAG = AppUtils.makeLogTag(UserSession.class);

    public static int sessionCounter = 0;
    /**
     * 0 means not loaded or no user: getUserId rereads USERID while it is 0, and isLoggedIn tests
     * it against 0.
     */
    public static long userId = 0;
    /**
     * An empty string means not loaded; each lazy getter rereads its preference key while its
     * field is empty.
     */
    public static String username = "";
    public static String password = "";
    public static String firstName = "";
    public static String lastName = "";
    public static String pendingToken = "";
    /** The server's session of the current login (its answer's session_id); null until a login in this run. */
    public static String sessionId;
    public static long lastRoundId = 0;
    public static long lastSyncTime = 0;
    public static String lastMessage = "";
    public static boolean roundInProgress = false;
    public static boolean autoSyncEnabled = true;
    public static int clubIndex = 0;
    public static int unsignedRoundCount = 0;
    public static boolean hasUnsignedRounds = false;
    public static String lastPairedDevice = "";
    /** Set when a round was changed or deleted, so the list of rounds loads again. */
    public static boolean roundsChanged = false;
    /** The tab of the round shown in a round's details. */
    public static int selectedRoundPosition = 0;

    public static SelectedClubShotEdit selectedClubShotEdit = new SelectedClubShotEdit();
    /** Set while the equipment screens add a new club to the bag; clear while they change an existing one. */
    public static boolean isNewEquipment;

    /**
     * CLUB_CODES and CLUB_NAMES are parallel arrays of 48 entries each, matched by index: index 40
     * pairs S3W with Strong 3 Wood. Codes repeat (D at 0 and 43, PW at 11 and 26), so a code is
     * turned into a name by its index, not by searching for the code.
     */
    public static String[] CLUB_CODES = new String[]{
            "D", "1H", "2H", "3H", "4H", "5H", "6H", "7H", "8H", "9H",
            "SW", "PW", "GW", "0I", "1I", "2I", "3I", "4I", "5I", "6I", "7I", "8I", "9I", "10I", "P",
            "ULW", "PW", "GW", "SW", "LW", "1W", "2W", "3W", "4W", "5W", "6W", "7W", "8W", "9W",
            "G", "S3W", "AW", "S", "D", "C", "T",
            "10W", "11W"
    };

    public static String[] CLUB_NAMES = new String[]{
            "Driver", "Hybrid 1", "Hybrid 2", "Hybrid 3", "Hybrid 4", "Hybrid 5", "Hybrid 6",
            "Hybrid 7", "Hybrid 8", "Hybrid 9", "Sand Wedge", "Pitching Wedge", "Gap Wedge",
            "0 Iron", "1 Iron", "2 Iron", "3 Iron", "4 Iron", "5 Iron", "6 Iron", "7 Iron",
            "8 Iron", "9 Iron", "10 Iron", "Putt",
            "Ultra Lob Wedge", "Pitching Wedge", "Gap Wedge", "Sand Wedge",
            "Lob Wedge", "1 Wood", "2 Wood", "3 Wood", "4 Wood", "5 Wood", "6 Wood", "7 Wood",
            "8 Wood", "9 Wood",
            "Generic", "Strong 3 Wood", "Approach Wedge", "Star", "Diamond", "Circle", "Triangle",
            "10 Wood", "11 Wood"
    };


    public static synchronized void clearSession() {
        // Read before userId is zeroed and the preferences are cleared, since afterwards getUserId
        // would reload 0; the repository below is cleared for this departing id.
        final long departingUserId = getUserId();
        sessionCounter = 0;
        sessionId = null;
        userId = 0;
        username = "";
        password = "";
        lastRoundId = 0;
        lastSyncTime = 0;
        lastMessage = "";
        firstName = "";
        lastName = "";

        SharedPreferences prefs = MelriRiaApplication.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        // apply() writes to disk in the background, while the in-memory preferences read empty at
        // once.
        editor.clear().apply();

        PreferenceStore.getInstance().edit().clear().apply();
        FeatureFlags.getInstance().edit().clear().apply();

        BluetoothActionManager.getInstance().clearActions();
        DeviceStateManager.getInstance().clearAllData();
        BaseDevice.reset();


        // Each directory is cleaned in its own try, so a failure on one is logged and the others
        // are still emptied.
        final File cacheDir = StorageUtils.getCacheDir("cached_objects");
        try {
            FileUtils.cleanDirectory(cacheDir);
        } catch (Exception e) {
            Logger4.error(LOG_TAG, "Handled - cleanDirectory " + cacheDir + ":" + e, e);
        }

        final File snapshotsDir = StorageUtils.getCacheDir("snapshots");
        try {
            FileUtils.cleanDirectory(snapshotsDir);
        } catch (Exception e) {
            Logger4.error(LOG_TAG, "Handled - cleanDirectory " + snapshotsDir + ":" + e, e);
        }

        // The same directory that getMapCoursesDir returns, so each course's snapshots and tiles
        // under it are removed too.
        final File dir = StorageUtils.getCacheDir("map_courses/");
        try {
            FileUtils.cleanDirectory(dir);
        } catch (Exception e) {
            Logger4.error(LOG_TAG, "Handled - cleanDirectory " + dir + ":" + e, e);
        }

        DatabaseManager.getInstance().clear();
        GameSessionRepository.getInstance(departingUserId).clear();

        clubIndex = 0;
        roundInProgress = false;
        // A fresh object rather than a reset, so code still holding the old one no longer shares
        // it with the session.
        selectedClubShotEdit = new SelectedClubShotEdit();

        DatabaseWriter.reset();
    }

    public static File getMapCoursesDir() {
        return StorageUtils.getCacheDir("map_courses/");
    }

    public static File getMapCourseDir(long courseId) {
        // Per-course paths nest under map_courses; course 42 gives map_courses/42, and its tiles
        // go in map_courses/42/tiles.
        return StorageUtils.getCacheDir("map_courses/" + courseId);
    }

    public static File getPolygonSnapshotsDir(long courseId) {
        return StorageUtils.getCacheDir("map_courses/" + courseId + "/polygon_snapshots");
    }

    public static File getSatelliteSnapshotsDir(long courseId) {
        return StorageUtils.getCacheDir("map_courses/" + courseId + "/satellite_snapshots");
    }

    public static File getTilesDir(long courseId) {
        return StorageUtils.getCacheDir("map_courses/" + courseId + "/tiles");
    }

    public static synchronized String getFirstName() {
        // Lazy load: after a restart the field is "", so the first call reads pfirstname; a stored
        // empty name is reread on each call.
        if (TextUtils.isEmpty(firstName)) {
            SharedPreferences prefs = MelriRiaApplication.getPreferences();
            firstName = prefs.getString("pfirstname", "");
        }
        return firstName;
    }

    public static synchronized String getFullName() {
        // Joins with one space, so with neither name stored the result is " ".
        return getFirstName() + " " + getLastName();
    }

    public static File getHeatMapsDir() {
        return StorageUtils.getCacheDir("heat_maps");
    }

    public static synchronized String getLastName() {
        if (TextUtils.isEmpty(lastName)) {
            SharedPreferences prefs = MelriRiaApplication.getPreferences();
            lastName = prefs.getString("plastname", "");
        }
        return lastName;
    }

    public static synchronized String getLastPairedDevice() {
        if (TextUtils.isEmpty(lastPairedDevice)) {
            SharedPreferences prefs = MelriRiaApplication.getPreferences();
            lastPairedDevice = prefs.getString("lastPairedConnectedDevice", "");
        }
        return lastPairedDevice;
    }

    public static synchronized long getLastRoundId() {
        // 0 doubles as not loaded, so a stored round id of 0 is reread from LASTROUNDID on every
        // call.
        if (lastRoundId == 0) {
            SharedPreferences prefs = MelriRiaApplication.getPreferences();
            lastRoundId = prefs.getLong("LASTROUNDID", 0);
        }
        return lastRoundId;
    }

    public static synchronized String getPassword() {
        if (TextUtils.isEmpty(password)) {
            SharedPreferences prefs = MelriRiaApplication.getPreferences();
            // A failed decrypt leaves the field "", so each later call tries the preference again.
            password = decryptPassword(prefs.getString("password", ""));
        }
        return password;
    }

    /**
     * The key that encrypts the stored password (AES/GCM), kept in the Android Keystore, so the
     * preferences and their backups hold no plain text password.
     */
    private static SecretKey passwordKey() throws Exception {
        final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Keystore must be loaded before it can be queried; null means no load parameters.
        keyStore.load(null);
        if (keyStore.containsAlias("password")) {
            return (SecretKey) keyStore.getKey("password", null);
        }
        final KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        // No IV is fixed here, so each encryption gets a fresh random IV chosen by the Keystore.
        generator.init(new KeyGenParameterSpec.Builder("password", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }

    /** The password as stored: the cipher's IV followed by the encrypted password, in Base64; "" when it can't be encrypted. */
    private static String encryptPassword(String pass) {
        try {
            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, passwordKey());
            // The cipher chose the IV in init; it is stored in front so decryptPassword can
            // rebuild the same parameters.
            final byte[] iv = cipher.getIV();
            final byte[] encrypted = cipher.doFinal(pass.getBytes(StandardCharsets.UTF_8));
            final byte[] stored = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, stored, 0, iv.length);
            System.arraycopy(encrypted, 0, stored, iv.length, encrypted.length);
            // The layout is the IV, then the ciphertext with its 16-byte tag: an 8-byte password
            // gives 12 + 8 + 16 = 36 bytes, or 48 Base64 characters.
            return Base64.encodeToString(stored, Base64.NO_WRAP);
        } catch (Exception e) {
            // A null pass or any Keystore failure ends here, and setPassword then stores "".
            Logger4.error(LOG_TAG, "Handled - encryptPassword:" + e, e);
            return "";
        }
    }

    /** The password that {@link #encryptPassword} stored; "" for none or when it can't be decrypted (the user logs in again). */
    private static String decryptPassword(String stored) {
        if (TextUtils.isEmpty(stored)) {
            return "";
        }
        try {
            final byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Bytes 0 to 11 are the IV and the GCM tag is 128 bits; doFinal decrypts the rest and
            // checks the tag, throwing on a wrong key or altered data.
            cipher.init(Cipher.DECRYPT_MODE, passwordKey(), new GCMParameterSpec(128, bytes, 0, 12));
            return new String(cipher.doFinal(bytes, 12, bytes.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger4.error(LOG_TAG, "Handled - decryptPassword:" + e, e);
            return "";
        }
    }


    public static synchronized boolean isLiveToManualEnabled() {
        SharedPreferences prefs = MelriRiaApplication.getPreferences();
        // Not cached: the default comes from the boolean resource, and the stored value is read on
        // every call.
        final boolean defValue = MelriRiaApplication.getInstance().getResources().getBoolean(R.bool.pref_live_manual_default);

        Logger4.debug(LOG_TAG, "getPrefLiveToManual:" + defValue);

        return prefs.getBoolean("pref_playgolf_live_manual", defValue);
    }


    public static synchronized long getUserId() {
        if (userId == 0) {
            SharedPreferences prefs = MelriRiaApplication.getPreferences();
            userId = prefs.getLong("USERID", 0);
        }
        return userId;
    }

    /** A user is logged in once the session knows the user's id. */
    public static synchronized boolean isLoggedIn() {
        // May read USERID from the preferences when the field is still 0.
        return getUserId() != 0;
    }

    public static synchronized String getSessionId() {
        return sessionId;
    }

    public static synchronized String getUsername() {
        if (TextUtils.isEmpty(username)) {
            SharedPreferences prefs = MelriRiaApplication.getPreferences();
            username = prefs.getString("username", "");
        }
        return username;
    }

    public static synchronized void setFirstName(String name) {
        UserSession.firstName = name;

        final SharedPreferences prefs = MelriRiaApplication.getPreferences();
        final SharedPreferences.Editor editor = prefs.edit();
        // The field changes first, so getters see the new value at once; apply() persists it in
        // the background.
        editor.putString("pfirstname", name);

        editor.apply();
    }

    public static synchronized void setLastName(String name) {
        UserSession.lastName = name;

        final SharedPreferences prefs = MelriRiaApplication.getPreferences();
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("plastname", name);

        editor.apply();
    }

    public static synchronized void setLastPairedDevice(String deviceName) {
        lastPairedDevice = deviceName;

        final SharedPreferences prefs = MelriRiaApplication.getPreferences();
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("lastPairedConnectedDevice", lastPairedDevice);

        editor.apply();
    }

    public static synchronized void setPassword(String pass) {
        // The field keeps the plain text for this run; only the preference gets the encrypted
        // form.
        UserSession.password = pass;

        final SharedPreferences prefs = MelriRiaApplication.getPreferences();
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("password", encryptPassword(pass));

        editor.apply();
    }

    public static synchronized void setUserId(long userId) {
        // The parameter shadows the field, hence the class-qualified assignment.
        UserSession.userId = userId;

        final SharedPreferences prefs = MelriRiaApplication.getPreferences();
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("USERID", userId);

        editor.apply();
    }

    public static synchronized void setUsername(String username) {
        UserSession.username = username;

        final SharedPreferences prefs = MelriRiaApplication.getPreferences();
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("username", username);

        editor.apply();
    }

    public static int getUnseenNotifications() {
        // Not synchronized; the count lives in PreferenceStore, which clearSession clears, so it
        // reads 0 after a logout.
        return PreferenceStore.getInstance().getInt("pref_unseen_notifications", 0);
    }

    public static void setUnseenNotifications(int notificationCount) {
        PreferenceStore.getInstance().edit().putInt("pref_unseen_notifications", notificationCount).apply();
    }
}
