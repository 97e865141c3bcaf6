package com.pelverix.android.common.shadow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WakeUpReceiver extends BroadcastReceiver {

    protected static final String ACTION_CANCEL_JOB_ALARM_SUB = "com.xdandroid.hellodaemon.CANCEL_JOB_ALARM_SUB";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent can be null, so only the action is logged, and only when present.
        System.out.println("收到广播:" + (intent == null ? "" : intent.getAction()));
        if (!ShadowKnife.initiated) return;
        System.out.println("CoreServiceStart:WakeUpReceiver");
        ShadowKnife.startServiceSafely(ShadowKnife.mServiceClass);
    }

    /**
     * Second receiver entry with the same restart behaviour, so it can be registered for different
     * broadcasts.
     */
    public static class WakeUpAutoStartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ShadowKnife.initiated) return;
            System.out.println("CoreServiceStart:WakeUpAutoStartReceiver");
            ShadowKnife.startServiceSafely(ShadowKnife.mServiceClass);
        }
    }
}
