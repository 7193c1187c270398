package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.data.service.UploadLogsJobService;
import org.melriria.game.util.log.Logcat;

/**
 * The app's log: each entry goes to logcat and, from one background thread, to the day's app log
 * file (date_NN_app.log in the log folder). setup also starts copying logcat itself into a file.
 * The files go to the server in zips (PrepareZip): on demand, or once they pass 10 MB.
 */
public final class LogSender {

    private static final String TAG = "LogSender";

    private static final LogOutHolder APP_OUT = new LogOutHolder();

    private static final BaseLog APP_LOG = new BaseLog(APP_OUT) {
        @Override
        public String getLogSuffix() {
            return "app";
        }
    };

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private static final CoroutineDispatcher DISPATCHER = ExecutorsKt.from(EXECUTOR);

    private static Logcat logcat;

    private LogSender() {
    }

    /** Starts copying logcat (from the given buffers, at priority and above) into its log file. */
    public static synchronized void setup(int priority, LogcatBuffer[] buffers) {
        if (logcat == null) {
            logcat = new Logcat(new LogOutHolder(), priority);
            logcat.setLogBuffers(buffers);
            logcat.startRestartAsync();
        } else {
            logcat.setLogBuffers(buffers);
        }
    }

    public static void log(int priority, String tag, String message, Throwable t) {
        String text = t == null ? message : message + "\n" + Log.getStackTraceString(t);
        Log.println(priority, tag, text);
        long time = System.currentTimeMillis();
        EXECUTOR.execute(() -> write(time, priority, tag, text));
    }

    public static void logObject(int priority, String tag, String message, Object obj) {
        log(priority, tag, message + " " + obj, null);
    }

    private static void write(long time, int priority, String tag, String text) {
        try {
            if (APP_OUT.shouldRollOver()) {
                APP_LOG.openLogFile(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
            }
            OutputStream out = APP_OUT.getStream();
            if (out != null) {
                String line = dateFormat().format(new Date(time)) + " " + LogLevels.levelName(priority) + "/" + tag + ": " + text + "\n";
                out.write(line.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            Log.e(TAG, "Handled - write:" + e, e);
        }
    }

    /** Writes out what the app log file still buffers. */
    public static void flush() {
        EXECUTOR.execute(() -> {
            OutputStream out = APP_OUT.getStream();
            if (out != null) {
                try {
                    out.flush();
                } catch (IOException e) {
                    Log.e(TAG, "Handled - flush:" + e, e);
                }
            }
        });
    }

    /** Closes the app log file to free its buffer; the next entry opens it again. */
    public static void handleOutOfMemory() {
        EXECUTOR.execute(() -> {
            StreamUtils.closeQuietly(APP_OUT.getStream());
            APP_OUT.setStream(null);
        });
    }

    /** Uploads the app logs once they add up to 10 MB; the callback hears when the run is over. */
    public static void sendLogs(UploadCallback callback) {
        flush();
        new PrepareZip(false, LogArchiveType.APP, APP_OUT, callback).uploadLogs();
    }

    /** Has the upload job (UploadLogsJobService) send the app logs once a network is there. */
    public static void send() {
        MelriRiaApplication app = MelriRiaApplication.getInstance();
        ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(new JobInfo.Builder(1,
                new ComponentName(app, UploadLogsJobService.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build());
    }

    /** Uploads the app and device logs now, whatever their size. */
    public static void sendNow() {
        flush();
        new PrepareZip(true, LogArchiveType.APP, APP_OUT, null).uploadLogs();
        new PrepareZip(true, LogArchiveType.DEVICE, APP_OUT, null).uploadLogs();
    }

    /** Uploads the app and device logs that add up to 10 MB. */
    public static void sendPending() {
        flush();
        new PrepareZip(false, LogArchiveType.APP, APP_OUT, null).uploadLogs();
        new PrepareZip(false, LogArchiveType.DEVICE, APP_OUT, null).uploadLogs();
    }

    /** Uploads the logs downloaded from a device now. */
    public static void uploadLogs() {
        new PrepareZip(true, LogArchiveType.DEVICE, APP_OUT, null).uploadLogs();
    }

    public static CoroutineDispatcher dispatcher() {
        return DISPATCHER;
    }

    /** Time stamps of log lines and zip names, in UTC. */
    public static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** The day part of log file names, in UTC. */
    public static SimpleDateFormat getFileDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
