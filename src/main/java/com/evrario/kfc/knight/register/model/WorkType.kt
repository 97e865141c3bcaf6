/*
 * Rider work types. Gson reads and writes each constant as its numeric string code.
 */
package com.evrario.kfc.knight.register.model

import com.google.gson.annotations.SerializedName

enum class WorkType(val desc: String) {
    @SerializedName("100")
    FULL_TIME("全职骑手"),
    @SerializedName("200")
    PART_TIME("兼职骑手"),
    @SerializedName("300")
    OWN("自有骑手")
}
