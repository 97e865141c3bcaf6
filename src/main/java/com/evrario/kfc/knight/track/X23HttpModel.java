/*
 * Holds fields s, m, sc, i and ts plus a content map c that makeContent fills with request
 * details. toString prints all of them, and getX23Type returns a fixed code.
 */
package com.evrario.kfc.knight.track;

import com.pelverix.x23lib.model.BaseFModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class X23HttpModel extends BaseFModel {

    public int s;
    public String m;
    public int sc;
    public String i;
    public long ts;

    public Map<String, Object> c = new HashMap<>();

    /**
     * Adds url, httpMethod, headers and requestBody to c under keys of the same names, each only
     * when it is non-null, so an omitted part leaves no key. The headers map goes in by reference.
     */
    public void makeContent(String url, String httpMethod, Map<String, List<String>> headers,
                            String requestBody) {

        if (url != null) {
            c.put("url", url);
        }
        if (httpMethod != null) {
            c.put("httpMethod", httpMethod);
        }
        if (headers != null) {
            c.put("headers", headers);
        }
        if (requestBody != null) {
            c.put("requestBody", requestBody);
        }
    }

    @Override
    public String toString() {
        return "X23HttpModel{" +
                "s=" + s +
                ", c=" + c +
                ", m='" + m + '\'' +
                ", sc=" + sc +
                ", i='" + i + '\'' +
                ", ts=" + ts +
                '}';
    }

    @Override
    public int getX23Type() {
        return 8;
    }
}
