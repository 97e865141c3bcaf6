/*
 * OkHttp interceptor that copies each outgoing request and adds three pass tokens and the app
 * version as headers before sending it on.
 */
package com.evrario.kfc.knight.interceptor

import com.evrario.kfc.knight.DeviceInfo2
import com.pelverix.android.pass.restfull.core.PassManager
import com.pelverix.android.pass.restfull.core.SfPass
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class AuthHeaderInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // addHeader appends rather than replaces, so a request that already has one of these
        // headers carries both values; a null version name becomes an empty string.
        val request = chain.request()
                .newBuilder()
                .addHeader("KFCST", SfPass.getSToken())
                .addHeader("KFCUST", SfPass.getUSS())
                .addHeader("KFCPT", PassManager.getInstance().pToken)
                .addHeader("AppVersion", DeviceInfo2.getVersionName()?:"")
                .build()
        return chain.proceed(request)
    }
}
