package com.pelverix.android.common.shadow;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Static configuration shared by the restart triggers; init must run before any of them does
 * anything.
 */
public class ShadowKnife {

    public static Context mApp;
    public static Class<? extends Service> mServiceClass;
    public static boolean initiated;

    public static void init(Context app, Class<? extends Service> serviceClass) {
        mApp = app;
        mServiceClass = serviceClass;
        initiated = true;
    }

    /**
     * Start failures are swallowed, for example when background starts are not allowed.
     */
    public static void startServiceSafely(Class<? extends Service> serviceClass) {
        if (!initiated) {
            System.out.println("ShadowKnife is not init!!");
            return;
        }
        try {
            Intent intent = new Intent(mApp, serviceClass);
            mApp.startService(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * 判断服务是否开启
     */
    public static boolean isServiceRunning(String serviceName) {
        // Throws if init was never called, because mApp would then be null.
        ActivityManager myManager = (ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE);
        // On newer Android versions this list covers only the caller's own services.
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(Integer.MAX_VALUE);
        if (runningService == null || runningService.size() == 0) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : runningService) {
            // The name to pass is the fully qualified class name.
            if (serviceName.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
