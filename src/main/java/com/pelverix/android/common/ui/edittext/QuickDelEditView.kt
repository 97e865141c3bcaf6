/*
 * An EditText that shows a clear button as its right compound drawable while it is focused and
 * holds text, and empties itself when a touch is released over that button. Text edits and focus
 * changes both go through setQuickDelDrawable, which shows or clears the drawable, and are then
 * forwarded to the optional mOnTextWatcher and mOnFocusListener. The mQuickDelEnable flag gates
 * the button and is shared by setEnabled and setQuickDelEnable.
 */
package com.pelverix.android.common.ui.edittext

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

class QuickDelEditView : EditText {

    /**
     * 删除按钮的引用
     */
    private var mQuickDelDrawable: Drawable? = null
    // Context
    private var mContext: Context? = null
    // 是否需要删除按钮，默认是需要的
    private var mQuickDelEnable = true
    /**
     * Optional callbacks; while null, events are handled only internally. setOnFocusListener and
     * setOnTextWatcher assign these same fields.
     */
    var mOnFocusListener: OnFocusListener? = null
    var mOnTextWatcher: OnTextWatcher? = null

    /**
     * Every constructor ends with initEditView, so the drawable and both listeners are in place
     * whichever inflation path is used.
     */
    constructor(context: Context) : super(context) {
        mContext = context
        initEditView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = context
        initEditView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mContext = context
        initEditView()
    }

    private fun initEditView() {

        // 使用默认的删除按钮图片
        mQuickDelDrawable = mContext!!.getResources().getDrawable(R.drawable.ui_quick_del_edit_selector)

        // afterTextChanged asks to show the button on every edit, treating the field as focused;
        // setQuickDelDrawable still clears it when length() is 0, for example after the last
        // character is deleted.
        addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence, start: Int, before: Int,
                                       count: Int) {

                // 调用内容改变回调
                mOnTextWatcher?.onTextChanged(s, start, before, count)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {

                // 调用内容改变回调
                mOnTextWatcher?.beforeTextChanged(s, start, count, after)
            }

            override fun afterTextChanged(s: Editable) {

                //显示删除按钮
                setQuickDelDrawable(true)

                // 调用内容改变回调
                mOnTextWatcher?.afterTextChanged(s)
            }
        })


        // This takes the view's single focus listener slot, so assigning onFocusChangeListener
        // from outside would stop the button from following focus; mOnFocusListener is the hook
        // meant for callers.
        onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            setQuickDelDrawable(hasFocus)

            // 调用监听
            mOnFocusListener?.onFocusChange(v, hasFocus)
        }
    }

    /**
     * Disabling the view also disables the button. Re-enabling it turns the button back on even
     * after setQuickDelEnable(false), because both write the same flag.
     */
    override fun setEnabled(enabled: Boolean) {
        mQuickDelEnable = enabled
        super.setEnabled(enabled)
    }

    /**
     * 设置删除按钮是否能使用
     */
    fun setQuickDelEnable(enable: Boolean) {
        // Takes effect only on the next setQuickDelDrawable call, such as the next edit or focus
        // change; the drawable currently shown is left as it is.
        mQuickDelEnable = enable
    }

    /**
     * 设置删除按钮
     */
    fun setQuickDelDrawable(hasFocus: Boolean) {
        if (mQuickDelEnable) {
            // The button shows only when it is enabled, the field is non-empty and the field is
            // focused. Bounds and padding are raw pixel values.
            if (length() > 0 && hasFocus) {
                compoundDrawablePadding = 20
                // 设置按钮的位置
                mQuickDelDrawable?.setBounds(0, 0, 40, 40)
                // This plain setCompoundDrawables variant uses the bounds set just above. Index 2
                // is the right slot, which onTouchEvent reads back.
                setCompoundDrawables(null, null, mQuickDelDrawable, null)
            } else {
                hideQuickDelDrawable(true)
            }
        } else {
            ///清除按钮
            setCompoundDrawables(null, null, null, null)
        }
    }

    /**
     * 隐藏删除按钮
     * @param isHide
     * true：设置X按钮的背景为空
     */
    fun hideQuickDelDrawable(isHide: Boolean) {
        // Does nothing when isHide is false.
        if (isHide) {
            // 设置向左，向上，向右，向下引用的图片
            setCompoundDrawables(null, null, null, null)
        }
    }

    override fun setText(text: CharSequence?, type: BufferType) {
        super.setText(text, type)
        // Text set from code always ends with the button hidden: the watcher shows it during
        // super.setText, then this call clears it. This also covers setText("") from the touch
        // handler.
        setQuickDelDrawable(false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // 删除按钮触发事件
        val drawable = compoundDrawables[2]
        if (event.action == MotionEvent.ACTION_UP
                && drawable != null) {
            // The hit zone is the strip between the start of the total right padding (drawable
            // plus its padding) and the plain right padding. For example, width 500,
            // totalPaddingRight 80 and paddingRight 20 accept x from 420 to 480; y is not checked.
            if (event.x > width - totalPaddingRight && event.x < width - paddingRight) {
                setText("")
            }
        }
        // The event still reaches EditText, so the tap also moves focus and the cursor as usual.
        return super.onTouchEvent(event)
    }

    interface OnFocusListener {
        fun onFocusChange(view: View, hasFocus: Boolean)
    }

    /**
     * Mirrors the TextWatcher signatures so the internal watcher can forward each call unchanged.
     */
    interface OnTextWatcher {
        fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int)
        fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int)
        fun afterTextChanged(s: Editable)
    }

    /**
     * 设置焦点变换监听
     */
    fun setOnFocusListener(l: OnFocusListener) {
        mOnFocusListener = l
    }

    /**
     * 设置文本改变监听
     */
    fun setOnTextWatcher(l: OnTextWatcher) {
        mOnTextWatcher = l
    }

    /**
     * 修改editText光标
     * @param resId 输入光标
     */
    override fun setTextCursorDrawable(resId:Int) {
        // Writes resId into TextView's private mCursorDrawableRes field by reflection; if the
        // lookup or the write throws, the exception is caught and nothing else happens.
        try {
            // 获取TextView的mCursorDrawableRes字段
            val field = TextView::class.java.getDeclaredField("mCursorDrawableRes")
            field.isAccessible = true
            val drawableResId = resId // 光标的资源id
            field.set(this, drawableResId) //设置光标Drawable
        }catch (e: Exception){
        }
    }

}
