/*
 * Lets the user pick a photo as a traffic permit voucher, preview it and upload it, then reports
 * the result through the static UploadTrafficPermit.uploadCallback. All three click targets run
 * the same pick-then-upload flow in selectAndUploadPhoto. A successful upload sets uploaded and
 * shows a dialog whose OK button reports true and closes the screen. onDestroy reports false only
 * when no upload succeeded, so the caller hears one result either way. Both exits also clear
 * UploadTrafficPermit.showing.
 */
package com.evrario.kfc.knight.global.trafficpermit

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds.ViewIds.btn_reselect
import com.evrario.kfc.knight.ResourceIds.ViewIds.img_preview
import com.evrario.kfc.knight.ResourceIds.ViewIds.img_select
import com.evrario.kfc.knight.base.BaseTitleActivityDelegate
import com.evrario.kfc.knight.base.KnightBaseActivity
import com.pelverix.android.common.ui.toast.ToastHelper
import com.pelverix.android.foundation.Images

class UploadTrafficPermitPreviewActivity : KnightBaseActivity<BaseTitleActivityDelegate>(){

    /**
     * Set once an upload succeeds, before the user taps OK, so onDestroy does not also report
     * failure.
     */
    private var uploaded = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDelegate.setTitle("上岗校验截图凭证")
        findViewById<ImageView>(img_select).setOnClickListener {
            selectAndUploadPhoto()
        }
        findViewById<ImageView>(img_preview).setOnClickListener {
            selectAndUploadPhoto()
        }

        findViewById<TextView>(btn_reselect).setOnClickListener{
            selectAndUploadPhoto()
        }
    }

    private fun selectAndUploadPhoto(){
        // The first callback gets the picked photo, which feeds both the preview bitmap and the
        // upload. The second gets a message that is only toasted.
        UploadTrafficPermit.getInstance().getPhoto(this, {
            val bitMap = Images.getBitmap(it)
            findViewById<ImageView>(img_preview).visibility = View.VISIBLE
            findViewById<ImageView>(img_preview).setImageBitmap(bitMap)
            // Reselect stays hidden while an upload runs and comes back only on failure.
            findViewById<TextView>(btn_reselect).visibility = View.GONE
            mDelegate.showLoadingDialog()
            UploadTrafficPermit.getInstance().upload(it, {
                // Both upload callbacks touch views, so they hop to the UI thread.
                runOnUiThread {
                    uploaded = true
                    mDelegate.dismissLoadingDialog()
                    val dialog = Dialog(this)
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                    // This holds the screen width in pixels. The dialog takes 80% of it, so 1080
                    // px gives 864 px, and -2 is WRAP_CONTENT height.
                    val mDensity = dialog.context.resources.displayMetrics.widthPixels
                    dialog.setContentView(
                        dialog.layoutInflater.inflate(R.layout.dialog_upload_success, null),
                        LinearLayout.LayoutParams((mDensity * 0.8).toInt(), -2)
                    )
                    dialog.findViewById<TextView>(R.id.btn_ok).setOnClickListener {
                        // The result is reported before finish, and onDestroy then skips reporting
                        // because uploaded is already true.
                        UploadTrafficPermit.uploadCallback?.invoke(true)
                        UploadTrafficPermit.showing = false
                        finish()
                    }
                    dialog.show()
                }
            }, {
                runOnUiThread {
                    // The screen stays open so the user can pick another photo; the caller hears
                    // once, on a later success or from onDestroy.
                    ToastHelper.getInstance().showToast("上传失败: $it")
                    mDelegate.dismissLoadingDialog()
                    findViewById<TextView>(btn_reselect).visibility = View.VISIBLE
                }
            })
        }, {
            ToastHelper.getInstance().showToast(it)
        })
    }

    override fun createActivityDelegate(): BaseTitleActivityDelegate {
        return BaseTitleActivityDelegate(this, R.layout.activity_upload_traffic_permit_preview)
                .apply {
                    setTransparentTitle(false)
                    setShowTitleBar(true)
                }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!uploaded){
            UploadTrafficPermit.uploadCallback?.invoke(false)
            UploadTrafficPermit.showing = false
        }
    }
}
