/*
 * Gathers device, network and package details into a process-wide singleton and serves them
 * through getters that Java can call as static methods. init stores the Application and runs
 * collectAll, which reads system services and the package manager and caches the results in
 * private fields. Most getters just return those cached values, so they stay null or 0 until init
 * has run. getNetworkType re-queries connectivity on every call, and getOsVersion and
 * getDeviceModel read Build directly, so these three need no cached state.
 */
package com.evrario.kfc.knight

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log

@SuppressLint("MissingPermission")
object DeviceInfo2 {

    private val LOG_TAG = "DeviceInfo"

    /**
     * Set by init and dereferenced with !! by every collector, so calling a collector, or
     * getNetworkType, before init throws NullPointerException.
     */
    private var application:Application? = null

    private var versionCode = 0;
    private var versionName:String? = null
    private var packageName:String? = null
    private var appName:String? = null
    private var deviceId:String? = null
    private var imei:String? = null
    private var macAddress:String? = null
    private var androidId:String? = null
    private var ipAddress =0

    private val NETWORK_NONE = 0
    private val NETWORK_WIFI = 1
    private val NETWORK_MOBILE = 2
    /**
     * Holds one of the three NETWORK_ codes above and is rewritten on each getNetworkType call.
     */
    private var networkType:Int = NETWORK_NONE

    /**
     * A second call prints a stack trace but does not stop: the new Application replaces the old
     * one and collectAll runs again.
     */
    fun init(application:Application){
        if(this.application != null){
            try{
                throw AlreadyInitializedException()
            }catch(e:AlreadyInitializedException){
                e.printStackTrace()
            }
        }
        this.application = application
        collectAll()
    }

    @JvmStatic fun getVersionName():String?{
        return versionName
    }
    @JvmStatic fun getPackageName():String?{
        return packageName
    }
    fun getAppName():String?{
        return appName
    }
    @JvmStatic fun getOsVersion():String{
        return Build.VERSION.RELEASE;
    }
    @JvmStatic fun getDeviceId():String?{
        return deviceId
    }
    @JvmStatic fun getImei():String?{
        return imei
    }

    @JvmStatic fun getDeviceModel():String{
        return Build.MODEL
    }
    @JvmStatic fun getMacAddress():String?{
        return macAddress
    }
    @JvmStatic fun getIpAddress() : Int {
        return ipAddress;
    }
    @JvmStatic fun getNetworkType():Int{
        collectNetworkType()
        return networkType
    }

    /**
     * collectWifiInfo runs before collectPhoneInfo so that macAddress is already filled when
     * collectPhoneInfo uses it as the last fallback for deviceId.
     */
    private fun collectAll(){

        collectWifiInfo()
        collectPhoneInfo()
        collectPackageInfo()
        collectAppLabel()
        collectNetworkType()
    }

    private fun collectWifiInfo(){
        var mWifiManager = application!!.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if(mWifiManager!=null){
            var info = mWifiManager.connectionInfo
            if(info!=null){
                macAddress = info.macAddress
                // The platform returns the address as a packed integer; ipAddress stays 0 when no
                // connection info is returned.
                ipAddress = info.ipAddress
            }
        }
    }

    private fun collectPhoneInfo(){
        androidId =  Settings.Secure.getString(application!!.contentResolver, Settings.Secure.ANDROID_ID);
        //collect imei
        val m_telephonyManager = application!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager;
        if(m_telephonyManager !=null){
            try {
                imei = m_telephonyManager.deviceId;
            } catch ( e:Exception) {
                // A failed IMEI read is only logged and leaves imei as it was, so deviceId falls
                // through to the next source.
                Log.e(LOG_TAG,e.localizedMessage)
            }
        }

        // deviceId uses the IMEI, then ANDROID_ID, then the MAC address, and each step fires only
        // while deviceId is still null or empty. For example, if the IMEI read throws, deviceId
        // becomes androidId. Because the chain only fills an empty deviceId, a later init keeps
        // the first value.
        if(TextUtils.isEmpty(deviceId)){
            deviceId = imei
        }
        if(TextUtils.isEmpty(deviceId)){
            deviceId = androidId
        }
        if(TextUtils.isEmpty(deviceId)){
            deviceId = macAddress
        }

    }

    private fun collectPackageInfo(){
        var m_pm = application!!.packageManager
        try
        {
            // Failures here are logged, and packageName, versionCode and versionName keep their
            // previous values.
            var packageInfo = m_pm.getPackageInfo(application!!.packageName, 0);
            if((packageInfo!=null)){
                packageName = packageInfo.packageName
                versionCode = packageInfo.versionCode
                versionName = packageInfo.versionName
            }

        } catch ( e:Exception) {
            Log.e(LOG_TAG,e.localizedMessage)
        }

    }

    private fun collectAppLabel() {
        val pm = application!!.getPackageManager()
        var ai: ApplicationInfo?
        var appName: CharSequence? = null
        try {
            ai = pm.getApplicationInfo(application!!.getPackageName(), 0)
            appName = pm.getApplicationLabel(ai)
             this.appName = appName as String
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun collectNetworkType(){

        // Resetting first makes two cases report NETWORK_NONE instead of a stale value: no active
        // network, and an active network that is neither wifi nor mobile.
        this.networkType = NETWORK_NONE

        val connMgr = application!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connMgr.activeNetworkInfo

        if (networkInfo != null) {
            val nType = networkInfo.type
            if (nType == ConnectivityManager.TYPE_WIFI) {
                networkType = NETWORK_WIFI
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                networkType = NETWORK_MOBILE
            }
        }

    }

    /*
     * 应用更新
     */
    private val UPGRADE_MAX_SIZE = 1024 * 1024 * 10 // 10M
    private val UPGRADE_DIR = "/example/knight/upgrade"
    private val APK_FILE_NAME = "/knight.apk"
}
