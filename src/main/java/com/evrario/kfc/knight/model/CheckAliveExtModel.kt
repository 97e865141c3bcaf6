/*
 * Carries one rider status report (id, GPS position string, on-job flag, orders in delivery and
 * current speed) as a subtype of the log report base model.
 */
package com.evrario.kfc.knight.model

import com.evrario.lib_android_uatu.model.UatuLogReportBaseExtModel

data class CheckAliveExtModel(val rider_id: String,
                              val gps_latitude_longitude: String,
                              val on_job_status: Boolean,
                              val orders_in_delivery: Int,
                              val now_speed: Double) : UatuLogReportBaseExtModel()
