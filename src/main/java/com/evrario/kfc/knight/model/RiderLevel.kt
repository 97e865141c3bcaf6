/*
 * Pairs each rider rank with a drawable icon and a hex colour, mapped from JSON codes "0" to "6"
 * by Gson's SerializedName.
 */
package com.evrario.kfc.knight.model

import com.google.gson.annotations.SerializedName
import com.evrario.kfc.knight.R

enum class RiderLevel(val src: Int, val textColor: String) {
    /**
     * Gson matches the code string exactly; an unlisted code yields null.
     */
    @SerializedName("0")
    NEW(R.drawable.icon_me_new, "#d4edfc"),
    @SerializedName("1")
    BRONZE(R.drawable.icon_me_bronze, "#cdebfd"),
    @SerializedName("2")
    SILVER(R.drawable.icon_me_silver, "#f3f5f7"),
    @SerializedName("3")
    GOLD(R.drawable.icon_me_gold, "#f4e1d2"),
    @SerializedName("4")
    PLATINUM(R.drawable.icon_me_platinum, "#e4e5fd"),
    @SerializedName("5")
    DIAMOND(R.drawable.icon_me_diamond, "#ded7fc"),
    @SerializedName("6")
    STAR(R.drawable.icon_me_starshine, "#f3e0bb"),
}
