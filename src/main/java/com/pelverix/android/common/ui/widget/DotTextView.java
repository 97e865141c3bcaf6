/*
 * Wraps an inflated layout that pairs a label with a background image and a badge showing either a
 * plain dot or a number. Construction inflates that layout once and caches its children, and every
 * setter afterwards only changes those cached views. setCount picks between hidden, dot-only and
 * numbered badge states, and setSelected passes the selected state down to the children.
 */
package com.pelverix.android.common.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.android.common.ui.R;

public class DotTextView extends FrameLayout {

	private TextView   mTextView;
	private ImageView  mBgView;
	private TextView   mCountView;
	private View       mDotView;
	private View       mCountWrapperView;
	private Context    mContext;

	public DotTextView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public DotTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public TextView getmTextView() {
		return mTextView;
	}

	public ImageView getmBgView() {
		return mBgView;
	}

	public TextView getmCountView() {
		return mCountView;
	}

	public View getmCountWrapperView() {
		return mCountWrapperView;
	}

	/**
	 * 0 hides the whole badge, -1 shows only the dot, and any other value shows the number with
	 * the dot hidden. Counts above 99 collapse to a fixed label, so 42 shows "42" while 150 shows
	 * "99+".
	 */
	public void setCount(int number) {
		if (number == 0) {
			mDotView.setVisibility(View.GONE);
			mCountView.setVisibility(View.GONE);
		} else if (number == -1) {
			mDotView.setVisibility(View.VISIBLE);
			mCountView.setVisibility(View.GONE);
		} else {
			mDotView.setVisibility(View.GONE);
			mCountView.setVisibility(View.VISIBLE);
			if (number < 100) {
				mCountView.setText(number + "");
			} else {
				mCountView.setText("99+");
			}
		}
	}

	public void setText(String text) {
		// The string is parsed as HTML, so tags and entities in it are rendered rather than shown
		// literally.
		mTextView.setText(Html.fromHtml(text));
	}

	public void setText(int resId) {
		mTextView.setText(resId);
	}

	public void setTextColor(int color) {
		mTextView.setTextColor(color);
	}

	public void setTextDrawableTop(Drawable drawable) {
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mTextView.setCompoundDrawables(null, drawable, null, null);
	}

	//参数的顺序跟textView是一致的
	public void setTextDrawable(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// Each non-null side gets bounds from its minimum size; a null side is passed through and
		// leaves that side without a drawable.
		if (left != null)
			left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		if (top != null)
			top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
		if (right != null)
			right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
		if (bottom != null)
			bottom.setBounds(0, 0, bottom.getMinimumWidth(), bottom.getMinimumHeight());
		mTextView.setCompoundDrawables(left, top, right, bottom);
	}

	public void setTextBg(int resId) {
		// Showing the background first means an earlier disableTextBg call does not keep the new
		// image hidden.
		enableTextBg();
		mBgView.setImageResource(resId);
	}

	public void disableTextBg() {
		mBgView.setVisibility(View.INVISIBLE);
	}

	public void enableTextBg() {
		mBgView.setVisibility(View.VISIBLE);
	}

	public void disableText() {
		mTextView.setVisibility(View.INVISIBLE);
	}

	public void enableText() {
		mTextView.setVisibility(View.VISIBLE);
	}

	private void init() {
		// Inflated without a parent, then added with centered wrap-content params so the content
		// sits in the middle of this frame.
		View view = View.inflate(mContext, R.layout.common_dot_textview, null);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		addView(view, params);
		mTextView = (TextView) view.findViewById(R.id.text);
		mBgView = (ImageView) view.findViewById(R.id.bg);
		mCountView = (TextView) view.findViewById(R.id.count);
		mDotView = view.findViewById(R.id.dot);
		mCountWrapperView = view.findViewById(R.id.count_wrapper);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// Children get the same selected state, so any state-dependent drawables or colors in them
		// follow this view.
		mTextView.setSelected(selected);
		mBgView.setSelected(selected);
		mCountView.setSelected(selected);
		mDotView.setSelected(selected);
	}

}
