/*
 * Schedules repeating callbacks per polling ID, using a Handler while the screen is on and
 * AlarmManager wakeups while it is off. startPolling records a PollingModel and listener for each
 * ID and schedules the first tick. Each tick, from either source, starts PollingService with the
 * ID, action and timings as extras; the service calls the listener and schedules the next tick
 * through startPollingInService. Screen on and off PollingMessage events arrive through EventBus
 * and move every pending tick to the other mechanism. init must run before any start call, because
 * registration and scheduling need the stored Application.
 */
package com.pelverix.android.common.polling;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.pelverix.android.common.polling.receiver.ScreenOffReceiver;
import com.pelverix.android.common.polling.utils.Util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PollingHelper {
    /**
     * Created on the first getInstance call and shared with PollingService, which uses it to look
     * up listeners and reschedule.
     */
    private static PollingHelper instance;

    public static final String TAG = "MyPollingService";
    /**
     * Extra keys put on every tick Intent; PollingService reads the ID and interval by the literal
     * strings, so renaming these values breaks the service.
     */
    public static final String POLLING_ID = "pollingID";
    public static final String DELAY_MILLIS = "delayMillis";
    public static final String INTERVAL_MILLIS = "intervalMillis";

    /**
     * Set by init; while it is null, the start methods and registerReceivers throw
     * NullPointerException.
     */
    private Application mApplication;
    private IntentFilter screenFilter;
    private ScreenOffReceiver screenReceiver;
    /**
     * Keyed by polling ID, and only the first model stored for an ID is kept; later starts with
     * the same ID schedule their own model but leave this entry unchanged.
     */
    private Map<Integer, PollingModel> pollingMap = new ConcurrentHashMap<>();
    /**
     * Read by PollingService on every tick; when an ID has no entry here, a delivered tick does
     * nothing and no further tick is scheduled.
     */
    private Map<Integer, OnPollingListener> listenerMap = new ConcurrentHashMap<>();
    private boolean hasRegistered = false; // 标识事件监听是否重复注册，造成事件触发两次

    /**
     * Created without an explicit Looper, so it runs on the Looper of the thread that first calls
     * getInstance. Message.what carries the polling ID, so each ID's pending tick can be removed
     * on its own.
     */
    private final Handler mAlarmHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            try {

                PollingModel model = (PollingModel) message.obj;

                // Same target, action and extras as the alarm Intent, with from set to handler;
                // PollingService ignores intents that lack an action or a from extra.
                Intent intent = new Intent(mApplication, PollingService.class);
                intent.setAction(model.getActionName());
                intent.putExtra(POLLING_ID, model.getPollingID());
                intent.putExtra(DELAY_MILLIS, model.getDelayMillis());
                intent.putExtra(INTERVAL_MILLIS, model.getIntervalMillis());
                intent.putExtra("from", "handler");
                mApplication.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing on a plain Handler.
            return false;
        }
    });

    private PollingHelper() {
    }

    /**
     * Call once with the Application before any polling starts; this also subscribes to EventBus
     * and registers the screen receiver.
     */
    public void init(Application application) {
        this.mApplication = application;
        registerReceivers();
    }

    public static PollingHelper getInstance() {
        if (instance == null)
            instance = new PollingHelper();
        return instance;
    }

    /**
     * Calls the listener registered for the ID directly, without scheduling anything; an unknown
     * ID does nothing.
     */
    public void notifyPolling(int id, String actionName) {
        if (listenerMap != null && listenerMap.containsKey(id)) {
            OnPollingListener listener = listenerMap.get(id);
            listener.onPolling(id, actionName);
        }
    }

    /**
     * Returns null for an unknown or stopped ID, and PollingService treats null as the end of that
     * ID's chain.
     */
    public OnPollingListener getPollingListener(int id) {
        if (listenerMap != null && listenerMap.containsKey(id)) {
            return listenerMap.get(id);
        }
        return null;
    }

    /**
     * delay and interval are in milliseconds. With the screen on, the first tick comes after delay
     * + interval. With the screen off, startPollingService adds the model delay again, so delay
     * 1000 and interval 5000 fire after 6000 ms with the screen on but after 7000 ms with it off.
     */
    public void startPolling(final int id, final String actionName, OnPollingListener listener, final long delay, final long interval) {
        registerReceivers();

        if (null != mApplication) {
            // Starts the service with no action, so onStartCommand returns early; this start only
            // keeps the service running.
            Intent startService = new Intent(mApplication, PollingService.class);
            mApplication.startService(startService);
        } else {
            throw new NullPointerException("轮询模块尚未初始化，请在application里面调用PollingHelper的init方法");
        }

        PollingModel model = new PollingModel(id, listener, actionName, delay, interval);
        // A repeated start with the same ID keeps the old model and listener, but the tick
        // scheduled below still carries the new model's values.
        if (!pollingMap.containsKey(id)) {
            pollingMap.put(id, model);
        }

        if (!listenerMap.containsKey(id)) {
            listenerMap.put(id, listener);
        }

        if (Util.isScreenOn(mApplication)) {
            setPollingHandler(model, delay + interval);
        } else {
            startPollingService(mApplication, model, delay + interval);
        }
    }

    /**
     * Called by PollingService after each tick. The model's delay is 0, so the next tick comes one
     * interval later under either mechanism, for example after 5000 ms for an interval of 5000.
     */
    protected void startPollingInService(final int id, final String actionName, OnPollingListener listener, final long interval) {
        registerReceivers();

        if (null != mApplication) {
            Intent startService = new Intent(mApplication, PollingService.class);
            mApplication.startService(startService);
        } else {
            throw new NullPointerException("轮询模块尚未初始化，请在application里面调用PollingHelper的init方法");
        }

        PollingModel model = new PollingModel(id, listener, actionName, 0, interval);
        if (!pollingMap.containsKey(id)) {
            pollingMap.put(id, model);
        }

        if (!listenerMap.containsKey(id)) {
            listenerMap.put(id, listener);
        }

        if (Util.isScreenOn(mApplication)) {
            setPollingHandler(model);
        } else {
            startPollingService(mApplication, model);
        }
    }


    /**
     * Removes every pending Handler message, cancels the alarm of each stored model, then
     * unregisters the receivers and stops the service.
     */
    public void stopAllPolling() {
        stopPollingHandler();
        if (pollingMap != null) {
            for (Integer id : pollingMap.keySet()) {
                PollingModel model = pollingMap.get(id);
                if (model != null) {
                    stopPollingService(mApplication, model.getPollingID(), model.getActionName());
                }
            }
        }
        unregisterReceivers();
        if (null != mApplication) {
            Intent startService = new Intent(mApplication, PollingService.class);
            mApplication.stopService(startService);
        }
    }

    /**
     * Cancels this ID's Handler tick and alarm and drops its model and listener; once no models
     * remain, it also unregisters the receivers and stops the service.
     */
    public void stopPolling(int id) {
        cancelPollingHandler(id);
        PollingModel stopModel = null;

        if (pollingMap != null) {
            for (Integer pid : pollingMap.keySet()) {
                PollingModel model = pollingMap.get(pid);
                if (model.getPollingID() == id) {
                    stopPollingService(mApplication, model.getPollingID(), model.getActionName());
                    stopModel = model;
                }
            }
            if (null != stopModel) {
                pollingMap.remove(stopModel.getPollingID());
            }
        }

        if (listenerMap != null && listenerMap.containsKey(id)) {
            listenerMap.remove(id);
        }


        if (pollingMap.isEmpty() && null != mApplication) {
            unregisterReceivers();

            Intent startService = new Intent(mApplication, PollingService.class);
            mApplication.stopService(startService);
        }
    }

    private void setPollingHandler(PollingModel model) {
        setPollingHandler(model, model.getIntervalMillis());
    }

    /**
     * Cancelling first leaves at most one pending message per ID, since removeMessages matches on
     * what.
     */
    private void setPollingHandler(PollingModel model, long delayMillis) {
        cancelPollingHandler(model.getPollingID());
        final Message message = new Message();
        message.obj = model;
        message.what = model.getPollingID();
        mAlarmHandler.sendMessageDelayed(message, delayMillis);
    }

    private void cancelPollingHandler(int id) {
        mAlarmHandler.removeMessages(id);
    }

    /**
     * A null token removes every callback and message of this Handler, across all IDs.
     */
    private void stopPollingHandler() {
        mAlarmHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Both branches act on every stored model. On screen off, Handler ticks are removed and alarms
     * are set with no extra delay, so each fires after its model's own delay, e.g. after 1000 ms
     * for delay 1000. On screen on, alarms are cancelled and a tick is posted with zero delay, so
     * every poll runs at once.
     */
    @Subscribe
    public void onEvent(PollingMessage message) {
        if (message != null) {
            switch (message.getType()) {
                case SCREEN_OFF:
                    Log.d(TAG, "SCREEN_OFF");
                    if (pollingMap == null) {
                        return;
                    }
                    for (Integer id : pollingMap.keySet()) {
                        cancelPollingHandler(id);
                    }
                    for (Integer id : pollingMap.keySet()) {
                        PollingModel model = pollingMap.get(id);
                        if (model != null) {
                            startPollingService(mApplication, model, 0);
                        }
                    }
                    break;
                case SCREEN_ON:
                    Log.d(TAG, "SCREEN_ON");
                    for (Integer id : pollingMap.keySet()) {
                        PollingModel model = pollingMap.get(id);
                        if (model != null) {
                            stopPollingService(mApplication, model.getPollingID(), model.getActionName());
                            setPollingHandler(model, 0);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Every start call passes through here; hasRegistered keeps the EventBus subscription and the
     * screen receiver from being added twice.
     */
    private void registerReceivers() {
        if (mApplication == null) {
            throw new NullPointerException("轮询模块尚未初始化，请在application里面调用PollingHelper的init方法");
        }
        if (hasRegistered) {
            return;
        }
        hasRegistered = true;
        try {
            // Exceptions from EventBus registration are logged and not rethrown, so the screen
            // receiver is still registered.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // A new receiver instance replaces the field each time registration actually runs.
        screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenReceiver = new ScreenOffReceiver();
        Util.runSafe(new Runnable() {
            @Override
            public void run() {
                mApplication.registerReceiver(screenReceiver, screenFilter);
            }
        });
    }

    /**
     * Resetting hasRegistered lets the next start call register again.
     */
    private void unregisterReceivers() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        hasRegistered = false;
        Util.runSafe(new Runnable() {
            @Override
            public void run() {
                mApplication.unregisterReceiver(screenReceiver);
            }
        });
    }

    private void startPollingService(Context context, PollingModel model) {
        startPollingService(context, model, model.getIntervalMillis());
    }

    /**
     * The alarm fires at elapsedRealtime + extraDelay + model delay. From M on,
     * setExactAndAllowWhileIdle also fires while the device is idle; it and setExact fire once,
     * and PollingService sets the next alarm. Before KitKat, setRepeating uses the interval as its
     * period.
     */
    private void startPollingService(Context context, PollingModel model, long extraDelay) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, PollingService.class);
        intent.setAction(model.getActionName());
        intent.putExtra(POLLING_ID, model.getPollingID());
        intent.putExtra(DELAY_MILLIS, model.getDelayMillis());
        intent.putExtra(INTERVAL_MILLIS, model.getIntervalMillis());
        intent.putExtra("from", "AlarmManager");
        // The request code is the polling ID, so each ID has its own PendingIntent, which
        // stopPollingService rebuilds to cancel it.
        PendingIntent pendingIntent = PendingIntent.getService(context, model.getPollingID(), intent, 0);
        long triggerAtMillis = extraDelay + model.getDelayMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + triggerAtMillis, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            manager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + triggerAtMillis, pendingIntent);
        } else {
            manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + triggerAtMillis, model.getIntervalMillis(), pendingIntent);
        }
    }

    /**
     * The cancel matches the alarm set by startPollingService because request code, target class
     * and action are equal; PendingIntent matching ignores extras. A null context is a no-op.
     */
    private void stopPollingService(Context context, int id, String action) {
        if (context == null) {
            return;
        }
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, PollingService.class);
        intent.setAction(action);
        intent.putExtra(POLLING_ID, id);
        PendingIntent pendingIntent = PendingIntent.getService(context, id, intent, 0);
        manager.cancel(pendingIntent);
    }
}
