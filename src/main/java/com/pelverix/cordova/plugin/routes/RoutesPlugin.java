package com.pelverix.cordova.plugin.routes;

import android.net.Uri;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Cordova plugin for the page's routes: action "route" with the route URI as its first argument, e.g.
 * "yumc-native://app/getRiderInfo?x=1". Subclasses answer the routes in handleRoutes; a route nobody
 * handles gets an error.
 */
public class RoutesPlugin extends CordovaPlugin {

    public static final int CODE_ROUTE_NOT_HANDLED = 20001;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Other actions return false, so Cordova reports them to the page as invalid actions.
        if (!"route".equals(action)) {
            return false;
        }
        // A missing first argument throws JSONException out of execute.
        String route = args.getString(0);
        Uri uri = Uri.parse(route);
        String routePath = route.contains("://") ? route.substring(route.indexOf("://") + 3) : route;
        if (routePath.contains("?")) {
            routePath = routePath.substring(0, routePath.indexOf('?'));
        }
        // A subclass's schema overrides the URI scheme. An unknown scheme reaches handleRoutes as
        // a null schema.
        Schema schema = getCustomSchema(routePath);
        if (schema == null) {
            schema = Schema.of(uri.getScheme());
        }
        ModulePhase phase = getCustomModulePhase(routePath);
        Map<String, String> params = new HashMap<>();
        // If a name repeats in the query, only the value getQueryParameter returns for it is kept,
        // which is the first one.
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        HandleResult result = handleRoutes(schema, phase == null ? ModulePhase.RUNTIME : phase, routePath, params, callbackContext);
        // When shouldCallback is false, nothing is sent here and answering through callbackContext
        // is up to the handler.
        if (result.shouldCallback) {
            if (result.success) {
                // A handler's null data still reaches the page as an empty object.
                doSuccessCallback(callbackContext, result.data == null ? new JSONObject() : result.data);
            } else {
                doErrorCallback(callbackContext, "route not handled: " + route, CODE_ROUTE_NOT_HANDLED);
            }
        }
        // This is true even for unhandled routes, because their error goes through the callback.
        return true;
    }

    /** Routes no subclass handles: an error for the page. */
    protected HandleResult handleRoutes(Schema schema, ModulePhase phase, String routePath,
                                        Map<String, String> params, CallbackContext callbackContext) {
        HandleResult result = new HandleResult();
        result.shouldCallback = true;
        result.success = false;
        return result;
    }

    /** A schema for the route other than its URI scheme gives; null keeps the scheme's. */
    protected Schema getCustomSchema(String routePath) {
        return null;
    }

    /** A phase for the route; null is RUNTIME. */
    protected ModulePhase getCustomModulePhase(String routePath) {
        return null;
    }

    protected void doSuccessCallback(CallbackContext callbackContext, JSONObject result) {
        callbackContext.success(result);
    }

    protected void doErrorCallback(CallbackContext callbackContext, String message, int code) {
        JSONObject error = new JSONObject();
        try {
            error.put("code", code);
            error.put("message", message);
        } catch (JSONException ignored) {
        }
        callbackContext.error(error);
    }
}
