package com.pelverix.android.map.route.kotlin

/**
 * How MapModeExtension reports progress to its page.
 */
interface MapLoadingCallBack {
    fun showLoadingDialog()

    fun dissmissLoadingDialog()

    fun showToast(message: String)
}
