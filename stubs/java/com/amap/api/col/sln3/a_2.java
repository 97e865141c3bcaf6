// Stand-in for the AMap SDK's internal JSON helper com.amap.api.col.sln3.a_2 (obfuscated name in a
// vendor jar that is not served): turns a map of maps, lists and values into a JSON string.
package com.amap.api.col.sln3;

import org.json.JSONObject;

import java.util.Map;

public final class a_2 {
    private a_2() {
    }

    public static String a(Map<?, ?> data) {
        return data == null ? "null" : new JSONObject(data).toString();
    }
}
