/*
 * Describes a synthesis request with a fixed version, a dash-free random message id and a creation
 * timestamp. Settings live in handles. The first setter that needs them creates a
 * SynthesisSettings, and pitch and volume are clamped before storing.
 */
package com.belvotix.request;

import java.util.UUID;

public class SpeechRequest {
    private String version = "4.0";
    private String token;
    /**
     * A 36-character UUID string with its 4 dashes removed gives 32 hex characters.
     */
    private String messageId = UUID.randomUUID().toString().replaceAll("-", "");
    private Boolean sent = false;
    private long timestamp = System.currentTimeMillis();
    public SessionHandles handles = new SessionHandles();

    public SpeechRequest() {
    }

    /**
     * The initializer argument is not kept.
     */
    public SpeechRequest(ClientInitializer initializer) {
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * handles.request starts null, so it must be assigned before this call.
     */
    public String getAppKey() {
        return this.handles.request.appKey;
    }

    /**
     * Each setter repeats this null check, so they can be called in any order.
     */
    public void ensureSettings() {
        if (this.handles.settings == null) {
            this.handles.settings = new SynthesisSettings();
        }
    }

    public void setFormat(String format) {
        if (this.handles.settings == null) {
            this.handles.settings = new SynthesisSettings();
        }
        this.handles.settings.setFormat(format);
    }

    public void setPitch(int pitch) {
        if (this.handles.settings == null) {
            this.handles.settings = new SynthesisSettings();
        }
        // Clamps to -500..500: 800 is stored as 500 and -600 as -500.
        if (pitch > 500) {
            pitch = 500;
        } else if (pitch < -500) {
            pitch = -500;
        }
        this.handles.settings.setPitch(pitch);
    }

    public void setVolume(int volume) {
        if (this.handles.settings == null) {
            this.handles.settings = new SynthesisSettings();
        }
        // Clamps to 0..100: 150 becomes 100 and -5 becomes 0.
        if (volume > 100) {
            volume = 100;
        } else if (volume < 0) {
            volume = 0;
        }
        this.handles.settings.setVolume(volume);
    }

    public void setSpeed(int speed) {
        if (this.handles.settings == null) {
            this.handles.settings = new SynthesisSettings();
        }
        // Speed is passed on unclamped.
        this.handles.settings.setSpeed(speed);
    }

    public void setVoice(String voice) {
        if (this.handles.settings == null) {
            this.handles.settings = new SynthesisSettings();
        }
        this.handles.settings.setVoice(voice);
    }

    public void addHeader(String name, String value) {
    }

    /**
     * Both handles start null. settings is created by SpeechRequest's setters.
     */
    public static class SessionHandles {
        public RequestParams request = null;
        public SynthesisSettings settings = null;

        public SessionHandles() {
        }
    }
}
