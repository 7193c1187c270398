/*
 * Runs SyncEngine passes as JobScheduler jobs, one per Enums.RoundType that is requested. schedule
 * stores the round type's ordinal in the job extras, and onStartJob reads it back to choose
 * between start and startForced. The job stays open until SyncCallback reports failure or
 * completion through jobFinished. scheduleAll always queues the regular sync, and queues the live
 * sync only while the "gameon" preference is true.
 */
package org.melriria.game.data.service

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import org.melriria.game.MelriRiaApplication
import org.melriria.game.data.model.Enums
import unnamed.PreferenceStore
import unnamed.SyncEngine
import unnamed.error
import unnamed.info
import unnamed.makeLogTag

class SyncEngineService : JobService() {

    override fun onStartJob(params: JobParameters?): Boolean {

        // With no parameters the method returns true without starting any work.
        if (params == null) return true

        try {
            val i = params.extras.getInt("roundtype", 0)
            // An ordinal outside values() throws; the catch logs it and the method returns false.
            val roundType = Enums.RoundType.values()[i]
            info(logTag, "doWork roundType:" + roundType.name)
            val observer = SyncEngine(roundType)
            val callback = SyncCallback(params)
            // Returning true keeps the job open until SyncCallback calls jobFinished.
            when (roundType) {
                Enums.RoundType.LIVE, Enums.RoundType.POST -> {
                    observer.start(callback)
                    return true
                }
                Enums.RoundType.SYNC -> {
                    observer.startForced(true, callback)
                    return true
                }
                else -> {}
            }
        } catch (e: Exception) {
            error(logTag, "Handled - onStartJob:$e", e)
        }

        // Types other than LIVE, POST and SYNC, and any failure above, end the job at once.
        return false

    }

    override fun onStopJob(params: JobParameters?): Boolean {
        // A stopped job is not rescheduled.
        return false
    }

    /**
     * Failure and completion both finish the job without a reschedule; progress is ignored.
     */
    inner class SyncCallback(val jobParams: JobParameters) : SyncEngine.Callback {
        override fun onProgress(userCount: Int, totalUsersCount: Int) {
        }

        override fun onFailure() {
            jobFinished(jobParams, false)
        }

        override fun onComplete() {
            jobFinished(jobParams, false)
        }

    }

    companion object {
        /** Our usual tag declaration for logging purposes  */
        private val logTag = makeLogTag(SyncEngineService::class.java)

        /**
         * Schedules the live sync job while a game is on, and the regular sync job every time.
         */
        @JvmStatic
        fun scheduleAll() {
            val preferences = PreferenceStore.getInstance()
            if (preferences.getBoolean("gameon", false)) {
                info(logTag, "Game is ON, Calling Live Sync service")
                schedule(Enums.RoundType.LIVE)
            }
            schedule(Enums.RoundType.SYNC)
        }

        @JvmStatic
        fun schedule(roundType: Enums.RoundType) {
            val bundle = PersistableBundle()
            // Stored as an ordinal, so reordering Enums.RoundType while jobs are pending would map
            // them to other types.
            bundle.putInt("roundtype", roundType.ordinal)
            val app = MelriRiaApplication.getInstance()
            val componentName = ComponentName(app, SyncEngineService::class.java)
            // The regular sync keeps id 0; the others take ids of their own (1 and 2 are the log jobs'),
            // so one does not replace the other.
            val jobInfo = JobInfo.Builder(if (roundType == Enums.RoundType.SYNC) 0 else 3 + roundType.ordinal, componentName)
                    .setExtras(bundle)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build()

            val scheduler = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            scheduler.schedule(jobInfo)

        }

    }
}
