/*
 * Label with a background image, a numeric badge and a separate dot, built from one inflated
 * layout whose children are cached in init. setCount updates the badge and plays a scale animation
 * when the number rises above what the badge currently shows. showDot and hideDot control the dot
 * on its own, apart from the count.
 */
package com.pelverix.android.common.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.android.common.ui.R;

public class NumTextView extends FrameLayout {

	private TextView  mTextView;

	private ImageView mBgView;

	private TextView  mCountView;

	private View	  mDot;

	private Context	  mContext;

	public NumTextView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public NumTextView(Context context, AttributeSet attrs) {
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

	public void setCount(int number) {
		Animation scaleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.num_scale);
		int now = 0;
		try {
			// The badge text itself is the stored state: the last shown value is parsed back from
			// it.
			now = Integer.parseInt(mCountView.getText().toString());
		} catch (NumberFormatException e) {
			// non-numeric text counts as 0
		}
		// Going from "5" to 7 animates and going to 3 does not; since large counts are shown as
		// "999", a later 2000 compares against 999 and animates again.
		if (number > now)
			mCountView.startAnimation(scaleAnimation);
		// 0 still shows a "0" badge; -1 hides it, and values below -1 leave its visibility and
		// text unchanged.
		if (number >= 0) {
			mCountView.setVisibility(View.VISIBLE);
			if (number > 999)
				mCountView.setText("999");
			else
				mCountView.setText(number + "");
		} else if (number == -1) {
			mCountView.setVisibility(View.GONE);
		}
	}

	public void showDot() {
		mDot.setVisibility(View.VISIBLE);
	}

	public void hideDot() {
		mDot.setVisibility(View.GONE);
	}

	public void setText(String text) {
		mTextView.setText(Html.fromHtml(text));
	}

	public void setText(int resId) {
		mTextView.setText(resId);
	}

	public void setTextColor(int color) {
		mTextView.setTextColor(color);
	}

	public void setTextDrawableTop(Drawable drawable) {
		// The bounds are set to the minimum size because setCompoundDrawables draws using the
		// drawable's own bounds.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mTextView.setCompoundDrawables(null, drawable, null, null);
	}

	public void setTextBg(int resId) {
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
		// Inflated without a parent and added centered with wrap-content params; the ids looked up
		// below come from that layout.
		View view = View.inflate(mContext, R.layout.common_num_textview, null);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		addView(view, params);
		mTextView = (TextView) view.findViewById(R.id.text);
		mBgView = (ImageView) view.findViewById(R.id.bg);
		mCountView = (TextView) view.findViewById(R.id.count);
		mDot = view.findViewById(R.id.dot);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		mTextView.setSelected(selected);
		mBgView.setSelected(selected);
		mCountView.setSelected(selected);
	}

}
