/*
 * Static logging hooks that take a tag and message. logInfo and logDebug build a "Speech"-prefixed
 * tag locally.
 */
package com.belvotix.audio;

public class NlsLog {
    public NlsLog() {
    }

    public static void logMessage(String msg) {
    }

    public static void logInfo(String tag, String msg) {
        tag = "Speech" + tag;
    }

    public static void logDebug(String tag, String msg) {
        tag = "Speech" + tag;
    }
}
