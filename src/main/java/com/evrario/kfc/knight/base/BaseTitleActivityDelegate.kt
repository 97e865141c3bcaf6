/*
 * Lays out activity_base with the subclass's layoutResId content and a BaseTitleView that already
 * exists in that layout. setupTitleBar then shapes the title from two flags. showTitleBar defaults
 * to false, so the title is hidden unless setShowTitleBar(true) is called before onCreate;
 * setTransparentTitle also has to come before onCreate. setTitle and getTitleView need onCreate to
 * have run, because the views are lateinit.
 */
package com.evrario.kfc.knight.base

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.RelativeLayout
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds
import com.evrario.kfc.knight.util.dpToPx
import com.evrario.kfc.knight.views.BaseTitleView
import com.pelverix.android.common.wrapper.kotlin.utils.StatusBarHelper

open class BaseTitleActivityDelegate(
        activity: Activity,
        type: Int
) : BaseActivityDelegate(activity, type) {
    private lateinit var mRootView: RelativeLayout
    private lateinit var mTitleView: BaseTitleView
    private lateinit var mContentView: View

    private var showTitleBar = false
    private var transparentTitle = false

    override fun onCreate(bundle: Bundle?) {
        mActivity.setContentView(R.layout.activity_base)
        mRootView = mActivity.findViewById(R.id.rl_root)
        mTitleView = mActivity.findViewById(R.id.view_title)
        mContentView = View.inflate(mActivity, layoutResId, null)

        val layoutParams = RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        // The content fills the root until setupTitleBar moves it below the title.
        mRootView.addView(mContentView, layoutParams)
        setupTitleBar()
    }

    private fun setupTitleBar() {
        if (showTitleBar) {
            // Fixed 50 dp height, converted with dpToPx.
            val layoutParams =
                    RelativeLayout.LayoutParams(MATCH_PARENT, dpToPx(mActivity, 50.0f))
            mTitleView.layoutParams = layoutParams
            // On API 19 and later the root is padded by the status bar height; on older versions
            // the padding is cleared.
            if (Build.VERSION.SDK_INT >= 19) {
                mRootView.setPadding(0, StatusBarHelper.getStatusbarHeight(mActivity), 0, 0)
            } else {
                mRootView.setPadding(0, 0, 0, 0)
            }
            // A transparent title leaves the content at full size instead of placing it below the
            // title.
            if (transparentTitle) {
                mTitleView.setBackgroundResource(android.R.color.transparent)
            } else {
                val contentParams =
                        RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                contentParams.addRule(RelativeLayout.BELOW, R.id.view_title)
                mContentView.layoutParams = contentParams
            }
            mTitleView.mBackArrow.setOnClickListener { mActivity.finish() }
        } else {
            // GONE removes the title from layout, so the content keeps the whole root.
            mTitleView.visibility = View.GONE
        }
    }

    /**
     * Looks up the titleText view on every call and works only after onCreate.
     */
    fun setTitle(title: String) {
        mTitleView.findViewById<TextView>(ResourceIds.Id.titleText).text = title
    }

    fun getTitleView(): BaseTitleView {
        return mTitleView
    }

    fun setShowTitleBar(showTitleBar: Boolean) {
        this.showTitleBar = showTitleBar
    }

    fun setTransparentTitle(transparentTitle: Boolean) {
        this.transparentTitle = transparentTitle
    }


    /**
     * Overridden without calling super, so StatService.onPause and the isFront update from
     * BaseActivityDelegate do not run here.
     */
    override fun onPause() {

    }


    override fun onStart() {

    }


    override fun onSaveInstanceState(bundle: Bundle?) {

    }


    /**
     * Likewise skips super, so StatService.onResume is not called and isFront is never set true.
     */
    override fun onResume() {

    }


    override fun onDestory() {

    }


    override fun showLoadingDialog() {
        super.showLoadingDialog()
    }

    override fun dismissLoadingDialog() {
        super.dismissLoadingDialog()
    }
}
