/*
 * Builds one log record whose defaults gather device, app and network details when it is
 * constructed, and renders it as Gson JSON.
 */
package com.evrario.lib_android_uatu.model

import android.os.Build
import com.google.gson.Gson
import com.evrario.lib.a.c.a_2
import com.evrario.lib_android_uatu.b_2
import com.evrario.lib_android_uatu.d_2
import java.util.Calendar
import java.util.Locale

data class UatuLogModel(
    val log_id: String? = Calendar.getInstance(Locale.CHINA).timeInMillis.toString(),
    val log_type: String?,
    val log_level: String?,
    val log_time: Long? = Calendar.getInstance(Locale.CHINA).timeInMillis,
    val business_id: String = b_2.d.b().a(),
    val cuid: String = a_2.a(a_2.a(b_2.d.a())),
    val device_type: String = Build.MODEL,
    val os_version: String = Build.VERSION.RELEASE,
    val app_version: String = d_2.b(),
    val app_name: String = d_2.a(),
    val battery: Int = a_2.d(a_2.a(b_2.d.a())),
    val volume: Int = a_2.e(a_2.a(b_2.d.a())),
    val network_type: String = a_2.c(a_2.a(b_2.d.a())),
    val carrier_name: String = a_2.b(a_2.a(b_2.d.a())),
    // "1" when GPS is available, otherwise "0"
    var gps_status: String? = if (a_2.f(a_2.a(b_2.d.a()))) "1" else "0",
    val ext: UatuLogReportBaseExtModel? = null
) {
    /**
     * Replaces the data-class text, so converting a record to a string yields its JSON form.
     */
    override fun toString(): String {
        return Gson().toJson(this)
    }
}
