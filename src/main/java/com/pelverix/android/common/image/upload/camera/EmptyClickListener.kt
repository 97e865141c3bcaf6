/*
 * Ignores clicks; tvNext gets it after its first accepted tap.
 */
package com.pelverix.android.common.image.upload.camera

import android.view.View

internal object EmptyClickListener : View.OnClickListener {
    override fun onClick(view: View?) {

    }
}
