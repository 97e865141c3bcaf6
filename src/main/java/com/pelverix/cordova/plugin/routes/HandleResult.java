package com.pelverix.cordova.plugin.routes;

import org.json.JSONObject;

/**
 * What a route handler did: success, whether the page's callback is answered now (false when the
 * handler answers it later itself), and the data it gets.
 */
public class HandleResult {
    public boolean success;
    public boolean shouldCallback;
    public JSONObject data;
}
