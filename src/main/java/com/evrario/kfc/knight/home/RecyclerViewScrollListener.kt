/*
 * Slides the activity's new-message tip sideways as the list scrolls: once scrolling stops it
 * animates back to translationX 0, and in any other scroll state it moves right past its own
 * width. Both animations start from activity.mCurrentPosition, which every frame writes back, so a
 * new animation continues from where the last one left the tip. Listeners set
 * activity.mIsAnimating for the animation's duration.
 */
package com.evrario.kfc.knight.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.animation.AccelerateDecelerateInterpolator

internal class RecyclerViewScrollListener(private val activity: HomeActivity) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Returns the tip from its last recorded offset to its laid-out place over 500 ms.
            val anim = ObjectAnimator.ofFloat(activity.mRlNewMsgTip, "translationX", activity.mCurrentPosition, 0f)
            anim.duration = 500
            anim.interpolator = AccelerateDecelerateInterpolator()
            anim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
                    super.onAnimationStart(animation, isReverse)
                    activity.mIsAnimating = true
                }

                override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                    super.onAnimationEnd(animation, isReverse)
                    activity.mIsAnimating = false
                }
            })
            anim.addUpdateListener {
                // Records each frame's value, read through its string form, so the next animation
                // starts mid-flight instead of jumping.
                activity.mCurrentPosition = anim.getAnimatedValue("translationX").toString().toFloat()
            }
            anim.start()
        } else {
            //获取屏幕密度
            val metrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(metrics)
            // Despite its name this holds the density scale factor, e.g. 2.0, not a width.
            val mWidth = metrics.density
            val mTransWidth = activity.mRlNewMsgTip.measuredWidth

            // Target is the tip's measured width plus 20 dp in pixels; e.g. a width of 300 px at
            // density 2 gives 340.
            val anim = ObjectAnimator.ofFloat(activity.mRlNewMsgTip, "translationX", activity.mCurrentPosition, mTransWidth + 20 * mWidth)
            anim.duration = 500
            anim.interpolator = AccelerateDecelerateInterpolator()
            anim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
                    super.onAnimationStart(animation, isReverse)
                    activity.mIsAnimating = true
                }

                override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                    super.onAnimationEnd(animation, isReverse)
                    activity.mIsAnimating = false
                }
            })
            anim.addUpdateListener {
                activity.mCurrentPosition = anim.getAnimatedValue("translationX").toString().toFloat()
            }
            anim.start()
        }
    }
}
