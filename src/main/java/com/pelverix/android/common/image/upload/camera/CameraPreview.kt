/*
 * Shows a full-screen pager of image files, one PictureFragment per file, with a delete button and
 * callbacks for slide, delete and dismiss. The host sets fileList and childFragmentManager before
 * calling show. show builds the adapter on first use, applies the reported list change, then jumps
 * to the page whose path matches the given file. The page listener keeps curItem in step with the
 * pager, and the delete button uses curItem to pick the file it reports. dismiss drops the
 * adapter, so the next show builds a fresh one.
 */
package com.pelverix.android.common.image.upload.camera

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.pelverix.android.common.image.upload.R
import com.pelverix.android.common.image.upload.UploadImageUtils
import kotlinx.android.synthetic.main.camera_preview_card.view.*
import java.io.File

class CameraPreview
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    // The adapter reads this list for its count, its items and its refreshes. show expects it to
    // already reflect the change named by its mode.
    var fileList: List<File>? = null
    private var adapter: PreviewViewPagerAdapter? = null
    // Index of the shown page, set on each selection and by show. If show finds no matching path,
    // it keeps its previous value.
    private var curItem: Int = 0
    var childFragmentManager: FragmentManager? = null
    var delegateOnSlideTo: ((File) -> Unit)? = null
    var delegateOnDismiss: (() -> Unit)? = null
    var delegateOnDeleteClick: ((File) -> Unit)? = null
    // Set when the pager enters settling (state 2) and cleared on every selection. Only a
    // selection reached through a settle fires delegateOnSlideTo, so the jump in show, which does
    // not smooth-scroll, reports no slide.
    var isReachedToScrollingSettingState = false

    init {
        ConstraintLayout.inflate(context, R.layout.camera_preview_card, this)
        ivDelete.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                // Reports the file at curItem, and throws if fileList is unset.
                delegateOnDeleteClick?.let { it(fileList?.get(curItem)!!) }
            }
        })
        viewpager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                UploadImageUtils.e("card", "onPageScrollStateChanged:" + state + "====== " + viewpager.currentItem)
                if (state == 2)
                    isReachedToScrollingSettingState = true
            }

            override fun onPageSelected(position: Int) {
                UploadImageUtils.e("card", "onPageSelected:" + position)
                // only report a slide once the pager has gone through the settling state
                if (curItem != position && isReachedToScrollingSettingState) {
                    delegateOnSlideTo?.let {
                        it(fileList?.get(position)!!)
                    }
                    UploadImageUtils.e("card", "delegateOnSlideTo")
                }
                isReachedToScrollingSettingState = false
                curItem = position
            }
        })
    }

    fun setStatusBarHeight(topMargin: Int) {
        (ivDelete.layoutParams as LayoutParams).topMargin = topMargin
    }

    fun show(file: File, mode: ChangedMode?) {
        UploadImageUtils.e("card", "show()")
        if (adapter == null) {
            adapter = PreviewViewPagerAdapter(childFragmentManager!!)
            viewpager.adapter = adapter
            // A high offscreen limit keeps many pages alive, so getItemPosition can refresh them
            // in place after a change.
            viewpager.offscreenPageLimit = 20
        }
        when (mode) {
            is ChangedModeDelete -> adapter!!.notifyDataSetChanged(mode.changedPosition)
            is ChangedModeAdd -> adapter!!.notifyDataSetChanged()
            null -> {}
        }
        // Matches by absolute path. The first match wins; with no match, curItem stays as it was.
        for ((index, item) in fileList!!.withIndex()) {
            if (file.absolutePath == item.absolutePath) {
                curItem = index
                break
            }
        }
        viewpager.setCurrentItem(curItem, false)
        visibility = VISIBLE
    }

    fun dismiss() {
        visibility = GONE
        // Forces the next show to create a new adapter against the current list.
        adapter = null
        delegateOnDismiss?.invoke()
    }

    internal inner class PreviewViewPagerAdapter(
            childFragmentManager: FragmentManager)
        : FragmentPagerAdapter(childFragmentManager) {
        var deletePosition: Int = 0
        var containerId: Int = 0

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // FragmentPagerAdapter builds the pager's id into each fragment tag, so this id is
            // kept for the lookup after a delete.
            containerId = container.id
            UploadImageUtils.e("adpter", "instantiateItem:" + position + ",android:switcher: + " + container.getId()
                    + " + : + " + position + ",containerId:" + containerId)
            return super.instantiateItem(container, position)
        }

        /**
         * Called once fileList has lost one entry, so its new size equals the index of the former
         * last page, and that page's fragment is removed by tag. Example: with 5 files and index 2
         * deleted, the list now holds 4, the fragment tagged position 4 is removed, and
         * getItemPosition reloads positions 2 and 3.
         */
        fun notifyDataSetChanged(deletePosition: Int) {
            this.deletePosition = deletePosition
            // FragmentPagerAdapter tags its fragments as "android:switcher:<containerId>:<position>"
            val fragment = childFragmentManager!!.findFragmentByTag(
                    "android:switcher:" + containerId + ":" + fileList!!.size)
            if (fragment != null) {
                val transaction = childFragmentManager!!.beginTransaction()
                transaction.remove(fragment)
                transaction.commit()
                // Runs the removal at once, before the pager asks for item positions.
                childFragmentManager!!.executePendingTransactions()
            }
            super.notifyDataSetChanged()
        }

        /**
         * Every fragment within the new list size is kept, and those at or after deletePosition
         * reload the file now at their index. A fragment past the end gets POSITION_NONE and is
         * dropped. On an add, deletePosition keeps its last value, starting at 0.
         */
        override fun getItemPosition(item: Any): Int {
            val fragment = item as PictureFragment
            val position = fragment.position
            UploadImageUtils.e("adpter", "deletePosition:" + deletePosition)
            if (position < fileList!!.size) {
                if (position < deletePosition) {
                    UploadImageUtils.e("adpter", "UNCHANGED no need to update " + fragment.position)
                } else {
                    UploadImageUtils.e("adpter", "UNCHANGED update " + fragment.position)
                    fragment.update(fileList!![position].absolutePath)
                }
                return POSITION_UNCHANGED
            } else {
                UploadImageUtils.e("adpter", "NONE " + fragment.position)
                return POSITION_NONE
            }
        }

        override fun getItem(position: Int): Fragment {
            UploadImageUtils.e("adpter", "getItem():newInstance:" + position)
            return PictureFragment.newInstance(fileList!![position].absolutePath, position, ImageView.ScaleType.FIT_CENTER)
        }

        override fun getCount(): Int {
            UploadImageUtils.e("adpter", "getCount():" + (fileList?.size ?: 0))
            return fileList?.size ?: 0
        }
    }
}
