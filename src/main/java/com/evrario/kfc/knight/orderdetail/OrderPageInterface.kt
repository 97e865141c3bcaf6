package com.evrario.kfc.knight.orderdetail

import android.support.v7.app.AppCompatActivity

/**
 * activity is nullable, so callers must handle a page without a host.
 */
interface OrderPageInterface {
    val activity: AppCompatActivity?

    fun showLoadingDialog()
    fun dismissLoadingDialog()
    fun finishActivity()
}
