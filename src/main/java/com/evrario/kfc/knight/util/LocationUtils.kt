/*
 * Location helpers: one opens the system location settings screen, one reports whether location
 * services are switched on, and one reports whether fine or coarse location permission is granted.
 * DeviceSafetyChecker.isDeviceReady requires both of the last two checks to pass.
 */
package com.evrario.kfc.knight.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.support.v4.content.PermissionChecker
import android.text.TextUtils

object LocationUtils {

    fun openLocationSettings(context: Context) {
        try {
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            // NEW_TASK lets a non-Activity context, such as the application context, start the
            // settings screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            // Failures, such as no activity handling the intent, are logged and swallowed.
            e.printStackTrace()
        }

    }

    fun isLocationEnabled(context: Context): Boolean {
        var locationMode = 0
        var locationProviders: String
        // KitKat and later read LOCATION_MODE, while earlier versions fall back to the
        // allowed-providers string.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                // A missing LOCATION_MODE setting counts as disabled.
                return false
            }

            // Any mode other than OFF, including battery saving or sensors only, counts as
            // enabled.
            locationMode != Settings.Secure.LOCATION_MODE_OFF
        } else {
            locationProviders = Settings.Secure.getString(context.contentResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
            // A provider list such as "gps,network" means enabled, and a null or empty string
            // means disabled.
            !TextUtils.isEmpty(locationProviders)
        }
    }

    fun hasLocationPermission(context: Context): Boolean {
        val permission = "android.permission.ACCESS_FINE_LOCATION"
        // PermissionChecker checks this process's pid and uid and also reports a permission denied
        // through app ops as not granted.
        val res = PermissionChecker.checkPermission(context, permission, Process.myPid(), Process.myUid(), context.packageName)
        val permission_coarse_location = "android.permission.ACCESS_COARSE_LOCATION"
        val res_coarse = PermissionChecker.checkPermission(context, permission_coarse_location, Process.myPid(), Process.myUid(), context.packageName)
        val isCoarseGpsOp = res_coarse == PackageManager.PERMISSION_GRANTED

        // Either grant is enough, so a coarse-only grant returns true.
        return res == PackageManager.PERMISSION_GRANTED || isCoarseGpsOp
    }
}
