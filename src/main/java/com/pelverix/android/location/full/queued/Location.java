package com.pelverix.android.location.full.queued;

import com.amap.api.location.AMapLocation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One fix, taken from the AMap location that produced it.
 */
public class Location {
    private final AMapLocation aMapLocation;
    private final long timeMills;

    public Location(AMapLocation aMapLocation) {
        this.aMapLocation = aMapLocation;
        this.timeMills = aMapLocation.getTime() > 0 ? aMapLocation.getTime() : System.currentTimeMillis();
    }

    public AMapLocation getAMapLocation() {
        return aMapLocation;
    }

    public double getLatitude() {
        return aMapLocation.getLatitude();
    }

    public double getLongitude() {
        return aMapLocation.getLongitude();
    }

    /** Speed in km/h. */
    public float getSpeed() {
        return aMapLocation.getSpeed() * 3.6f;
    }

    public float getAccuracy() {
        return aMapLocation.getAccuracy();
    }

    public float getRadius() {
        return aMapLocation.getAccuracy();
    }

    public long getTime() {
        return timeMills;
    }

    public long getTimeMills() {
        return timeMills;
    }

    public String getTimeStr() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(timeMills));
    }

    public String getAddrStr() {
        return aMapLocation.getAddress();
    }

    public int getLocType() {
        return aMapLocation.getLocationType();
    }
}
