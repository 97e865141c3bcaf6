/*
 * Extends the SDK's `FaceLivenessActivity`, and when liveness completes sends the chosen face
 * image for server-side checking. `startActivity` stores the params model and result callback
 * statically before the screen runs. `onLivenessCompletion` then either picks an image, writes its
 * Base64 into the model and calls `FaceManager.requestFaceCheck`, or, on a detection timeout,
 * shows a dialog offering recollect or return. The request's Boolean result finishes this screen
 * and is passed to the stored callback.
 */
package com.evrario.kfc.knight.auth

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.baidu.idl.face.platform.FaceStatusEnum
import com.baidu.idl.face.platform.model.ImageInfo as c
import com.baidu.idl.face.platform.ui.FaceLivenessActivity
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.auth.model.AuthParamsModel
import com.evrario.kfc.knight.auth.utils.FaceManager
import com.pelverix.android.common.ui.dialog.CommonDialogUtil
import java.util.Collections

class FaceLivenessExpActivity : FaceLivenessActivity() {
    companion object {
        /**
         * Static and lateinit, it must be set through `startActivity` before `getBestImage` runs.
         * Opening this screen any other way throws when the model is read.
         */
        private lateinit var authParamsModel: AuthParamsModel
        private var callback: ((Boolean) -> Unit)? = null
        fun startActivity(activity: Activity, authParamsModel: AuthParamsModel, callback: (Boolean) -> Unit) {
            activity.startActivity(Intent(activity, FaceLivenessExpActivity::class.java))
            this.callback = callback
            this.authParamsModel = authParamsModel
        }
    }

    private var mTimeoutDialog: Dialog? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
    }

    override fun onLivenessCompletion(status: FaceStatusEnum, message: String, map: HashMap<String, c>?, map1: HashMap<String, c>?, i: Int) {
        super.onLivenessCompletion(status, message, map, map1, i)
        // An image is picked only when the status is OK and the inherited `mIsCompletion` flag is
        // set. Other statuses except the timeout are left to the superclass.
        if (status == FaceStatusEnum.OK && mIsCompletion) {
            getBestImage(map, map1)
        } else if (status == FaceStatusEnum.DetectRemindCodeTimeout) {
            mViewBg?.visibility = View.VISIBLE
            showMessageDialog()
        }
    }

    private fun getBestImage(map: HashMap<String, c>?, map1: HashMap<String, c>?) {
        var bestImg: String? = null
        if (map != null && map!!.size > 0) {
            val mapEntries = ArrayList(map!!.entries)
            Collections.sort(mapEntries, object : Comparator<Map.Entry<String, c>> {
                override fun compare(arg0: Map.Entry<String, c>, arg1: Map.Entry<String, c>): Int {
                    val img1 = arg0.key.split("_".toRegex()).toTypedArray()[2]
                    val img2 = arg1.key.split("_".toRegex()).toTypedArray()[2]
                    return java.lang.Float.valueOf(img2)!!.compareTo(java.lang.Float.valueOf(img1))
                }
            })
        }

        if (map1 != null && map1!!.size > 0) {
            val imageEntries = ArrayList(map1!!.entries)
            // Sorts descending by the third underscore-separated field of each key, parsed as a
            // float. For example, "x_y_0.9" sorts before "x_y_0.4". A key with fewer than three
            // fields, or a non-numeric third field, throws during the sort.
            Collections.sort(imageEntries, object : Comparator<Map.Entry<String, c>> {
                override fun compare(arg0: Map.Entry<String, c>, arg1: Map.Entry<String, c>): Int {
                    val img1 = arg0.key.split("_".toRegex()).toTypedArray()[2]
                    val img2 = arg1.key.split("_".toRegex()).toTypedArray()[2]
                    return java.lang.Float.valueOf(img2)!!.compareTo(java.lang.Float.valueOf(img1))
                }
            })
            // After the descending sort, the first entry holds the largest value, and its image is
            // the one submitted.
            bestImg = imageEntries[0].value.getBase64()
        }
        // When the second map is null or empty, `imgBase64` is set to null and the face-check
        // request is still sent.
        authParamsModel.imgBase64 = bestImg
        // `onPause` is called directly to pause the liveness screen while the network check runs.
        onPause()
        FaceManager.requestFaceCheck(authParamsModel, this) {
            finish()
            callback?.invoke(it)

        }
    }

    private fun showMessageDialog() {
        // The dialog is built once and reused on later timeouts.
        if (null == mTimeoutDialog) {
            mTimeoutDialog = CommonDialogUtil.createConfirmDialog(this, getString(R.string.detect_timeout),
                    "重新采集", R.color.color_D62F35, "返回",
                    DialogInterface.OnClickListener { dialog, i -> onRecollect() },
                    DialogInterface.OnClickListener { dialog, i -> onReturn() })
        }
        mTimeoutDialog?.show()
        // `onPause` is called directly to hold detection while the dialog is up. `onRecollect`
        // undoes this with `onResume`.
        onPause()
    }

    private fun onRecollect() {
        mTimeoutDialog?.dismiss()
        mViewBg?.visibility = View.GONE
        // Hides the background view shown on timeout and resumes detection for a new attempt.
        onResume()
    }

    private fun onReturn() {
        mTimeoutDialog?.dismiss()
        // Returning closes the screen without invoking `callback`, so the caller gets no result.
        finish()
    }
}
