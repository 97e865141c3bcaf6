/*
 * Inflates a shared title-bar layout into this LinearLayout and exposes its left, center and right
 * wrappers, title text, right text and back arrow as public properties for screens to fill in. The
 * one- and two-argument constructors delegate to the primary one, whose init block stores the
 * style attribute and attribute set and then inflates. So every lateinit view is assigned before
 * construction returns.
 */
package com.evrario.kfc.knight.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.evrario.kfc.knight.R

class BaseTitleView(context: Context?, attributeSet: AttributeSet?, defStyleAttr: Int) : LinearLayout(context, attributeSet, defStyleAttr) {
    lateinit var mLeftWrapper: RelativeLayout
    lateinit var mCenterWrapper: RelativeLayout
    lateinit var mRightWrapper: RelativeLayout
    lateinit var mTitleText: TextView
    lateinit var mRightText: TextView
    lateinit var mBackArrow: ImageView
    /**
     * Replaced in the init block by the constructor's value, which is 0 when a shorter constructor
     * was used.
     */
    var defStyleAttr: Int = -1
    var attributeSet: AttributeSet? = null

    init {
        this.defStyleAttr = defStyleAttr
        this.attributeSet = attributeSet
        this.init()
    }

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attributeSet: AttributeSet?) : this(context, attributeSet, 0)


    private fun init() {
        // Passing this as the root attaches the inflated views as children, so the findViewById
        // calls below search them.
        View.inflate(context, R.layout.layout_base_title, this)
        mLeftWrapper = findViewById(R.id.leftWrapper)
        mCenterWrapper = findViewById(R.id.centerWrapper)
        mRightWrapper = findViewById(R.id.btnStartSend)
        mTitleText = findViewById(R.id.titleText)
        mRightText = findViewById(R.id.rightText)
        mBackArrow = findViewById(R.id.backArrow)
    }
}
