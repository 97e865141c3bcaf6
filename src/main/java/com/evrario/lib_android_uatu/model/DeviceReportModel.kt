/*
 * Holds a device report whose result payload has a generic, nullable type.
 */
package com.evrario.lib_android_uatu.model

data class DeviceReportModel<T>(
    val device_name: String?,
    val aim: String?,
    val result: T?
): UatuLogReportBaseExtModel()
