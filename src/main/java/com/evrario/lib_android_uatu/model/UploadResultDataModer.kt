/*
 * Maps the upload response's log frequency fields; either field is null when its key is absent.
 */
package com.evrario.lib_android_uatu.model

import com.google.gson.annotations.SerializedName

data class UploadResultDataModer(
    @SerializedName("normal_log_freq")
    val normalLogFreq: Long?,
    @SerializedName("active_log_freq")
    val activeLogFreq: Long?
)
