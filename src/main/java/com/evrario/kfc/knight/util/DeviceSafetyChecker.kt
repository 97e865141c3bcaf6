/*
 * Answers device-state questions for callers: isDeviceReady requires power-save mode off, a
 * network connection, enabled notifications, location services on and a location permission, with
 * the last two delegated to LocationUtils. isRooted looks for su binaries and confirms each
 * through hasSuPermission, which runs a shell ls and reads the owner permission bits.
 */
package com.evrario.kfc.knight.util

import android.content.Context
import android.os.Build
import android.os.PowerManager
import android.support.v4.app.NotificationManagerCompat
import com.pelverix.android.common.wrapper.kotlin.utils.NetworkUtils
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

object DeviceSafetyChecker {

    fun isDeviceReady(context: Context): Boolean {
        // Evaluation short-circuits left to right, so power-save mode returns false before any
        // network, notification or location query runs.
        return !isPowerSaveMode(context) && NetworkUtils.isConnected(context)
                && NotificationManagerCompat.from(context).areNotificationsEnabled()
                && LocationUtils.isLocationEnabled(context)
                && LocationUtils.hasLocationPermission(context)
    }

    fun isPowerSaveMode(context: Context): Boolean {
        val pwm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // isPowerSaveMode exists only from Lollipop, so older devices always report false.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pwm.isPowerSaveMode
        } else {
            false
        }
    }

    /**
     * check whether the device is rooted
     */
    fun isRooted(): Boolean {
        // && binds tighter than ||, so the result is true when either /system/bin/su or
        // /system/xbin/su exists and passes hasSuPermission.
        return File("/system/bin/su").exists() && hasSuPermission("/system/bin/su") &&
                File("/system/bin/su").exists() && hasSuPermission("/system/bin/su") ||
                File("/system/xbin/su").exists() && hasSuPermission("/system/xbin/su")
    }

    /**
     * check whether the file's owner permission is set to setuid or executable
     * @param filePath path of the file to inspect
     */
    private fun hasSuPermission(filePath: String): Boolean {
        var process: Process? = null
        try {
            // The first output line starts with the mode string, for example -rwsr-xr-x.
            process = Runtime.getRuntime().exec("ls -l " + filePath)
            val `in` = BufferedReader(InputStreamReader(process.inputStream))
            var str = `in`.readLine()
            if (str != null && str.length >= 4) {
                // Index 3 is the owner execute slot: 's' in -rwsr-xr-x (setuid) and 'x' in
                // -rwxr-xr-x both count as true.
                val flag = str[3]
                if (flag == 's' || flag == 'x')
                    return true
            }
        } catch (e: Exception) {
            // Any exec or read failure is logged and falls through to false.
            e.printStackTrace()
        } finally {
            process?.destroy()
        }

        return false
    }
}
