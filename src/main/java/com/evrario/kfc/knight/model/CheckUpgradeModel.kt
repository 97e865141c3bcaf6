/*
 * Gson maps the snake_case JSON keys onto these nullable fields, so any key missing from the
 * payload leaves its field null.
 */
package com.evrario.kfc.knight.model

import com.google.gson.annotations.SerializedName

data class CheckUpgradeModel(
    @SerializedName("current_ver")
    val currentVersion: String?,
    @SerializedName("force_up")
    val forceUp: String?,
    @SerializedName("app_url")
    val appUrl: String?,
    @SerializedName("msg")
    val msg: String?,

    @SerializedName("notice_freq")
    val noticeFreq: Long?
)
