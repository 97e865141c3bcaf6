/*
 * Serializable key, value and frequency strings, all null until Gson fills them.
 */
package com.evrario.kfc.knight.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class DivideInfoModel : Serializable {
    /**
     * Private setters keep these fields read-only outside the class.
     */
    @SerializedName("divide_key")
    var divideKey: String? = null
        private set

    @SerializedName("divide_value")
    var divideValue: String? = null
        private set

    @SerializedName("frequency")
    var frequency: String? = null
        private set
}
