/*
 * Wraps an AMapLocation with a map type tag and exposes its position, address, accuracy, speed and
 * time through plain getters. The setters write straight into the wrapped AMapLocation, so any
 * other holder of that object sees the change. Both parts travel through a Parcel as nested
 * Parcelables, and time values are rendered with one shared date pattern.
 */
package com.solrodor.mapsdk.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.location.AMapLocation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SFLocation implements Parcelable {
    // 默认格式化
    private static final DateFormat DEFAULT_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    protected SFMapType mapType;
    protected AMapLocation aMapLocation;

    public SFLocation(SFMapType mapType, AMapLocation aMapLocation) {
        this.mapType = mapType;
        this.aMapLocation = aMapLocation;
    }

    /**
     * Reads the map type and then the location, matching the order writeToParcel uses, each with
     * its own class loader.
     */
    protected SFLocation(Parcel in) {
        mapType = in.readParcelable(SFMapType.class.getClassLoader());
        aMapLocation = in.readParcelable(AMapLocation.class.getClassLoader());
    }

    /**
     * Parses text in the yyyy-MM-dd HH:mm:ss pattern to epoch milliseconds, returning -1 when the
     * text does not match.
     */
    private static long string2Mills(final String time) {
        try {
            return DEFAULT_FORMAT.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Formats in the device's default time zone, so 0 millis shows the epoch in local time, not
     * UTC.
     */
    private static String millis2String(final long millis) {
        return DEFAULT_FORMAT.format(new Date(millis));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mapType, flags);
        dest.writeParcelable(aMapLocation, flags);
    }

    public AMapLocation getAMapLocation() {
        return this.aMapLocation;
    }

    public String getAddrStr() {
        return aMapLocation.getAddress();
    }

    public String getCity() {
        return aMapLocation.getCity();
    }

    public double getLatitude() {
        return aMapLocation.getLatitude();
    }

    public int getLocType() {
        return aMapLocation.getLocationType();
    }

    public double getLongitude() {
        return aMapLocation.getLongitude();
    }

    public SFMapType getMapType() {
        return this.mapType;
    }

    /**
     * The radius is the reported accuracy of the fix.
     */
    public float getRadius() {
        return aMapLocation.getAccuracy();
    }

    public float getSpeed() {
        return aMapLocation.getSpeed();
    }

    public long getTimeMills() {
        return aMapLocation.getTime();
    }

    /**
     * Gives the same instant as getTimeMills, formatted as yyyy-MM-dd HH:mm:ss.
     */
    public String getTimeStr() {
        return millis2String(aMapLocation.getTime());
    }

    public void setLatitude(double d) {
        aMapLocation.setLatitude(d);
    }

    public void setLongitude(double d) {
        aMapLocation.setLongitude(d);
    }

    public void setTime(long millis) {
        aMapLocation.setTime(millis);
    }


    public static final Creator<SFLocation> CREATOR = new Creator<SFLocation>() {
        @Override
        public SFLocation createFromParcel(Parcel in) {
            return new SFLocation(in);
        }

        @Override
        public SFLocation[] newArray(int size) {
            return new SFLocation[size];
        }
    };
}
