/*
 * Application subclass that sets up process-wide services at process start and holds shared state
 * behind static accessors. onCreate first stores itself in the static instance field, which every
 * static helper dereferences. It then merges old preferences and configures image loading, the
 * server environment, logging, sync scheduling and notification channels. The ANR watchdog,
 * lifecycle broadcasts, Bluetooth action reset and connectivity jobs start only when the process
 * name equals the package name. Fields such as location, connectionType and savedValue are plain
 * public fields, read and written through static helpers that assume onCreate has already run.
 */
package org.melriria.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentManager;
import androidx.multidex.MultiDex;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.branch.referral.BranchApp;
import io.reactivex.exceptions.UndeliverableException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.melriria.game.action.base.BluetoothActionManager;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.NotificationChannel;
import org.melriria.game.data.service.LogDumpService;
import org.melriria.game.data.service.SyncEngineService;
import org.melriria.game.util.nougat.connectivity.emulate.ConnectivityEmulateJobService;
import org.melriria.game.views.FontTextView;

import unnamed.ApiUrls;
import unnamed.BlockCanaryNoOp;
import unnamed.BaseProperties;
import unnamed.BluetoothController;
import unnamed.ErrorHandler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.LogSender;
import unnamed.Logger4;
import unnamed.ObjectCache;
import io.reactivex.plugins.RxJavaPlugins;
import unnamed.PreferenceStore;
import unnamed.SpecialPermission;
import unnamed.AppUtils;
import unnamed.ActionRepository;
import unnamed.StartupTask;
import unnamed.CanaryContext;
import unnamed.TaskRunner;

public class MelriRiaApplication extends BranchApp implements LifecycleObserver {

    public final static String TAG = AppUtils.getClassName(MelriRiaApplication.class);
    /**
     * Static helpers dereference this without a null check, so calling them before onCreate
     * assigns it throws NullPointerException.
     */
    public static MelriRiaApplication instance;
    public Location location;
    public int connectionType = 0;
    public Dialog dialog;
    public String savedValue;
    public long timestamp = 0l;
    /**
     * Wall-clock milliseconds of the last ANR passed on by reportAnr. The starting value of 0 lets
     * the first ANR through.
     */
    public long lastAnrTime = 0;

    /**
     * Joins latitude and longitude with a comma using default double formatting: 47.5 and 8.25
     * give "47.5,8.25". Returns "" when no location has been set.
     */
    public static String getLocationString() {
        if (getInstance().location != null) {
            return getInstance().location.getLatitude() + "," + getInstance().location.getLongitude();
        }
        return "";
    }

    public static void setLocation(Location location) {
        getInstance().location = location;
    }

    public static void initImageLoader(Context context) {
        // Threads run two steps below normal priority. Weak references let the GC reclaim cached
        // bitmaps. Only one size per image is kept in memory. Disk file names are MD5 hashes,
        // capped at 100 files, and LIFO order loads the most recently requested image first.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheFileCount(100)
                .tasksProcessingOrder(QueueProcessingType.LIFO);
        // The ImageLoader singleton must be initialised before images are displayed through it,
        // which is why onCreate calls this early.
        ImageLoader.getInstance().init(config.build());
    }

    public static boolean isGoogleEmulator() {
        // All four Build fields must match exactly. If any one differs, for example DEVICE, the
        // result is false.
        return "Google".equals(Build.MANUFACTURER) && "google".equals(Build.BRAND) && "generic_x86".equals(Build.DEVICE) && "sdk_gphone_x86".equals(Build.PRODUCT);
    }

    public static boolean isGenymotionEmulator() {
        return "Genymotion".equals(Build.MANUFACTURER) && "Android".equals(Build.BRAND) && "vbox86p".equals(Build.DEVICE) && "vbox86p".equals(Build.PRODUCT);
    }

    /**
     * Installed as RxJava's global error handler by setRxErrorHandler, so it receives errors that
     * could not reach a subscriber. It unwraps one level, returns quietly for the listed exception
     * types, and otherwise logs again with the unwrapped cause.
     */
    public static void handleUndeliverableException(Throwable throwable) {
        Logger4.warn(TAG, "Undeliverable exception received, not sure what to do", throwable);
        if (throwable instanceof UndeliverableException) {
            // Only one level is unwrapped. If the cause is null, none of the instanceof checks
            // match and control falls through to the final log.
            throwable = throwable.getCause();
        }

        // Ignoring, just some IO exception
        if (throwable instanceof IOException) {
            return;
        }

        // Ignoring, there was something interrupted
        if (throwable instanceof InterruptedException) {
            return;
        }

        // Ignoring NPE
        if (throwable instanceof NullPointerException) {
            return;
        }

        // Ignoring, same as NPE
        if (throwable instanceof IllegalArgumentException) {
            return;
        }

        // Ignoring
        if (throwable instanceof IllegalStateException) {
            return;
        }

        // Reached for every other type, including Error subclasses. The error is logged, not
        // rethrown, so it does not crash the process.
        Logger4.warn(TAG, "Undeliverable exception received, not sure what to do", throwable);
    }

    public static boolean isEmulator() {
        return isGenymotionEmulator() || isGoogleEmulator();
    }

    public static void logVersion() {
        // Prints the server environment that onCreate sets just before calling this.
        Logger4.info(TAG, "GYG:" + ApiUrls.environment + " Version: " + "7.9.5.782");
    }

    public static void setSavedValue(String savedValue) {
        getInstance().savedValue = savedValue;

    }

    public static String getSavedValue() {
        return getInstance().savedValue;
    }

    public static void setConnectionType(int status) {
        getInstance().connectionType = status;
    }

    /**
     * Does nothing; takes a result that is intentionally not used.
     *
     * @param consume
     */
    public static void consume(Object consume) {

    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super so the base context exists. It loads the secondary dex files before any
        // class in them is used.
        MultiDex.install(this);
    }

    /**
     * Copies every entry of the preferences file named after the package into the default
     * preferences, then clears the old file. A second run therefore finds it empty and copies
     * nothing. Values of a type not listed below are dropped.
     */
    public final void migratePreferences() {
        final SharedPreferences sharedPreferences = getInstance().getSharedPreferences(getInstance().getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getInstance());
        if (sharedPreferences.getAll().size() > 0) {
            SharedPreferences.Editor ed = pref.edit();

            for (final Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
                if (entry.getValue() instanceof String) {
                    ed.putString(entry.getKey(), (String) entry.getValue());
                } else if (entry.getValue() instanceof Boolean) {
                    ed.putBoolean(entry.getKey(), (Boolean) entry.getValue());
                } else if (entry.getValue() instanceof Float) {
                    ed.putFloat(entry.getKey(), (Float) entry.getValue());
                } else if (entry.getValue() instanceof Integer) {
                    ed.putInt(entry.getKey(), (Integer) entry.getValue());
                } else if (entry.getValue() instanceof Long) {
                    ed.putLong(entry.getKey(), (Long) entry.getValue());
                } else if (entry.getValue() instanceof Set<?>) {
                    // Set values are cast to string sets, the only set type SharedPreferences
                    // stores.
                    ed.putStringSet(entry.getKey(), (Set<String>) entry.getValue());
                }
            }
            // commit is synchronous, so the copy is written before the source is cleared. A
            // failure between the two steps can leave duplicate entries but cannot lose them.
            ed.commit();
            sharedPreferences.edit().clear().commit();
        }

        // Turns this flag off at every start where it is found on.
        if (pref.getBoolean("pref_log_mobile_and_medallion_gps", false)) {
            pref.edit().putBoolean("pref_log_mobile_and_medallion_gps", false).apply();
        }
    }

    public void clearDialog() {
        // Drops the reference so that showLoadingDialog builds a fresh dialog next time.
        AppUtils.dismissDialog(this.dialog);
        this.dialog = null;
    }

    public static MelriRiaApplication getInstance() {
        return instance;
    }

    public static int getConnectionType() {
        return getInstance().connectionType;
    }

    public Enums.FileStatus getFileStatus(final String key) {
        // Statuses are stored as their toString and parsed back through toMyEnum. An absent key
        // passes NOT_AVAILABLE's string.
        return Enums.FileStatus.toMyEnum(getPreferences().getString(key, Enums.FileStatus.NOT_AVAILABLE.toString()));
    }

    public void setFileStatus(final String key, final Enums.FileStatus fileStatus) {
        getPreferences().edit().putString(key, fileStatus.toString()).apply();
    }

    public final boolean isMainProcess() {
        // getCurrentProcessName may return null, and then equals is false, so an unidentified
        // process counts as not main.
        return getPackageName().equals(getCurrentProcessName());
    }

    public final String getCurrentProcessName() {
        // Scans the running processes for this pid. Returns null if the service or the list is
        // unavailable, or if no entry matches.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
            if (procInfos != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                    if (processInfo.pid == pid) {
                        return processInfo.processName;
                    }
                }
            }
        }
        return null;
    }

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getInstance());
    }

    public final void reportAnr(ANRError error) {
        // Allows at most one report per minute. For example, with the last report at 10,000 ms,
        // one at 50,000 ms is dropped (10,000 + 60,000 > 50,000), while one at 70,001 passes.
        if (lastAnrTime + (DateUtils.MINUTE_IN_MILLIS * 1) > System.currentTimeMillis()) {
            return;
        }
        lastAnrTime = System.currentTimeMillis();
        try {
            // A NoClassDefFoundError is swallowed so the error below is still recorded even when
            // the dump service's class cannot load.
            LogDumpService.scheduleDump("ANR");
        } catch (NoClassDefFoundError ignore) {

        }
        ErrorHandler.getInstance().recordError(error);
    }

    @Override
    public void onCreate() {
        // Assigned first because migratePreferences and getPreferences reach the application
        // through getInstance.
        this.instance = this;
        migratePreferences();
        super.onCreate();
        ObjectCache.initSerializer();
        initImageLoader(getApplicationContext());
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // The environment comes from the "connectionType" preference and defaults to PROD. It must
        // be set before logVersion prints it.
        ApiUrls.environment = ApiUrls.ServerEnvironment.parse(getPreferences().getString("connectionType", ApiUrls.ServerEnvironment.PROD.toString()));
        logVersion();
        Logger4.init();
        try {
            // Reflectively sets ViewConfiguration's private sHasPermanentMenuKey to false, so the
            // framework reports no hardware menu key. Any failure, such as the field being absent
            // on a platform release, is ignored.
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ignore) {
        }

        FragmentManager.enableDebugLogging(false);
        SyncEngineService.scheduleAll();
        migrateGolfRoundId();
        TaskRunner.run(new StartupTask(this));
        NotificationChannel.createNotificationChannels(this);
        // Attempted on every start. Its IOExceptions are logged inside and not rethrown.
        whitelistLocationThrottling();
        BlockCanaryNoOp.install(this, new CanaryContext()).start();
        // Limited to the main process so that other processes of the app do not start these a
        // second time.
        if (isMainProcess()) {
            final MelriRiaApplication self = this;
            new ANRWatchDog()
                    .setReportMainThreadOnly()
                    .setANRListener(error -> self.reportAnr(error)).start();
            registerAppLifecycleBroadcast();
            BluetoothActionManager.getInstance().eraseAll();
            ConnectivityEmulateJobService.scheduleJobs(this);
        }
        setRxErrorHandler();
    }

    @Override
    public void onLowMemory() {
        LogSender.flush();
        Logger4.debug(TAG, "onLowMemory()");
        super.onLowMemory();
        // LogSender.flush runs before the debug line and the GC request.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onTrimMemory(int level) {
        // TRIM_MEMORY_RUNNING_LOW and every higher level, including the background and complete
        // levels, trigger a flush. RUNNING_MODERATE does not.
        if (level >= TRIM_MEMORY_RUNNING_LOW) {
            LogSender.flush();
        }
        super.onTrimMemory(level);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Logger4.debug("terminate", "");
    }

    /**
     * Moves a nonzero long stored under "playgolfroundid" from the default preferences into
     * PreferenceStore and zeroes the old entry, so later starts read 0 and skip. Both editors are
     * created together with needsApply, so when needsApply is true neither editor is null.
     */
    public final void migrateGolfRoundId() {
        final String playGolfRoundId = "playgolfroundid";
        SharedPreferences preferences = getPreferences();
        long legacyRoundId = preferences.getLong(playGolfRoundId, 0);
        Boolean needsApply = false;
        BaseProperties.Editor storeEditor = null;
        SharedPreferences.Editor editor = null;
        if (legacyRoundId != 0) {
            storeEditor = PreferenceStore.getInstance().edit();
            storeEditor.putLong(playGolfRoundId, legacyRoundId);
            editor = preferences.edit();
            editor.putLong(playGolfRoundId, 0);
            needsApply = true;
        }

        if (needsApply) {
            editor.apply();
            storeEditor.apply();
        }
    }

    public void showLoadingDialog(final Activity activity) {
        // Shows nothing without overlay permission, because the window type set below is a system
        // overlay.
        if (!SpecialPermission.SYSTEM_ALERT_WINDOW.isGranted(activity)) {
            return;
        }
        // A dialog that is already showing is reused. An absent or dismissed dialog is rebuilt
        // from scratch.
        if (dialog == null || !dialog.isShowing()) {
            // Built on the application context rather than an activity, which is why it needs an
            // overlay window type instead of an activity's window token.
            dialog = new Dialog(MelriRiaApplication.this, R.style.Theme_Dialog_Alert);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_layout);
            Window window = dialog.getWindow();
            if (window != null) {
                window.getAttributes().windowAnimations = R.style.DialogAnimation;
                window.setGravity(Gravity.TOP);
                window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                int layoutFlag;
                // API 26 and later require TYPE_APPLICATION_OVERLAY. Older releases use
                // TYPE_SYSTEM_ALERT.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    layoutFlag = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }
                window.setType(layoutFlag);
            }
            // Relies on dialog_layout containing txtLoading as a FontTextView. Otherwise the cast
            // or the setText call fails.
            FontTextView txtLoading = (FontTextView) dialog.findViewById(R.id.txtLoading);
            txtLoading.setText(getString(R.string.loading));
            txtLoading.setFont(FontTextView.FontType.GIBSON_BOLD);
            dialog.show();
        }
    }

    public void setTimestamp(long time) {
        this.timestamp = time;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public final void setRxErrorHandler() {
        // Replaces any global Rx error handler set earlier, for the rest of the process's life.
        RxJavaPlugins.setErrorHandler(MelriRiaApplication::handleUndeliverableException);
    }

    /**
     * Republishes each process lifecycle event as a local broadcast with action
     * "org.melriria.game.application_state". The Lifecycle.Event goes in the extra
     * "application_state_event".
     */
    public final void registerAppLifecycleBroadcast() {
        final Context context = this;
        // ProcessLifecycleOwner reports the app as a whole moving between foreground and
        // background, not any single activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {

            @Override
            public void onCreate(@NonNull LifecycleOwner owner) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("org.melriria.game.application_state").putExtra("application_state_event", Lifecycle.Event.ON_CREATE));
            }

            @Override
            public void onStart(@NonNull LifecycleOwner owner) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("org.melriria.game.application_state").putExtra("application_state_event", Lifecycle.Event.ON_START));
            }

            @Override
            public void onResume(@NonNull LifecycleOwner owner) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("org.melriria.game.application_state").putExtra("application_state_event", Lifecycle.Event.ON_RESUME));
            }

            @Override
            public void onPause(@NonNull LifecycleOwner owner) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("org.melriria.game.application_state").putExtra("application_state_event", Lifecycle.Event.ON_PAUSE));
            }

            @Override
            public void onStop(@NonNull LifecycleOwner owner) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("org.melriria.game.application_state").putExtra("application_state_event", Lifecycle.Event.ON_STOP));
            }

            @Override
            public void onDestroy(@NonNull LifecycleOwner owner) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("org.melriria.game.application_state").putExtra("application_state_event", Lifecycle.Event.ON_DESTROY));
            }
        });
    }

    /**
     * When the stored last_seen_version differs from the current build string, including on first
     * run when it is absent, records the current one. If Bluetooth is available and enabled, it
     * turns the adapter off and back on 500 ms later. Because the version is saved first, the
     * restart happens at most once per version.
     */
    public void checkVersionUpdate() {
        if (!"7.9.5.782".equals(getPreferences().getString("last_seen_version", ""))) {
            getPreferences().edit().putString("last_seen_version", "7.9.5.782").apply();
            final BluetoothController bluetoothController = BluetoothController.getInstance();
            if (bluetoothController.isAvailable() && bluetoothController.isEnabled()) {
                bluetoothController.disableAdapter();
                ActionRepository.runDelayed(() -> bluetoothController.enableAdapter(), 500L);
            }
        }
    }

    public final void whitelistLocationThrottling() {
        Process process = null;
        try {
            // The package name is quoted inside a shell "settings" command, and each output line
            // is logged.
            String cmd = "settings put global location_background_throttle_package_whitelist \"" + this.getPackageName() + "\"";
            process = Runtime.getRuntime().exec(cmd);
            // Reading stdout to end of stream waits for the command to close its output before
            // destroy runs.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Logger4.info(TAG, "whitelistLocationThrottling:" + line);
                }
            }
        } catch (IOException exception) {
            Logger4.error(TAG, "Handled - whitelistLocationThrottling:" + exception, exception);
        } finally {
            // Runs whether the read succeeded or threw, once a process was started. If exec itself
            // failed, process is still null.
            if (process != null) {
                process.destroy();
            }
        }
    }
}
