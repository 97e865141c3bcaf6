/*
 * Callbacks from AudioRecorder.run: onStart, then onAudioData and onVolume for each buffer, then
 * onStop and onFinish.
 */
package com.belvotix.audio;

public interface RecorderListener {
    void onVolume(int volume);

    void onAudioData(byte[] data, int length);

    void onStop();

    void onStart();

    void onFinish();
}
