/*
 * Closes the dialog and opens ActivityIdCard; when its callback reports not complete, the
 * activity's auth dialog is shown again if one is set.
 */
package com.evrario.kfc.knight.home

import android.content.DialogInterface
import com.evrario.kfc.knight.auth.ActivityIdCard

internal class AuthIdCardClickListener(private val activity: HomeActivity) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        ActivityIdCard.startActivity(activity) { complete ->
            if (!complete) {
                activity.authDialog?.show()
            }
        }
    }
}
