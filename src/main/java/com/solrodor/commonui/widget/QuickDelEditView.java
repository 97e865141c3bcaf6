/*
 * EditText that shows a clear icon at its right while it is focused and holds text, and empties
 * itself when that icon is tapped. Focus changes and text edits both update the icon through
 * setQuickDelDrawable, then pass the event on to an optional OnFocusListener or OnTextWatcher.
 * Setting or removing the icon keeps any left drawable and drops the top and bottom ones.
 * setEnabled and setQuickDelEnable write one flag that turns the icon off.
 */
package com.solrodor.commonui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.solrodor.commonui.R;

/**
 * 自带叉的edit
 */
public class QuickDelEditView extends EditText {
    private Context mContext;
    private Drawable mQuickDelDrawable;
    public OnTextWatcher mOnTextWatcher;
    public OnFocusListener mOnFocusListener;
    private boolean mQuickDelEnable = true;


    public QuickDelEditView(Context context) {
        super(context);
        mContext = context;
        initEditView();
    }

    public QuickDelEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initEditView();
    }

    public QuickDelEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initEditView();
    }

    /***
     * 初始化数据
     */
    private void initEditView() {
        // Loaded once and reused each time the icon is shown.
        mQuickDelDrawable = mContext
                .getResources().getDrawable(
                        R.drawable.quick_del_edit_selector);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                QuickDelEditView.this.setQuickDelDrawable(hasFocus);
                if (mOnFocusListener != null) {
                    mOnFocusListener.onFocusChange(v, hasFocus);
                }
            }

        });
        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mOnTextWatcher != null) {
                    mOnTextWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (mOnTextWatcher != null) {
                    mOnTextWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Passes true whatever the focus, so an edit that leaves text shows the icon;
                // setText then calls again with false.
                setQuickDelDrawable(true);
                if (mOnTextWatcher != null) {
                    mOnTextWatcher.afterTextChanged(s);
                }
            }
        });
    }

    /***
     * 隐藏叉
     */
    public void hideQuickDelDrawable(final boolean hasFocus) {
        // Acts only when passed true, and keeps the left drawable.
        if (hasFocus) {
            setCompoundDrawablesWithIntrinsicBounds(
                    getCompoundDrawables()[0], null, null, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 of the compound drawables is the right one; with none set, taps never clear the
        // text.
        Drawable drawableRight = getCompoundDrawables()[2];
        if (event.getAction() == MotionEvent.ACTION_UP && drawableRight != null) {
            // The hit zone runs from where the text area ends to the inner edge of the right
            // padding, which covers the icon and its gap. For example, width 600, total right
            // padding 100 and padding 20 give x from 500 to 580, both ends excluded.
            boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight()) && (event.getX() < ((getWidth() - getPaddingRight())));
            if (touchable) {
                // The setText override then hides the icon, and super.onTouchEvent still runs for
                // focus and cursor handling.
                setText(null);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置开启清除
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Also written by setQuickDelEnable; the icon changes only on the next focus change or
        // text edit.
        mQuickDelEnable = enabled;
        super.setEnabled(enabled);
    }

    public void setOnFocusListener(OnFocusListener onFocusListener) {
        this.mOnFocusListener = onFocusListener;
    }

    public void setOnTextWatcher(OnTextWatcher onTextWatcher) {
        this.mOnTextWatcher = onTextWatcher;
    }

    /***
     * 设置叉
     */
    public void setQuickDelDrawable(final boolean hasFocus) {
        if (mQuickDelEnable) {
            boolean isVisible = getText().toString().length() > 0;
            if (isVisible && hasFocus) {
                // The 20 px gap is applied only here and stays after the icon is hidden.
                setCompoundDrawablePadding(20);
                setCompoundDrawablesWithIntrinsicBounds(
                        getCompoundDrawables()[0], null, mQuickDelDrawable, null);
            } else {
                hideQuickDelDrawable(true);
            }
        } else {
            setCompoundDrawablesWithIntrinsicBounds(
                    getCompoundDrawables()[0], null, null, null);
        }
    }

    /**
     * @param quickDelEnable 是否使能清除建
     */
    public void setQuickDelEnable(boolean quickDelEnable) {
        mQuickDelEnable = quickDelEnable;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // This runs after the watcher has already shown the icon, so text set in code leaves the
        // icon hidden even with focus.
        setQuickDelDrawable(false);
    }

    /***
     * 重写Focus监听
     */
    public interface OnFocusListener {
        void onFocusChange(View v, boolean hasFocus);
    }

    /***
     * 重写TextChanged监听
     */
    public interface OnTextWatcher {
        /**
         * Called after the clear icon has been updated for the new text.
         */
        void afterTextChanged(Editable s);

        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);
    }
}
