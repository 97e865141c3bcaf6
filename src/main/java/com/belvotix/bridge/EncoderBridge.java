/*
 * Forwards init to a SpeechEncoder and encodes fixed-size frames into a caller's buffer.
 */
package com.belvotix.bridge;

import com.belvotix.audio.SpeechEncoder;

public class EncoderBridge {
    private SpeechEncoder encoder;

    public EncoderBridge() {
    }

    public boolean init(boolean isEncoder) {
        return this.encoder.init(isEncoder);
    }

    /**
     * 320 samples are one 640-byte PCM chunk, the size SpeechRecognizer.sendAudio accepts.
     */
    public int encode(short[] shorts, byte[] opu) {
        return this.encoder.encode(shorts, 0, 320, opu);
    }
}
