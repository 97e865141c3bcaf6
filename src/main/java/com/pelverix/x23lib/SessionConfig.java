package com.pelverix.x23lib;

/**
 * Per-install settings of the reporting session.
 */
public class SessionConfig {
    private final String deviceId;
    private final String channel;

    /**
     * Values the builder never set stay null. X23Facade passes them into the device info as they
     * are.
     */
    private SessionConfig(Builder builder) {
        this.deviceId = builder.deviceId;
        this.channel = builder.channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * The setters chain. Each build call reads the builder's current values, so one builder can
     * make several configs.
     */
    public static class Builder {
        private String deviceId;
        private String channel;

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public SessionConfig build() {
            return new SessionConfig(this);
        }
    }
}
