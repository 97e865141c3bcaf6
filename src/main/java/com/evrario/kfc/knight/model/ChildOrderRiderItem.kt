/*
 * Serializable rider name and phone, filled by Gson, both empty by default.
 */
package com.evrario.kfc.knight.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ChildOrderRiderItem : Serializable {
    @SerializedName("rider_name")
    var riderName: String = ""

    @SerializedName("rider_phone")
    var riderPhone: String = ""

    /**
     * Quotes around each value keep empty strings visible in the printed text.
     */
    override fun toString(): String {
        return "ChildOrderRiderItem(riderName='$riderName', riderPhone='$riderPhone')"
    }
}
