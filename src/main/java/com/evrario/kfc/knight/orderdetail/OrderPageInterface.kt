package com.evrario.kfc.knight.orderdetail

import android.support.v7.app.AppCompatActivity

/**
 * getActivity is nullable, so callers must handle a page without a host.
 */
interface OrderPageInterface {
    fun getActivity(): AppCompatActivity?

    fun showLoadingDialog()
    fun dismissLoadingDialog()
    fun finishActivity()
}
