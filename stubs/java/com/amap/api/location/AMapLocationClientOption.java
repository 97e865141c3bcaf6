// Stand-in for AMap's AMapLocationClientOption (the AMap location SDK is not served): the settings
// the stand-in client reads (once or continuous, interval).
package com.amap.api.location;

public class AMapLocationClientOption implements Cloneable {
    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    public enum AMapLocationProtocol { HTTP, HTTPS }

    private static AMapLocationProtocol locationProtocol = AMapLocationProtocol.HTTP;

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean gpsFirst;
    private long httpTimeOut = 30000;
    private long interval = 2000;
    private boolean needAddress = true;
    private boolean onceLocation;
    private boolean onceLocationLatest;
    private boolean mockEnable;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) { locationMode = mode; return this; }
    public AMapLocationMode getLocationMode() { return locationMode; }
    public AMapLocationClientOption setGpsFirst(boolean v) { gpsFirst = v; return this; }
    public boolean isGpsFirst() { return gpsFirst; }
    public AMapLocationClientOption setHttpTimeOut(long v) { httpTimeOut = v; return this; }
    public long getHttpTimeOut() { return httpTimeOut; }
    public AMapLocationClientOption setInterval(long v) { interval = v < 1000 ? 1000 : v; return this; }
    public long getInterval() { return interval; }
    public AMapLocationClientOption setNeedAddress(boolean v) { needAddress = v; return this; }
    public boolean isNeedAddress() { return needAddress; }
    public AMapLocationClientOption setOnceLocation(boolean v) { onceLocation = v; return this; }
    public boolean isOnceLocation() { return onceLocation; }
    public AMapLocationClientOption setOnceLocationLatest(boolean v) { onceLocationLatest = v; return this; }
    public boolean isOnceLocationLatest() { return onceLocationLatest; }
    public AMapLocationClientOption setMockEnable(boolean v) { mockEnable = v; return this; }
    public boolean isMockEnable() { return mockEnable; }

    public static void setLocationProtocol(AMapLocationProtocol protocol) { locationProtocol = protocol; }
    public static AMapLocationProtocol getLocationProtocol() { return locationProtocol; }
}
