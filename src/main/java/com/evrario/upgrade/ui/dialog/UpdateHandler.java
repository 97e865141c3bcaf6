/*
 * A Handler that adds nothing to the default message handling; UpgradeActivity uses it only to
 * post delayed runnables.
 */
package com.evrario.upgrade.ui.dialog;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import kotlin.Metadata;

@Metadata
@SuppressLint({"HandlerLeak"})
public final class UpdateHandler extends Handler {
    UpdateHandler() {
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
