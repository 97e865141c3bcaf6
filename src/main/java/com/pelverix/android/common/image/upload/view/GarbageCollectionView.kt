/*
 * Draws a 60dp red bar that slides up from a navigation-bar offset. show raises translationY by
 * 60dp and makes the bar visible when its animation starts. dismiss slides it back down and hides
 * it when its animation ends. While the bar is up, updateGarbageCollection compares a pointer Y
 * with translationY to switch between a closed and an open look, each with its own background,
 * icon and label. Both show and dismiss reset the look to closed.
 */
package com.pelverix.android.common.image.upload.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.RelativeLayout
import android.widget.TextView

import com.pelverix.android.common.image.upload.R
import com.pelverix.android.common.image.upload.UploadImageUtils
import com.pelverix.android.common.image.upload.dp2px

class GarbageCollectionView @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr: Int=0) : RelativeLayout(context, attrs, defStyleAttr) {
    enum class GarbageCollectionMode{
        MODE_OPEN,
        MODE_CLOSE,
    }

    /**
     * Tracked so updateGarbageCollection acts only when the state actually flips, not on every
     * move.
     */
    var mode = GarbageCollectionMode.MODE_CLOSE;
    /**
     * Set by show to the callback passed in; afterdismissfunc is set the same way by dismiss.
     */
    var aftershowfunc:((GarbageCollectionView)->Unit)? = null;
    var afterdismissfunc:((GarbageCollectionView)->Unit)? = null;

    init {
        inflate(context,R.layout.view_garbagecollection,this);
        // The width fills a ConstraintLayout parent, and the 60dp height matches the distance show
        // slides the bar.
        layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, dp2px(context,60f))
        setBackgroundColor(Color.parseColor("#f51616"))
    }

    fun show(navigationBarHeight:Int,callback:((GarbageCollectionView)->Unit)){
        clearAnimation()
        // With an offset of 300px and 60dp = 180px at density 3, the bar animates from 300 to 120.
        val animI = ObjectAnimator.ofFloat(this,"translationY", navigationBarHeight.toFloat(),navigationBarHeight.toFloat()- dp2px(context,60f))
        animI.duration = 200;
        animI.interpolator = AccelerateDecelerateInterpolator()
        animI.addListener(object :Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator?) {
            }
            override fun onAnimationEnd(animation: Animator?) {
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
                // Made visible at the start so the slide-in can be seen, undoing the GONE set by
                // an earlier dismiss.
                visibility = View.VISIBLE
            }
        })
        animI.start()
        aftershowfunc = callback;
        // Each show starts in the closed look, whatever state the last drag left.
        setmode(GarbageCollectionMode.MODE_CLOSE)
    }
    fun dismiss(navigationBarHeight: Int,callback:((GarbageCollectionView)->Unit) ){
        afterdismissfunc = callback;
        clearAnimation()
        // A single-value ofFloat animates from the current translationY, so a dismiss during show
        // starts from where the bar is.
        val animI = ObjectAnimator.ofFloat(this,"translationY", navigationBarHeight.toFloat())
        animI.duration = 200;
        animI.interpolator = AccelerateDecelerateInterpolator()
        animI.addListener(object :Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator?) {
            }
            override fun onAnimationEnd(animation: Animator?) {
                visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {
            }
        })
        animI.start()
        setmode(GarbageCollectionMode.MODE_CLOSE)
    }

    private fun setmode(mode:GarbageCollectionMode){
        if(mode==GarbageCollectionMode.MODE_CLOSE){
            // The leading alpha byte makes the closed look a translucent version of the opaque red
            // used when open.
            this.setBackgroundColor(Color.parseColor("#bff51616"))
            var drawable = context.resources.getDrawable(R.drawable.icon_camera_delete);
            // setCompoundDrawables draws using the drawable's own bounds, so they must be set
            // first or the icon would not appear.
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            findViewById<TextView>(R.id.tvGarbageCollection).setCompoundDrawables(drawable, null, null, null)
            findViewById<TextView>(R.id.tvGarbageCollection).text = context.getString(R.string.drag_to_delete)

        }else {
            this.setBackgroundColor(Color.parseColor("#fff51616"))
            var drawable = context.resources.getDrawable(R.drawable.icon_camera_delete_open);
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            findViewById<TextView>(R.id.tvGarbageCollection).setCompoundDrawables(drawable, null, null, null)
            findViewById<TextView>(R.id.tvGarbageCollection).text = context.getString(R.string.release_to_delete)
        }
        this.mode = mode
    }


    /**
     * After show with offset 300 and 180px, translationY is 120. A downY of 500 while closed
     * switches to open and calls onModeChange once. A later downY of 100 switches back. Moves that
     * don't cross 120 change nothing.
     */
    fun updateGarbageCollection(pointerIndex:Int,downY:Int, onModeChange: ((GarbageCollectionMode)->Unit)?){
        UploadImageUtils.e("garbage","downY:${downY}, top:${top}")
        if(mode== GarbageCollectionMode.MODE_CLOSE && downY> translationY){
            UploadImageUtils.e("garbage","change to OPEN")
            setmode(GarbageCollectionMode.MODE_OPEN)
            if(onModeChange!=null){
                onModeChange(GarbageCollectionMode.MODE_OPEN)
            }
        }else if(mode== GarbageCollectionMode.MODE_OPEN && downY<= translationY){
            UploadImageUtils.e("garbage","change to CLOSE")
            setmode(GarbageCollectionMode.MODE_CLOSE)
            if(onModeChange!=null){
                onModeChange(GarbageCollectionMode.MODE_CLOSE)
            }
        }
    }
}
