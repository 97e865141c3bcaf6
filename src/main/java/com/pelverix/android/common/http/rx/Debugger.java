/*
 * Holds a global flag, off by default, for switching log output on.
 */
package com.pelverix.android.common.http.rx;

/**
 * 输出类
 *
 */

public class Debugger {
    public static boolean logEnabled = false;
}
