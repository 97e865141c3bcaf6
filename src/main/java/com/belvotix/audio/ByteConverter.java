/*
 * Converts raw bytes to 16-bit values, using either a given byte order or the platform's native
 * order. The array form reads consecutive byte pairs and returns one short per pair.
 */
package com.belvotix.audio;

import java.nio.ByteOrder;

public class ByteConverter {
    private static ByteConverter instance;

    public boolean isBigEndian() {
        return ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
    }

    /**
     * Empty input gives 0, and one byte gives that byte unsigned. In little-endian mode, {0x34,
     * 0x12} folds 0x12 first, then (0x12 << 8) | 0x34 = 0x1234 = 4660.
     */
    public short bytesToShort(byte[] b, boolean isBigEndian) {
        if (b == null) {
            throw new IllegalArgumentException("byte array is null!");
        } else if (b.length > 2) {
            throw new IllegalArgumentException("byte array size > 2 !");
        } else {
            short value = 0;
            int i;
            if (isBigEndian) {
                for (i = 0; i < b.length; ++i) {
                    value = (short) (value << 8 | b[i] & 255);
                }
            } else {
                for (i = b.length - 1; i >= 0; --i) {
                    value = (short) (value << 8 | b[i] & 255);
                }
            }

            return value;
        }
    }

    public short bytesToShort(byte[] b) {
        return this.bytesToShort(b, this.isBigEndian());
    }

    public short[] bytesToShortArray(byte[] b) {
        // Integer division drops a trailing odd byte, so a 641-byte input yields 320 shorts.
        short[] s = new short[b.length / 2];

        for (int i = 0; i < s.length; ++i) {
            byte[] buf = new byte[2];

            for (int j = 0; j < 2; ++j) {
                buf[j] = b[i * 2 + j];
            }

            // Uses native order, not a caller-chosen order.
            s[i] = this.bytesToShort(buf);
        }

        return s;
    }
}
