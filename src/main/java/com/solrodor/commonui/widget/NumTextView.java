/*
 * A centred label inflated from common_num_textview, with a background image, a count badge and a
 * dot that are each toggled on their own. setCount reads the badge's current number back from its
 * text and plays num_scale when the new value is higher. It caps the display at 999 and hides the
 * badge for -1. setSelected passes selection to the text, background and count views so their
 * selectors follow.
 */
package com.solrodor.commonui.widget;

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

import com.solrodor.commonui.R;

/**
 * 带提示
 */
public class NumTextView extends FrameLayout {

    private Context mContext;
    private TextView mTextView;
    private ImageView mBgView;
    private TextView mCountView;
    private View mDot;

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
    
    private void init() {
        // Inflated without a parent and added with WRAP_CONTENT, centred params, so any root
        // layout params from the XML are not used.
        View root = View.inflate(mContext, R.layout.common_num_textview, null);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(root, params);
        mTextView = (TextView) root.findViewById(R.id.text);
        mBgView = (ImageView) root.findViewById(R.id.bg);
        mCountView = (TextView) root.findViewById(R.id.count);
        mDot = root.findViewById(R.id.dot);
    }
    
    public void disableText() {
        mTextView.setVisibility(View.INVISIBLE);
    }

    public void disableTextBg() {
        mBgView.setVisibility(View.INVISIBLE);
    }

    public void enableText() {
        mTextView.setVisibility(View.VISIBLE);
    }

    public void enableTextBg() {
        mBgView.setVisibility(View.VISIBLE);
    }

    public ImageView getmBgView() {
        return mBgView;
    }

    public TextView getmCountView() {
        return mCountView;
    }

    public TextView getmTextView() {
        return mTextView;
    }

    public void hideDot() {
        // GONE frees the dot's space, while the text and background toggles use INVISIBLE and keep
        // theirs.
        mDot.setVisibility(View.GONE);
    }

    public void setCount(int checkCount) {
        Animation numScale = AnimationUtils.loadAnimation(getContext(), R.anim.num_scale);

        int mCheckCount = 0;

        try {
            // The previous count comes from the badge text. For example, while "5" shows,
            // setCount(7) animates and setCount(3) does not; while "999" shows, setCount(1500)
            // animates on every call.
            mCheckCount = Integer.parseInt(mCountView.getText().toString());
        } catch (NumberFormatException e) {
            // 非数字内容按0处理
        }

        if (checkCount > mCheckCount) { // 增加放大效果
            mCountView.startAnimation(numScale);
        }

        // Zero shows "0" and -1 hides the badge; other negative values change neither the text nor
        // the visibility.
        if (checkCount >= 0) {
            mCountView.setVisibility(View.VISIBLE);

            if (checkCount > 999) {
                mCountView.setText("999");
            } else {
                mCountView.setText(checkCount + "");
            }
        } else if (checkCount == -1) {
            mCountView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        mTextView.setSelected(selected);
        mBgView.setSelected(selected);
        mCountView.setSelected(selected);
    }

    public void setText(int resId) {
        mTextView.setText(resId);
    }
    
    public void setText(String text) {
        // The text is parsed as HTML, so tags in it are rendered and characters such as < and &
        // need escaping.
        mTextView.setText(Html.fromHtml(text));
    }

    public void setTextBg(int resId) {
        enableTextBg();
        mBgView.setImageResource(resId);
    }

    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }
    
    public void setTextDrawableTop(Drawable drawable) {
        // setCompoundDrawables does not size the drawable itself, so its bounds are set first from
        // its minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTextView.setCompoundDrawables(null, drawable, null, null);
    }

    public void showDot() {
        mDot.setVisibility(View.VISIBLE);
    }
}
