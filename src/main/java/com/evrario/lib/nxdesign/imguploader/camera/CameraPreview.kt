/*
 * Inflates a preview card with a ViewPager and a delete icon, and reports which File the user is
 * on. fileList must be set, indexed like the pager's pages, before any delete click or slide
 * callback, since both read it with !!. A page selection notifies delegateOnSlideTo only when the
 * pager settled first. currentIndex tracks the selected page for the delete callback.
 */
package com.evrario.lib.nxdesign.imguploader.camera

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import com.evrario.imguploader.R
import com.evrario.lib.nxdesign.imguploader.CameraLog
import kotlinx.android.synthetic.main.camera_preview_card.view.*
import java.io.File

class CameraPreview @JvmOverloads constructor (
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr)  {

    var fileList: List<File>? = null
    var childFragmentManager: FragmentManager? = null

    var delegateOnDismiss: (() -> Unit)? = null
    var delegateOnSlideTo: ((file: File) -> Unit)? = null
    var delegateOnDeleteClick: ((file: File) -> Unit)? = null

    /**
     * Set when the pager enters SCROLL_STATE_SETTLING and cleared after every page selection, so
     * only drag or smooth-scroll selections report a slide.
     */
    var reachedToScrollingSettingState: Boolean = false

    /**
     * Mirrors the last position passed to onPageSelected and starts at 0, the first page.
     */
    private var currentIndex = 0

    init {
        ConstraintLayout.inflate(context, R.layout.camera_preview_card, this)
        ivDelete.setOnClickListener {
            delegateOnDeleteClick?.invoke(fileList!![currentIndex])
        }
        viewpager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                CameraLog.sink.log("card", "onPageScrollStateChanged:$state====== ${viewpager.currentItem}")
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    reachedToScrollingSettingState = true
                }
            }

            override fun onPageSelected(position: Int) {
                CameraLog.sink.log("card", "onPageSelected:$position")
                // Example: a fling from page 0 to 2 settles and then selects 2, so
                // delegateOnSlideTo receives fileList[2]. A non-smooth setCurrentItem(2) selects
                // without settling and reports nothing.
                if (currentIndex != position) {
                    if (reachedToScrollingSettingState) {
                        delegateOnSlideTo?.invoke(fileList!![position])
                        CameraLog.sink.log("card", "delegateOnSlideTo")
                    }
                }
                reachedToScrollingSettingState = false
                currentIndex = position
            }
        })
    }

    /**
     * Pushes the delete icon below the status bar by changing the top margin in its existing
     * layout params.
     */
    fun setStatusBarHeight(statusBarHeight: Int) {
        val lp = ivDelete.layoutParams as ConstraintLayout.LayoutParams
        lp.topMargin = statusBarHeight
    }
}
