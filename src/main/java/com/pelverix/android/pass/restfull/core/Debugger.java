package com.pelverix.android.pass.restfull.core;

/**
 * 调试开关
 */
public class Debugger {
    public static boolean logEnabled = false;
}
