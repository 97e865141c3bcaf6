/*
 * A custom check box that inflates an icon, a title and an optional right icon, and flips its own
 * checked state on every click. setCheck changes the icon and the flag only when the state
 * actually differs. The click handler calls setCheck and then notifies the listener, so
 * programmatic setCheck calls never notify. The right icon starts hidden and appears only after
 * setRightIcon.
 */
package com.evrario.kfc.knight.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.kfc.knight.R

class MultiLineRadioButton : LinearLayout {


    private lateinit var mIvRadioIcon: ImageView
    private lateinit var mTvRadioText: TextView

    private var mCheckChangeListener: CheckChangeListener? = null
    /**
     * Starts false without setting an icon, so until the first real change the icon is whatever
     * the layout declares.
     */
    private var mIsCheck: Boolean = false

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    /**
     * Declared after the constructors but assigned in init, which every constructor calls, so it
     * is set before use.
     */
    private lateinit var mIvRight: ImageView

    private fun init(context: Context) {
        View.inflate(context, R.layout.view_mulity_line_radio_button, this)
        mIvRadioIcon = findViewById(R.id.iv_radio_icon)
        mTvRadioText = findViewById(R.id.tv_radio_title)
        mIvRight = findViewById(R.id.iv_right)
        setOnClickListener {
            // The flag is toggled first, so the listener receives the new state.
            setCheck(!mIsCheck)
            mCheckChangeListener?.checkChange(mIsCheck)
        }
        mIvRight.visibility = View.GONE
    }

    fun setRightIcon(resource: Int) {
        mIvRight.visibility = View.VISIBLE
        mIvRight.setImageResource(resource)
    }

    fun getTitle(): String {
        return mTvRadioText.text.toString()
    }

    fun setTitle(title: String) {
        mTvRadioText.text = title
    }


    fun setCheckChangeListener(listener: CheckChangeListener) {
        this.mCheckChangeListener = listener
    }

    fun isCheck(): Boolean {
        return mIsCheck
    }

    fun setCheck(isCheck: Boolean) {
        // Returning early means a fresh view's setCheck(false) leaves the layout's icon in place;
        // only setCheck(true) swaps it.
        if (this.mIsCheck == isCheck) {
            return
        }
        if (isCheck) {
            mIvRadioIcon.setImageResource(R.drawable.icon_checkbox_selected_xxhdpi)
        } else if (!isCheck) {
            mIvRadioIcon.setImageResource(R.drawable.icon_checkbox_unselect_xxhdpi)
        }
        this.mIsCheck = isCheck
    }

    /**
     * Fired only from the view's own click handler, with the state after the toggle.
     */
    interface CheckChangeListener {
        fun checkChange(check: Boolean)
    }
}
