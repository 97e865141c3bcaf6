/*
 * Adds a JSON body to the HTTP task, built from getFormParams on the first call and cached in a
 * field. Later calls return that same object, even if the parameters would differ by then.
 */
package com.evrario.kfc.knight.net;

import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public abstract class KnightRxHttpJsonTask<S> extends KnightRxHttpTask<S> {
    private static final String TAG = "KnightRxHttpJsonTask";
    private JSONObject body;


    protected JSONObject getJsonBody() {
        if (body == null) {
            JSONObject jsonObject = new JSONObject();
            Map<String, String> map = getFormParams();
            if (map != null) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    try {
                        // Every value goes in as a string. A failed put is logged and that key is
                        // left out.
                        jsonObject.put(entry.getKey(), entry.getValue());
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            }
            body = jsonObject;
        }
        return body;
    }
}
