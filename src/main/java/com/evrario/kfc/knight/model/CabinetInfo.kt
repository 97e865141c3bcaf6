/*
 * Holds cabinet details, each field mapped by Gson from the key named in @SerializedName. Every
 * value is a nullable String that defaults to null. Setters are private, so only reflection-based
 * deserialization fills the fields, and Serializable lets instances be passed inside Intents or
 * Bundles.
 */
package com.evrario.kfc.knight.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CabinetInfo: Serializable {

    @SerializedName("cabinet_num")
    var cabinet_num: String? = null
        private set

    @SerializedName("cabinet_door")
    var cabinet_door: String? = null
        private set

    @SerializedName("cabinet_qr_code")
    var cabinet_qr_code: String? = null
        private set

    @SerializedName("complete_flag")
    var complete_flag: String? = null
        private set

    @SerializedName("need_confirm_pick")
    var need_confirm_pick: String? = null
        private set

    @SerializedName("user_phone_suffix")
    var user_phone_suffix: String? = null
        private set

    /**
     * Prints all six fields, putting complete_flag last rather than in its declaration order.
     */
    override fun toString(): String {
        return "CabinetInfo(cabinet_num=$cabinet_num, cabinet_door=$cabinet_door, cabinet_qr_code=$cabinet_qr_code, need_confirm_pick=$need_confirm_pick, user_phone_suffix=$user_phone_suffix, complete_flag=$complete_flag)"
    }
}
