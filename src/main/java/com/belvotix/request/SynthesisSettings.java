/*
 * Mutable synthesis options with defaults: pcm format, sample rate held as the string "16000",
 * volume 50, pitch 0, speed 1 and mode "normal". Setters store values unchanged, and range limits
 * are applied by SpeechRequest before they reach here.
 */
package com.belvotix.request;

public class SynthesisSettings {
    private String version = "1.0";
    private String token = null;
    private String voice;
    private String mode = "normal";
    /**
     * Kept as a String, unlike the int sample rate in RequestParams.
     */
    private String sampleRate = "16000";
    private String format = "pcm";
    private int pitch = 0;
    /**
     * The default of 50 lies inside the 0..100 range that SpeechRequest.setVolume enforces.
     */
    private int volume = 50;
    private int speed = 1;
    private int offset = 0;
    private int priority = -1;
    private int maxVolume = 50;

    public SynthesisSettings() {
    }

    public String getFormat() {
        return this.format;
    }

    public void setFormat(final String format) {
        this.format = format;
    }

    public void setPitch(final int pitch) {
        this.pitch = pitch;
    }

    public int getVolume() {
        return this.volume;
    }

    public void setVolume(final int volume) {
        this.volume = volume;
    }

    public void setSpeed(final int speed) {
        this.speed = speed;
    }

    public int getOffset() {
        return this.offset;
    }

    public String getVoice() {
        return this.voice;
    }

    public void setVoice(final String voice) {
        this.voice = voice;
    }
}
