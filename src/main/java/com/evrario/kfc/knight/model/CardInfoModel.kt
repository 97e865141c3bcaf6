/*
 * Gson-mapped pair of url and info strings, each defaulting to empty.
 */
package com.evrario.kfc.knight.model

import com.google.gson.annotations.SerializedName

data class CardInfoModel (
    @SerializedName("url")
    var url: String = "",
    @SerializedName("info")
    var info: String = ""
)
