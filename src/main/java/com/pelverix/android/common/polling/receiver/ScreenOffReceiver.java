package com.pelverix.android.common.polling.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelverix.android.common.polling.PollingMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * Passes screen on and off broadcasts to PollingHelper as PollingMessage events.
 */
public class ScreenOffReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored, as are actions other than screen on and off.
        if (intent == null) {
            return;
        }
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            // The event goes to the default EventBus, so only subscribers registered there get it.
            EventBus.getDefault().post(new PollingMessage(PollingMessage.Type.SCREEN_OFF));
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            EventBus.getDefault().post(new PollingMessage(PollingMessage.Type.SCREEN_ON));
        }
    }
}
