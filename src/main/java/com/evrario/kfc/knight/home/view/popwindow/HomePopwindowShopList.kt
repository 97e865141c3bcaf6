/*
 * Builds a vertical list of shop-name labels for a popup from the phone_list that RiderManager
 * holds for the current rider. The constructors call init, which calls initData; initData clears
 * children, applies padding and the white background, then adds one TextView per entry. With fewer
 * than six entries the labels go directly into this layout; with six or more they go into a 145 by
 * 165 dp ScrollView. createView and getItem each read phone_list from the RiderManager singleton
 * again instead of receiving it. If riderInfo or phone_list is null, only the padded, styled box
 * remains.
 */
package com.evrario.kfc.knight.home.view.popwindow

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.util.dpToPx
import com.evrario.kfc.knight.managers.RiderManager

class HomePopwindowShopList : LinearLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    private fun init() {
        initData()
    }

    private fun initData() {
        // Clears any existing children so a rebuild starts from an empty layout.
        removeAllViews()

        val context = this.context
        orientation = LinearLayout.VERTICAL
        setPadding(dpToPx(context, 15f), dpToPx(context, 20f), dpToPx(context, 15f), dpToPx(context, 20f))
        setBackgroundResource(R.drawable.background_recangle_white_full)

        // A null riderInfo or phone_list returns here after styling, so the popup shows an empty
        // padded box.
        val list = RiderManager.getInstance().riderInfo?.phone_list ?: return

        // Example: 5 shops are added straight to this layout; 6 shops go into the scroll
        // container, so the list never grows past 165 dp tall.
        if (list.size < 6) {
            createView(this)
        } else {
            // Long lists go into a fixed-size scrollable container
            val scrollView = ScrollView(context)
            val width = dpToPx(context, 145f)
            val height = dpToPx(context, 165f)
            val scrollViewLayoutParams = LinearLayout.LayoutParams(width, height)
            val scrollViewChild = LinearLayout(context)
            scrollViewChild.orientation = LinearLayout.VERTICAL
            // The inner column fills the ScrollView width and holds every label, so scrolling
            // moves the whole list.
            val scrollViewChildLayoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            scrollView.layoutParams = scrollViewLayoutParams
            createView(scrollViewChild)
            scrollView.addView(scrollViewChild, scrollViewChildLayoutParams)

            addView(scrollView)
        }
    }

    private fun createView(parent: ViewGroup) {
        val phoneList = RiderManager.getInstance().riderInfo?.phone_list ?: return

        // Each index is passed to getItem, which reads the entry at that position from the same
        // singleton list.
        for (i in 0 until phoneList.size) {
            parent.addView(getItem(i))
        }
    }

    private fun getItem(i: Int): TextView {
        val context = this.context
        val tvShop = TextView(context)

        // Falls back to empty text if the list has become null since createView read it.
        tvShop.text = RiderManager.getInstance().riderInfo?.phone_list?.let { it[i].shop_name } ?: ""
        tvShop.textSize = 14f
        tvShop.maxLines = 1
        tvShop.ellipsize = TextUtils.TruncateAt.END
        tvShop.setTextColor(resources.getColor(R.color.gray_666666))
        tvShop.gravity = Gravity.CENTER

        // The 145 dp width equals the scroll container width, so labels ellipsize at the same edge
        // in both layouts.
        val width = dpToPx(context, 145f)
        val tvShopLayoutParam = LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Only labels after the first get a 15 dp top margin, so the gaps fall between labels and
        // not above the first one.
        if (i != 0) {
            tvShopLayoutParam.topMargin = dpToPx(context, 15f)
        }
        tvShopLayoutParam.gravity = Gravity.CENTER
        tvShop.layoutParams = tvShopLayoutParam
        return tvShop
    }
}
