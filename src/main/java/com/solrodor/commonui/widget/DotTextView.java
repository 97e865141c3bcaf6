/*
 * A frame that hosts an inflated label with an image behind it, a plain dot and a number badge,
 * and lets callers drive them as one widget. init inflates the layout once from either constructor
 * and caches the child views. setCount chooses between no badge, the dot and the number;
 * setSelected passes the selected state on to the children; the other methods restyle the label
 * and its background.
 */
package com.solrodor.commonui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrodor.commonui.R;

public class DotTextView extends FrameLayout{
    private Context mContext;
    private TextView mTextView;
    private ImageView mBgView;
    private TextView mCountView;
    private View mDotView;
    private View mCountWrapperView;

    public DotTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public DotTextView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init(){
        View view = View.inflate(mContext, R.layout.common_dot_textview, null);
        // The inflated layout is added wrap-content and centred, so it sits in the middle of
        // whatever size this frame is given.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(view, params);

        mTextView = (TextView)view.findViewById(R.id.text);
        mBgView = (ImageView)view.findViewById(R.id.bg);
        mCountView = (TextView)view.findViewById(R.id.count);
        mDotView =  view.findViewById(R.id.dot);
        mCountWrapperView = view.findViewById(R.id.count_wrapper);
    }

    public void disableText(){
        // INVISIBLE, not GONE, so the label keeps its space and the rest of the layout does not
        // shift.
        mTextView.setVisibility(View.INVISIBLE);
    }

    public void disableTextBg(){
        mBgView.setVisibility(View.INVISIBLE);
    }

    public void enableText(){
        mTextView.setVisibility(View.VISIBLE);
    }

    public void enableTextBg(){
        mBgView.setVisibility(View.VISIBLE);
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

    public TextView getmTextView() {
        return mTextView;
    }

    public void setCount(int count){
        // 0 hides both badge views, -1 shows the dot alone, and any other value shows the number.
        // Counts of 100 and above show "99+", so 7 shows "7" and 150 shows "99+"; other negatives
        // also fall through to the number, so -5 shows "-5".
        if(count == 0){
            mDotView.setVisibility(View.GONE);
            mCountView.setVisibility(View.GONE);
        }else if(count == -1){
            mDotView.setVisibility(View.VISIBLE);
            mCountView.setVisibility(View.GONE);
        }else{
            mDotView.setVisibility(View.GONE);
            mCountView.setVisibility(View.VISIBLE);
            if(count < 100) {
                mCountView.setText(count + "");
            }else{
                mCountView.setText("99+");
            }
        }

    }

    @Override
    public void setSelected(boolean selected) {
        // Each child is also set here so that selector drawables or colors on it follow this
        // view's selected state.
        super.setSelected(selected);
        mTextView.setSelected(selected);
        mBgView.setSelected(selected);
        mCountView.setSelected(selected);
        mDotView.setSelected(selected);
    }

    /**
     * 设置显示文本
     *
     * @param res
     */
    public void setText(int res) {
        mTextView.setText(res);
    }

    /**
     * 设置显示文本
     *
     * @param res
     */
    public void setText(String res) {
        // The string is parsed as HTML, so tags in it are rendered, and characters such as < must
        // be escaped to show as text.
        mTextView.setText(Html.fromHtml(res));
    }

    /**
     * 设置背景
     *
     * @param resID
     */
    public void setTextBg(int resID) {
        // Makes the image visible first, which undoes an earlier disableTextBg.
        enableTextBg();
        mBgView.setImageResource(resID);
    }

    /**
     * 设置文本显示颜色
     */
    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    /**
     * 设置文本四周的drawable
     */
    public void setTextDrawable(Drawable leftDrawable, Drawable topDrawable,
                                Drawable rightDrawable, Drawable bottomDrawable) {
        if(leftDrawable != null){
            // setCompoundDrawables draws nothing without bounds, so each drawable given is sized
            // to its minimum width and height; null sides are left empty.
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
                    leftDrawable.getMinimumHeight());
        }

        if(topDrawable != null){
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),
                    topDrawable.getMinimumHeight());
        }

        if(rightDrawable != null){
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
                    rightDrawable.getMinimumHeight());
        }

        if(bottomDrawable != null){
            bottomDrawable.setBounds(0, 0, bottomDrawable.getMinimumWidth(),
                    bottomDrawable.getMinimumHeight());
        }

        mTextView.setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
    }

    /**
     * 设置文本topDrawable
     */
    public void setTextDrawableTop(Drawable topDrawable){
        // Also clears any left, right and bottom drawables, and expects a non-null drawable.
        topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),
                topDrawable.getMinimumHeight());
        mTextView.setCompoundDrawables(null, topDrawable, null, null);
    }
}
