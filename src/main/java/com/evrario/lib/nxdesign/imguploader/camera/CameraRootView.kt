/*
 * Turns touches on a ConstraintLayout into a press-and-drag gesture for MarkerView items, passing
 * on coordinates from the touch's raw screen position. ACTION_DOWN records the point and schedules
 * longClickRunnable after LONG_CLICK_DELAY milliseconds. Moving past the touch slop cancels it,
 * and lifting the finger makes it return early. If the LongClickListener then returns a
 * MarkerView, later MOVE and UP events go to the FingerListener with that view and are not passed
 * to child views.
 */
package com.evrario.lib.nxdesign.imguploader.camera

import android.app.Activity
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import com.evrario.lib.nxdesign.imguploader.CameraLog
import com.evrario.lib.nxdesign.imguploader.view.MarkerView

class CameraRootView : ConstraintLayout {

    companion object {
        var TAG = "CameraRootView"
        private var LONG_CLICK_DELAY = 300
    }

    /**
     * The context must be an Activity; init casts it, and the cast throws ClassCastException for
     * any other Context.
     */
    internal lateinit var mActivity: Activity
    internal var mTouchSlop: Int = 0
    private var released = false
    internal var downX: Int = 0
    internal var downY: Int = 0
    private var longClickReady = false
    private var longClickView: MarkerView? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    // Fires after the long-click delay unless the finger was released or moved
    private val longClickRunnable: Runnable = Runnable {
        CameraLog.logger.log("isRelease", "get:$released")
        // Lifting the finger does not remove the pending callback; the released flag set on
        // ACTION_UP makes it return here instead.
        if (released) {
            return@Runnable
        }
        mActivity.runOnUiThread {
            CameraLog.logger.log(TAG, "ONLONGCLICK")
            // A null result leaves longClickReady false, so the rest of the gesture is dispatched
            // to children as usual.
            longClickView = longClickListener?.onLongClick(downX, downY)
            longClickReady = longClickView != null
        }
    }

    private fun init(context: Context) {
        mActivity = context as Activity
        val configuration = ViewConfiguration.get(mActivity)
        mTouchSlop = configuration.scaledTouchSlop
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Cancels a callback still pending from an earlier press, so each press has at
                // most one scheduled long click.
                removeCallbacks(longClickRunnable)
                downX = event.rawX.toInt()
                downY = event.rawY.toInt()
                released = false
                CameraLog.logger.log("isRelease", "set:false")
                longClickReady = false
                postDelayed(longClickRunnable, LONG_CLICK_DELAY.toLong())
                CameraLog.logger.log(TAG, "ACTION_DOWN")
            }

            MotionEvent.ACTION_UP -> {
                released = true
                CameraLog.logger.log("isRelease", "set:true")
                if (longClickReady) {
                    CameraLog.logger.log(TAG, "ACTION_UP:true")
                    longClickReady = false
                    fingerListener?.onFingerEvent(downX, downY, longClickView, true)
                    return true
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // Each move reports the previously stored point, then stores the current one. So
                // ACTION_UP later reports the last move position, not where the finger lifted.
                if (longClickReady) {
                    CameraLog.logger.log(TAG, "ACTION_MOVE:true")
                    fingerListener?.onFingerEvent(downX, downY, longClickView, false)
                    downX = event.rawX.toInt()
                    downY = event.rawY.toInt()
                    return true
                } else if (Math.abs(event.rawX.toInt() - downX) > mTouchSlop || Math.abs(event.rawY.toInt() - downY) > mTouchSlop) {
                    removeCallbacks(longClickRunnable)
                }
            }
        }

        var result = super.dispatchTouchEvent(event)

        // Claiming ACTION_DOWN even when no child took it keeps MOVE and UP events coming to this
        // view, which the long-click tracking needs.
        if (event.action == MotionEvent.ACTION_DOWN && !result) {
            CameraLog.logger.log(TAG, "ACTION_DOWN:true")
            result = true
        } else {
            CameraLog.logger.log(TAG, "${event.action}:$result")
        }

        return result
    }

    fun setFingerListener(finter: FingerListener) {
        fingerListener = finter
    }

    fun setLongClickListener(l: LongClickListener) {
        longClickListener = l
    }

    interface LongClickListener {
        fun onLongClick(x: Int, y: Int): MarkerView?
    }

    interface FingerListener {
        fun onFingerEvent(x: Int, y: Int, holder: MarkerView?, release: Boolean)
    }

    private var fingerListener: FingerListener? = null
    private var longClickListener: LongClickListener? = null
}
