/*
 * Watches another app's process and, once it is gone, collects crash logs and hands the resulting
 * file to the subclass once per pid. A pid arrives as an intent extra. onStartCommand adopts it
 * and starts a Timer that polls the running-process list. While no Rx interval is active, it then
 * arms restart triggers: a periodic job or a repeating alarm, plus an interval that re-sends the
 * pid to this service. Those restarts, with START_STICKY, keep onStartCommand being called, and
 * the fields carry pid, timer, interval and reported pids between calls.
 */
package com.pelverix.android.common.crash.handler;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.pelverix.android.foundation.Permissions;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public abstract class CrashMonitorService extends Service {
    public static final String TAG = "GuardService";
    public static final String KEY_PID = "pid";
    /**
     * Fallback polling period in milliseconds, used when the subclass asks for less than one
     * second.
     */
    private static final long DEFAULT_MONITOR_TIME_INTERVAL = 3 * 1000;
    protected abstract String getGuardAppPackageName();

    /**
     * Only a positive value is passed to the collector; zero or less keeps the collector's own
     * setting.
     */
    protected abstract int catchLogLines();

    protected abstract String crashFileSavePath();

    protected abstract void report(String file);

    /**
     * Used both as the poll period and as the restart interval; values below 1000 are replaced by
     * DEFAULT_MONITOR_TIME_INTERVAL.
     */
    protected abstract long monitorDurationMillis();

    /**
     * May return null, which skips job scheduling entirely.
     */
    protected abstract Class<? extends CrashMonitorSchedulerService> getSchedulerServiceClass();

    /**
     * May return null; otherwise each entry is added to every collector created.
     */
    protected abstract List<CustomCollector> getCustomerCollectors();

    private Disposable mDisposable;
    private Timer mMonitorTimer;
    /**
     * -1 until a valid pid is adopted; it then keeps that pid for the life of this service
     * instance.
     */
    private int mGuardPid = -1;
    /**
     * Pids already reported, touched from the Timer thread; cleared wholesale at 10,000,000
     * entries to bound its size.
     */
    private Set<Integer> reportedSet = new HashSet<>();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        long monitorVal = monitorDurationMillis();
        // Example: a subclass returning 500 gets 3000 ms instead, while 1000 is accepted as is.
        if (monitorVal < 1000) {
            monitorVal = DEFAULT_MONITOR_TIME_INTERVAL;
        }

        if (intent != null) {
            // Restarts from the job, the alarm or the system carry no extra and yield -1, which
            // leaves the current pid and timer untouched.
            final int pid = intent.getIntExtra(KEY_PID, -1);
            final long finalMonitorVal = monitorVal;
            // The service's own pid is excluded, and a repeated pid, as the interval sends every
            // tick, is ignored so the timer is not reset.
            if (pid > 0 && pid != android.os.Process.myPid() && pid != mGuardPid) {
                mGuardPid = pid;
                // Cancel any timer for the previous pid so that only one poller runs.
                destroyTimer();
                mMonitorTimer = new Timer();
                // First check after one period, then one every period, on the Timer's own thread.
                mMonitorTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Liveness is judged by a process named like the package, not by the
                        // stored pid itself.
                        if (!isRunningTaskExist(getApplicationContext(), getGuardAppPackageName())) {
                            // Cancelling from inside the task lets this run finish but stops later
                            // runs; polling resumes only when a different pid is adopted.
                            destroyTimer();
                            Log.e(TAG, "GuardPid:" + mGuardPid + " is killed");
                            if (reportedSet.size() >= 10000000) {
                                reportedSet.clear();
                            }
                            // Example: pid 4321 dies, is reported and recorded; if 4321 is later
                            // adopted again and dies, nothing is collected.
                            if (!reportedSet.contains(mGuardPid)) {
                                reportedSet.add(mGuardPid);
                                CrashLogCollector collector = new CrashLogCollector(getApplicationContext());
                                if (catchLogLines() > 0) {
                                    collector.setCatchLogLines(catchLogLines());
                                }
                                collector.setCrashFilePath(crashFileSavePath());
                                List<CustomCollector> customerCollectors = getCustomerCollectors();
                                if (customerCollectors != null) {
                                    for (CustomCollector customCollector : customerCollectors) {
                                        collector.addCustomCollector(customCollector);
                                    }
                                }
                                collector.collect();
                                // report is called after collect returns, with the path the
                                // collector holds at that point.
                                report(collector.getCrashFilePath());
                            }
                        }
                    }
                }, finalMonitorVal, finalMonitorVal);
            }
        }
        // With no pid adopted, nothing is armed; a service recreated in a new process starts at -1
        // and waits for a pid.
        if (mGuardPid < 0) {
            return START_STICKY;
        }
        // Triggers are armed once per live interval; after onTaskRemoved disposes it, the next
        // start arms them again.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            return START_STICKY;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    Class<? extends CrashMonitorSchedulerService> schedulerServiceClass = getSchedulerServiceClass();
                    // Persisted jobs require RECEIVE_BOOT_COMPLETED, so without it the job is
                    // skipped rather than rejected.
                    if (schedulerServiceClass != null && Permissions.isGranted(Manifest.permission.RECEIVE_BOOT_COMPLETED)) {
                        // Fixed job id 1, so scheduling again replaces the earlier job instead of
                        // adding one.
                        JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(getApplication(), schedulerServiceClass));
                        builder.setPeriodic(monitorVal);
                        builder.setPersisted(true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // From N on, the period set above is replaced by the platform's
                            // minimum period and flex.
                            builder.setPeriodic(JobInfo.getMinPeriodMillis(), JobInfo.getMinFlexMillis());
                        }
                        JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                        scheduler.schedule(builder.build());
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            } else {
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                Intent serviceIntent = new Intent(getApplicationContext(), this.getClass());
                // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so
                // setRepeating replaces any earlier alarm; this intent carries no pid.
                PendingIntent pd = PendingIntent.getService(getApplication(), 1, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + monitorVal, monitorVal, pd);
            }
            // Each tick restarts this service with the current pid; a tick dropped under
            // backpressure only skips one restart.
            mDisposable = Flowable.interval(monitorVal, TimeUnit.MILLISECONDS).onBackpressureDrop()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long i) throws Exception {
                            try {
                                Intent intent = new Intent(getApplicationContext(), CrashMonitorService.this.getClass());
                                intent.putExtra(KEY_PID, mGuardPid);
                                startService(intent);
                            } catch (Exception e) {
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Log.e(TAG, throwable.getMessage(), throwable);
                        }
                    });
            PackageManager pm = getPackageManager();
            ComponentName componentName = new ComponentName(getPackageName(), getClass().getName());
            // Marks this service component as enabled, without killing the app.
            pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {

        }
        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent.
        return START_STICKY;
    }

    private void destroyTimer() {
        if (mMonitorTimer != null) {
            mMonitorTimer.cancel();
            // purge drops the cancelled task; nulling the field lets the next adopted pid create a
            // fresh Timer.
            mMonitorTimer.purge();
            mMonitorTimer = null;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // mDisposable stays set but disposed, so the next onStartCommand arms the triggers again.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is unsupported: throw null raises a NullPointerException in any caller.
        throw null;
    }

    /**
     * True if any running process is named exactly packageName; any failure, including a null
     * process list, yields false.
     */
    public static boolean isRunningTaskExist(Context context, String packageName) {

        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.processName.equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }
}
