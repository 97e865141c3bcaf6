/*
 * Extends the base device record with nine more string fields covering build, session, city,
 * phone, user, network state and the tdID and tdSessionId values, each a get/set pair.
 */
package com.pelverix.x23lib.model;

public class DeviceInfo extends BaseDeviceInfo {
    /**
     * No setter here checks or normalises its value; null and empty strings are stored exactly as
     * given, and nothing in this class fills a field on its own.
     */
    private String buildCharacter;
    private String sessionid;
    private String city;
    private String phoneNo;
    private String userCode;
    private String netStatus;
    private String netSignal;

    private String tdID;
    private String tdSessionId;

    public String getTdID() {
        return tdID;
    }

    public void setTdID(String tdID) {
        this.tdID = tdID;
    }

    public String getTdSessionId() {
        return tdSessionId;
    }

    public void setTdSessionId(String tdSessionId) {
        this.tdSessionId = tdSessionId;
    }

    public String getNetStatus() {
        return netStatus;
    }

    public void setNetStatus(String netStatus) {
        this.netStatus = netStatus;
    }

    public String getNetSignal() {
        return netSignal;
    }

    public void setNetSignal(String netSignal) {
        this.netSignal = netSignal;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getBuildCharacter() {
        return buildCharacter;
    }

    public void setBuildCharacter(String buildCharacter) {
        this.buildCharacter = buildCharacter;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }
}
