/*
 * Turns network availability into local broadcasts by using a persisted JobScheduler job that
 * requires any network. When the job starts, a network_state true broadcast goes to
 * ConnectivityReceiver. When the system stops the job, a false broadcast follows and a fresh job
 * is scheduled under the other of two ids, so a new job waits for the next connection.
 * scheduleJobs starts the cycle after clearing both ids.
 */
package org.melriria.game.util.nougat.connectivity.emulate;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.data.receiver.ConnectivityReceiver;

import unnamed.AppUtils;
import unnamed.Logger4;

public class ConnectivityEmulateJobService extends JobService {

    public static final String TAG = AppUtils.getClassName(ConnectivityEmulateJobService.class);

    public static void scheduleJobs(Context context) {
        try {
            JobScheduler scheduler = (JobScheduler) MelriRiaApplication.getInstance().getSystemService(JOB_SCHEDULER_SERVICE);
            // Both ids are cancelled first so that repeated calls do not stack jobs.
            scheduler.cancel(290567263);
            scheduler.cancel(290567264);
            Logger4.e(TAG, "start() participate");
            // setPersisted keeps the job across device reboots.
            scheduler.schedule(new JobInfo.Builder(290567263,
                    new ComponentName(context, ConnectivityEmulateJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPersisted(true)
                    .build());
        } catch(IllegalArgumentException e) {
            // A rejected schedule is logged and swallowed, so callers never see this exception.
            Logger4.logException(TAG, "Handled - start:" + e, e);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger4.e(TAG, "onStartJob()");
        // An explicit intent to ConnectivityReceiver, carrying network_state true.
        Intent intent = new Intent(getBaseContext(), ConnectivityReceiver.class);
        intent.setAction("org.melriria.CONNECTIVITY_CHANGE_LOCAL");
        intent.putExtra("network_state", true);
        getBaseContext().sendBroadcast(intent);
        // True: the job keeps running while the network is there, so onStopJob runs when it goes.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger4.e(TAG, "onStopJob()");
        // Mirrors onStartJob, but with network_state false.
        Intent intent = new Intent(getBaseContext(), ConnectivityReceiver.class);
        intent.setAction("org.melriria.CONNECTIVITY_CHANGE_LOCAL");
        intent.putExtra("network_state", false);
        getBaseContext().sendBroadcast(intent);

        try {
            // If job 290567263 was the one stopped, 290567264 is scheduled, and the reverse.
            JobScheduler scheduler = (JobScheduler) MelriRiaApplication.getInstance().getSystemService(JOB_SCHEDULER_SERVICE);
            // Reschedule under the other of the two job ids
            scheduler.schedule(new JobInfo.Builder(
                    params.getJobId() == 290567263 ? 290567264 : 290567263,
                    new ComponentName(getApplicationContext(), ConnectivityEmulateJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPersisted(true)
                    .build());
        } catch(IllegalArgumentException e) {
            Logger4.logException(TAG, "Handled - onStopJob:" + e, e);
        }
        // False tells the scheduler not to retry this job, because the replacement scheduled above
        // takes over.
        return false;
    }
}
