/*
 * A title bar that inflates common_title_view into itself and keeps a left, a middle, a right and
 * a second right child view. Most public methods pass text, color, background, count, visibility
 * or a click listener straight to one of these children. The setMidText(String),
 * setMidText(CharSequence), setMidTextSize and setMidTextColor setters return this for chaining.
 * Both constructors run init, which fills the child fields every setter dereferences, then applies
 * a default look and dims the left button while it is pressed.
 */
package com.pelverix.android.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelverix.android.common.ui.CommonUiUtil;
import com.pelverix.android.common.ui.R;

/**
 * 自定义标题栏
 */
public class TitleView extends RelativeLayout {

	private DotTextView mLeftView;
	private TextView mMidView;
	private DotTextView mRightView;
	private DotTextView mRightSecondView;
	private View mDividerView;
	private Context mContext;

	public TitleView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * Each getter exposes a child directly, so callers can style it beyond the setters offered
	 * here.
	 */
	public DotTextView getmLeftView() {
		return mLeftView;
	}

	public TextView getmMidView() {
		return mMidView;
	}

	public DotTextView getmRightView() {
		return mRightView;
	}

	public DotTextView getmRightSecondView() {
		return mRightSecondView;
	}

	public View getmDividerView() {
		return mDividerView;
	}

	/**
	 * Returns this so calls can be chained, for example setMidText(title).setMidTextColor(color).
	 */
	public TitleView setMidText(String midTitle) {
		mMidView.setText(midTitle);
		return this;
	}

	public TitleView setMidText(CharSequence text) {
		mMidView.setText(text);
		return this;
	}

	public TitleView setMidTextSize(float size) {
		mMidView.setTextSize(size);
		return this;
	}

	public TitleView setMidTextColor(int color) {
		mMidView.setTextColor(color);
		return this;
	}

	/**
	 * 设置标题内容
	 */
	public void setMidText(int titleRes) {
		// Unlike the String and CharSequence overloads, this returns nothing and cannot be
		// chained.
		mMidView.setText(titleRes);
	}

	/**
	 * 设置标题左按钮横点的个数
	 */
	public void setLeftCount(int count) {
		mLeftView.setCount(count);
	}

	/**
	 * 设置标题左按钮内容
	 */
	public void setLeftText(String text) {
		mLeftView.setText(text);
	}

	/**
	 * 设置标题左按钮内容
	 */
	public void setLeftText(int textRes) {
		mLeftView.setText(textRes);
	}

	/**
	 * 设置标题左按钮文字颜色
	 */
	public void setLeftTextColor(int color) {
		mLeftView.setTextColor(color);
	}

	/**
	 * 设置标题左按钮背景
	 */
	public void setLeftTextBg(int bgRes) {
		mLeftView.setTextBg(bgRes);
	}

	/**
	 * 设置标题右按钮横点的个数
	 */
	public void setRightCount(int count) {
		mRightView.setCount(count);
	}

	/**
	 * 设置标题右按钮内容
	 */
	public void setRightText(String text) {
		mRightView.setText(text);
	}

	/**
	 * 设置标题右按钮内容
	 */
	public void setRightText(int textRes) {
		mRightView.setText(textRes);
	}

	/**
	 * 设置标题右按钮文字颜色
	 */
	public void setRightTextColor(int color) {
		mRightView.setTextColor(color);
	}

	/**
	 * 设置标题右按钮背景
	 */
	public void setRightTextBg(int bgRes) {
		mRightView.setTextBg(bgRes);
	}

	/**
	 * 设置标题右第二个按钮横点的个数
	 */
	public void setRightSecondCount(int count) {
		mRightSecondView.setCount(count);
	}

	/**
	 * 设置标题右第二个按钮内容
	 */
	public void setRightSecondText(String text) {
		mRightSecondView.setText(text);
	}

	/**
	 * 设置标题右第二个按钮内容
	 */
	public void setRightSecondText(int textRes) {
		mRightSecondView.setText(textRes);
	}

	/**
	 * 设置标题右第二个按钮文字颜色
	 */
	public void setRightSecondTextColor(int color) {
		mRightSecondView.setTextColor(color);
	}

	/**
	 * 设置标题右第二个按钮背景
	 */
	public void setRightSecondTextBg(int bgRes) {
		mRightSecondView.setTextBg(bgRes);
	}

	/**
	 * 显示标题左按钮背景
	 */
	public void enableTitleLeftBg() {
		mLeftView.enableTextBg();
	}

	/**
	 * 隐藏标题左按钮背景
	 */
	public void disableTitleLeftBg() {
		mLeftView.disableTextBg();
	}

	/**
	 * 设置左按钮文字可见
	 */
	public void enableTitleLeftText() {
		mLeftView.enableText();
	}

	/**
	 * 设置左按钮文字不可见
	 */
	public void disableTitleLeftText() {
		mLeftView.disableText();
	}

	/**
	 * 显示标题右按钮背景
	 */
	public void enableTitleRightBg() {
		mRightView.enableTextBg();
	}

	/**
	 * 隐藏标题右按钮背景
	 */
	public void disableTitleRightBg() {
		mRightView.disableTextBg();
	}

	/**
	 * 设置右按钮文字可见
	 */
	public void enableTitleRightText() {
		mRightView.enableText();
	}

	/**
	 * 设置右按钮文字不可见
	 */
	public void disableTitleRightText() {
		mRightView.disableText();
	}

	/**
	 * Click listeners go only to the left, right and second right views; the middle title gets
	 * none.
	 */
	public void setLeftClickListener(View.OnClickListener cl) {
		mLeftView.setOnClickListener(cl);
	}

	public void setRightClickListener(View.OnClickListener cl) {
		mRightView.setOnClickListener(cl);
	}

	public void setRightSecondClickListener(View.OnClickListener cl) {
		mRightSecondView.setOnClickListener(cl);
	}

	private void init() {
		// With this as the root, the layout is attached as children and this is returned, so the
		// lookups below search those children.
		View titleView = View.inflate(mContext, R.layout.common_title_view, this);
		mLeftView = (DotTextView) titleView.findViewById(R.id.left);
		mMidView = (TextView) titleView.findViewById(R.id.mid);
		mRightView = (DotTextView) titleView.findViewById(R.id.right);
		mRightSecondView = (DotTextView) titleView.findViewById(R.id.rightSecond);
		mDividerView = titleView.findViewById(R.id.divider);

		//设置默认主题
		setBackgroundColor(CommonUiUtil.getColor(mContext, R.color.white));
		// The 18 sp size set below replaces this one and is the size that takes effect.
		getmMidView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		getmMidView().setTextColor(CommonUiUtil.getColor(mContext, R.color.black));
		setRightTextColor(CommonUiUtil.getColor(mContext, R.color.black));
		setRightSecondTextColor(CommonUiUtil.getColor(mContext, R.color.black));
		// The divider starts hidden, and callers can show it through getmDividerView.
		getmDividerView().setVisibility(View.GONE);

		//改变左边标签样式
		getmMidView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		// This is the default left background, which setLeftTextBg can replace later.
		setLeftTextBg(R.drawable.common_st_title_left_arrow);
		//按下时左按钮变为半透明，抬起时恢复
		getmLeftView().setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// An alpha of 0.2 makes the left button mostly transparent while the finger is
					// down.
					getmLeftView().setAlpha(0.2f);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					getmLeftView().setAlpha(1f);
				}
				// Returning false leaves the event unconsumed, so the view's own handling and any
				// listener from setLeftClickListener still run.
				return false;
			}
		});
	}

}
