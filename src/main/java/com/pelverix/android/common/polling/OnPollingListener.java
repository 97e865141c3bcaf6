/*
 * Callback that PollingService invokes on each tick with the polling ID and action name.
 */
package com.pelverix.android.common.polling;

public interface OnPollingListener {
    void onPolling(int pollingID, String actionName);
}
