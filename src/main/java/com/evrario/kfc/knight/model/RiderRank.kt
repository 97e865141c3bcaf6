/*
 * Pairs a rider level with a name, each read by Gson from a matching JSON key.
 */
package com.evrario.kfc.knight.model

import com.google.gson.annotations.SerializedName

data class RiderRank(@SerializedName("rank") val rank: RiderLevel? = RiderLevel.NEW,
                     @SerializedName("name") val name: String? = "")
