package com.pelverix.android.common.routes;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain mutable result of routing. Native routes fill appId, moduleId and pagePath; H5 routes fill
 * url. params is never null.
 */
public class URIRouteTarget {

    public String scheme;
    public String appId;
    public String moduleId;
    public String pagePath;
    public String url;
    public Map<String, String> params = new HashMap<>();

    @Override
    public String toString() {
        return "URIRouteTarget{" +
                "scheme='" + scheme + '\'' +
                ", appId='" + appId + '\'' +
                ", moduleId='" + moduleId + '\'' +
                ", pagePath='" + pagePath + '\'' +
                ", url='" + url + '\'' +
                ", params=" + params +
                '}';
    }
}
