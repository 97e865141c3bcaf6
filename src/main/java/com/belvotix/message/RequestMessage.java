/*
 * Base request with header, payload and context maps. The constructor stamps a fresh message_id
 * and SDK details. toJson nests the three maps under their names and returns the string built by
 * a_2.a.
 */
package com.belvotix.message;

import com.belvotix.util.IdGenerator;

import java.util.HashMap;
import java.util.Map;

public class RequestMessage {
    /**
     * Not initialized here, so it serializes as null unless a subclass or caller assigns it.
     */
    public Map<String, Object> payload;
    public Map<String, String> header = new HashMap();
    public Map<String, Object> context = new HashMap();

    public RequestMessage() {
        this.header.put("message_id", IdGenerator.generate());
        this.context.put("sdk", this.buildSdkInfo());
    }

    public void setAppKey(String appKey) {
        this.header.put("appkey", appKey);
    }

    public void setTaskId(String taskId) {
        this.header.put("task_id", taskId);
    }

    private Map<String, String> buildSdkInfo() {
        Map<String, String> sdk = new HashMap();
        sdk.put("name", "android-lite-sdk");
        sdk.put("language", "java");
        sdk.put("version", "2.0.2");
        return sdk;
    }

    public String toJson() {
        Map<String, Object> data = new HashMap();
        data.put("header", this.header);
        data.put("payload", this.payload);
        data.put("context", this.context);
        return com.amap.api.col.sln3.a_2.a(data);
    }
}
