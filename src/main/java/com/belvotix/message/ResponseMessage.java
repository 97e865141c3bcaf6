package com.belvotix.message;

import java.util.HashMap;
import java.util.Map;

/**
 * Response header and payload maps, with getters that read name, status and status_text from the
 * header.
 */
public class ResponseMessage {
    public Map<String, Object> header = new HashMap();
    public Map<String, Object> payload = new HashMap();

    public ResponseMessage() {
    }

    public String getName() {
        return (String)this.header.get("name");
    }

    public int getStatus() {
        // Unboxes the value, so a missing status throws NullPointerException.
        return (Integer)this.header.get("status");
    }

    public String getStatusText() {
        return (String)this.header.get("status_text");
    }
}
