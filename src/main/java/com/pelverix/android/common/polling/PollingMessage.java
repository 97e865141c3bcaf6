/*
 * Event carrying a screen on or off state, delivered through EventBus to PollingHelper.onEvent.
 */
package com.pelverix.android.common.polling;

public class PollingMessage {
    public enum Type {
        SCREEN_ON,
        SCREEN_OFF,
    }

    public PollingMessage(Type type) {
        mType = type;
    }

    private final Type mType;

    public Type getType() {
        return mType;
    }
}
