/*
 * Detects a long press anywhere in this layout and, if a listener supplies a view, turns later
 * moves into drag reports instead of normal touch handling. ACTION_DOWN records the raw point and
 * posts a runnable for 300 ms; moving past the touch slop first, or lifting, cancels the long
 * press. Once the long-click listener returns a non-null SmallPicView, moves and the final up are
 * consumed and sent to the finger listener with that view. The context must be an Activity, since
 * init casts it.
 */
package com.pelverix.android.common.image.upload.camera

import android.app.Activity
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import com.pelverix.android.common.image.upload.UploadImageUtils
import com.pelverix.android.common.image.upload.view.SmallPicView

class CameraRootView : ConstraintLayout {

    companion object {

        val TAG = "CameraRootView"
        /**
         * Delay in milliseconds from the press to the long-click check.
         */
        private var LONG_CLICK_TIME = 300
    }


    lateinit internal var mActivity: Activity
    internal var mTouchSlop: Int = 0
    internal var downX: Int = 0
    internal var downY: Int = 0
    private var isDeleteMode: Boolean = false
    private var mDolly: SmallPicView? = null
    private var longClickListener: LongClickListener? = null
    private var fingerListener: FingerListener? = null
    /**
     * Set on up, so a long-press runnable that still fires after release does nothing.
     */
    private var isRelease = false

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        mActivity = context as Activity
        val configuration = ViewConfiguration.get(mActivity)
        mTouchSlop = configuration.scaledTouchSlop
    }

    fun setLongClickListener(l: LongClickListener) {
        longClickListener = l
    }

    fun setFingerListener(finter: FingerListener) {
        fingerListener = finter
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // Drops a pending long press from an earlier gesture before starting a new one.
                removeCallbacks(countDownRunnable)
                downX = ev.rawX.toInt()
                downY = ev.rawY.toInt()
                isRelease = false
                UploadImageUtils.e("isRelease", "set:" + (isRelease))
                isDeleteMode = false
                postDelayed(countDownRunnable, LONG_CLICK_TIME.toLong())
                UploadImageUtils.e(TAG, "ACTION_DOWN")
            }
            MotionEvent.ACTION_MOVE ->
                if (isDeleteMode) {
                    UploadImageUtils.e(TAG, "ACTION_MOVE:" + true)
                    // Sends the point stored from the previous event, then stores the current one.
                    fingerListener?.onFingureMove(downX, downY, mDolly, false)
                    downX = ev.rawX.toInt()
                    downY = ev.rawY.toInt()
                    // Consumes the move, so children see none of it while dragging.
                    return true
                } else if (Math.abs(ev.rawX.toInt() - downX) > mTouchSlop || Math.abs(ev.rawY.toInt() - downY) > mTouchSlop) {
                    // The finger moved past the slop on either axis, so the gesture is not a long
                    // press.
                    removeCallbacks(countDownRunnable)
                }
            MotionEvent.ACTION_UP -> {
                isRelease = true
                UploadImageUtils.e("isRelease", "set:" + (isRelease))
                if (isDeleteMode) {
                    UploadImageUtils.e(TAG, "ACTION_UP:" + true)
                    isDeleteMode = false
                    // A last report with isRelease true ends the drag, and the up is not passed to
                    // children.
                    fingerListener?.onFingureMove(downX, downY, mDolly, true)
                    return true
                }
            }
        }
        val b = super.dispatchTouchEvent(ev)
        // Claiming an unhandled down keeps the later moves and up coming to this view, which the
        // long press and the drag both need.
        return if (ev.action == MotionEvent.ACTION_DOWN && !b) {
            UploadImageUtils.e(TAG, "ACTION_DOWN:" + true)
            true
        } else {
            UploadImageUtils.e(TAG, ev.action.toString() + ":" + b)
            b
        }

    }

    private val countDownRunnable = object : Runnable {
        override fun run() {
            UploadImageUtils.e("isRelease", "get:" + (isRelease))
            if (isRelease) return
            // The listener picks the view to drag. A null result leaves delete mode off, and
            // touches flow normally.
            mActivity.runOnUiThread {
                UploadImageUtils.e(TAG, "ONLONGCLICK")
                mDolly = longClickListener?.onLongClick(downX, downY)
                isDeleteMode = mDolly != null
            }
        }
    }

    interface LongClickListener {
        fun onLongClick(x: Int, y: Int): SmallPicView?
    }

    interface FingerListener {
        fun onFingureMove(x: Int, y: Int, dolly: SmallPicView?, isRelease: Boolean)
    }
}
