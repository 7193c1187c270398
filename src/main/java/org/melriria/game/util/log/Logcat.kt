/*
 * Streams the device log into files supplied by a LogOutHolder, and restarts that stream whenever
 * it ends. readLogcat starts a logcat process for the chosen buffers and level. It copies each
 * line to the holder's current stream and opens a new file when the holder asks for a rollover.
 * When the loop ends, another readLogcat is queued on a single-thread dispatcher after a delay,
 * unless stopped is set. Two things end the loop: setLogBuffers, through buffersChanged, and an
 * application-state broadcast, through stopped.
 */
package org.melriria.game.util.log

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Process
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.melriria.game.MelriRiaApplication
import org.melriria.game.data.model.`object`.SerialClearExecutor
import org.melriria.game.data.model.`object`.LazyModesKt.lazySync
import unnamed.AppUtils.makeLogTag
import unnamed.BaseLog
import unnamed.LogLevels
import unnamed.LogOutHolder
import unnamed.LogcatBuffer
import unnamed.Logger4
import unnamed.StreamUtils


class Logcat(logOutHolder: LogOutHolder, private val logLevel: Int) : BaseLog(logOutHolder) {

    /**
     * Reads the lazily created dispatcher on every access, so all launches share the one
     * single-thread executor created on first use.
     */
    private val dispatcher: CoroutineDispatcher
        get() = lazyScope.value as CoroutineDispatcher

    // Single-threaded so that reading restarts never overlap
    private val lazyScope = lazySync<CoroutineDispatcher> { SerialClearExecutor(Executors.newSingleThreadExecutor()).asCoroutineDispatcher() }

    override fun getLogSuffix(): String = "logcat"
    private val logOut: LogOutHolder
    /**
     * Defaults to the main buffer until setLogBuffers supplies others.
     */
    private var buffers = arrayOf(LogcatBuffer.MAIN)
    /**
     * Volatile because setLogBuffers writes it from the caller's thread while the read loop polls
     * it on the dispatcher thread.
     */
    @Volatile private var buffersChanged = false
    @Volatile private var stopped = false

    var isStopped: Boolean
        get() = stopped
        set(value) {
            stopped = value
        }

    /**
     * Setting stopped back to false on ON_CREATE does not restart reading by itself; a new
     * startRestartAsync call is needed for that.
     */
    init {
        logOut = logOutHolder

        val receiver = object: BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if ("org.melriria.game.application_state" == intent.action) {
                    val event = intent.getSerializableExtra("application_state_event") as Lifecycle.Event

                    if (event == Lifecycle.Event.ON_CREATE) {
                        stopped = false
                    } else if (event == Lifecycle.Event.ON_DESTROY) {
                        stopped = true
                    }
                }

            }
        }
        val localBroadcasts = LocalBroadcastManager.getInstance(MelriRiaApplication.instance)
        localBroadcasts.registerReceiver(receiver, IntentFilter("org.melriria.game.application_state"))
    }

    fun setLogBuffers(logBuffers: Array<LogcatBuffer>): Unit {
        buffers = logBuffers
        buffersChanged = true
    }

    /**
     * Blocks the dispatcher thread for as long as logcat produces lines. Because the dispatcher is
     * single-threaded, a queued restart cannot start until this call returns.
     */
    fun readLogcat(): Unit {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
        var bufferedReader: BufferedReader? = null
        var process: java.lang.Process? = null

        try {
            if (logOut.shouldRollOver()) {
                openLogFile(Calendar.getInstance(TimeZone.getTimeZone("UTC")))
            }

            // With no output stream there is nothing to write to. The thread sleeps for two
            // minutes, then falls through to the normal restart path.
            if (logOut.outputStream() == null) {
                Log.w(TAG, "run - out is null")
                Thread.sleep(120000L)
            } else {
                // The buffer entries are joined with no separator and placed between the
                // time-format option and the "*:<level>" filter, which applies one minimum
                // priority to all tags.
                val buffersStr = buffers.joinToString(separator = "").trim()

                process = Runtime.getRuntime().exec("logcat -v time $buffersStr *:${LogLevels.levelName(logLevel)}")
                bufferedReader = BufferedReader(InputStreamReader(process!!.inputStream))

                var line: String? = bufferedReader.readLine()
                // Each pass checks both flags after a line arrives. A buffer change or stop
                // therefore takes effect on the next line read, not immediately.
                while (line != null && !buffersChanged && !stopped) {
                    logOut.outputStream()?.write("$line\n".toByteArray(Charsets.UTF_8))

                    if (logOut.shouldRollOver())
                        openLogFile(Calendar.getInstance(TimeZone.getTimeZone("UTC")))

                    line = bufferedReader.readLine()
                }
            }
        } catch (e: IOException) {
            Logger4.error(TAG, "Handled - run:$e", e)
        } finally {
            StreamUtils.closeQuietly(bufferedReader)
            process?.destroy()
        }

        // Cleared before the restart so that the next run uses the new buffers without exiting at
        // once.
        buffersChanged = false

        // Each run queues the next one 10 seconds after it ends, so a stopped flag set at any
        // point prevents all further restarts.
        if (!stopped) {
            GlobalScope.launch(dispatcher) {
                delay(10000L)
                readLogcat()
            }
        }
    }

    fun startRestartAsync(): Job {
        return GlobalScope.launch(dispatcher) {
            readLogcat()
        }
    }

    companion object {
        private val TAG: String = makeLogTag(Logcat::class.java)
    }
}
