/*
 * Reads a JSON need_check flag as a Boolean.
 */
package com.evrario.kfc.knight.auth.model

import com.google.gson.annotations.SerializedName

data class NeedCheckModel(
    @SerializedName("need_check")
    var need_check: Int? = null,
) {
    fun getNeedCheck(): Boolean {
        // Null or any value but 1 gives false.
        return this.need_check == 1
    }
}
