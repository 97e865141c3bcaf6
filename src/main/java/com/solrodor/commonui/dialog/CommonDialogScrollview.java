/*
 * A scroll container that measures its first child with the incoming specs and caps its own height
 * at 130 dp, so longer content scrolls inside a bounded box.
 */
package com.solrodor.commonui.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class CommonDialogScrollview extends ScrollView {

  private Context mContext;

  public CommonDialogScrollview(Context context) {
    super(context);
    init(context);
  }

  public CommonDialogScrollview(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public CommonDialogScrollview(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    mContext = context;
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Assumes a first child exists.
    View view = getChildAt(0);
    view.measure(widthMeasureSpec, heightMeasureSpec);

    int h = 130;
    float density = mContext.getResources().getDisplayMetrics().density;
    // Converts dp to pixels with rounding: at density 2.0, 130 × 2 + 0.5 = 260.5, truncated to
    // 260.
    int hh = (int) (h * density + 0.5f);

    // A 400-pixel child yields 260, while a 150-pixel child keeps 150.
    this.setMeasuredDimension(widthMeasureSpec, Math.min(view.getMeasuredHeight(), hh));
  }
}
