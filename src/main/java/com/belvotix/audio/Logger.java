/*
 * Process-wide logging switches: a static level that starts at VERBOSE and an on/off flag set by
 * enable and disable.
 */
package com.belvotix.audio;

public class Logger {
    private static LogLevel level = LogLevel.VERBOSE;
    private static boolean enabled = true;

    public Logger() {
    }

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }

    public static enum LogLevel {
        VERBOSE,
        DEBUG,
        INFO,
        WARNING,
        ERROR;

        private LogLevel() {
        }
    }
}
