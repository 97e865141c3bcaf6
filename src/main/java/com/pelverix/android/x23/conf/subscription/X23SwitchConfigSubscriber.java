/*
 * Parses a fetched JSON configuration into an X23SwitchConfig and answers feature-switch questions
 * from it. The base class hook buildConfig turns raw text into the config, and each query calls
 * the inherited sync() first, answering false if it fails and otherwise reading the inherited
 * cachedConfig. The checks nest: type and path checks need the main switch, and the path check
 * also needs the API switch, so turning the main switch off turns every check off.
 */
package com.pelverix.android.x23.conf.subscription;

import android.content.Context;
import android.util.Log;

import com.pelverix.android.conf.subscription.BlockedConfigSubscriber;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class X23SwitchConfigSubscriber extends BlockedConfigSubscriber<X23SwitchConfig> {
    private static final String TAG = "X23SwitchConfSubscriber";

    public X23SwitchConfigSubscriber(Context context, String appId,
                                     String confLabel,
                                     long cacheInMinute,
                                     Method method,
                                     Map<String, List<String>> headers, String routeLabel) {
        super(context, appId, confLabel, cacheInMinute, method, headers, routeLabel);
    }

    /**
     * A failed sync gives false, so the feature defaults to off.
     */
    public synchronized boolean isMainEnable() {
        if (!sync()) {
            return false;
        }
        return cachedConfig.mainSwitchEnabled;
    }

    public synchronized boolean isApiEnable() {
        if (!sync()) {
            return false;
        }
        return cachedConfig.apiSwitchEnabled;
    }

    /**
     * The reentrant call to isMainEnable runs sync again; a type is enabled unless it exactly
     * matches an entry in the blacklist after prefix stripping.
     */
    public synchronized boolean isTypeEnable(String type) {
        if (!isMainEnable()) {
            return false;
        }
        return !cachedConfig.typeBlackList.contains(type);
    }

    /**
     * The path must match a blacklist key exactly to be blocked; the whitelist is not consulted
     * here.
     */
    public synchronized boolean isApiEnable(String path) {
        if (!isMainEnable() || !isApiEnable()) {
            return false;
        }
        return !cachedConfig.blackListMap.containsKey(path);
    }

    /**
     * API的response是否处理
     *
     * @param path path
     * @return 始终为 true
     */
    public synchronized boolean isApiIncludeResponse(String path) {
        // The path argument and the includeResponse flags parsed from the whitelist are not read.
        return true;
    }

    @Override
    protected X23SwitchConfig buildConfig(String configData) {
        // Missing sections or keys keep the defaults: both switches false and empty collections. A
        // JSONException from malformed text or a value of the wrong type returns null to the base
        // class.
        try {
            JSONObject jsonObject = new JSONObject(configData);
            X23SwitchConfig config = new X23SwitchConfig();
            if (jsonObject.has("s")) {
                JSONObject s = jsonObject.getJSONObject("s");
                if (s.has("mainSwitch")) {
                    JSONObject mainSwitch = s.getJSONObject("mainSwitch");
                    if (mainSwitch.has("value")) {
                        config.mainSwitchEnabled = mainSwitch.getBoolean("value");
                    }
                }
                if (s.has("apiSwitch")) {
                    JSONObject apiSwitch = s.getJSONObject("apiSwitch");
                    if (apiSwitch.has("value")) {
                        config.apiSwitchEnabled = apiSwitch.getBoolean("value");
                    }
                }
            }
            if (jsonObject.has("f")) {
                JSONObject f = jsonObject.getJSONObject("f");
                if (f.has("blackList")) {
                    JSONArray blackList = f.getJSONArray("blackList");
                    if (blackList.length() > 0) {
                        for (int i = 0; i < blackList.length(); i++) {
                            JSONObject jo = blackList.getJSONObject(i);
                            if (jo.has("value")) {
                                String value = jo.getString("value");
                                // Drops one leading non-digit from values of two or more
                                // characters: "t101" becomes "101", "101" stays, and a single "t"
                                // is kept as is.
                                if (value.length() >= 2) {
                                    if (value.charAt(0) < '0' || value.charAt(0) > '9') {
                                        value = value.substring(1);
                                    }
                                }
                                // Duplicates after stripping collapse into one set entry.
                                config.typeBlackList.add(value);
                            }
                        }
                    }
                }
            }
            if (jsonObject.has("api")) {
                JSONObject api = jsonObject.getJSONObject("api");
                if (api.has("whiteList")) {
                    JSONArray whiteList = api.getJSONArray("whiteList");
                    if (whiteList.length() > 0) {
                        for (int i = 0; i < whiteList.length(); i++) {
                            JSONObject jo = whiteList.getJSONObject(i);
                            if (jo.has("value")) {
                                String value = jo.getString("value");
                                X23SwitchConfig.Api apiPath = new X23SwitchConfig.Api();
                                apiPath.path = value;
                                // A repeated path replaces the earlier entry, so the last one
                                // wins.
                                config.apiWhiteMap.put(value, apiPath);
                                // The flag is set after the put, but on the same object, so the
                                // map entry sees it; without res_f it stays false.
                                if (jo.has("res_f")) {
                                    apiPath.includeResponse = jo.getBoolean("res_f");
                                }
                            }
                        }
                    }
                }
                if (api.has("blackList")) {
                    JSONArray blackList = api.getJSONArray("blackList");
                    if (blackList.length() > 0) {
                        for (int i = 0; i < blackList.length(); i++) {
                            JSONObject jo = blackList.getJSONObject(i);
                            if (jo.has("value")) {
                                String value = jo.getString("value");
                                X23SwitchConfig.Api apiPath = new X23SwitchConfig.Api();
                                apiPath.path = value;
                                // Blacklist entries never read res_f, so their includeResponse is
                                // always false.
                                config.blackListMap.put(value, apiPath);
                            }
                        }
                    }
                }
            }
            return config;
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }
}
