/*
 * Serves native-message routes from a hybrid web page. handleRoutes reduces the route to its last
 * path segment and answers in one of two ways. It either answers at once, by returning a
 * HandleResult whose data holds a JSON object under "data", or later, by returning shouldCallback
 * false and replying through doSuccessCallback or doErrorCallback on the CallbackContext. The
 * payloads come from generate*Json helpers that read rider, order, device, performance and
 * last-API-error state from app-wide singletons. Location routes share the static
 * lastAddressLocation cache and fall back to a one-shot fix from LocationManager, while
 * httpRequest forwards a page request through HttpEngine and unmatched routes go to RoutesPlugin.
 */
package com.pelverix.cordova.plugin.routes;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.a.a.c.a_2;
import com.google.gson.Gson;
import com.evrario.kfc.knight.DeviceInfo2;
import com.evrario.kfc.knight.KFCKnightApplication;
import com.evrario.kfc.knight.util.TimeUtils2;
import com.evrario.kfc.knight.divide.DivideManager;
import com.evrario.kfc.knight.managers.OrderListManager;
import com.evrario.kfc.knight.managers.RiderManager;
import com.evrario.kfc.knight.model.CabinetInfo;
import com.evrario.kfc.knight.model.DivideInfoModel;
import com.evrario.kfc.knight.model.OrderListModel;
import com.evrario.kfc.knight.model.OrderModel;
import com.evrario.kfc.knight.model.OrderUnfinishList;
import com.evrario.kfc.knight.model.RiderAdvise;
import com.evrario.kfc.knight.model.RiderExam;
import com.evrario.kfc.knight.model.RiderInfo;
import com.evrario.kfc.knight.model.ShopPhoneItem;
import com.evrario.kfc.knight.net.KnightRxHttpTask;
import com.evrario.kfc.knight.net.MotherModel;
import com.pelverix.android.common.crash.handler.Utils;
import com.pelverix.android.common.http.HttpEngine;
import com.pelverix.cordova.plugin.http.CustomHttpPlugin;
import com.pelverix.android.foundation.Screens;
import com.pelverix.android.foundation.utils.StringUtils;
import com.pelverix.android.foundation.utils.TimeUtils;
import com.pelverix.android.location.full.queued.Location;
import com.pelverix.android.location.full.queued.LocationManager;
import com.pelverix.android.pass.restfull.core.SfPass;
import com.pelverix.android.stat.performance.monitoring.Battery;
import com.pelverix.android.stat.performance.monitoring.Cpu;
import com.pelverix.android.stat.performance.monitoring.Memory;
import com.pelverix.android.webcontainer.WebViewActivity;
import com.pelverix.android.location.full.queued.LocationErrorEnum;
import com.pelverix.android.location.full.queued.LocationListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义路由实现
 *
 */
public class CustomRoutesPlugin extends RoutesPlugin {
    private static final String TAG = "CustomRoutesPlugin";

    /**
     * Route names are compared against the last segment of the route path, not against the full
     * path.
     */
    private static final String PATH_NETWORK_FORM_PARAM = "getHttpRequestArguments";
    private static final String PATH_RIDER_PERSONAL_INFO = "getRiderPersonalInfo";
    private static final String PATH_WORK_STATUS_INFO = "getWorkStatusInfo";
    private static final String PATH_DEVICE_INFO = "getDeviceInfo";
    private static final String PATH_RUNTIME_PERFORMANCE = "getRuntimePerformance";
    private static final String PATH_ORDER_LIST = "getOrderList";
    private static final String PATH_RECENT_API_ERROR = "getRecentApiError";
    private static final String PATH_LOCATION = "getLocation";
    private static final String PATH_ADDRESS = "getAddress";
    private static final String PATH_CONTAINER_BACK = "containerBack";
    private static final String PATH_HTTP_REQUEST = "httpRequest";
    /**
     * Error code for httpRequest failures: an empty url or a transport failure. HTTP status errors
     * use the status itself as the code instead.
     */
    private static final int CODE_HTTP_REQUEST_FAILED = 20002;

    private static final String PATH_SNAPSHOT = "snapshot";
    private static final String PATH_GET_RIDER_INFO = "getRiderInfo";
    /**
     * Most recent successful AMap fix that carried a non-empty address, stored as a clone. It is
     * static, so every plugin instance reads and writes the same cache. getLocation and getAddress
     * trust it for five minutes, and snapshot trusts it for 24 hours.
     */
    private static AMapLocation lastAddressLocation;

    /**
     * 使用此方法处理页面需要使用的路由
     *
     * @param schema        路由类型
     * @param phase         路由生命周期
     * @param routePath     路由路径
     * @param params        路由参数
     * @param callbackContext js监听端
     * @return 返回相应的回调方法
     */
    @Override
    protected HandleResult handleRoutes(Schema schema, ModulePhase phase, String routePath,
                                        Map<String, String> params, CallbackContext callbackContext) {
        // Only NATIVE_MESSAGE routes are handled here. Every other schema, and any unmatched path,
        // falls through to RoutesPlugin unchanged.
        if (Schema.NATIVE_MESSAGE == schema) {
            String path = routePath;
            // Keep only the text after the last slash, e.g. "app/native/getLocation" becomes
            // "getLocation". A path that ends in a slash, such as "app/", is compared whole and so
            // matches no constant.
            if (routePath.contains("/") && !routePath.endsWith("/")) {
                path = routePath.substring(routePath.lastIndexOf("/") + 1);
            }
            // Synchronous routes fill handleResult.data and set shouldCallback true, so the reply
            // carries the returned data.
            if (PATH_NETWORK_FORM_PARAM.equals(path)) {
                HandleResult handleResult = new HandleResult();
                Map<String, String> networkFormParams = getFormParams();
                handleResult.data = new JSONObject();
                JSONObject data = new JSONObject();
                // A failing put drops only that one entry, and the remaining entries are still
                // copied.
                for (Map.Entry<String, String> entry : networkFormParams.entrySet()) {
                    try {
                        data.put(entry.getKey(), entry.getValue());
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
                try {
                    handleResult.data.put("data", data);
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                // The form is always answered with success, even if getFormParams stopped part way
                // and returned fewer fields.
                handleResult.shouldCallback = true;
                handleResult.success = true;
                return handleResult;
            } else if (PATH_CONTAINER_BACK.equals(path)) {
                try {
                    // The top activity is closed only when it is a WebViewActivity. Any other
                    // activity is left open, and the route still reports success.
                    Activity activity = KFCKnightApplication.Companion.getInstance().getTopActivity();
                    if (activity instanceof WebViewActivity) {
                        activity.finish();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                HandleResult handleResult = new HandleResult();
                handleResult.shouldCallback = true;
                handleResult.success = true;
                return handleResult;
            } else if (PATH_HTTP_REQUEST.equals(path)) {
                // shouldCallback is left at its default here. The page's reply comes from the HTTP
                // callbacks in handleSendHttpRequest, which may run after this method returns.
                HandleResult handleResult = new HandleResult();
                handleResult.success = true;
                handleSendHttpRequest(params, callbackContext);
                return handleResult;
            } else if (PATH_GET_RIDER_INFO.equals(path)) {
                HandleResult handleResult = new HandleResult();
                // The rider is serialized wholesale with Gson, unlike getRiderPersonalInfo, which
                // picks fields and fills defaults. With no rider, data stays unset, yet success is
                // still true.
                if (RiderManager.Companion.getInstance().getRiderInfo() != null) {
                    try {
                        handleResult.data = new JSONObject();
                        String riderInfo = new Gson().toJson(RiderManager.Companion.getInstance().getRiderInfo());
                        JSONObject dataJson = new JSONObject(riderInfo);
                        handleResult.data.put("data", dataJson);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
                handleResult.shouldCallback = true;
                handleResult.success = true;
                return handleResult;
            } else if (PATH_RIDER_PERSONAL_INFO.equals(path)) {
                HandleResult handleResult = new HandleResult();
                RiderInfo riderInfo = RiderManager.Companion.getInstance().getRiderInfo();
                if (riderInfo != null) {
                    try {
                        handleResult.data = new JSONObject();
                        JSONObject riderDataJson = generateRiderInfoJson(riderInfo);
                        handleResult.data.put("data", riderDataJson);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
                handleResult.shouldCallback = true;
                handleResult.success = true;
                return handleResult;
            } else if (PATH_WORK_STATUS_INFO.equals(path)) {
                HandleResult handleResult = new HandleResult();
                RiderInfo riderInfo = RiderManager.Companion.getInstance().getRiderInfo();
                if (riderInfo != null) {
                    try {
                        handleResult.data = new JSONObject();
                        JSONObject workStatus = generateRiderWorkStatusJson(riderInfo);
                        handleResult.data.put("data", workStatus);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
                handleResult.shouldCallback = true;
                handleResult.success = true;
                return handleResult;
            } else if (PATH_DEVICE_INFO.equals(path)) {
                // Device and performance data need no rider, so these routes always build data,
                // even if some of the fields failed.
                HandleResult handleResult = new HandleResult();
                try {
                    handleResult.data = new JSONObject();
                    JSONObject deviceInfoJson = generateDeviceInfoJson();
                    handleResult.data.put("data", deviceInfoJson);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                handleResult.shouldCallback = true;
                handleResult.success = true;
                return handleResult;
            } else if (PATH_RUNTIME_PERFORMANCE.equals(path)) {
                HandleResult handleResult = new HandleResult();
                try {
                    handleResult.data = new JSONObject();
                    JSONObject runtimePerformance = generatePerformanceJson();
                    handleResult.data.put("data", runtimePerformance);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                handleResult.shouldCallback = true;
                handleResult.success = true;
                return handleResult;
            } else if (PATH_ORDER_LIST.equals(path)) {
                HandleResult handleResult = new HandleResult();
                // getOriginOrderList may return null. In that case data is left unset rather than
                // set to an empty object.
                OrderUnfinishList orderList = OrderListManager.Companion.getInstance().getOriginOrderList();
                if (orderList != null) {
                    try {
                        handleResult.data = new JSONObject();
                        JSONObject orderListJson = generateOrderListJson(orderList);
                        handleResult.data.put("data", orderListJson);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
                handleResult.shouldCallback = true;
                handleResult.success = true;
                return handleResult;
            } else if (PATH_RECENT_API_ERROR.equals(path)) {
                HandleResult handleResult = new HandleResult();
                // The four values are read separately from static accessors and passed through as
                // read. A null url or model just leaves those keys out of the JSON.
                String errorUrl = KnightRxHttpTask.getLastRequestErrorUrl();
                int statusCode = KnightRxHttpTask.getLastRequestErrorStatusCode();
                MotherModel motherModel = KnightRxHttpTask.getLastErrorModel();
                Throwable networkError = KnightRxHttpTask.getLastNetworkError();
                try {
                    handleResult.data = new JSONObject();
                    JSONObject errorJson = generateApiErrorJson(errorUrl, statusCode, motherModel, networkError);
                    handleResult.data.put("data", errorJson);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                handleResult.shouldCallback = true;
                handleResult.success = true;
                return handleResult;
            } else if (PATH_LOCATION.equals(path)) {
                // shouldCallback is false because the helper answers through callbackContext
                // itself, possibly only after a fresh location fix.
                getLocationAndCallback(callbackContext);
                HandleResult handleResult = new HandleResult();
                handleResult.shouldCallback = false;
                handleResult.success = true;
                return handleResult;
            } else if (PATH_ADDRESS.equals(path)) {
                // Replies later with province, city, district, street and address only, with no
                // coordinates.
                getAddressAndCallback(callbackContext);
                HandleResult handleResult = new HandleResult();
                handleResult.shouldCallback = false;
                handleResult.success = true;
                return handleResult;
            } else if (PATH_SNAPSHOT.equals(path)) {
                snapshot(callbackContext);
                HandleResult handleResult = new HandleResult();
                handleResult.shouldCallback = false;
                handleResult.success = true;
                return handleResult;
            }
            // A NATIVE_MESSAGE path with no match here is still passed to the parent.
            return super.handleRoutes(schema, phase, routePath, params, callbackContext);
        } else {
            return super.handleRoutes(schema, phase, routePath, params, callbackContext);
        }
    }

    /**
     * Builds the common form fields that a page request carries. Defaults are written first (lat,
     * lng, horaccuracy, speed and lt as "0"). They are then overwritten from the last location,
     * then by the rider's query_params, and finally by divide info, so later sources win on
     * duplicate keys. Any exception stops filling and returns what was put so far.
     */
    public Map<String, String> getFormParams() {
        Map<String, String> formParams = new HashMap<>();
        try {
            formParams.put("os", "android");
            formParams.put("osv", DeviceInfo2.getOsVersion());
            formParams.put("version", DeviceInfo2.getVersionName());
            formParams.put("model", Build.BRAND + "," + DeviceInfo2.getDeviceModel());
            // cuid is the value a_2.a returns for the application context.
            formParams.put("cuid", a_2.a(KFCKnightApplication.Companion.getInstance().mContext));
            formParams.put("lat", "0");
            formParams.put("lng", "0");
            formParams.put("horaccuracy", "0");
            formParams.put("speed", "0");
            formParams.put("lt", "0");
            // HashMap accepts null values, so a missing token is stored as null rather than
            // skipped.
            formParams.put("KFCUST", SfPass.getUSS());
            formParams.put("KFCST", SfPass.getSToken());
            Location location = LocationManager.getInstance().getLastLocation();
            if (location != null) {
                double lat = location.getLatitude();
                double lng = location.getLongitude();
                // Double.MIN_VALUE on either coordinate is treated as unset, which leaves both at
                // "0". A real 0.0 coordinate is sent as "0.0".
                if (lat != Double.MIN_VALUE && lng != Double.MIN_VALUE) {
                    formParams.put("lat", lat + "");
                    formParams.put("lng", lng + "");
                }
                float horaccuracy = location.getRadius();
                float speed = location.getSpeed();
                String time = location.getTimeStr();
                // The reported speed is divided by 3.6 before sending, e.g. 36 becomes 10.0.
                speed = speed / 3.6f;
                Log.e("KnightRxHttpTask", "radius --> " + horaccuracy);
                Log.e("KnightRxHttpTask", "speed --> " + speed);
                formParams.put("horaccuracy", horaccuracy + "");
                formParams.put("speed", speed + "");
                // lt is the fix time in whole seconds minus the server time offset. For example, a
                // time parsing to 1,000,500 ms gives 1000 s (integer division drops the rest), and
                // with an offset of 3 it sends "997". An empty or unparsable time falls back to
                // the current clock, with the same offset applied.
                long result;
                if (!TextUtils.isEmpty(time)) {
                    try {
                        long timeMillis = TimeUtils.string2Millis(time);
                        result = timeMillis / 1000 - TimeUtils2.instance.getServerTimeOffset();
                    } catch (Exception e) {
                        result = System.currentTimeMillis() / 1000 - TimeUtils2.instance.getServerTimeOffset();
                    }
                } else {
                    result = System.currentTimeMillis() / 1000 - TimeUtils2.instance.getServerTimeOffset();
                }
                formParams.put("lt", result + "");
            }
            // This runs after the location fields, so a query_params key such as lat overwrites
            // them.
            putGrayLevelParams(formParams);

            // divideValue is sent twice, as router_diversion_value and as cityId. A null key or
            // value leaves its field out.
            DivideInfoModel divideInfoModel = DivideManager.INSTANCE.getDivideInfo();
            if (divideInfoModel != null) {
                String divideKey = divideInfoModel.getDivideKey();
                String divideValue = divideInfoModel.getDivideValue();
                if (divideKey != null) {
                    formParams.put("router_diversion_key", divideKey);
                }
                if (divideValue != null) {
                    formParams.put("router_diversion_value", divideValue);
                    formParams.put("cityId", divideValue);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
        return formParams;
    }

    /**
     * Splits the rider's query_params on '&' and each pair on the first '=' only. For example,
     * "a=1&b=x=y&c" adds a→"1" and b→"x=y", while "c" has no '=' and is skipped. Nothing is added
     * when there is no rider or the string is empty.
     */
    private void putGrayLevelParams(Map<String, String> params) {
        if (RiderManager.Companion.getInstance().getRiderInfo() != null) {
            String query_params = RiderManager.Companion.getInstance().getRiderInfo().getQuery_params();
            if (!TextUtils.isEmpty(query_params)) {
                String[] strings = query_params.split("&");
                for (String param : strings) {
                    String[] array = param.split("=", 2);
                    if (array.length >= 2) {
                        params.put(array[0], array[1]);
                    }
                }
            }
        }
    }

    /**
     * Gathers every diagnostic section into one reply for the page. result holds data from the
     * start, so keys added to data afterwards end up in the reply, including the address added
     * later in a location callback. Sections with no source get an empty object rather than being
     * left out.
     */
    private void snapshot(CallbackContext callbackContext) {
        try {
            JSONObject result = new JSONObject();
            JSONObject data = new JSONObject();
            result.put("data", data);
            RiderInfo riderInfo = RiderManager.Companion.getInstance().getRiderInfo();
            if (riderInfo != null) {
                JSONObject riderDataJson = generateRiderInfoJson(riderInfo);
                data.put("riderPersonalInfo", riderDataJson);
                JSONObject workStatus = generateRiderWorkStatusJson(riderInfo);
                data.put("workStatusInfo", workStatus);
            } else {
                data.put("riderPersonalInfo", new JSONObject());
                data.put("workStatusInfo", new JSONObject());
            }
            JSONObject deviceInfoJson = generateDeviceInfoJson();
            data.put("deviceInfo", deviceInfoJson);
            JSONObject runtimePerformance = generatePerformanceJson();
            data.put("performance", runtimePerformance);
            OrderUnfinishList unfinishList = OrderListManager.Companion.getInstance().getOriginOrderList();
            if (unfinishList != null) {
                JSONObject orderListJson = generateOrderListJson(unfinishList);
                data.put("orderList", orderListJson);
            } else {
                data.put("orderList", new JSONObject());
            }
            String errorUrl = KnightRxHttpTask.getLastRequestErrorUrl();
            int statusCode = KnightRxHttpTask.getLastRequestErrorStatusCode();
            MotherModel motherModel = KnightRxHttpTask.getLastErrorModel();
            Throwable networkError = KnightRxHttpTask.getLastNetworkError();
            JSONObject errorJson = generateApiErrorJson(errorUrl, statusCode, motherModel, networkError);
            data.put("apiRecentError", errorJson);

            final Location lastLocation = LocationManager.getInstance().getLastLocation();
            // A last location younger than 24 hours (86,400,000 ms) is used as is, and only the
            // address may still need a fix. Otherwise needCoord asks for a fresh fix to supply the
            // location too.
            if (lastLocation != null && (System.currentTimeMillis() - lastLocation.getTimeMills()) < 1000 * 60 * 60 * 24) {
                JSONObject locationJson = generateLocationJson(lastLocation);
                data.put("location", locationJson);
                getLocationAddressAndCallback(result, data, callbackContext, false);
            } else {
                getLocationAddressAndCallback(result, data, callbackContext, true);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            // The exception's message becomes the error text with code 20003. No partial snapshot
            // is sent in that case.
            doErrorCallback(callbackContext, e.getMessage(), 20003);
        }
    }

    /**
     * Null strings become "" and null numbers 0, so the page always sees these keys. work_type and
     * the rider_exam fields are put as returned, and org.json drops a key whose value is null.
     */
    private JSONObject generateRiderInfoJson(RiderInfo riderInfo) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("rider_name", riderInfo.getRider_name() == null ? "" : riderInfo.getRider_name());
            obj.put("rider_phone", riderInfo.getRider_phone() == null ? "" : riderInfo.getRider_phone());
            obj.put("rider_id", riderInfo.getRider_id() == null ? "" : riderInfo.getRider_id());
            obj.put("work_type", riderInfo.getWork_type());
            obj.put("rider_work_type", riderInfo.getRider_work_type() == null ? 0 : riderInfo.getRider_work_type());
            RiderExam riderExam = riderInfo.getRider_exam();
            if (riderExam != null) {
                JSONObject riderExamJson = new JSONObject();
                // riderExamJson is attached before it is filled. obj holds the same object, so the
                // later puts still show in the result.
                obj.put("rider_exam", riderExamJson);
                riderExamJson.put("exam_link", riderExam.getExam_link());
                riderExamJson.put("force_exam", riderExam.getForce_exam());
                riderExamJson.put("exam_signed", riderExam.getExam_signed());
            }
            obj.put("query_params", riderInfo.getQuery_params() == null ? "" : riderInfo.getQuery_params());
            obj.put("idcredit", riderInfo.getIdcredit() == null ? "" : riderInfo.getIdcredit());
            obj.put("is_new", riderInfo.is_new() == null ? 0 : riderInfo.is_new());
            obj.put("chinesename", riderInfo.getChinesename() == null ? "" : riderInfo.getChinesename());
            obj.put("authentication_status", riderInfo.getAuthentication_status() == null ? 0 : riderInfo.getAuthentication_status());
            obj.put("check_feature_url", riderInfo.getCheck_feature_url() == null ? "" : riderInfo.getCheck_feature_url());
            obj.put("sex", riderInfo.getSex() == null ? 0 : riderInfo.getSex());
            obj.put("age", riderInfo.getAge() == null ? 0 : riderInfo.getAge());
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return obj;
    }

    /**
     * phone_list is written only for a non-empty list, so an empty or null list leaves the key out
     * rather than sending [].
     */
    private JSONObject generateRiderWorkStatusJson(RiderInfo riderInfo) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("work_status", riderInfo.getWork_status());
            obj.put("healthcard_notice", riderInfo.getHealthcard_notice() == null ? "" : riderInfo.getHealthcard_notice());
            obj.put("rest_time", riderInfo.getRest_time() == null ? "" : riderInfo.getRest_time());
            List<ShopPhoneItem> list = riderInfo.getPhone_list();
            if (list != null && list.size() > 0) {
                JSONArray phoneList = new JSONArray();
                obj.put("phone_list", phoneList);
                for (int i = 0; i < list.size(); i++) {
                    ShopPhoneItem shopPhoneItem = list.get(i);
                    JSONObject shopPhoneObj = new JSONObject();
                    phoneList.put(shopPhoneObj);
                    shopPhoneObj.put("shop_name", shopPhoneItem.getShop_name());
                    shopPhoneObj.put("shop_phone", shopPhoneItem.getShop_phone());
                }
            }
            obj.put("schedule_notice", riderInfo.getSchedule_notice() == null ? "" : riderInfo.getSchedule_notice());
            obj.put("aoi_name", riderInfo.getAoi_name() == null ? "" : riderInfo.getAoi_name());
            obj.put("in_shop", riderInfo.getIn_shop());
            obj.put("check_status", riderInfo.getCheck_status() == null ? 0 : riderInfo.getCheck_status());
            obj.put("check_result", riderInfo.getCheck_result() == null ? "" : riderInfo.getCheck_result());
            obj.put("is_force_status", riderInfo.is_force_status() == null ? 0 : riderInfo.is_force_status());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return obj;
    }

    /**
     * Each value comes from DeviceInfo2 or Screens. If one throws, filling stops and the keys
     * already put are returned.
     */
    private JSONObject generateDeviceInfoJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appPackageName", DeviceInfo2.getPackageName());
            obj.put("appVersion", DeviceInfo2.getVersionName());
            obj.put("osName", Utils.isHarmonyOs() ? "HarmonyOs" : "Android");
            obj.put("osVersion", DeviceInfo2.getOsVersion());
            obj.put("osModel", DeviceInfo2.getDeviceModel());
            obj.put("deviceId", DeviceInfo2.getDeviceId());
            obj.put("imei", DeviceInfo2.getImei());
            // The address integer is rendered by intToIp, highest byte first.
            obj.put("ip", intToIp(DeviceInfo2.getIpAddress()));
            obj.put("mac", DeviceInfo2.getMacAddress());
            // The network type is shifted up by one, e.g. 0 is sent as 1.
            obj.put("network", DeviceInfo2.getNetworkType() + 1);
            JSONObject screenObj = new JSONObject();
            obj.put("screen", screenObj);
            screenObj.put("density", Screens.getScreenDensity());
            screenObj.put("density", Screens.getScreenDensity());
            screenObj.put("width", Screens.getScreenWidth());
            screenObj.put("height", Screens.getScreenHeight());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return obj;
    }

    /**
     * Each monitor's stat uses the Cordova context. All three share one try, so a failure in cpu
     * leaves memory and battery out.
     */
    private JSONObject generatePerformanceJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cpu", new Cpu().stat(this.cordova.getContext()));
            obj.put("memory", new Memory().stat(this.cordova.getContext()));
            obj.put("battery", new Battery().stat(this.cordova.getContext()));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return obj;
    }

    /**
     * Mirrors the order tree, where groupList[i].list[j][k] is one OrderModel. Empty or null group
     * lists and inner lists leave their key out. Any exception ends the walk and returns what was
     * built so far.
     */
    private JSONObject generateOrderListJson(OrderUnfinishList orderList) {
        JSONObject obj = new JSONObject();
        try {
            RiderAdvise riderAdvise = orderList.getRider_advise();
            if (riderAdvise != null) {
                JSONObject riderAdviseJson = new JSONObject();
                obj.put("rider_advise", riderAdviseJson);
                riderAdviseJson.put("shopName", riderAdvise.getShop_name());
                riderAdviseJson.put("shopAddress", riderAdvise.getShop_address());
                riderAdviseJson.put("shopLatitude", riderAdvise.getLat());
                riderAdviseJson.put("shopLongitude", riderAdvise.getLng());
                riderAdviseJson.put("reason", riderAdvise.getReason());
            }
            List<OrderListModel> groupList = orderList.getGroup_list();
            if (groupList != null && groupList.size() > 0) {
                JSONArray groupListJson = new JSONArray();
                obj.put("groupList", groupListJson);
                for (int i = 0; i < groupList.size(); i++) {
                    OrderListModel orderListModel = groupList.get(i);
                    JSONObject orderListModelJson = new JSONObject();
                    groupListJson.put(orderListModelJson);
                    orderListModelJson.put("tips", orderListModel.getTips());
                    List<List<OrderModel>> list = orderListModel.getList();
                    if (list != null && list.size() > 0) {
                        JSONArray listJson = new JSONArray();
                        orderListModelJson.put("list", listJson);
                        for (int j = 0; j < list.size(); j++) {
                            List<OrderModel> orderModelList = list.get(j);
                            JSONArray orderModelListJson = new JSONArray();
                            listJson.put(orderModelListJson);
                            for (int k = 0; k < orderModelList.size(); k++) {
                                OrderModel orderModel = orderModelList.get(k);
                                JSONObject orderModelJson = new JSONObject();
                                orderModelListJson.put(orderModelJson);
                                orderModelJson.put("orderId", orderModel.getOrderId());
                                orderModelJson.put("outOrderId", orderModel.getOutOrderId());
                                orderModelJson.put("orderType", orderModel.getOrderType());
                                orderModelJson.put("totalPrice", orderModel.getTotalPrice());
                                orderModelJson.put("expectTime", orderModel.getExpectTime());
                                orderModelJson.put("remark", orderModel.getRemark());
                                orderModelJson.put("shopId", orderModel.getShopId());
                                orderModelJson.put("shopName", orderModel.getShopName());
                                orderModelJson.put("shopAddress", orderModel.getShopAddress());
                                orderModelJson.put("shopPhone", orderModel.getShopPhone());
                                orderModelJson.put("shopLatitude", orderModel.getShopLat());
                                orderModelJson.put("shopLongitude", orderModel.getShopLng());
                                orderModelJson.put("userName", orderModel.getUserName());
                                orderModelJson.put("userPhone", orderModel.getUserPhone());
                                orderModelJson.put("userConcealPhone", orderModel.getUserConcealPhone());
                                orderModelJson.put("userLatitude", orderModel.getUserLat());
                                orderModelJson.put("userLongitude", orderModel.getUserLng());
                                orderModelJson.put("isBigOrder", orderModel.isBigOrder());
                                orderModelJson.put("brandAbbr", orderModel.getBrandAbbr());
                                orderModelJson.put("brandId", orderModel.getBrandId());
                                orderModelJson.put("brandName", orderModel.getBrandName());
                                orderModelJson.put("enterpriseGroup", orderModel.getEnterpriseGroup());
                                orderModelJson.put("enterpriseSubGroup", orderModel.getEnterpriseSubGroup());
                                orderModelJson.put("estimateDishesTime", orderModel.getEstimateDishesTime());
                                orderModelJson.put("needTakePhoto", orderModel.getNeedTakePhoto());
                                // cabinetInfo appears only when the order has one.
                                CabinetInfo cabinetInfo = orderModel.getCabinetInfo();
                                if (cabinetInfo != null) {
                                    JSONObject cabinetInfoJson = new JSONObject();
                                    orderModelJson.put("cabinetInfo", cabinetInfoJson);
                                    cabinetInfoJson.put("cabinetNum", cabinetInfo.getCabinet_num());
                                    cabinetInfoJson.put("cabinetQrCode", cabinetInfo.getCabinet_qr_code());
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return obj;
    }

    /**
     * url and statusCode are always put. Model fields are added only when there is a model, and
     * for networkError only its message is sent. A null url leaves the key out.
     */
    private JSONObject generateApiErrorJson(String errorUrl, int statusCode, MotherModel<?> motherModel, Throwable networkError) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("url", errorUrl);
            obj.put("statusCode", statusCode);
            if (motherModel != null) {
                obj.put("st", motherModel.getSt());
                obj.put("st", motherModel.getSt());
                obj.put("errno", motherModel.getErrno());
                obj.put("lid", motherModel.getLid());
                obj.put("errmsg", motherModel.getErrmsg());
                obj.put("errdata", motherModel.getErrdata());
            }
            if (networkError != null) {
                obj.put("networkError", networkError.getMessage());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return obj;
    }

    /**
     * Reads the LocationManager wrapper. coordType comes from the AMap fix it wraps, and if that
     * throws, the keys put before it remain.
     */
    private JSONObject generateLocationJson(Location location) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("latitude", location.getLatitude());
            obj.put("longitude", location.getLongitude());
            obj.put("accuracy", location.getAccuracy());
            obj.put("speed", location.getSpeed());
            obj.put("timeStamp", location.getTimeMills());
            obj.put("date", location.getTimeStr());
            obj.put("address", location.getAddrStr());
            obj.put("type", location.getLocType());
            obj.put("coordType", location.getAMapLocation().getCoordType());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return obj;
    }

    /** One fix from LocationManager (the AMap fix it wraps, or the failed one) for the listener. */
    private void startLocation(final AMapLocationListener listener) {
        // Bridges a one-shot LocationManager request to an AMapLocationListener. On success it
        // passes the wrapped AMap fix. On error it passes extra when that is an AMapLocation, and
        // otherwise null, so callers must handle null and check getErrorCode themselves.
        LocationManager.getInstance().startLocateForOnce(new LocationListener() {
            @Override
            public void onReceivedLocation(Location location) {
                listener.onLocationChanged(location.getAMapLocation());
            }

            @Override
            public void onLocateError(LocationErrorEnum error, String message, Object extra) {
                listener.onLocationChanged(extra instanceof AMapLocation ? (AMapLocation) extra : null);
            }
        });
    }

    /**
     * Configures continuous high-accuracy mode: not GPS-first, a fix every 2000 ms, a 30000 ms
     * HTTP timeout, and addresses requested. setLocationProtocol is static, so the HTTP protocol
     * is set on the class for all clients rather than on mLocationOption.
     */
    private AMapLocationClientOption getAMapLocationOption() {
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setGpsFirst(false);
        mLocationOption.setHttpTimeOut(30000);
        mLocationOption.setInterval(2000);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(false);
        mLocationOption.setOnceLocationLatest(false);
        AMapLocationClientOption
                .setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        return mLocationOption;
    }

    /**
     * Answers from the freshest source available. It uses LocationManager's last location if it is
     * under five minutes old (300,000 ms), else lastAddressLocation under the same limit, else a
     * one-shot fix. A failed fix still calls doSuccessCallback, with an empty object and no data
     * key.
     */
    private void getLocationAndCallback(final CallbackContext callbackContext) {
        final Location lastLocation = LocationManager.getInstance().getLastLocation();
        if (lastLocation != null && (System.currentTimeMillis() - lastLocation.getTimeMills()) < 1000 * 60 * 5) {
            JSONObject result = new JSONObject();
            try {
                result.put("data", generateLocationJson(lastLocation));
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            doSuccessCallback(callbackContext, result);
            return;
        }
        // The second source is the cached AMap fix, which is kept only when it had an address.
        if (lastAddressLocation != null && (System.currentTimeMillis() - lastAddressLocation.getTime()) < 1000 * 60 * 5) {
            JSONObject result = new JSONObject();
            try {
                result.put("data", generateAMapLocationJson(lastAddressLocation));
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            doSuccessCallback(callbackContext, result);
            return;
        }
        startLocation(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                JSONObject result = new JSONObject();
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    if (!StringUtils.isEmpty(aMapLocation.getAddress())) {
                        // Only fixes that carry an address refresh the shared cache, so an address
                        // reply can always be served from it.
                        lastAddressLocation = aMapLocation.clone();
                    }
                    try {
                        result.put("data", generateAMapLocationJson(aMapLocation));
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
                doSuccessCallback(callbackContext, result);
            }
        });
    }

    private void getAddressAndCallback(final CallbackContext callbackContext) {
        // Only the AMap address cache is consulted, because generateAddressJson needs an
        // AMapLocation. A cache older than five minutes triggers a fresh fix.
        if (lastAddressLocation != null && (System.currentTimeMillis() - lastAddressLocation.getTime()) < 1000 * 60 * 5) {
            JSONObject result = new JSONObject();
            try {
                result.put("data", generateAddressJson(lastAddressLocation));
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            doSuccessCallback(callbackContext, result);
            return;
        }
        startLocation(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                JSONObject result = new JSONObject();
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    if (!StringUtils.isEmpty(aMapLocation.getAddress())) {
                        lastAddressLocation = aMapLocation.clone();
                    }
                    try {
                        result.put("data", generateAddressJson(aMapLocation));
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
                doSuccessCallback(callbackContext, result);
            }
        });
    }

    /**
     * Adds data.address to snapshot's reply and sends it. With needCoord false and an address
     * cached less than 24 hours ago, it replies at once from the cache. Otherwise it waits for a
     * fix, and when needCoord is true it also adds data.location from that fix. A failed fix still
     * replies with success, without the location and address keys.
     */
    private void getLocationAddressAndCallback(final JSONObject result, final JSONObject data, final CallbackContext callbackContext, final boolean needCoord) {
        if (lastAddressLocation != null && (System.currentTimeMillis() - lastAddressLocation.getTime()) < 1000 * 60 * 60 * 24 && !needCoord) {
            JSONObject addressObj = generateAddressJson(lastAddressLocation);
            try {
                data.put("address", addressObj);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            doSuccessCallback(callbackContext, result);
            return;
        }
        startLocation(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    if (needCoord) {
                        JSONObject locationObj = generateAMapLocationJson(aMapLocation);
                        try {
                            data.put("location", locationObj);
                        } catch (JSONException e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                    if (!StringUtils.isEmpty(aMapLocation.getAddress())) {
                        lastAddressLocation = aMapLocation.clone();
                    }
                    JSONObject addressObj = generateAddressJson(aMapLocation);
                    try {
                        data.put("address", addressObj);
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
                // Replies whether or not the fix succeeded, so the page always gets exactly one
                // answer.
                doSuccessCallback(callbackContext, result);
            }
        });
    }

    /**
     * date is formatted from getTime as yyyy-MM-dd HH:mm:ss in the device's default locale and
     * time zone, while timeStamp keeps the raw milliseconds.
     */
    private JSONObject generateAMapLocationJson(AMapLocation location) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("latitude", location.getLatitude());
            obj.put("longitude", location.getLongitude());
            obj.put("accuracy", location.getAccuracy());
            obj.put("speed", location.getSpeed());
            obj.put("timeStamp", location.getTime());
            obj.put("address", location.getAddress());
            obj.put("type", location.getLocationType());
            obj.put("coordType", location.getCoordType());
            obj.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(location.getTime())));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return obj;
    }

    /**
     * Null address parts become "", so the page always gets all five keys.
     */
    private JSONObject generateAddressJson(AMapLocation location) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("province", location.getProvince() == null ? "" : location.getProvince());
            obj.put("city", location.getCity() == null ? "" : location.getCity());
            obj.put("district", location.getDistrict() == null ? "" : location.getDistrict());
            obj.put("street", location.getStreet() == null ? "" : location.getStreet());
            obj.put("address", location.getAddress() == null ? "" : location.getAddress());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return obj;
    }

    @Override
    protected ModulePhase getCustomModulePhase(String routePath) {
        // Delegates unchanged; no custom phase mapping is added here.
        return super.getCustomModulePhase(routePath);
    }

    @Override
    protected Schema getCustomSchema(String routePath) {
        // Delegates unchanged; no custom schema mapping is added here.
        return super.getCustomSchema(routePath);
    }

    public static String intToIp(int ip) {
        StringBuilder sb = new StringBuilder();
        boolean started = false;
        for (int i = 0; i < 4; i++) {
            if (started) {
                sb.append('.');
            }
            int part = 0xFF & (ip >> ((3 - i) * 8));
            sb.append(part);
            started = true;
        }
        return sb.toString();
    }

    /**
     * 处理网络请求
     *
     * @param params 参数
     */
    private void handleSendHttpRequest(final Map<String, String> params, final CallbackContext callbackContext) {
        // Copies params so that removing url and method does not alter the caller's map. All
        // remaining entries go out as the form.
        Map<String, String> form = new HashMap<>(params);
        String url = form.remove("url");
        String method = form.remove("method");
        if (TextUtils.isEmpty(url)) {
            // A missing or empty url fails before any request is made, with code 20002.
            doErrorCallback(callbackContext, "url is empty", CODE_HTTP_REQUEST_FAILED);
            return;
        }
        // The page's call goes out as HttpPlugin's do: the app's common form and its session cookies.
        CustomHttpPlugin httpPlugin = new CustomHttpPlugin();
        // The common form is added only for targets that CustomHttpPlugin accepts. putAll
        // overwrites page fields of the same name.
        if (httpPlugin.isDefaultFormTarget(url)) {
            form.putAll(httpPlugin.getDefaultForm());
        }
        HttpEngine engine = new HttpEngine.Builder(url).cookieJar(httpPlugin.getCookie()).build();
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                doErrorCallback(callbackContext, e.getMessage(), CODE_HTTP_REQUEST_FAILED);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any status other than 200, including other 2xx codes, is an error whose code is
                // the HTTP status. For example, 404 sends "status=404" with code 404.
                if (response.code() != HttpURLConnection.HTTP_OK) {
                    doErrorCallback(callbackContext, "status=" + response.code(), response.code());
                    return;
                }
                // A response with no body is treated as an empty string, which fails JSON parsing
                // and is sent as "".
                String body = response.body() == null ? "" : response.body().string();
                JSONObject result = new JSONObject();
                try {
                    // The body is sent as a JSON object when it parses as one. Otherwise it is
                    // sent as the raw string, e.g. for an array "[1,2]" or plain text.
                    try {
                        result.put("data", new JSONObject(body));
                    } catch (JSONException e) {
                        result.put("data", body);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                doSuccessCallback(callbackContext, result);
            }
        };
        // Only a method of "POST", in any letter case, posts the form. A null or any other method
        // sends a GET with the form. Each request gets a fresh random UUID string as its first
        // argument.
        if ("POST".equalsIgnoreCase(method)) {
            engine.httpFormPost(UUID.randomUUID().toString(), url, null, form, callback);
        } else {
            engine.httpGet(UUID.randomUUID().toString(), url, null, form, callback);
        }
    }
}
