/*
 * Holds the fields of an upgrade notice as nullable strings and makes them Parcelable, so an
 * instance can be put into a Bundle or an Intent. writeToParcel and the Parcel constructor must
 * keep the same six-field order, because the values are read back by position.
 */
package com.pelverix.android.common.upgrade.network.model

import android.os.Parcel
import android.os.Parcelable

data class Upgrade(var r_title:String? = null,
                   var r_content:String? = null,
                   var r_version:String? = null,
                   var r_force:String? = null,
                   var r_url:String? = null,
                   var r_size:String? = null):Parcelable{

    constructor(parcel:Parcel):this(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())

    fun isForce():Boolean{
        // Only the exact string "1" means a forced upgrade; null or any other value returns false.
        return r_force == "1"
    }

    override fun writeToParcel(parcel:Parcel, flags:Int){
        parcel.writeString(r_title)
        parcel.writeString(r_content)
        parcel.writeString(r_version)
        parcel.writeString(r_force)
        parcel.writeString(r_url)
        parcel.writeString(r_size)
    }

    override fun describeContents():Int{
        return 0
    }

    companion object CREATOR:Parcelable.Creator<Upgrade>{
        override fun createFromParcel(parcel:Parcel):Upgrade{
            return Upgrade(parcel)
        }

        override fun newArray(size:Int):Array<Upgrade?>{
            return arrayOfNulls(size)
        }
    }
}
