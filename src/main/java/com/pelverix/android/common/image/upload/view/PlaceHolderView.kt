/*
 * Builds a fixed-size tile that either shows a default upload icon or hosts a caller-supplied view
 * inside contentWrapperFl. Instances come only from newInstance, which attaches the click callback
 * after construction; the tile's own click listener forwards clicks to that callback, and update
 * swaps the hosted view later.
 */
package com.pelverix.android.common.image.upload.view

import android.content.Context
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.pelverix.android.common.image.upload.PicViewStyle
import com.pelverix.android.common.image.upload.R
import com.pelverix.android.common.image.upload.dp2px
import kotlinx.android.synthetic.main.place_holder_view.view.*

class PlaceHolderView private constructor(context: Context, style: PicViewStyle, view: View? = null) :
    ConstraintLayout(context) {


    private var delegateOnClick: ((PlaceHolderView) -> Unit)? = null


    companion object {
        fun newInstance(
            context: Context, type: PicViewStyle,
            onClick: ((PlaceHolderView) -> Unit)? = null, view: View? = null
        ): PlaceHolderView {
            // The callback is assigned only after init has run, which still works because the
            // listener set in init reads delegateOnClick at click time.
            return PlaceHolderView(context, type, view).apply {
                delegateOnClick = onClick
            }
        }
    }


    init {
        inflate(context, R.layout.place_holder_view, this)
        layoutParams = ViewGroup.LayoutParams(context.dp2px(style.picWidthDp), context.dp2px(style.picHeightDp))


        if (view == null) {
            ivIcon.setImageResource(R.drawable.icon_upload_photo)
            ivIcon.scaleType = ImageView.ScaleType.FIT_CENTER
            // The setBackgroundResource call on the next line replaces this white colour with the
            // drawable.
            this.setBackgroundColor(Color.parseColor("#ffffff"))
            this.setBackgroundResource(R.drawable.bg_pic_placeholder)
        } else {
            // Clearing the wrapper first leaves the given view as its only child.
            contentWrapperFl.removeAllViews()
            contentWrapperFl.addView(view)
        }

        setOnClickListener {
            delegateOnClick?.invoke(this)
        }
    }


    fun update(contentView: View) {
        contentWrapperFl.removeAllViews()
        contentWrapperFl.addView(contentView)
    }


}
