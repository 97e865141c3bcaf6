/*
 * Wraps NlsCodec2 encoder and decoder handles. init creates one of them, and a handle of zero
 * means it was not created. encode writes one length-prefixed frame.
 */
package com.belvotix.audio;

import com.nlspeech.nlscodec.NlsCodec2;

public class SpeechEncoder {
    private NlsCodec2 codec;
    private long encoderHandle;
    private long decoderHandle;

    public boolean isEncoderReady() {
        return this.encoderHandle != 0L;
    }

    /**
     * Returns 0 if no encoder handle exists or output is null. Otherwise output[0] holds the
     * encoded byte count as one byte, and the bytes follow from index 1. For example, a codec
     * result of 40 fills indexes 1 to 40 and returns 41.
     */
    public int encode(short[] samples, int offset, int length, byte[] output) {
        if (this.isEncoderReady() && output != null) {
            byte[] dstBuffer = new byte[output.length];
            int encoded = this.codec.encode(this.encoderHandle, samples, 0, dstBuffer);
            output[0] = (byte) encoded;
            System.arraycopy(dstBuffer, 0, output, 1, encoded);
            return encoded + 1;
        } else {
            return 0;
        }
    }

    /**
     * Returns true only if the new handle is nonzero. Encoder and decoder handles are kept apart,
     * so both can be created.
     */
    public boolean init(boolean isEncoder) {
        if (isEncoder) {
            this.encoderHandle = this.codec.createEncoder();
            if (this.encoderHandle != 0L) {
                return true;
            }
        } else {
            this.decoderHandle = this.codec.createDecoder();
            if (this.decoderHandle != 0L) {
                return true;
            }
        }

        return false;
    }
}
