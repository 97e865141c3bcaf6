/*
 * Mutable holder for device description strings plus a free-form ext map; every field starts null
 * and each setter stores its argument unchanged, without validation.
 */
package com.pelverix.x23lib.model;

import java.util.Map;

public class BaseDeviceInfo {
    private String deviceId;
    private String channel;
    private String appVersion;
    private String osVersion;
    private String deviceType;
    private String env;
    private String brand;

    /**
     * Raw Map with no type parameters, so any key and value types are accepted and readers must
     * cast what they take out.
     */
    private Map ext;

    /**
     * Returns the stored map itself, so changes made through the returned map are seen by this
     * object.
     */
    public Map getExt() {
        return ext;
    }

    public void setExt(Map ext) {
        this.ext = ext;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getChannel() {
        return channel;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getEnv() {
        return env;
    }

    public String getBrand() {
        return brand;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }
}
