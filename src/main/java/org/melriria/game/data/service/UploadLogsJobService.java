/*
 * Uploads logs as a scheduled job through LogSender, keeping the job open until the upload
 * callback reports it is done.
 */
package org.melriria.game.data.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import unnamed.UploadCallback;
import unnamed.LogSender;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class UploadLogsJobService extends JobService {
    public UploadLogsJobService() {
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        LogSender.sendLogs(new UploadCallback() {

            @Override
            public void onComplete() {
                // Marks the job done and asks for no reschedule.
                jobFinished(params, false);
            }

        });
        // True means the work goes on in the background until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False means a job stopped by the system is not retried.
        return false;
    }
}
