/*
 * Reads PCM audio from an AudioRecord on the thread that runs it and passes each buffer to a
 * RecorderListener, along with a peak volume from 0 to 100. run calls onStart, then loops while
 * state equals 6. After the loop it stops the recorder, calls onStop, resets state to 0 and calls
 * onFinish.
 */
package com.belvotix.audio;

import android.media.AudioRecord;

public class AudioRecorder implements Runnable {
    private RecorderListener listener;
    /**
     * Volatile, so a change made on another thread ends the read loop.
     */
    private volatile int state;
    private AudioRecord recorder;
    /**
     * Bytes per read: 640 bytes are 320 16-bit samples.
     */
    int bufferSize = 640;

    public AudioRecorder(RecorderListener callback) {
        this.listener = callback;
        this.state = 0;
    }

    @Override
    public void run() {
        try {
            this.listener.onStart();
            byte[] buffer = new byte[this.bufferSize];

            while (this.state == 6) {
                int count = this.recorder.read(buffer, 0, this.bufferSize);
                int size = this.bufferSize;
                // State is checked again after the blocking read, so a buffer read after a stop
                // request is not delivered.
                if (count > 0 && this.state == 6) {
                    try {
                        this.listener.onAudioData(buffer, count);
                    } catch (Exception e) {
                        // A listener failure ends the loop, but the stop and finish calls below
                        // still run.
                        e.toString();
                        break;
                    }

                    this.listener.onVolume(this.onAudioData(buffer, count));
                }
            }

            this.recorder.stop();
            this.listener.onStop();
            this.state = 0;
            this.listener.onFinish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Peak amplitude of 16-bit little-endian PCM, scaled to roughly 0..100.
    private int onAudioData(byte[] buffer, int readSize) {
        int maxAmplitude = 0;

        // Bytes are taken in pairs from index 0, so readSize is expected to cover whole samples.
        for (int index = 0; index < readSize; index += 2) {
            int sample = (buffer[index] & 255) + ((buffer[index + 1] & 255) << 8);
            if (sample >= 32768) {
                // Turns a negative sample into its magnitude: 65535 (-1) becomes 0, and 32768
                // (-32768) becomes 32767.
                sample = 65535 - sample;
            }
            if (sample > maxAmplitude) {
                maxAmplitude = sample;
            }
        }

        // 32767 >> 7 is 255, and 255 / 2.55 is 100. For example, a peak of 4096 gives 32, then 12.
        double scaled = maxAmplitude >> 7;
        return (int) (scaled / 2.55D);
    }
}
