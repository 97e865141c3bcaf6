/*
 * Wraps an Activity's lifecycle for screen delegates. It reports pause and resume to Baidu
 * StatService and records whether the screen is in front in isFront. One lazily built loading
 * dialog is shown and hidden on the UI thread. Each show posts a main-thread timer that dismisses
 * the dialog after LOADING_TIMEOUT, and a manual dismiss cancels that timer.
 */
package com.evrario.kfc.knight.base

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import com.baidu.mobstat.StatService
import com.pelverix.android.common.mvp.base.kotlin.ActivityDelegate
import com.pelverix.android.common.ui.dialog.CommonDialogUtil

open class BaseActivityDelegate(activity: Activity, type: Int) : ActivityDelegate(activity, type) {

    /**
     * Lazy, so the dialog is only built on the first showLoadingDialog; dismissLoadingDialog
     * checks isInitialized so it never builds a dialog just to dismiss it.
     */
    private val mLoadingDialog: Lazy<Dialog> = lazy { CommonDialogUtil.createLoadingDialog(mActivity) }
    /**
     * Each read builds a new Handler on the main looper, separate from mainHandler, so
     * mainHandler.removeCallbacks cannot cancel what is posted through it.
     */
    val handler: Handler
        get() = Handler(Looper.getMainLooper())

    private var lctErrorDialog: Dialog? = null
    private var settingDialog: Dialog? = null
    private var gpsDialog: Dialog? = null
    /**
     * 定时器
     */
    private var timedTask: Runnable? = null
    /**
     * 主线程handler
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreate(bundle: Bundle?) {

    }

    override fun onStart() {

    }

    override fun dispatchTouchEvent(event: MotionEvent?) {

    }

    override fun onPause() {
        StatService.onPause(mActivity)
        isFront = false
    }

    override fun onResume() {
        StatService.onResume(mActivity)
        isFront = true
    }


    override fun onStop() {

    }

    override fun onSaveInstanceState(bundle: Bundle?) {

    }

    override fun onDestory() {

    }


    override fun showLoadingDialog() {
        if (!mActivity.isFinishing) {
            mActivity.runOnUiThread {
                try {
                    // Dismissing before show makes a repeated call restart the same dialog instead
                    // of leaving it as it was.
                    mLoadingDialog.value.dismiss()
                    mLoadingDialog.value.show()
                    timedTask = Runnable {
                        dismissLoadingDialog()
                    }
                    // With LOADING_TIMEOUT at 8000, the dialog closes itself 8 seconds after
                    // showing unless dismissLoadingDialog runs first.
                    mainHandler.postDelayed(timedTask, LOADING_TIMEOUT)
                } catch (e: Exception) {
                    Log.e(TAG, e.message, e)
                }
            }
        }
    }

    override fun dismissLoadingDialog() {
        try {
            // Cancels the pending timeout so it does not fire later against a dialog that was
            // already closed and possibly reopened.
            timedTask?.let { mainHandler.removeCallbacks(it) }
        } catch (e: Exception) {
        }
        if (!mActivity.isFinishing && mLoadingDialog.isInitialized()) {
            mActivity.runOnUiThread {
                try {
                    mLoadingDialog.value.dismiss()
                } catch (e: Exception) {
                    Log.e(TAG, e.message, e)
                }

            }
        }
    }

    fun intentTo(classTo: Class<*>) {
        mActivity.startActivity(Intent(mActivity, classTo))
    }


    /**
     * Set true in onResume and false in onPause here; subclasses that override those without
     * calling super leave it unchanged.
     */
    var isFront: Boolean = false


    companion object {
        /**
         * Milliseconds, passed directly to postDelayed.
         */
        private const val LOADING_TIMEOUT = 8000L
        private const val TAG = "BaseActivityDelegate"
    }
}
