/*
 * Exposes GET and POST to Cordova scripts. execute routes each action to get or post, which read a
 * request object (url, optional headers, timeout and body) from the first argument, build an
 * HttpEngine through overridable hooks and send the request asynchronously. The hooks cover the
 * builder, cookie jar, interceptors, default headers, default form and that form's target URLs.
 * Here they return null or the single BASE_URL, so subclasses add behaviour by overriding them.
 * Results reach the script through getHttpCallback, and every failure goes through callbackError
 * as a JSON object with a numeric code.
 */
package com.pelverix.cordova.plugin.http;

import android.util.Log;

import com.pelverix.android.common.http.ContentType;
import com.pelverix.android.common.http.HttpEngine;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpPlugin extends CordovaPlugin {

    private static final String TAG = "CVD::HttpPlugin";

    private static final String BASE_URL = "https://www.webapp.example";//默认都带上默认的Url
    /**
     * These are the values of the result's code field: 0 is success; -1 is bad arguments or a
     * throw while building the request; -2 is a network failure; -3 is any status other than 200.
     */
    private static final int CODE_SUCCESS = 0;
    private static final int CODE_ARGUMENTS_ERROR = -1;
    private static final int CODE_CONNECT_FAIL = -2;
    private static final int CODE_STATUS_NOT_OK = -3;

    /**
     * Returning false for any other action lets Cordova report it as unknown. Both handlers report
     * their own outcome through the callback.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("get")) {
            get(args, callbackContext);
            return true;
        } else if (action.equals("post")) {
            post(args, callbackContext);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Any exception while reading arguments or building the engine, such as a missing url, is
     * reported with code -1 and no statusCode.
     */
    private void get(JSONArray args, CallbackContext callbackContext) {
        try {
            JSONObject request = args.getJSONObject(0);
            String url = request.getString("url");
            JSONObject headers = null;
            if (request.has("headers")) {
                headers = request.getJSONObject("headers");
            }

            // 自定义 Builder
            HttpEngine.Builder builder = getDefaultHttpEngineBuilder(BASE_URL);
            // 未自定义，使用默认实现
            if (builder == null) {
                builder = new HttpEngine.Builder(BASE_URL);
            }

            if (request.has("timeout")) { // 自定义超时
                // The script passes milliseconds and the builder takes whole seconds, so integer
                // division truncates: 2500 gives 2, and anything under 1000 gives 0.
                builder.setConnectTimeoutInSec(request.getInt("timeout") / 1000);
            }

            CookieJar cookieJar = getCookie();

            if (cookieJar != null) {
                builder.cookieJar(cookieJar);
            }

            Set<Interceptor> interceptors = getInterceptors();
            if (interceptors != null) {
                for (Interceptor i : interceptors) {
                    builder.addInterceptor(i);
                }
            }

            HttpEngine engine = builder.build();
            // Default headers are merged after the script's headers, so a default replaces the
            // whole value list of any header with the same key.
            Map<String, List<String>> headerMap = jsonObjectToHeaderMap(headers);
            // 设置默认 headers
            Map<String, List<String>> defaultHeaders = getDefaultHeaders();
            if (defaultHeaders != null) {
                headerMap.putAll(defaultHeaders);
            }
            engine.httpGet(UUID.randomUUID().toString(), url, headerMap, null, getHttpCallback(callbackContext));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            callbackError(callbackContext, CODE_ARGUMENTS_ERROR, e.getMessage(), -1);
        }
    }

    private void post(JSONArray args, CallbackContext callbackContext) {
        try {
            JSONObject request = args.getJSONObject(0);
            String url = request.getString("url");
            JSONObject headers = null;
            if (request.has("headers")) {
                headers = request.getJSONObject("headers");
            }

            // 自定义 Builder
            HttpEngine.Builder builder = getDefaultHttpEngineBuilder(BASE_URL);
            // 未自定义，使用默认实现
            if (builder == null) {
                builder = new HttpEngine.Builder(BASE_URL);
            }

            if (request.has("timeout")) { // 自定义超时
                builder.setConnectTimeoutInSec(request.getInt("timeout") / 1000);
            }

            CookieJar cookieJar = getCookie();

            if (cookieJar != null) {
                builder.cookieJar(cookieJar);
            }

            HttpEngine engine = builder.build();
            Map<String, List<String>> headerMap = jsonObjectToHeaderMap(headers);
            // 设置默认 headers
            Map<String, List<String>> defaultHeaders = getDefaultHeaders();
            if (defaultHeaders != null) {
                headerMap.putAll(defaultHeaders);
            }

            Object body = null;
            if (request.has("body")) {
                body = request.get("body");
            }
            // A JSON null body comes back from request.get as JSONObject.NULL, not Java null, so
            // it falls to the last branch and is rejected.
            if (body == null) { // 没body
                engine.httpTextPost(UUID.randomUUID().toString(), url, headerMap, null, ContentType.TEXT_UTF_8, getHttpCallback(callbackContext));
            } else if (body instanceof String) {  // 发送文本 POST
                String m = (String) body;
                // Text bodies are encoded as UTF-8 bytes to match the TEXT_UTF_8 content type.
                engine.httpTextPost(UUID.randomUUID().toString(), url, headerMap, m.getBytes("UTF-8"), ContentType.TEXT_UTF_8, getHttpCallback(callbackContext));
            } else if (body instanceof JSONObject) { // 发送表单 POST
                // A JSON object is sent as form fields. Default fields are merged last and only
                // when isDefaultFormTarget accepts the url, so they overwrite same-named caller
                // fields and are not added for other hosts.
                Map<String, String> bodyMap = jsonObjectToFormMap((JSONObject) body);
                Map<String, String> defaultForm = getDefaultForm();
                if (defaultForm != null && defaultForm.size() > 0 && isDefaultFormTarget(url)) {
                    bodyMap.putAll(defaultForm);
                }
                engine.httpFormPost(UUID.randomUUID().toString(), url, headerMap, bodyMap, getHttpCallback(callbackContext));
            } else {
                // Arrays, numbers and booleans end up here.
                callbackError(callbackContext, CODE_ARGUMENTS_ERROR, "body can only be String or JSON", -1);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            callbackError(callbackContext, CODE_ARGUMENTS_ERROR, e.getMessage(), -1);
        }
    }

    /**
     * Both paths call success or error on the context exactly once per response.
     */
    private Callback getHttpCallback(final CallbackContext callbackContext) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callbackError(callbackContext, CODE_CONNECT_FAIL, e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int status = response.code();

                // Only 200 counts as success. Codes such as 201 or 204 are reported with code -3
                // and the status in statusCode.
                if (status == HttpURLConnection.HTTP_OK) {
                    JSONObject contentObj = new JSONObject();
                    try {
                        contentObj.put("code", CODE_SUCCESS);
                        Headers headers = response.headers();
                        if (headers != null) {
                            contentObj.put("headers", headersToJson(headers));
                        }

                        final ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            BufferedSource source = responseBody.source();
                            // Buffers the whole body before reading it. The body is always decoded
                            // as UTF-8, whatever charset the response declares. A read error is
                            // only logged and success is still sent, possibly without headers or
                            // body.
                            source.request(Long.MAX_VALUE);
                            contentObj.put("body", source.buffer().readString(Charset.forName("UTF-8")));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                    callbackContext.success(contentObj);
                } else {
                    callbackError(callbackContext, CODE_STATUS_NOT_OK, "status=" + status, status);
                }
            }
        };
    }

    /**
     * A status of -1 means there is no HTTP status, so statusCode is left out. A null message
     * makes org.json drop the message key.
     */
    private void callbackError(CallbackContext callbackContext, int code, String message, int status) {
        JSONObject contentObj = new JSONObject();
        try {
            contentObj.put("code", code);
            contentObj.put("message", message);
            if (status != -1) {
                contentObj.put("statusCode", status);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        callbackContext.error(contentObj);
    }

    /**
     * Strings become one-item lists, and arrays keep only their string entries. Any other value
     * still leaves the key mapped to an empty list. Example: {"Accept":["a",1,"b"]} gives Accept
     * -> [a, b].
     */
    private Map<String, List<String>> jsonObjectToHeaderMap(JSONObject jo) {
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        if (jo != null) {
            try {
                Iterator<String> iterator = jo.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();

                    try {
                        Object o = jo.get(key);
                        List<String> values = map.get(key);
                        if (values == null) {
                            values = new ArrayList<String>();
                            map.put(key, values);
                        }
                        if (o instanceof String) {
                            String so = (String) o;
                            values.add(so);
                        } else if (o instanceof JSONArray) {
                            JSONArray ja = (JSONArray) o;
                            for (int i = 0; i < ja.length(); i++) {
                                Object o1 = ja.get(i);
                                if (o1 instanceof String) {
                                    values.add((String) o1);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return map;
    }

    /**
     * @return url 为相对路径，或与 getDefaultFormBaseUrls() 之一同协议、主机、端口时为 true
     */
    public boolean isDefaultFormTarget(String url) {
        try {
            URI target = new URI(url);
            // A url with neither scheme nor host, such as "/api/x", counts as a target.
            if (target.getScheme() == null && target.getHost() == null) {
                return true; // 相对路径，走默认 Url
            }
            for (String baseUrl : getDefaultFormBaseUrls()) {
                URI base = new URI(baseUrl);
                if (base.getScheme().equalsIgnoreCase(target.getScheme())
                        && base.getHost().equalsIgnoreCase(target.getHost())
                        && base.getPort() == target.getPort()) {
                    return true;
                }
            }
        } catch (URISyntaxException e) {
        }
        // Also reached on a malformed url, so no default fields are added.
        return false;
    }

    /**
     * Each value is read with getString. A key that throws is logged and skipped, so the map may
     * hold fewer keys than the object.
     */
    private Map<String, String> jsonObjectToFormMap(JSONObject jo) {
        Map<String, String> map = new HashMap<String, String>();
        if (jo != null) {
            try {
                Iterator<String> iterator = jo.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();

                    try {
                        String value = jo.getString(key);
                        map.put(key, value);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return map;
    }

    /**
     * A header with one value becomes a string and one with several becomes an array, so scripts
     * must handle both shapes for the same name.
     */
    private JSONObject headersToJson(Headers headers) {
        JSONObject jo = new JSONObject();
        if (headers != null) {
            Map<String, List<String>> map = headers.toMultimap();

            for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                if (entry.getValue().size() == 1) {
                    try {
                        jo.put(entry.getKey(), entry.getValue().get(0));
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                } else if (entry.getValue().size() > 1) {
                    JSONArray ja = new JSONArray();
                    for (String s : entry.getValue()) {
                        try {
                            ja.put(s);
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                    try {
                        jo.put(entry.getKey(), ja);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }
        }
        return jo;
    }


    /**
     * Returning null makes get and post build a plain HttpEngine.Builder on BASE_URL.
     */
    protected HttpEngine.Builder getDefaultHttpEngineBuilder(String baseUrl) {
        return null;
    }

    /**
     * @return 应用的 cookie
     */
    protected CookieJar getCookie() {
        // Null means requests run without a cookie jar.
        return null;
    }

    protected Set<Interceptor> getInterceptors() {
        // Null adds no interceptors. Only get reads this hook.
        return null;
    }

    /**
     * @return 默认 headers
     */
    protected Map<String, List<String>> getDefaultHeaders() {
        // Entries returned here replace script headers with the same key.
        return null;
    }

    /**
     * @return 默认 form
     */
    protected Map<String, String> getDefaultForm() {
        // Null or an empty map adds no form fields.
        return null;
    }

    /**
     * @return 默认 form 只发往这些 Url 的主机
     */
    protected String[] getDefaultFormBaseUrls() {
        // With this default, only relative urls and absolute ones with BASE_URL's scheme, host and
        // port get the default form fields.
        return new String[]{BASE_URL};
    }
}
