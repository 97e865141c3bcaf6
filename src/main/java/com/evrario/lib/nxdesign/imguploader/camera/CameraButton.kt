/*
 * Draws a camera shutter button under its text: an outer rounded rect in an animated gray and an
 * inner rect whose color follows the enabled flag, both sized from the animated margin, padding,
 * radius and alpha fields. Clicks drive a small state machine. In TakePicState an enabled click
 * runs the take-picture callback and moves to BackToCameraState. A click in BackToCameraState
 * calls startTransition, which animates those fields back to their defaults under
 * TransitioningState and then returns to TakePicState. Each animator writes only its field, and
 * onDraw reads them all on the next redraw.
 */
package com.evrario.lib.nxdesign.imguploader.camera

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
import com.evrario.lib.nxdesign.imguploader.CameraLog
import com.evrario.lib.nxdesign.imguploader.dpToPx

class CameraButton(context: Context, attributeSet: AttributeSet? = null) : TextView(context, attributeSet) {
    /**
     * True only between ACTION_DOWN and ACTION_UP in an enabled TakePicState; onDraw then uses a
     * larger inner inset and a smaller corner radius.
     */
    private var isTouchDown: Boolean = false
    /**
     * Pressed-state start values for startTransition: margin runs from 0 to marginDefault, padding
     * from paddingDefault back to 0, and inner alpha from 0 to alphaMax.
     */
    private var marginPressed: Float = 0f
    private var paddingPressed: Float = 0f
    private var alphaPressed: Int = 0
    /**
     * Created on the first onDraw together with mRectFInner, then reused by every later draw.
     */
    private var mRectF: RectF? = null
    private var mRectFInner: RectF? = null

    private var onTakePicClick: (() -> Unit)? = null
    private var onBackToCameraClick: (() -> Unit)? = null

    /**
     * TakePicState accepts presses and take-picture clicks, and BackToCameraState makes the next
     * click start the transition. TransitioningState, set while that animation runs, matches no
     * click branch, so clicks then do nothing.
     */
    private var state: CameraState = TakePicState
    /**
     * Gates touches and take-picture clicks, and picks both the inner color and the resting outer
     * color.
     */
    private var enabled: Boolean = true


    private val colorEnabled: Int = Color.parseColor("#919191")
    private val colorDisabled: Int = Color.parseColor("#515151")
    private val colorPressed: Int = Color.parseColor("#666666")

    /**
     * Evaluated once at construction, while enabled is still true, so it starts as colorEnabled;
     * after that only animateColor changes it.
     */
    private var currentColor: Int = if (enabled) {
        colorEnabled
    } else {
        colorDisabled
    }


    private val radiusLarge: Float = 35f
    private val radiusSmall: Float = 20f

    private var radius: Float = radiusLarge

    private val marginDefault: Float = 15f

    private var margin: Float = marginDefault

    private val paddingDefault: Float = 15f

    /**
     * Starts at paddingPressed (0), so the first draw has no vertical inset, while margin starts
     * at 15 before dpToPx.
     */
    private var padding: Float = paddingPressed


    private val alphaMax: Int = 255

    /**
     * Applies to the inner rect only; the outer rect is always drawn at alpha 255.
     */
    private var paintAlpha: Int = alphaMax


    private val paint: Paint = Paint().apply {
        isAntiAlias = true
    }

    /**
     * Each animate helper returns an unstarted 200 ms animator that only writes its field. When
     * they play together, the color animator's invalidate redraws for all of them.
     */
    private fun animateRadius(from: Float, to: Float): ValueAnimator {
        val animator = ValueAnimator.ofFloat(from, to)
        animator.duration = 200L
        animator.addUpdateListener {
            radius = it.animatedValue as Float
        }
        return animator
    }

    private fun animateAlpha(from: Int, to: Int): ValueAnimator {
        val animator = ValueAnimator.ofInt(from, to)
        animator.duration = 200L
        animator.addUpdateListener {
            paintAlpha = it.animatedValue as Int
        }
        return animator
    }

    /**
     * true animates toward pressed, from the resting color chosen by this.enabled to colorPressed;
     * false goes from colorPressed back to that resting color. The parameter shadows the field,
     * hence this.enabled.
     */
    private fun animateColor(enabled: Boolean): ValueAnimator {
        val fromColor: Int
        val toColor: Int
        if (enabled) {
            fromColor = if (this.enabled) colorEnabled else colorDisabled
            toColor = colorPressed
        } else {
            fromColor = colorPressed
            toColor = if (this.enabled) colorEnabled else colorDisabled
        }
        val animator = ValueAnimator.ofObject(ArgbEvaluator(), fromColor, toColor)
        animator.duration = 200L
        animator.addUpdateListener {
            currentColor = it.animatedValue as Int
            invalidate()
        }
        return animator
    }

    private fun animateMargin(from: Float, to: Float): ValueAnimator {
        val animator = ValueAnimator.ofFloat(from, to)
        animator.duration = 200L
        animator.addUpdateListener {
            margin = it.animatedValue as Float
        }
        return animator
    }

    private fun animatePadding(from: Float, to: Float): ValueAnimator {
        val animator = ValueAnimator.ofFloat(from, to)
        animator.duration = 200L
        animator.addUpdateListener {
            padding = it.animatedValue as Float
        }
        return animator
    }

    /**
     * Returns at once in TakePicState. Otherwise it animates color, radius, margin, padding and
     * alpha from their pressed values to the defaults.
     */
    fun startTransition() {
        if (state is TakePicState) {
            return
        }
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
                animateColor(false),
                animateRadius(radiusSmall, radiusLarge),
                animateMargin(marginPressed, marginDefault),
                animatePadding(paddingDefault, paddingPressed),
                animateAlpha(alphaPressed, alphaMax)
        )
        animatorSet.addListener(object : Animator.AnimatorListener  {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                // Restores TakePicState so presses and take-picture clicks work again.
                state = TakePicState
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
                // Moves out of BackToCameraState so clicks fall through during the animation, and
                // clears the label.
                state = TransitioningState
                text = ""
            }
        })
        animatorSet.start()
    }


    /**
     * Example: if margin and padding convert to 30 and 0 px on a 200 x 100 view, the outer rect is
     * (30, 0, 170, 100) and the unpressed inner rect is (52.5, 22.5, 147.5, 77.5). The 22.5 and 30
     * insets are plain pixels; margin, padding and radius go through dpToPx.
     */
    override fun onDraw(canvas: Canvas) {
        if (mRectF == null) {
            mRectF = RectF()
            mRectFInner = RectF()
        }
        val l = dpToPx(context, margin)
        val r = width.toFloat() - dpToPx(context, margin)
        val t = dpToPx(context, padding)
        val b = height.toFloat() - dpToPx(context, padding)
        CameraLog.sink.log("mRectF","$l,$r,$t,$b")
        mRectF?.set(l, t, r, b)
        paint.color = currentColor
        paint.alpha = 255
        // Clipping to the outer rect also limits the inner rect and the text drawn by
        // super.onDraw.
        canvas.clipRect(mRectF)
        canvas.drawRoundRect(mRectF, dpToPx(context, radius), dpToPx(context, radius), paint)


        // Set Color and Alpha for inner View
        val innerColor: Int = if (enabled) {
            Color.parseColor("#ffffff")
        } else {
            Color.parseColor("#707070")
        }
        paint.color = innerColor
        paint.alpha = paintAlpha


        // Draw inner RoundRect
        if (!isTouchDown) {
            mRectFInner?.set(l + 22.5f, t + 22.5f, r - 22.5f, b - 22.5f)
            canvas.drawRoundRect(mRectFInner, dpToPx(context, radius - 7.5f), dpToPx(context, radius - 7.5f), paint)
        } else {
            // Pressed look: 7.5 px more inset and a corner radius 2.5 smaller (before dpToPx) than
            // the resting inner rect.
            mRectFInner?.set(l + 30, t + 30, r - 30, b - 30)
            canvas.drawRoundRect(mRectFInner, dpToPx(context, radius - 10f), dpToPx(context, radius - 10f), paint)


        }

        // Text is drawn last, on top of both rects.
        super.onDraw(canvas)
    }

    /**
     * Returning super's result keeps the click listener from init working. Presses outside an
     * enabled TakePicState leave isTouchDown unchanged.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> if (state is TakePicState && enabled) {
                isTouchDown = true
                invalidate()
            }
            MotionEvent.ACTION_UP -> if (state is TakePicState && enabled) {
                isTouchDown = false
                invalidate()
            }
        }
        return super.onTouchEvent(event)
    }

    init {
        setOnClickListener {
            when (state) {
                is TakePicState -> {
                    if (!enabled) return@setOnClickListener
                    // invoke returns Unit, so the elvis return fires only when no listener is set,
                    // and the state then stays TakePicState.
                    onTakePicClick?.invoke() ?: return@setOnClickListener
                    state = BackToCameraState
                }
                is BackToCameraState -> {
                    // The transition starts before the back-to-camera callback, and it runs even
                    // when no callback is set.
                    startTransition()
                    onBackToCameraClick?.invoke() ?: return@setOnClickListener
                }
            }
        }
        setTextColor(Color.parseColor("#ffffff"))
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        gravity = Gravity.CENTER
    }

    fun setBackToCameraClickListener(backToCameraListener: () -> Unit) {
        this.onBackToCameraClick = backToCameraListener
    }

    fun setTakePicClickListener(takePicClickListener: () -> Unit) {
        this.onTakePicClick = takePicClickListener
    }

    /**
     * Redraws so the inner color follows the new flag; the flag also gates touches and
     * take-picture clicks.
     */
    fun setTakePicEnable(takePicEnable: Boolean) {
        this.enabled = takePicEnable
        invalidate()
    }
}
