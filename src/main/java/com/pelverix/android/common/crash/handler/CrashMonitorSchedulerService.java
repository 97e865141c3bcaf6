/*
 * Job-scheduler entry point: each run of the platform job starts the subclass's monitor service,
 * with no pid extra, and ends at once.
 */
package com.pelverix.android.common.crash.handler;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class CrashMonitorSchedulerService extends JobService {

    protected abstract Class<? extends CrashMonitorService> getServiceClass();

    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            Intent intent = new Intent(getApplication(), getServiceClass());
            // Any exception from startService is swallowed, so the job still returns normally.
            startService(intent);
        } catch (Exception e) {
        }
        // False tells the scheduler the work is already done, so no jobFinished call is needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
