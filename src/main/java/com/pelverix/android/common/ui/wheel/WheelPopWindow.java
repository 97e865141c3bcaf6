/*
 * A popup picker with one to three wheels, the number fixed at construction. The constructor
 * checks that number and builds the popup at once: it inflates a layout that holds all three
 * wheels and hides those beyond the count. Data arrives as item-model lists, which are turned into
 * string arrays and given to each wheel through an array adapter built from the current item
 * layout. The getters map a wheel's current index back to its model. Cancel dismisses the popup, a
 * background tap dismisses it unless that is turned off, and the caller supplies the OK handler.
 */
package com.pelverix.android.common.ui.wheel;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelverix.android.common.ui.R;
import com.pelverix.android.common.ui.model.WheelItemModel;
import com.pelverix.android.common.ui.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 3级联动的PopuWindow
 */
public class WheelPopWindow {
    /**
     * 默认支持的wheel项数
     */
    public static final int DEFAULT_WHEEL_COUNT = 1;
    /**
     * Together with ONE_WHEEL, this bounds the count the constructor accepts.
     */
    public static final int MAX_WHEEL_COUNT = 3;
    public static final int ONE_WHEEL = 1;
    public static final int TWO_WHEEL = 2;
    public static final int THREE_WHEEL = 3;

    /**
     * Item 布局
     */
    private int layoutID = R.layout.item_wheel;
    /**
     * This and layoutID are read only when a wheel's data is set. A layout change therefore
     * applies only to wheels filled afterwards.
     */
    private int textViewID = R.id.tv_text;

    protected Context mContext;
    protected View mAnchor;
    /**
     * 小轮子
     */
    private WheelView mOneWheel;
    private WheelView mTwoWheel;
    private WheelView mThreeWheel;
    private TextView mTitleView;
    private View mCancelView;
    private TextView mOkView;
    private View mClickBg;
    private PopupWindow mPopupWindow;
    /**
     * title下划线
     */
    private View titleLine;
    /**
     * These start as empty arrays; list2Array replaces one with null when its list is null or
     * empty.
     */
    private String[] mOneValueArray = new String[] {};
    private String[] mTwoValueArray = new String[] {};
    private String[] mThreeValueArray = new String[] {};
    /**
     * Each setter stores the caller's list object itself, which may be null; the model getters
     * check for that.
     */
    private List<WheelItemModel> mOneWheelItems = new ArrayList<WheelItemModel>();
    private List<WheelItemModel> mTwoWheelItems = new ArrayList<WheelItemModel>();
    private List<WheelItemModel> mThreeWheelItems = new ArrayList<WheelItemModel>();

    /**
     * 默认是1个WHEEL
     */
    private int mCurrentWheelCount = DEFAULT_WHEEL_COUNT;
    /**
     * This is read on every background tap, so changing it takes effect even while the popup is
     * showing.
     */
    private boolean isClickBgCancel = true;

    /**
     * 替换布局item
     * 
     * @param resourId 条目布局
     * @param textViewId 条目中文本控件的id
     */
    public void setLayout(int resourId, int textViewId) {
        // Adapters already built keep the old ids; only wheels given data after this call use the
        // new ones.
        this.layoutID = resourId;
        this.textViewID = textViewId;
    }

    /**
     * 处理显示title下划线
     * 
     * @param isShow
     *            是否显示
     */
    public void dealTitleLine(boolean isShow) {
        if (isShow) {
            titleLine.setVisibility(View.VISIBLE);
        } else {
            titleLine.setVisibility(View.GONE);
        }
    }

    public WheelPopWindow(Context context, View anchor, int wheelCount) {
        this.mContext = context;
        this.mAnchor = anchor;
        // A count outside 1 to 3 throws before any view exists. For example, 0 and 4 fail, and 2
        // shows the first two wheels.
        if (ONE_WHEEL > wheelCount || wheelCount > MAX_WHEEL_COUNT) {
            throw new RuntimeException("not support wheel count");
        } else {
            this.mCurrentWheelCount = wheelCount;
        }
        // Every other method uses views that init finds, so init has to run here, inside the
        // constructor.
        init();
    }

    public void show() {
        try {
            // The popup is shown against the anchor's window at the left with no offset. Any
            // exception is printed and not rethrown, so a failed show is silent to the caller.
            mPopupWindow.showAtLocation(mAnchor, Gravity.LEFT, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            // Failures are printed here too and are not passed on.
            mPopupWindow.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setClickBgCancelable(boolean isClickBgCancel) {
        this.isClickBgCancel = isClickBgCancel;
    }

    /**
     * Only the cancel view and the background use this listener. The OK view gets the caller's
     * listener instead, so this class never dismisses the popup on OK.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == mCancelView) {
                dismiss();
            } else if (view == mClickBg) {
                // Background taps dismiss the popup only while this flag is true, which is its
                // default.
                if (isClickBgCancel) {
                    dismiss();
                }
            }
        }
    };

    public void setOneWheel(int one) {
        // The index goes straight to the wheel with no range check here.
        mOneWheel.setCurrentItem(one);
    }

    public int getOneWheel() {
        return mOneWheel.getCurrentItem();
    }

    public WheelItemModel getOneWheelItemModel() {
        // Returns null when the list is null or empty. Otherwise it returns the model at the
        // wheel's current index; for example, current item 2 gives the third model.
        if (mOneWheelItems != null && mOneWheelItems.size() > 0) {
            return mOneWheelItems.get(mOneWheel.getCurrentItem());
        }
        return null;
    }

    public void setTwoWheel(int two) {
        mTwoWheel.setCurrentItem(two);
    }

    public int getTwoWheel() {
        return mTwoWheel.getCurrentItem();
    }

    public WheelItemModel getTwoWheelItemModel() {
        // This is the same lookup as for the first wheel, using the second wheel's list and index.
        if (mTwoWheelItems != null && mTwoWheelItems.size() > 0) {
            return mTwoWheelItems.get(mTwoWheel.getCurrentItem());
        }
        return null;
    }

    public void setThreeWheel(int three) {
        mThreeWheel.setCurrentItem(three);
    }

    public int getThreeWheel() {
        return mThreeWheel.getCurrentItem();
    }

    public WheelItemModel getThreeWheelItemModel() {
        if (mThreeWheelItems != null && mThreeWheelItems.size() > 0) {
            return mThreeWheelItems.get(mThreeWheel.getCurrentItem());
        }
        return null;
    }

    /**
     * 设置滚轮弹窗的标题
     * 
     * @param titleResId
     */
    public void setTitle(int titleResId) {
        mTitleView.setText(titleResId);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * 设置滚轮弹窗确认按钮的文本颜色
     * 
     * @param textColor
     */
    public void setOkTextColor(int textColor) {
        mOkView.setTextColor(textColor);
    }

    /**
     * 设置滚轮弹窗确认按钮的点击监听
     * 
     * @param onClickListener
     */
    public void setOnOkClickListener(OnClickListener onClickListener) {
        // This replaces any earlier OK listener. The listener must call dismiss itself if the
        // popup should close.
        mOkView.setOnClickListener(onClickListener);
    }

    /**
     * 初始化
     */
    private void init() {
        initUI();
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        // The popup spans the full width, and its height wraps the content.
        mPopupWindow = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // The background is black at roughly half alpha, with alpha 0x7F out of 0xFF.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x7F000000));
        // Being focusable lets the popup receive key events, such as back, while it is shown.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);

        View view = View.inflate(mContext, R.layout.layout_three_wheel, null);
        mPopupWindow.setContentView(view);
        view.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.pop_pull_up));

        titleLine = view.findViewById(R.id.view_wheel_titleline);
        mClickBg = view.findViewById(R.id.click_bg);
        mClickBg.setOnClickListener(mOnClickListener);
        mTitleView = (TextView) view.findViewById(R.id.title);
        mCancelView = view.findViewById(R.id.cancel);
        mCancelView.setOnClickListener(mOnClickListener);
        mOkView = (TextView) view.findViewById(R.id.ok);

        // All three wheels exist whatever the count, and the count only sets their visibility.
        // Hidden wheels can still be given data and read.
        mOneWheel = (WheelView) view.findViewById(R.id.wv_one);
        mTwoWheel = (WheelView) view.findViewById(R.id.wv_two);
        mThreeWheel = (WheelView) view.findViewById(R.id.wv_three);

        if (mCurrentWheelCount == ONE_WHEEL) {
            mOneWheel.setVisibility(View.VISIBLE);
            mTwoWheel.setVisibility(View.GONE);
            mThreeWheel.setVisibility(View.GONE);
        } else if (mCurrentWheelCount == TWO_WHEEL) {
            mOneWheel.setVisibility(View.VISIBLE);
            mTwoWheel.setVisibility(View.VISIBLE);
            mThreeWheel.setVisibility(View.GONE);
        } else if (mCurrentWheelCount == THREE_WHEEL) {
            mOneWheel.setVisibility(View.VISIBLE);
            mTwoWheel.setVisibility(View.VISIBLE);
            mThreeWheel.setVisibility(View.VISIBLE);
        }
        mOneWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
            }
        });
        mTwoWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
            }
        });
    }

    /**
     * 设置数据集
     * 
     * @param oneWheelValue
     */
    public void setData(List<WheelItemModel> oneWheelValue) {
        // Wheels not passed data receive null. Their model list is cleared to null and their
        // adapter is left as it was.
        setData(oneWheelValue, null, null);
    }

    public void setData(List<WheelItemModel> oneWheelValue, List<WheelItemModel> twoWheelValue) {
        setData(oneWheelValue, twoWheelValue, null);
    }

    /**
     * Each wheel is filled independently, in order one, two, three, and nothing here links one
     * wheel's choice to another's list.
     */
    public void setData(List<WheelItemModel> oneWheelValue, List<WheelItemModel> twoWheelValue, List<WheelItemModel> threeWheelValue) {
        setOneWheelData(oneWheelValue);
        setTwoWheelData(twoWheelValue);
        setThreeWheelData(threeWheelValue);
    }

    public void setOneWheelData(List<WheelItemModel> oneValueArray) {
        // The list is stored before its strings. A null or empty list gives a null array, so the
        // wheel keeps its previous adapter while the model getter returns null.
        this.mOneWheelItems = oneValueArray;
        mOneValueArray = list2Array(oneValueArray);
        if (mOneValueArray != null) {
            mOneWheel.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mOneValueArray, layoutID, textViewID));
        }
    }

    public void setTwoWheelData(List<WheelItemModel> twoValueArray) {
        this.mTwoWheelItems = twoValueArray;
        mTwoValueArray = list2Array(twoValueArray);
        if (mTwoValueArray != null) {
            mTwoWheel.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mTwoValueArray, layoutID, textViewID));
        }
    }

    public void setThreeWheelData(List<WheelItemModel> threeValueArray) {
        this.mThreeWheelItems = threeValueArray;
        mThreeValueArray = list2Array(threeValueArray);
        if (mThreeValueArray != null) {
            mThreeWheel.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mThreeValueArray, layoutID, textViewID));
        }
    }

    /**
     * These return the wheel itself, for example so callers can add change listeners that this
     * class does not set.
     */
    public WheelView getmThreeWheel() {
        return mThreeWheel;
    }

    public WheelView getmOneWheel() {
        return mOneWheel;
    }

    public WheelView getmTwoWheel() {
        return mTwoWheel;
    }

    /**
     * 把对象集合变成String数组，集合为空时返回null
     */
    public String[] list2Array(List<WheelItemModel> list) {
        // Null or empty input returns null rather than an empty array. A null model leaves a null
        // entry at its index; for example, models with values a and c around a null model give {a,
        // null, c}.
        String[] string = null;
        if (list != null && list.size() > 0) {
            string = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                WheelItemModel wheelItemModel = list.get(i);
                if (wheelItemModel != null) {
                    string[i] = wheelItemModel.getValue();
                }
            }
        }
        return string;
    }
}
