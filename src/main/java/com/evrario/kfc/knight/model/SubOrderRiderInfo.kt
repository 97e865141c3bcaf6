/*
 * Holds rider info for a mother order and up to two child orders. Gson fills it from JSON keys of
 * the same names.
 */
package com.evrario.kfc.knight.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SubOrderRiderInfo : Serializable {

    @SerializedName("child1")
    var child1: ChildOrderRiderItem? = null
        /**
         * The private setters leave outside code read-only access, while Gson still sets the
         * fields directly by reflection.
         */
        private set

    @SerializedName("child2")
    var child2: ChildOrderRiderItem? = null
        private set

    @SerializedName("mother")
    var mother: ChildOrderRiderItem? = null
        private set

    override fun toString(): String {
        // Prints mother first, though child1 and child2 are declared before it.
        return "SubOrderRiderInfo(mother=$mother, child1=$child1, child2=$child2)"
    }
}
