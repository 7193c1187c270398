package org.melriria.game.data.service

import android.annotation.TargetApi
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle
import android.os.Process
import android.text.TextUtils
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import org.melriria.game.MelriRiaApplication
import unnamed.StorageUtils
import unnamed.info
import unnamed.makeLogTag

/**
 * Job that dumps the current logcat buffer into a date-prefixed file. The dump is posted to the
 * main looper's handler when the job starts and reports itself finished through [JobService.jobFinished].
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class LogDumpService : JobService() {
    /**
     * Runnables posted here run on the main thread, not on a worker thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var pendingWork: Runnable? = null

    override fun onStartJob(jobParameters: JobParameters): Boolean {
        // Kept so onStopJob can remove this runnable if it has not run yet.
        pendingWork = DumpRunnable(jobParameters)
        handler.post(pendingWork!!)

        return true
    }


    override fun onStopJob(jobParameters: JobParameters): Boolean {
        // Removes the dump only while it is still queued. A dump that is already running is not
        // interrupted.
        pendingWork?.let { handler.removeCallbacks(it) }

        return false
    }

    inner class DumpRunnable(val jobParams: JobParameters) : Runnable {

        override fun run() {
            val previousPriority = Process.getThreadPriority(Process.myTid())
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            info(logTag, "WorkRunnable.run()")
            try {
                val context = MelriRiaApplication.getInstance()
                val fileDirectory = StorageUtils.getExternalFilesDir(context)
                if (!fileDirectory.exists()) {
                    val created = fileDirectory.mkdirs()
                    Log.v(logTag, "openFile - mkdirs:" + fileDirectory.absolutePath + ", created successfully:" + created)
                }

                // Obtain the message with the name of the log
                var logName = jobParams.extras.getString("log")

                // TextUtils.isEmpty also covers a missing "log" extra, so the file name never
                // contains "null".
                if (TextUtils.isEmpty(logName)) {
                    logName = "unknown"
                }
                // Build a filename
                val date = Calendar.getInstance(TimeZone.getDefault())

                // TIME STAMP
                val dateString: String = dateFormat.format(date.time)
                // With the name "crash" at 14:05 the file is "<yyyyMMdd>_14:05_crash.log". Two
                // dumps with the same name in the same minute get the same file name.
                val logFileName = "${dateString}_$logName.log"
                val theLogFile = File(fileDirectory, logFileName)

                // Let's dump the log. logcat writes the file itself and ends on its own, so its
                // pipes are closed at once rather than waited on here, on the main thread.
                val process = Runtime.getRuntime().exec("logcat -d -v time -f " + theLogFile.absolutePath)
                process.outputStream.close()
                process.inputStream.close()
                process.errorStream.close()
            } catch (e: Exception) {
                Log.e(logTag, "Handled - onHandledIntent:$e", e)
            }
            Process.setThreadPriority(previousPriority)
            // Runs after the catch, so the job is finished on success and on failure. Passing
            // false asks for no retry.
            jobFinished(jobParams, false)
        }

    }

    companion object {

        /**
         * We need to dump logs asynchronously but also w/out causing any kind of conflict any of the output
         * we send in the logs, so we write to a new file instead of appending to an existing file.
         *
         * @param logDumpName  The name of the log that is about to go into a file after the date is prefixed to it.
         */
        @JvmStatic
        fun scheduleDump(logDumpName: String) {
            val bundle = PersistableBundle()
            bundle.putString("log", logDumpName)
            val app = MelriRiaApplication.getInstance()
            val scheduler = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // Its own job id: one shared with the sync job (0) replaced a sync that waited for a network.
            val builder = JobInfo.Builder(2, ComponentName(app, LogDumpService::class.java))
            builder.setExtras(bundle)
            // A latency and deadline of 1 ms make the job run almost at once instead of waiting on
            // the scheduler.
            builder.setMinimumLatency(1) // 1 ms
            builder.setOverrideDeadline(1) // 1 ms
            scheduler.schedule(builder.build())
        }

        /** Our usual tag declaration for logging purposes  */
        private val logTag = makeLogTag(LogDumpService::class.java)
        /**
         * kk gives hours 01 to 24, so midnight reads 24:00. Locale.UK fixes the digits.
         * SimpleDateFormat is not thread-safe, and here it is used only from the main looper.
         */
        private val dateFormat = SimpleDateFormat("yyyyMMdd_kk:mm", Locale.UK)
    }
}
