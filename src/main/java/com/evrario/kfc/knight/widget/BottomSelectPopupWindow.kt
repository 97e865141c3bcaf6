/*
 * Shows a full-screen popup with a list and a cancel text in a bottom panel. Showing fades the
 * root in and slides the panel up. Tapping the root, tapping cancel or calling dismiss() fades the
 * root out and slides the panel down. The window itself closes only when the fade-out animator
 * ends. The constructor runs initView, which builds and sets the content, and then init, which
 * sets the window properties. setAdapter and updateRecyclerViewHeight return the popup so calls
 * can be chained.
 */
package com.evrario.kfc.knight.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.pelverix.android.common.ui.widget.recyclerview.ComRecyclerViewAdapter
import com.pelverix.android.common.wrapper.kotlin.utils.ScreenUtils

/**
 * T is the item type of the list adapter.
 */
class BottomSelectPopupWindow<T> constructor(mContext: Context) : PopupWindow() {

    private val mContext: Context
    private var parentView: View? = null
    private var bottomLayout: LinearLayout? = null
    private var cancelText: TextView? = null
    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: ComRecyclerViewAdapter<T>? = null
    private var manager: LinearLayoutManager? = null

    init {
        this.mContext = mContext
        initView()
        init()
    }

    private fun initView() {
        parentView = View.inflate(mContext, R.layout.popup_bottom_select_layout, null)
        // Taps on the root that no child consumes start the animated dismiss.
        parentView!!.setOnClickListener { dismissPopup() }

        manager = LinearLayoutManager(mContext)
        mRecyclerView = parentView!!.findViewById(R.id.popup_bottom_select_recycler_view) as RecyclerView
        mRecyclerView!!.setLayoutManager(manager)
        if (mAdapter != null) {
            mRecyclerView!!.setAdapter(mAdapter)
        }

        bottomLayout = parentView!!.findViewById(R.id.popup_bottom_select_bottom_layout) as LinearLayout
        cancelText = parentView!!.findViewById(R.id.popup_select_cancle_text) as TextView
        cancelText!!.setOnClickListener { dismissPopup() }

        setContentView(parentView)
    }

    private fun init() {
        // A background drawable is set alongside outside-touchable and focusable. PopupWindow
        // relies on it for outside-touch and back-key handling on older platform versions.
        setOutsideTouchable(true)
        setFocusable(true)
        setBackgroundDrawable(BitmapDrawable())
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        // Disabling clipping lets the full-screen popup extend past the screen bounds.
        setClippingEnabled(false)
    }

    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        visibleParentView(parentView)
        childViewVisibleAnim(bottomLayout)
        // In update, -1 keeps the width. Example: a parent 1920 px tall and a 144 px navigation
        // bar give a height of 1776, which keeps the panel above the bar.
        if (ScreenUtils.hasNavBar(mContext) && ScreenUtils.checkDeviceHasNavigationBar(mContext)) {
            this.update(-1, parent.getHeight() - ScreenUtils.getNavigationBarHeight(mContext))
        } else {
            this.update(-1, -1)
        }
    }

    /**
     * Routes dismiss() calls through the animation, not an immediate close.
     */
    override fun dismiss() {
        dismissPopup()
    }

    private fun dismissPopup() {
        dismissParentView(parentView)
        bottomLayoutOutAnim(bottomLayout)
    }

    internal fun visibleParentView(view: View?) {
        if (view != null) {
            // Fades from 0.3 to full opacity over 300 ms.
            val alpha = ObjectAnimator.ofFloat(view, "alpha", 0.3f, 1.0f)
            alpha.setDuration(300)
            alpha.setInterpolator(AccelerateDecelerateInterpolator())
            alpha.start()
        }
    }

    internal fun childViewVisibleAnim(view: View?) {
        if (view != null) {
            val animation = AnimationUtils.loadAnimation(mContext, R.anim.bottom_translate_in)
            // fillAfter keeps the panel at the end position of the animation after it finishes.
            animation.setFillEnabled(true)
            animation.setFillAfter(true)
            animation.setInterpolator(AccelerateDecelerateInterpolator())
            view!!.startAnimation(animation)
        }
    }

    fun bottomLayoutOutAnim(view: View?) {
        if (view != null) {
            val animation = AnimationUtils.loadAnimation(mContext, R.anim.bottom_translate_out)
            animation.setFillEnabled(true)
            animation.setFillAfter(true)
            animation.setInterpolator(AccelerateInterpolator())
            view!!.startAnimation(animation)
        }
    }

    internal fun dismissParentView(view: View?) {
        if (view != null) {
            // This fade lasts 350 ms, 50 ms longer than the fade-in.
            val alpha = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.3f)
            alpha.setDuration(350)
            alpha.setInterpolator(AccelerateInterpolator())
            alpha.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {

                }

                override fun onAnimationEnd(animator: Animator) {
                    // super@ is required because this class's own dismiss() would only start the
                    // fade again and never close the window.
                    super@BottomSelectPopupWindow.dismiss()
                }

                override fun onAnimationCancel(animator: Animator) {

                }

                override fun onAnimationRepeat(animator: Animator) {

                }
            })
            alpha.start()
        }
    }

    /**
     * The return type is star-projected, so chained calls no longer know T.
     */
    fun setAdapter(adapter: ComRecyclerViewAdapter<T>): BottomSelectPopupWindow<*> {
        mAdapter = adapter
        mRecyclerView?.setAdapter(mAdapter)
        return this
    }

    /**
     * Returns without change while the RecyclerView is null. The height is in pixels or a
     * LayoutParams constant.
     */
    fun updateRecyclerViewHeight(height: Int): BottomSelectPopupWindow<*> {
        val recyclerView = mRecyclerView ?: return this
        // The cast assumes the RecyclerView's parent in the layout is a LinearLayout; any other
        // parent throws ClassCastException.
        val params = recyclerView.layoutParams as LinearLayout.LayoutParams
        params.height = height
        recyclerView.layoutParams = params
        return this
    }

}
