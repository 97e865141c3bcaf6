/*
 * Lets the user drag a ViewPager child up or down while the whole layout fades. On release the
 * child either snaps back or slides out by its own height, and then delegateOnViewVanished is
 * called. The first layout records the child's start and end points, ViewDragHelper drives the
 * drag through the touch overrides and computeScroll, and its callback tracks the child's top in
 * oldTop to decide the outcome.
 */
package com.pelverix.android.common.image.upload.view

import android.content.Context
import android.graphics.Point
import android.support.v4.view.ViewPager
import android.support.v4.widget.ViewDragHelper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import com.pelverix.android.common.image.upload.UploadImageUtils
import kotlin.math.abs
import kotlin.math.max

class VerticalSwipeOutLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        RelativeLayout(context, attrs, defStyleAttr) {

    var captureView: View? = null
    var delegateOnViewVanished: (() -> Unit)? = null

    var oldTop = 0

    var mChildStartPoint: Point = Point()
    var mChildEntPoint: Point = Point()
    var isFirstLayout = true

    var resultIsStay = true
    var mAlpha: Float = 1f

    override fun computeScroll() {
        // Keeps the settle animation started in onViewReleased advancing frame by frame until it
        // ends.
        if (viewDragHelper!!.continueSettling(true)) {
            invalidate()
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return viewDragHelper!!.shouldInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        viewDragHelper!!.processTouchEvent(ev)
        return true
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // The snap points are taken from the first child only once, at the first layout pass, so
        // later layouts do not move them.
        if (isFirstLayout && childCount > 0) {
            captureView = getChildAt(0)
            isFirstLayout = false

            mChildStartPoint.x = captureView!!.left
            mChildStartPoint.y = captureView!!.top
            mChildEntPoint.x = captureView!!.left
            mChildEntPoint.y = captureView!!.bottom
        }
    }

    /**
     *  正数向下 负数向上
     */
    fun getMovingDirection(top: Int, startY: Int): Int {
        return top - startY
    }

    var viewDragHelper: ViewDragHelper? = null
    init { viewDragHelper = ViewDragHelper.create(this, 1.0f, object : ViewDragHelper.Callback() {
        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // A release counts as a swipe-out when the child's top is more than a quarter of the
            // layout height from zero; with a height of 1000, a top of 300 leaves and a top of 200
            // springs back.
            if (abs(oldTop) > this@VerticalSwipeOutLayout.measuredHeight / 4) {
                resultIsStay = false
                if (getMovingDirection(oldTop, mChildStartPoint.y) > 0) {
                    viewDragHelper?.settleCapturedViewAt(mChildEntPoint.x, mChildEntPoint.y)
                } else {
                    // An upward exit targets the negated bottom, placing the child's top that far
                    // above the layout.
                    viewDragHelper?.settleCapturedViewAt(mChildEntPoint.x, -mChildEntPoint.y)
                }
                invalidate()
            } else {
                resultIsStay = true
                viewDragHelper?.settleCapturedViewAt(mChildStartPoint.x, mChildStartPoint.y)
                invalidate()
            }
        }

        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            return if (child is ViewPager) true else false
        }

        override fun onViewDragStateChanged(state: Int) {
            // Runs once settling ends: a snap-back restores full opacity, and a swipe-out hands
            // control to the caller.
            if (state == ViewDragHelper.STATE_IDLE) {
                if (resultIsStay) {
                    this@VerticalSwipeOutLayout.alpha = 1f
                } else {
                    delegateOnViewVanished?.invoke()
                }
            }
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            //差值与本身高度之间的比值。
            mAlpha = 1 - max(0f, abs(mChildStartPoint.y - oldTop).toFloat() / this@VerticalSwipeOutLayout.measuredHeight)
            this@VerticalSwipeOutLayout.alpha = mAlpha
            UploadImageUtils.e("alpha", "" + mAlpha)

            oldTop = top
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            oldTop = top
            return top
        }

        override fun getViewVerticalDragRange(child: View): Int {
            return this@VerticalSwipeOutLayout.measuredHeight
        }
    }) }
}
