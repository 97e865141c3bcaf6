/*
 * Holds one public static boolean flag, false until some caller assigns it.
 */
package com.pelverix.android.common.http;

public class Debugger {

    public static boolean logEnabled;
}
