/*
 * Value holder for one polling job: its ID, listener, action name, initial delay and repeat
 * interval in milliseconds. PollingHelper stores one per ID and copies its fields into the extras
 * of each tick Intent.
 */
package com.pelverix.android.common.polling;

public class PollingModel {
    private int pollingID;

    /**
     * Kept but not exposed by a getter; PollingHelper holds listeners in its own map.
     */
    private OnPollingListener listener;

    private String action_name;
    private long delayMillis;
    private long intervalMillis;

    public PollingModel(int id, OnPollingListener listener, String actionName, long delayMillis, long intervalMillis) {
        this.pollingID = id;
        this.listener = listener;
        this.action_name = actionName;
        this.delayMillis = delayMillis;
        this.intervalMillis = intervalMillis;
    }

    public int getPollingID() {
        return pollingID;
    }

    public String getActionName() {
        return action_name;
    }

    public long getDelayMillis() {
        return delayMillis;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }
}
