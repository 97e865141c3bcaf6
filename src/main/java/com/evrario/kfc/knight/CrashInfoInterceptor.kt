/*
 * Adds the current rider ID to the crash info map before the crash is handled.
 */
package com.evrario.kfc.knight

import com.evrario.kfc.knight.managers.RiderManager
import com.pelverix.android.common.crash.handler.CrashHandler
import com.pelverix.android.common.crash.handler.CrashHandlerInterceptor

/**
 * 程序崩溃时候附加额外的信息
 */
class CrashInfoInterceptor : CrashHandlerInterceptor {
    override fun onIntercept(ch: CrashHandler, thread: Thread, exception: Throwable, info: MutableMap<String, String>): Boolean {
        // The ID is written only when the map is a java.util.HashMap; when riderInfo is null,
        // toString stores the text "null".
        if (info is java.util.HashMap<String, String>) {
            val riderInfo = RiderManager.getInstance().riderInfo
            info["RIDER_ID"] = riderInfo?.rider_id.toString()
        }
        return false
    }
}
