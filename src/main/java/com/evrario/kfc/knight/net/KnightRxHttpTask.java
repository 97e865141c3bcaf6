/*
 * Base for the app's Rx HTTP tasks. The constructor registers an auth-header interceptor plus two
 * more: one reports each request and its response or failure to Tracking, and the other remembers
 * the last failed call in static fields read through the getters. Form parameters carry device
 * info, session tokens, location and server-adjusted time, followed by the rider's gateway
 * parameters, which are also merged into URL parameters. Headers add traffic-split values and a
 * composite User-Agent. Cookies live in the shared PersistentCookieStore, looked up by exact host
 * first and then by OkHttp's URL matching.
 */
package com.evrario.kfc.knight.net;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.evrario.kfc.knight.interceptor.AuthHeaderInterceptor;
import com.evrario.kfc.knight.DeviceInfo2;
import com.evrario.kfc.knight.KFCKnightApplication;
import com.evrario.kfc.knight.divide.DivideManager;
import com.evrario.kfc.knight.managers.RiderManager;
import com.evrario.kfc.knight.model.DivideInfoModel;
import com.evrario.kfc.knight.net.cookie.PersistentCookieStore;
import com.evrario.kfc.knight.track.Tracking;
import com.evrario.kfc.knight.util.TimeUtils2;
import com.pelverix.android.common.http.rx.Debugger;
import com.pelverix.android.common.http.rx.RxHttpTask;
import com.pelverix.android.foundation.utils.TimeUtils;
import com.pelverix.android.location.full.queued.Location;
import com.pelverix.android.location.full.queued.LocationManager;
import com.pelverix.android.pass.restfull.core.SfPass;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Version;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONObject;

public abstract class KnightRxHttpTask<S> extends RxHttpTask<S> {

    private static final String TAG = "KnightRxHttpTask";
    /**
     * These statics are shared by every task and overwritten by whichever request finishes last.
     * Only the second interceptor in the constructor writes them.
     */
    private static String lastRequestErrorUrl;
    private static int lastRequestErrorStatusCode;
    private static MotherModel<?> lastErrorModel;
    private static Throwable lastNetworkError;

    public static String getLastRequestErrorUrl() {
        return lastRequestErrorUrl;
    }

    public static int getLastRequestErrorStatusCode() {
        return lastRequestErrorStatusCode;
    }

    public static MotherModel<?> getLastErrorModel() {
        return lastErrorModel;
    }

    public static Throwable getLastNetworkError() {
        return lastNetworkError;
    }

    /**
     * Per-instance flag, so each new task registers its own pair of interceptors once.
     */
    private boolean trackingInterceptorAdded = false;
    /**
     * Used both to URL-encode tracked parameters and to decode response bodies.
     */
    private final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Http请求处理
     */
    public KnightRxHttpTask() {

        // Static switch, so building any task turns off the base library's debug logging globally.
        Debugger.logEnabled = false;

        // Registered before the tracking and error-recording interceptors, in list order.
        interceptors.add(new AuthHeaderInterceptor());
        if (!trackingInterceptorAdded) {
            // Tracking interceptor: generates a track id, reports the request, then reports either
            // a connect failure or the response with its code, headers, body text and elapsed
            // milliseconds. The response or exception is passed on unchanged.
            interceptors.add(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();

                    //我们可以拿到Url等信息进行分析
                    //这里可以根据需要生成trackId, 用来关联请求和结果.
                    try {

                        String url = request.url().toString();
                        // Calls getFormParams again rather than reading the request body, so
                        // location and time values are read anew at this point.
                        Map<String, String> params = getFormParams();
                        StringBuilder sb = new StringBuilder();
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            // For example, {a: "x y", b: "1"} builds "a=x+y&b=1&" before the
                            // trailing "&" is removed.
                            sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), UTF8.displayName())).append("&");
                        }
                        // An empty map leaves an empty string.
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        String paramListStr = sb.toString();

                        Headers header = request.headers();
                        Map<String, List<String>> headerMap = null;
                        if(header != null){
                            headerMap = header.toMultimap();
                        }
                        String httpMethod = request.method();
                        long requestStartTime = System.currentTimeMillis();
                        String trackId = Tracking.Companion.generateTrackId();

                        Tracking.Companion.onHttpRequest(trackId, url, httpMethod, headerMap, paramListStr);

                        Response response = null;
                        int responseCode = 0;
                        Map<String, List<String>> responseHeaders = null;
                        String responseBodyString = "";
                        try {
                            //这里执行了真正的请求,返回了Response.
                            response = chain.proceed(request);
                        } catch (SocketTimeoutException ex) {
                            // Timeouts are reported with the timeout flag set to true. Every
                            // failure is reported, then rethrown so the caller still sees it.
                            long consumeTime = System.currentTimeMillis() - requestStartTime;
                            Tracking.Companion.onHttpConnectFailed(trackId, url, httpMethod, headerMap, paramListStr, true, ex, consumeTime);
                            throw ex;
                        }  catch (IOException ex) {
                            long consumeTime = System.currentTimeMillis() - requestStartTime;
                            Tracking.Companion.onHttpConnectFailed(trackId, url, httpMethod, headerMap, paramListStr, false, ex, consumeTime);
                            throw ex;
                        } catch (Exception ex) {
                            long consumeTime = System.currentTimeMillis() - requestStartTime;
                            Tracking.Companion.onHttpConnectFailed(trackId, url, httpMethod, headerMap, paramListStr, false, ex, consumeTime);
                            throw ex;
                        }


                        // A null response is reported as a failure with no parameter string, then
                        // thrown as a NullPointerException.
                        if (response == null) {
                            NullPointerException ex = new NullPointerException("response is null");
                            long consumeTime = System.currentTimeMillis() - requestStartTime;
                            Tracking.Companion.onHttpConnectFailed(trackId, url, httpMethod, headerMap, null, false, ex, consumeTime);
                            throw ex;
                        }


                        responseCode = response.code();
                        Headers responseHeader = response.headers();
                        if (responseHeader != null) {
                            responseHeaders = responseHeader.toMultimap();
                        }

                        ResponseBody responseBody = response.body();

                        //上报请求到监控埋点
                        if(responseBody != null){
                            // request(Long.MAX_VALUE) buffers the whole body. Reading a clone of
                            // the buffer leaves the original bytes for the real consumer. The text
                            // is decoded as UTF-8 whatever the content type.
                            BufferedSource source = responseBody.source();
                            source.request(Long.MAX_VALUE);
                            Buffer buffer = source.buffer().clone();
                            responseBodyString = buffer.readString(UTF8);
                        }

                        long consumeTime = System.currentTimeMillis() - requestStartTime;
                        Tracking.Companion.onHttpResponse(trackId, url, httpMethod, headerMap, paramListStr, responseCode, responseHeaders, responseBodyString, consumeTime);

                        return response;
                    }catch (Exception ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                        throw ex;
                    }

                }
            });

            // Error-recording interceptor. It remembers a non-200 status, a 200 whose JSON has a
            // nonzero errno, a 200 body without errno or not parseable as JSON, or a thrown
            // exception. A 200 with errno 0 leaves the static fields as they were.
            interceptors.add(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    HttpUrl httpUrl = request.url();
                    String lastUrl = (httpUrl == null ? "" : httpUrl.toString());
                    int lastCode = 0;
                    Response response = null;
                    try {
                        response = chain.proceed(request);
                        //记录是否出现异常情况
                        if (response != null) {
                            lastCode = response.code();
                            // Any code other than 200, including other 2xx codes, is recorded. The
                            // model and exception are cleared so the getters describe only this
                            // call.
                            if (lastCode != 200) {
                                lastRequestErrorUrl = lastUrl;
                                lastRequestErrorStatusCode = lastCode;
                                lastErrorModel = null;
                                lastNetworkError = null;
                            } else {
                                // The do/while(false) lets each missing body, source or buffer
                                // exit with break, leaving the fields untouched.
                                do {
                                    ResponseBody responseBody = response.body();
                                    if (responseBody == null) {
                                        break;
                                    }
                                    BufferedSource source = responseBody.source();
                                    if (source == null) {
                                        break;
                                    }
                                    source.request(Long.MAX_VALUE);
                                    Buffer buffer = source.buffer();
                                    if (buffer == null) {
                                        break;
                                    }
                                    String jsonString = buffer.clone().readString(UTF8);
                                    try {
                                        JSONObject jsonObject = new JSONObject(jsonString);
                                        if (jsonObject != null && jsonObject.has("errno")) {
                                            int errno = jsonObject.getInt("errno");
                                            // Builds a model holding only the envelope fields and
                                            // no data. For example, {"errno":5,"errmsg":"x"} gives
                                            // errno 5 and errmsg "x", with st 0 and lid null.
                                            if (errno != 0) {
                                                lastRequestErrorUrl = lastUrl;
                                                lastRequestErrorStatusCode = lastCode;
                                                MotherModel<Object> model = new MotherModel<>();
                                                model.setErrno(errno);
                                                if (jsonObject.has("st")) {
                                                    model.setSt(jsonObject.getLong("st"));
                                                }
                                                if (jsonObject.has("lid")) {
                                                    model.setLid(jsonObject.getString("lid"));
                                                }
                                                if (jsonObject.has("errmsg")) {
                                                    model.setErrmsg(jsonObject.getString("errmsg"));
                                                }
                                                if (jsonObject.has("errdata")) {
                                                    model.setErrdata(jsonObject.getString("errdata"));
                                                }
                                                lastErrorModel = model;
                                                lastNetworkError = null;
                                            }
                                        } else {
                                            // A JSON object without errno is recorded too, but
                                            // with no model.
                                            lastRequestErrorUrl = lastUrl;
                                            lastRequestErrorStatusCode = lastCode;
                                            lastErrorModel = null;
                                            lastNetworkError = null;
                                        }
                                    } catch (Exception e) {
                                        // A body that fails JSON parsing, or whose errno is not an
                                        // int, is recorded with the parse exception as the network
                                        // error.
                                        lastRequestErrorUrl = lastUrl;
                                        lastRequestErrorStatusCode = lastCode;
                                        lastErrorModel = null;
                                        lastNetworkError = e;
                                    }
                                } while (false);
                            }
                        }
                    } catch (IOException e) {
                        // IO failures are recorded with status 0 and rethrown.
                        Log.e(TAG, e.getMessage(), e);
                        lastRequestErrorUrl = lastUrl;
                        lastRequestErrorStatusCode = 0;
                        lastErrorModel = null;
                        lastNetworkError = e;
                        throw e;
                    } catch (Exception e) {
                        // Other exceptions are recorded with status 0 and not rethrown. The method
                        // then returns the response it holds, which is null when proceed itself
                        // threw.
                        Log.e(TAG, e.getMessage(), e);

                        lastRequestErrorUrl = lastUrl;
                        lastRequestErrorStatusCode = 0;
                        lastErrorModel = null;
                        lastNetworkError = e;
                    }
                    return response;
                }
            });

            trackingInterceptorAdded = true;
        }

    }

    /**
     * Starts from the base map and adds defaults. lat, lng, horaccuracy, speed and lt start as "0"
     * and change only when a last known location exists. Gateway parameters are merged last, so
     * they replace any default with the same key.
     */
    @Override
    public Map<String, String> getFormParams() {
        Map<String, String> map = super.getFormParams();
        // 添加默认值
        map.put("os", "android");
        map.put("osv", DeviceInfo2.getOsVersion());
        map.put("version", DeviceInfo2.getVersionName());
        map.put("model", android.os.Build.BRAND + "," + DeviceInfo2.getDeviceModel());
        map.put("cuid", com.baidu.a.a.c.a_2.a(KFCKnightApplication.Companion.getInstance().mContext));
        map.put("lat", "0");
        map.put("lng", "0");
        map.put("horaccuracy", "0");
        map.put("speed", "0");
        map.put("lt", "0");
        // Session tokens are read from SfPass on every call, so each request carries the current
        // values.
        map.put("KFCUST", SfPass.getUSS());
        map.put("KFCST", SfPass.getSToken());
        Location location = LocationManager.getInstance().getLastLocation();
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // If either coordinate equals Double.MIN_VALUE, both lat and lng stay "0".
            if (latitude != Double.MIN_VALUE && longitude != Double.MIN_VALUE) {
                map.put("lat", "" + latitude);
                map.put("lng", "" + longitude);
            }
            float radius = location.getRadius();
            float speed = location.getSpeed();
            String locaionTime = location.getTimeStr();


            // For example, a speed of 36.0 is sent as "10.0".
            final float mSpped = speed / 3.6F; //km/h -> m/s
            Log.e(TAG, "radius --> " + radius);
            Log.e(TAG, "speed --> " + mSpped);


            map.put("horaccuracy", "" + radius);
            map.put("speed", "" + mSpped);

            // lt is in seconds, shifted by the offset that onSuccess stores from st. For example,
            // a location time of 10,000 ms with offset 3 gives 10 - 3 = 7. An empty or unparseable
            // time string falls back to the device clock, computed the same way.
            if(!TextUtils.isEmpty(locaionTime)){
                try{
                    // 得到的精确的位置的时间,单位为s,为unix 时间戳
                    long lt = TimeUtils.string2Millis(locaionTime ) / 1000 - TimeUtils2.instance.getServerTimeOffset();
                    map.put("lt", "" + lt);
                }catch(Exception e){
                    long lt = System.currentTimeMillis() /1000 - TimeUtils2.instance.getServerTimeOffset();
                    map.put("lt", "" + lt);
                }
            }
            else{
                long lt = System.currentTimeMillis() /1000  - TimeUtils2.instance.getServerTimeOffset();
                map.put("lt", "" + lt);
            }
        }
        putGrayLevelParams(map );
        return map;
    }

    /**
     * Adds the traffic-split headers only for the non-null parts of DivideManager's info. Then
     * adds a User-Agent of app name, version, OkHttp's user agent, SDK level and brand/model, plus
     * an AppVersion header. Each put replaces any base header with the same name.
     */
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> map = super.getHeaders();
        DivideInfoModel divideInfoModel = DivideManager.INSTANCE.getDivideInfo();
        if (divideInfoModel != null) {
            String key = divideInfoModel.getDivideKey();
            String value = divideInfoModel.getDivideValue();
            if (key != null) {
                map.put("router_diversion_key", key);
            }
            if (value != null) {
                map.put("router_diversion_value", value);
            }
        }
        map.put("User-Agent", "android " + "D3-Rider" +
                "," + DeviceInfo2.getVersionName() +
                "," + Version.userAgent() +
                "," + android.os.Build.VERSION.SDK_INT +
                "," + android.os.Build.BRAND + "/" + DeviceInfo2.getDeviceModel());
        map.put("AppVersion",DeviceInfo2.getVersionName());
        return map;
    }

    @Override
    public Map<String, String> getUrlParams() {
        // The same gateway parameters merged into the form map are added to the URL parameters
        // here.
        Map<String, String> map = super.getUrlParams();
        putGrayLevelParams(map );
        return map;
    }

    /**
     * Reads the rider's query_params string from RiderManager and does nothing when there is no
     * rider info or the string is empty. Map.put overwrites existing keys, so a pair such as os=x
     * replaces the default.
     */
    private void putGrayLevelParams(Map<String, String> map ){
        //网关参数添加
        if (RiderManager.Companion.getInstance().getRiderInfo() != null) {
            String params = RiderManager.Companion.getInstance().getRiderInfo().getQuery_params();
            if(!TextUtils.isEmpty(params)){
                // Splits "a=1&b=2" into pairs; a pair without '=' is skipped, and only the part
                // after the first '=' is kept whole as the value.
                String[] g_paramList = params.split("&");
                for (String str : g_paramList) {
                    String[] param_group = str.split("=", 2);
                    if (param_group.length >= 2) {
                        map.put(param_group[0], param_group[1]);
                    }
                }
            }
        }
    }


    @Override
    public CookieJar createCookieStore() {
        // Cookie jar backed by the process-wide PersistentCookieStore, so every task shares one
        // cookie set.
        return new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                // Each received cookie is stored, whatever the request URL was.
                for (Cookie cookie : list) {
                    PersistentCookieStore.getInstance().add(cookie);
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                CookiesFuncKt.copyCookieToNewDomain();
                String host = httpUrl.host();
                // 获取指定domain下面的cookie , 如果没有返回所有与该请求匹配的
                List<Cookie> domainCookie = PersistentCookieStore.getInstance().getDomainCookies(host);
                // Falls back when the exact-host lookup returns null or an empty list. It scans
                // all stored cookies and keeps those that OkHttp's Cookie.matches accepts for this
                // URL by domain, path and secure rules. If none match, an empty list is returned.
                if (domainCookie == null || domainCookie.size() == 0) {
                    List<Cookie> matchedCookie = new ArrayList<>();
                    List<Cookie> allCookie = PersistentCookieStore.getInstance().getAll();
                    if (allCookie != null) {
                        for (Cookie cookie : allCookie) {
                            if (cookie != null && cookie.matches(httpUrl)) {
                                matchedCookie.add(cookie);
                            }
                        }
                    }
                    domainCookie = matchedCookie;
                }

                return domainCookie;
            }
        };
    }

}
