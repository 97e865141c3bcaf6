/*
 * Retry button: closes this dialog and reopens ActivityIdCard, bringing the activity's authDialog
 * back (when not null) whenever the callback reports incomplete.
 */
package com.evrario.kfc.knight.home

import android.content.DialogInterface
import com.evrario.kfc.knight.auth.ActivityIdCard

internal class AuthIdCardRetryClickListener(private val activity: HomeActivity) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        ActivityIdCard.startActivity(activity) { complete ->
            if (!complete) {
                activity.authDialog?.show()
            }
        }
    }
}
