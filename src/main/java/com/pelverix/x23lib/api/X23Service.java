/*
 * Declares a service set up through init with the application, an environment base string and
 * type, and session settings, which then accepts identity values and string extras, reports
 * BaseFModel instances with a JSONObject, and exposes device information.
 */
package com.pelverix.x23lib.api;

import android.app.Application;

import com.pelverix.x23lib.SessionConfig;
import com.pelverix.x23lib.model.BaseFModel;
import com.pelverix.x23lib.model.DeviceInfo;
import com.pelverix.x23lib.model.EnvType;

import org.json.JSONObject;

public interface X23Service {
    void init(Application application, String envBase, EnvType envType, SessionConfig sessionConfig);

    void setTdId(String tdId);

    void setTdSessionId(String tdSessionId);

    void setCity(String city);

    void setPhone(String phone);

    void setUserCode(String userCode);

    void putExtra(String key, String value);

    String getExtra(String key);

    void report(BaseFModel x23model, JSONObject extent);

    void clearSession();

    DeviceInfo getDeviceInfo();

    String getDeviceId();
}
