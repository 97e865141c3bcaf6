/*
 * Tags which map provider a location came from, and passes through a Parcel as its integer value.
 */
package com.solrodor.mapsdk.location;

import android.os.Parcel;
import android.os.Parcelable;

public enum SFMapType implements Parcelable {
    BAIDU(0),
    AMAP(1);

    private int mValue;

    SFMapType(int value) {
        mValue = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mValue);
    }

    public static final Creator<SFMapType> CREATOR = new Creator<SFMapType>() {
        @Override
        public SFMapType createFromParcel(Parcel in) {
            // The written value is used as an index into values(), which works because each value
            // equals its ordinal; an unknown number throws.
            return SFMapType.values()[in.readInt()];
        }

        @Override
        public SFMapType[] newArray(int size) {
            return new SFMapType[size];
        }
    };
}
