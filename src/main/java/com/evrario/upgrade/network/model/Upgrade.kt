/*
 * Holds upgrade details as nullable strings and lets them pass between Android components as a
 * Parcelable. Writing and reading both walk the six fields in declaration order, so both sides
 * must change together.
 */
package com.evrario.upgrade.network.model

import android.os.Parcel
import android.os.Parcelable

data class Upgrade(var r_title: String? = null,
                   var r_content: String? = null,
                   var r_version: String? = null,
                   var r_force: String? = null,
                   var r_url: String? = null,
                   var r_size: String? = null) : Parcelable {

    /**
     * Rebuilds an instance from a parcel written by writeToParcel; a field written as null reads
     * back as null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }


    /**
     * Only the exact string "1" counts as forced; null, "0" or "true" all give false.
     */
    fun isForce(): Boolean {
        return r_force == "1"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(r_title)
        parcel.writeString(r_content)
        parcel.writeString(r_version)
        parcel.writeString(r_force)
        parcel.writeString(r_url)
        parcel.writeString(r_size)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so Android can find it when unparceling Upgrade values.
     */
    companion object CREATOR : Parcelable.Creator<Upgrade> {
        override fun createFromParcel(parcel: Parcel): Upgrade {
            return Upgrade(parcel)
        }

        override fun newArray(size: Int): Array<Upgrade?> {
            return arrayOfNulls(size)
        }
    }
}
