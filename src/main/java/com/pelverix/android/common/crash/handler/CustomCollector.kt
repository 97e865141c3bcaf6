/*
 * Hook for adding or changing entries in the crash report map before it is saved.
 */
package com.pelverix.android.common.crash.handler

interface CustomCollector {
    fun collect(deviceInfo: MutableMap<String, String>)
}
