/*
 * Holds one environment's name, type, API base and login scheme, host and port; ext keeps extra
 * properties under their full keys, read through getExt.
 */
package com.pelverix.android.tools.env;

import java.util.HashMap;
import java.util.Map;

/**
 * 基本环境配置
 *
 */
public class EnvironmentBean {
    public String  name;
    public EnvironmentType type;
    public String  baseApi;
    public String  baseLoginScheme;
    public String  baseLoginHost;
    public String  baseLoginPort;
    Map<String, String> ext = new HashMap<>();
    
    public String getExt(String key) {
        return ext.get(key);
    }
}
