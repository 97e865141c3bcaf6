/*
 * Runs each polling tick. For an Intent started by the Handler or by an alarm, it looks up the
 * listener for the ID, calls it with the action, and asks PollingHelper to schedule the next tick
 * one interval later. Starts without an action or a from extra, such as the plain start in
 * PollingHelper, only keep it running.
 */
package com.pelverix.android.common.polling;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class PollingService extends Service {

    public static final String TAG = "MyPollingService";

    PollingHelper pollingHelper;

    public PollingService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        pollingHelper = PollingHelper.getInstance();
        if (pollingHelper == null) {
            throw new RuntimeException("Please init PollingHelper in your application first");
        }
        Log.d(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // Returns early for the plain starts from PollingHelper and for a restart with a null
        // Intent, since the default Service.onStartCommand result is START_STICKY.
        if (intent == null
                || intent.getAction() == null
                || intent.getStringExtra("from") == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        Log.d(TAG, "[action:" + intent.getAction() + "] [from:" + intent.getStringExtra("from") + "]");
        // -1 is the fallback when the ID extra is absent. A stopped ID has no listener, so the
        // chain ends here.
        final OnPollingListener listener = pollingHelper.getPollingListener(intent.getIntExtra("pollingID", -1));
        if (listener != null) {
            listener.onPolling(intent.getIntExtra("pollingID", -1), intent.getAction());
            // The interval defaults to 60000 ms when its extra is absent. The listener runs before
            // rescheduling, so an exception thrown by it prevents the next tick.
            pollingHelper.startPollingInService(intent.getIntExtra("pollingID", -1), intent.getAction(), listener, intent.getLongExtra("intervalMillis", 60000));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    // 无绑定
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
