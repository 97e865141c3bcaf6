package com.pelverix.android.common.shadow;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Receives the periodic job and starts the configured service.
 */
@TargetApi(21)
public class JobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        // Static state is lost when the process restarts, so the job does nothing until init runs
        // again in the new process.
        if (!ShadowKnife.initiated) return false;
        System.out.println("CoreServiceStart:JobSchedulerService");
        ShadowKnife.startServiceSafely(ShadowKnife.mServiceClass);
        // false means the work is already done, so no reschedule is requested.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
