/*
 * An EditText that shows a clear icon at its right end and empties itself when a touch is released
 * over that icon. A text watcher and a focus listener, both installed in initEditView, route each
 * change through setQuickDelDrawable before forwarding it to the optional mOnTextWatcher or
 * mOnFocusListener. The flag mQuickDelEnable is written by setEnabled and setQuickDelEnable, and
 * it decides whether the icon may appear at all. Any left drawable is kept whenever the icon is
 * added or removed.
 */
package com.pelverix.android.common.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelverix.android.common.ui.R;

public class QuickDelEditView extends EditText {
	private Context mContext;
	private boolean mQuickDelEnable = true;
	private Drawable mQuickDelDrawable;

	public OnFocusListener mOnFocusListener;
	public OnTextWatcher mOnTextWatcher;

	public QuickDelEditView(Context context) {
		super(context);
		this.mContext = context;
		initEditView();
	}

	public QuickDelEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initEditView();
	}

	public QuickDelEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initEditView();
	}

	private void initEditView() {
		mQuickDelDrawable = mContext.getResources().getDrawable(R.drawable.quick_del_edit_selector);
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
				// Shows the icon after every edit while text remains, without checking focus;
				// deleting down to empty hides it.
				setQuickDelDrawable(true);
				if (mOnTextWatcher != null) {
					mOnTextWatcher.afterTextChanged(s);
				}
			}
		});

		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus shows the icon if there is text, and losing focus hides it.
				setQuickDelDrawable(hasFocus);
				if (mOnFocusListener != null) {
					mOnFocusListener.onFocusChange(v, hasFocus);
				}
			}
		});
	}

	/**
	 * 重写该方法，同时控制一键删除是否可用
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Disabling the view also bars the icon, but an icon already shown stays until the next
		// setQuickDelDrawable call.
		mQuickDelEnable = enabled;
		super.setEnabled(enabled);
	}

	/**
	 * 设置是否使用一键删除
	 */
	public void setQuickDelEnable(boolean enable) {
		mQuickDelEnable = enable;
	}

	/**
	 * 根据是否可用、文本长度和传入的状态显示或隐藏一键删除图标
	 */
	public void setQuickDelDrawable(boolean fullEnabled) {
		if (mQuickDelEnable) {
			// Both conditions are needed, so an empty field or a false argument (as passed by
			// setText or on focus loss) removes the icon.
			if (length() > 0 && fullEnabled) {
				// This gap in pixels also widens getTotalPaddingRight, which onTouchEvent uses to
				// find the icon.
				setCompoundDrawablePadding(20);
				setCompoundDrawablesWithIntrinsicBounds(
						getCompoundDrawables()[0], null,
						mQuickDelDrawable, null);
			} else {
				hideQuickDelDrawable(true);
			}
		} else {
			setCompoundDrawablesWithIntrinsicBounds(
					getCompoundDrawables()[0], null,
					null, null);
		}
	}

	public void hideQuickDelDrawable(boolean enable) {
		if (enable) {
			setCompoundDrawablesWithIntrinsicBounds(
					getCompoundDrawables()[0], null,
					null, null);
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		// Text set from code hides the icon even while focused, and the icon returns on the next
		// edit or focus gain.
		setQuickDelDrawable(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Index 2 is the right drawable, which is null while the icon is hidden.
		Drawable drawable = getCompoundDrawables()[2];
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// The icon area runs from the width minus the total right padding to the width minus
			// the plain right padding; for example, width 600, padding 16, icon 48 and drawable
			// padding 20 give x between 516 and 584.
			boolean touchedDrawable = drawable != null
					&& (event.getX() > getWidth() - getTotalPaddingRight())
					&& (event.getX() < getWidth() - getPaddingRight());
			if (touchedDrawable) {
				// This goes through the overridden setText, which leaves the field empty and hides
				// the icon.
				this.setText(null);
			}
		}
		// The event still reaches EditText, so cursor and focus handling run as usual.
		return super.onTouchEvent(event);
	}

	public void setOnFocusListener(OnFocusListener onFocusListener) {
		this.mOnFocusListener = onFocusListener;
	}

	public void setOnTextWatcher(OnTextWatcher onTextWatcher) {
		this.mOnTextWatcher = onTextWatcher;
	}

	public interface OnFocusListener {
		public void onFocusChange(View v, boolean hasFocus);
	}

	public interface OnTextWatcher {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after);

		public void onTextChanged(CharSequence s, int start, int before,
				int count);

		public void afterTextChanged(Editable s);
	}
}
