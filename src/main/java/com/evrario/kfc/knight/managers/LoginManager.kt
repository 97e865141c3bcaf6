/*
 * Manages the signed-in session: it checks whether the pass SDK holds both tokens, logs the user
 * out, and copies the tokens into the app's persistent cookie store. logout briefly points
 * PassManager at the Yumc URL while calling SfPass.logout, then restores the previous
 * configuration. It then stops all polling, broadcasts LOGOUT, stops location upload and opens the
 * login screen. initCookies writes KFCUST and KFCST cookies for both the main and the Yumc API
 * hosts, so requests to either host carry the session.
 */
package com.evrario.kfc.knight.managers

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.evrario.kfc.knight.KFCKnightApplication
import com.evrario.kfc.knight.extensions.changeConfig
import com.evrario.kfc.knight.extensions.getConfigurationUrl
import com.evrario.kfc.knight.extensions.switchToYumcUrl
import com.evrario.kfc.knight.login.LoginActivity
import com.evrario.kfc.knight.model.BussMsgType
import com.evrario.kfc.knight.net.NetworkAPIs
import com.evrario.kfc.knight.net.cookie.PersistentCookieStore
import com.pelverix.android.common.polling.PollingHelper
import com.pelverix.android.pass.restfull.core.PassManager
import com.pelverix.android.pass.restfull.core.SfPass
import com.pelverix.android.pass.restfull.core.logout.LogoutCallback
import okhttp3.Cookie
import okhttp3.HttpUrl

class LoginManager private constructor(var application: Context) {

    /**
     * True only when both USS and SToken are non-null and non-empty; one missing token counts as
     * logged out.
     */
    fun tokenExist(): Boolean {
        val uss = SfPass.getUSS()
        val sToken = SfPass.getSToken()
        return !(uss == null || uss.isEmpty() || sToken == null || sToken.isEmpty())
    }

    fun logout() {
        val passManager = PassManager.getInstance()
        // Saved before the switch so it can be restored after logout; otherwise later pass calls
        // would stay on the Yumc URL.
        val base = passManager.getConfigurationUrl()
        PassManager.getInstance().switchToYumcUrl()
        SfPass.logout(LogoutCallback())
        PassManager.getInstance().changeConfig(base)
        // Teardown runs after the pass logout call is issued: polling stops, listeners hear
        // LOGOUT, location upload is unregistered, then the login screen opens.
        PollingHelper.getInstance().stopAllPolling()
        BusMessageManager.getInstance().notify(BussMsgType.LOGOUT)
        LocationUploadManager.getInstance().unRegisterUploadPosition()
        LoginActivity.navigateLogin(application)
    }

    fun initCookies() {
        Log.e("initCookies", "initcookie");
        val uss = SfPass.getUSS()
        val sToken = SfPass.getSToken()
        // A null token or an unparsable base URL throws from the builder or the !! check. Any
        // exception ends in a toast, and cookies already added before the failure stay in the
        // store.
        try {
            val ussCookie = Cookie.Builder()
                    .domain(HttpUrl.parse(NetworkAPIs.BASE_HTTP_URL)!!.host())
                    .path("/")
                    .name("KFCUST")
                    .value(uss)
                    .build()
            val stokenCookie = Cookie.Builder()
                    .domain(HttpUrl.parse(NetworkAPIs.BASE_HTTP_URL)!!.host())
                    .path("/")
                    .name("KFCST")
                    .value(sToken)
                    .build()
            // Both cookies are scoped to path "/" on the main API host, so every path on that host
            // receives them.
            PersistentCookieStore.getInstance().add(ussCookie)
            PersistentCookieStore.getInstance().add(stokenCookie)

            /**
             * 添加分离接口Cookis
             */
            val ussCookie_new = Cookie.Builder()
                    .domain(HttpUrl.parse(NetworkAPIs.BASE_YUMC_HTTP_URL)!!.host())
                    .path("/")
                    .name("KFCUST")
                    .value(uss)
                    .build()
            val stokenCookie_new = Cookie.Builder()
                    .domain(HttpUrl.parse(NetworkAPIs.BASE_YUMC_HTTP_URL)!!.host())
                    .path("/")
                    .name("KFCST")
                    .value(sToken)
                    .build()
            // The same two values are stored again under the Yumc host.
            PersistentCookieStore.getInstance().add(ussCookie_new)
            PersistentCookieStore.getInstance().add(stokenCookie_new)
            Log.e("initCookies", "initcookieend");
        } catch (e: Exception) {
            Toast.makeText(KFCKnightApplication.getInstance().mContext, "Cookie is Error", Toast.LENGTH_LONG).show()
        }


    }

    companion object {
        private val TAG = "LoginManager"
        /**
         * Keeps the Context passed on the first call; Contexts passed later are ignored.
         */
        private var instance: LoginManager? = null

        //同一登陆模块
        fun getInstance(application: Context): LoginManager {
            // Builds the instance only on the first call, without a lock; every later call returns
            // it whatever Context is given.
            if (instance == null) {
                if (instance == null) {
                    instance = LoginManager(application)
                }
            }
            return instance!!
        }
    }


}
