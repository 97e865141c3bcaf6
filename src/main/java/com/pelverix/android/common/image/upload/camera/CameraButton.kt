/*
 * Draws a camera shutter button that morphs into a text button and back, and sends each click to
 * one of two callbacks depending on its current state. In the take-picture state, a click calls
 * the take-picture callback, but only while the button is enabled. startTrans runs five 200 ms
 * animations together (colour, corner radius, both paddings and inner alpha) and ends in the
 * back-to-camera state with a label; backTrans plays them in reverse. The animators only write
 * fields, and onDraw reads those fields on every frame. While an animation runs, the state is
 * During, and clicks then do nothing.
 */
package com.pelverix.android.common.image.upload.camera

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.widget.TextView
import com.pelverix.android.common.image.upload.R
import com.pelverix.android.common.image.upload.UploadImageUtils

/**
 * 描述: 相机拍照及返回拍照的Button
 */
class CameraButton constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {

    /**
     * Called right after backTrans is started, when the button is clicked in the back-to-camera
     * state.
     */
    private var mBackToCameraListener: (() -> Unit)? = null
    /**
     * Invoked on click only in the take-picture state and only while mIsEnable is true.
     */
    private var mTakePicClickListener: (() -> Unit)? = null

    /**
     * Created on the first onDraw and then reset with set() on every frame, so drawing creates no
     * new rectangles.
     */
    private var mOvalRectF: RectF? = null
    private var mRectF: RectF? = null

    /**
     * True between ACTION_DOWN and ACTION_UP in the enabled take-picture state; onDraw then draws
     * the inner shape smaller as press feedback.
     */
    private var mPressing = false

    /**
     * Decides click routing and the transition guards; it becomes During when an animation starts
     * and the target state when it ends.
     */
    private var mCurState: CameraButtonState = TakePicButton

    /**
     * Chooses the white or grey inner colour and the start or end colour of the colour animations;
     * while false, take-picture clicks and press feedback are ignored.
     */
    private var mIsEnable: Boolean = true

    private val fromColor = Color.parseColor("#919191")
    private val disableFromColor = Color.parseColor("#515151")
    private val toColor = Color.parseColor("#666666")
    /**
     * Evaluated once at construction, when mIsEnable is still true, so it starts as fromColor;
     * after that, only the colour animator changes it.
     */
    private var mPaintColor = if (mIsEnable) fromColor else disableFromColor

    /**
     * Corner radius in dp, animated between 35 and 20; the inner shape uses this radius minus 7.5,
     * or minus 10 while pressed.
     */
    private val fromRadiusDp = 35f
    private val toRadiusDp = 20f
    private var mRadiusDp = fromRadiusDp

    /**
     * Side inset in dp, animated from 15 to 0 while the top and bottom inset goes from 0 to 15, so
     * the base shape widens and flattens.
     */
    private val fromPaddingSEDp = 15f
    private var mPaddingSEDp = fromPaddingSEDp

    private val fromPaddingTBDp = 0f
    private val toPaddingSEDp = 0f
    private val toPaddingTBDp = 15f
    private var mPaddingTBDp = fromPaddingTBDp

    /**
     * Alpha of the inner shape; it fades to 0, leaving only the base shape and the label in the
     * back-to-camera state.
     */
    private val fromAlpha = 255
    private val toAlpha = 0
    private var mWhiteRectFAlpha = fromAlpha

    private var mPaint: Paint = Paint().apply {
        isAntiAlias = true
    }

    /** The drawing works in float pixels. */
    private fun dp2px(context: Context, dp: Float): Float = com.pelverix.android.common.image.upload.dp2px(context, dp).toFloat()

    init {
        setOnClickListener {
            // Clicks in the During state fall into the empty branch and are dropped.
            when (mCurState) {
                is TakePicButton -> {
                    if (mIsEnable) {
                        mTakePicClickListener?.invoke()
                    }
                }
                is BackToCameraButton -> {
                    // State returns to TakePicButton only when the reverse animation ends, so
                    // further clicks in between do nothing.
                    backTrans()
                    mBackToCameraListener?.invoke()
                }
                is During -> {}
            }
        }
        setTextColor(Color.parseColor("#ffffff"))
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        gravity = Gravity.CENTER
    }

    /**
     * Forward animates from the current base grey (enabled or disabled) to toColor, and backward
     * animates in reverse. Each update invalidates, which also repaints the radius, padding and
     * alpha values that the sibling animators store without invalidating.
     */
    private fun getColorAnim(isForward: Boolean): ValueAnimator {
        return if (isForward) {
            if (mIsEnable) {
                ValueAnimator.ofObject(ArgbEvaluator(), fromColor, toColor).apply {
                    duration = 200
                    addUpdateListener {
                        mPaintColor = it.animatedValue as Int
                        invalidate()
                    }
                }
            } else {
                ValueAnimator.ofObject(ArgbEvaluator(), disableFromColor, toColor).apply {
                    duration = 200
                    addUpdateListener {
                        mPaintColor = it.animatedValue as Int
                        invalidate()
                    }
                }
            }
        } else {
            if (mIsEnable) {
                ValueAnimator.ofObject(ArgbEvaluator(), toColor, fromColor).apply {
                    duration = 200
                    addUpdateListener {
                        mPaintColor = it.animatedValue as Int
                        invalidate()
                    }
                }
            } else {
                ValueAnimator.ofObject(ArgbEvaluator(), toColor, disableFromColor).apply {
                    duration = 200
                    addUpdateListener {
                        mPaintColor = it.animatedValue as Int
                        invalidate()
                    }
                }
            }

        }
    }

    /**
     * This animator and the padding and alpha ones only store values; they rely on the colour
     * animator in the same set, which has the same 200 ms duration, to trigger the redraw.
     */
    private fun getRadioAnim(fromRadio: Float, toRadio: Float): ValueAnimator {
        return ValueAnimator.ofFloat(fromRadio, toRadio).apply {
            duration = 200
            addUpdateListener {
                mRadiusDp = it.animatedValue as Float
            }
        }
    }

    private fun getPaddingStartEndAnim(fromPadding: Float, toPadding: Float): ValueAnimator {
        return ValueAnimator.ofFloat(fromPadding, toPadding).apply {
            duration = 200
            addUpdateListener {
                mPaddingSEDp = it.animatedValue as Float
            }
        }
    }

    private fun getPaddingTopBottomAnim(fromPadding: Float, toPadding: Float): ValueAnimator {
        return ValueAnimator.ofFloat(fromPadding, toPadding).apply {
            duration = 200
            addUpdateListener {
                mPaddingTBDp = it.animatedValue as Float
            }
        }
    }

    private fun getAlphaAnim(fromAlpha: Int, toAlpha: Int): ValueAnimator {
        return ValueAnimator.ofInt(fromAlpha, toAlpha).apply {
            duration = 200
            addUpdateListener {
                mWhiteRectFAlpha = it.animatedValue as Int
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (mRectF == null) {
            mRectF = RectF()
            mOvalRectF = RectF()
        }

        // Example: a view 200 px wide at density 2 with an inset of 15 dp gives left 30 and right
        // 170.
        val left = dp2px(context, mPaddingSEDp)
        val right = width.toFloat() - dp2px(context, mPaddingSEDp)
        val top = dp2px(context, mPaddingTBDp)
        val bottom = height.toFloat() - dp2px(context, mPaddingTBDp)
        UploadImageUtils.e("mRectF", "$left,$right,$top,$bottom")
        mRectF?.set(left, top, right, bottom)

        //先画底色部分
        mPaint.color = mPaintColor
        mPaint.alpha = 255
        // Clipping to the base rectangle keeps the inner shape and the text inside it.
        canvas.clipRect(mRectF!!)
        canvas.drawRoundRect(
            mRectF!!,
            dp2px(context, mRadiusDp),
            dp2px(context, mRadiusDp),
            mPaint
        )

        //画拍摄按钮白色部分
        if (mIsEnable) {
            mPaint.color = Color.parseColor("#ffffff")
        } else {
            mPaint.color = Color.parseColor("#707070")
        }
        // After startTrans this is 0, so the inner shape is still drawn but cannot be seen.
        mPaint.alpha = mWhiteRectFAlpha
        // While pressed, the inner shape is inset by 30 px instead of 22.5 and its radius drops by
        // 10 dp instead of 7.5. At radius 35 that gives 25 dp rather than 27.5 dp, so the shape
        // visibly shrinks.
        if (!mPressing) {
            mOvalRectF?.set(left + 22.5f, top + 22.5f, right - 22.5f, bottom - 22.5f)
            canvas.drawRoundRect(
                mOvalRectF!!,
                dp2px(context, mRadiusDp - 7.5f),
                dp2px(context, mRadiusDp - 7.5f),
                mPaint
            )
        } else {
            mOvalRectF?.set(
                left + 30f, top + 30f,
                right - 30f, bottom - 30f
            )
            canvas.drawRoundRect(
                mOvalRectF!!,
                dp2px(context, mRadiusDp - 10f),
                dp2px(context, mRadiusDp - 10f),
                mPaint
            )
        }
        // Text is drawn last, so the label sits on top of both shapes.
        super.onDraw(canvas)
    }

    /**
     * Takes effect on the next draw, in the click and touch checks, and as the start colour of
     * later colour animations.
     */
    fun setTakePicEnable(takePicEnable: Boolean) {
        mIsEnable = takePicEnable
        invalidate()
    }

    /**
     * Skipped only when already in the back-to-camera state; the label is set only when all five
     * animations finish.
     */
    fun startTrans() {
        if (mCurState is BackToCameraButton) {
            return
        }
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            getColorAnim(true),
            getRadioAnim(fromRadiusDp, toRadiusDp),
            getPaddingTopBottomAnim(fromPaddingTBDp, toPaddingTBDp),
            getPaddingStartEndAnim(fromPaddingSEDp, toPaddingSEDp),
            getAlphaAnim(fromAlpha, toAlpha)
        )
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // Only from this point are clicks routed to backTrans and the back-to-camera
                // callback.
                mCurState = BackToCameraButton
                text = context.getString(R.string.keep_taking_pictures)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
                mCurState = During
            }
        })
        animatorSet.start()
    }

    /**
     * Reverses startTrans: the label is cleared as soon as the animation starts, and take-picture
     * clicks work again once it ends.
     */
    fun backTrans() {
        if (mCurState is TakePicButton) {
            return
        }
        with(AnimatorSet()) {
            playTogether(
                getColorAnim(false),
                getRadioAnim(toRadiusDp, fromRadiusDp),
                getPaddingStartEndAnim(toPaddingSEDp, fromPaddingSEDp),
                getPaddingTopBottomAnim(toPaddingTBDp, fromPaddingTBDp),
                getAlphaAnim(toAlpha, fromAlpha)
            )
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    mCurState = TakePicButton
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                    mCurState = During
                    text = ""
                }
            })
            start()
        }
    }

    fun setTakePicClickListener(takePicClickListener: (() -> Unit)) {
        mTakePicClickListener = takePicClickListener
    }

    fun setBackToCameraClickListener(backToCameraListener: (() -> Unit)) {
        mBackToCameraListener = backToCameraListener
    }

    /**
     * Only tracks the pressed look; returning super.onTouchEvent keeps the normal click handling,
     * so the click listener still fires.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (mCurState is TakePicButton && mIsEnable) {
                    mPressing = true
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP -> {
                if (mCurState is TakePicButton && mIsEnable) {
                    mPressing = false
                    invalidate()
                }
            }
        }
        return super.onTouchEvent(event)
    }

}
