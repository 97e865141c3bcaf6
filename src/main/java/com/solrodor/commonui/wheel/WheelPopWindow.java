/*
 * Bottom picker shown in a PopupWindow with one, two or three scroll wheels, a number fixed at
 * construction. The constructor inflates the layout, hides the unused wheels and wires the cancel
 * and background clicks to dismiss. setData then turns each list of WheelItemModel into a string
 * array and builds a fresh ArrayWheelAdapter for each wheel. Positions are set with setOneWheel
 * and the like after the data, and each getXWheelItemModel maps a wheel's current index back to
 * the model in the matching list. The OK click is left to the caller through setOnOkClickListener,
 * and show and dismiss print and swallow any exception.
 */
package com.solrodor.commonui.wheel;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrodor.commonui.R;
import com.solrodor.commonui.model.WheelItemModel;
import com.solrodor.thirdpartyui.wheel.OnWheelChangedListener;
import com.solrodor.thirdpartyui.wheel.WheelView;
import com.solrodor.thirdpartyui.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示滚轮，一条数据\二级联动\三级联动 使用时注意先setData，然后再初始化位置 setOneWheel \ setTwoWheel \
 * setThreeWheel
 */
public class WheelPopWindow {
	// wheel控件
	protected Context mContext;
	private PopupWindow mPopupWindow;

	private TextView mTitleView;
	private TextView mOkView;
	private View mCancelView;
	private View mClickBg;
	private View titleLine;

	private WheelView mOneWheel;
	private WheelView mTwoWheel;
	private WheelView mThreeWheel;

	/**
	 * Read only when an adapter is built, so setLayout must come before setData to affect the
	 * wheels.
	 */
	private int layoutID = R.layout.item_wheel;// item布局id
	private int textViewID = R.id.tv_text;// textView的id

	/**
	 * Display strings handed to the adapters, rebuilt from the item lists on every set*WheelData
	 * call.
	 */
	private String[] mOneValueArray = new String[0];
	private String[] mTwoValueArray = new String[0];
	private String[] mThreeValueArray = new String[0];

	/**
	 * Kept beside the arrays so a wheel's current index can be mapped back to its model. Each is
	 * replaced by whatever list is passed in, including null.
	 */
	private List<WheelItemModel> mOneWheelItems = new ArrayList<WheelItemModel>();
	private List<WheelItemModel> mTwoWheelItems = new ArrayList<WheelItemModel>();
	private List<WheelItemModel> mThreeWheelItems = new ArrayList<WheelItemModel>();
	protected View mAnchor;

	// 当前滚轮数量
	private int mCurrentWheelCount = DEFAULT_WHEEL_COUNT;

	public static final int DEFAULT_WHEEL_COUNT = 1;// 默认滚轮数量
	public static final int MAX_WHEEL_COUNT = 3;// 最大滚轮数量
	public static final int ONE_WHEEL = 1;
	public static final int TWO_WHEEL = 2;
	public static final int THREE_WHEEL = 3;

	private boolean isClickBgCancel = true;// 点击背景时候是否cancel 默认是cancel；

	/**
	 * Cancel always closes the popup, while a background tap closes it only while isClickBgCancel
	 * is true; clicks from other views are ignored.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mCancelView || (v == mClickBg && isClickBgCancel)) {
				dismiss();
			}
		}
	};

	public WheelPopWindow(Context context, View anchor, int wheelCount) {
		mContext = context;
		mAnchor = anchor;
		// Counts outside 1 to 3 fail here, before any view is built.
		if (wheelCount < ONE_WHEEL || wheelCount > THREE_WHEEL) {
			throw new RuntimeException("not support wheel count");
		}
		mCurrentWheelCount = wheelCount;
		init();
	}

	private void init() {
		initUI();
	}

	private void initUI() {
		// Full width, with the height taken from the content. It is focusable and
		// outside-touchable with a background drawable, so the popup takes key focus and touches
		// outside it can close it.
		mPopupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x7F000000));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);

		View contentView = View.inflate(mContext, R.layout.layout_three_wheel,
				null);
		mPopupWindow.setContentView(contentView);
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.pop_pull_up);
		contentView.setAnimation(animation);

		titleLine = contentView.findViewById(R.id.view_wheel_titleline);
		mClickBg = contentView.findViewById(R.id.click_bg);
		mClickBg.setOnClickListener(mOnClickListener);
		mTitleView = (TextView) contentView.findViewById(R.id.title);
		mCancelView = contentView.findViewById(R.id.cancel);
		mCancelView.setOnClickListener(mOnClickListener);
		mOkView = (TextView) contentView.findViewById(R.id.ok);
		mOneWheel = (WheelView) contentView.findViewById(R.id.wv_one);
		mTwoWheel = (WheelView) contentView.findViewById(R.id.wv_two);
		mThreeWheel = (WheelView) contentView.findViewById(R.id.wv_three);

		// Unused wheels are set GONE rather than removed, so the getters and setters for them
		// still work on hidden views.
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

		OnWheelChangedListener changedListener = new OnWheelChangedListener() {

			@Override
			public void onChangeStarted(WheelView wheel) {
			}

			@Override
			public void onChangeFinished(WheelView wheel) {
			}
		};

		mOneWheel.addChangedListener(changedListener);
		mTwoWheel.addChangedListener(changedListener);
	}

	//设置标题线
	public void dealTitleLine(boolean flag) {
		titleLine.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	public void dismiss() {
		try {
			mPopupWindow.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getOneWheel() {
		return mOneWheel.getCurrentItem();
	}

	public WheelItemModel getOneWheelItemModel() {
		// Returns null when no items were set or the list is empty. Otherwise the wheel's current
		// index selects the model, which assumes the list still matches the adapter that wheel was
		// given.
		if (mOneWheelItems != null && mOneWheelItems.size() > 0) {
			return mOneWheelItems.get(mOneWheel.getCurrentItem());
		}
		return null;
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

	public int getTwoWheel() {
		return mTwoWheel.getCurrentItem();
	}

	public WheelItemModel getTwoWheelItemModel() {
		if (mTwoWheelItems != null && mTwoWheelItems.size() > 0) {
			return mTwoWheelItems.get(mTwoWheel.getCurrentItem());
		}
		return null;
	}

	public WheelView getmOneWheel() {
		return mOneWheel;
	}

	public WheelView getmThreeWheel() {
		return mThreeWheel;
	}

	public WheelView getmTwoWheel() {
		return mTwoWheel;
	}

	/**
	 * Null or empty input gives null, not an empty array, and a null element leaves a null string
	 * at its index. For example, three items give a three-element array of their getValue results.
	 */
	public String[] list2Array(List<WheelItemModel> list) {
		String[] array = null;
		if (list != null && list.size() > 0) {
			array = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				WheelItemModel item = list.get(i);
				if (item != null) {
					array[i] = item.getValue();
				}
			}
		}
		return array;
	}

	/**
	 * 当点击背景是否取消 true cancel
	 */
	public void setClickBgCancelable(boolean canCancel) {
		isClickBgCancel = canCancel;
	}

	public void setData(List<WheelItemModel> oneWheelItems) {
		setData(oneWheelItems, null, null);
	}

	public void setData(List<WheelItemModel> oneWheelItems,
			List<WheelItemModel> twoWheelItems) {
		setData(oneWheelItems, twoWheelItems, null);
	}

	/**
	 * 设置数据
	 */
	public void setData(List<WheelItemModel> oneWheelItems,
			List<WheelItemModel> twoWheelItems,
			List<WheelItemModel> threeWheelItems) {

		// Each wheel is set in turn. The shorter overloads pass null for the rest, which clears
		// that wheel's model list but leaves its previous adapter in place, because list2Array
		// returns null.
		setOneWheelData(oneWheelItems);
		setTwoWheelData(twoWheelItems);
		setThreeWheelData(threeWheelItems);
	}

	/**
	 * 设置布局id 宗旨：想添加什么就添加什么
	 */
	public void setLayout(int layoutID, int TextViewID) {
		this.layoutID = layoutID;
		this.textViewID = TextViewID;
	}

	/**
	 * ok字体颜色
	 */
	public void setOkTextColor(int color) {
		mOkView.setTextColor(color);
	}

	/**
	 * 设置点击ok的事件
	 */
	public void setOnOkClickListener(View.OnClickListener clickListener) {
		mOkView.setOnClickListener(clickListener);
	}

	public void setOneWheel(int position) {
		mOneWheel.setCurrentItem(position);
	}

	public void setOneWheelData(List<WheelItemModel> oneWheelItems) {
		this.mOneWheelItems = oneWheelItems;
		mOneValueArray = list2Array(oneWheelItems);
		// With null or empty data the wheel keeps its old adapter, while mOneWheelItems is already
		// replaced, so getOneWheelItemModel then returns null.
		if (mOneValueArray != null) {
			mOneWheel.setViewAdapter(new ArrayWheelAdapter<String>(mContext,
					mOneValueArray, layoutID, textViewID));
		}
	}

	public void setThreeWheel(int position) {
		mThreeWheel.setCurrentItem(position);
	}

	public void setThreeWheelData(List<WheelItemModel> threeWheelItems) {
		this.mThreeWheelItems = threeWheelItems;
		mThreeValueArray = list2Array(threeWheelItems);
		if (mThreeValueArray != null) {
			mThreeWheel.setViewAdapter(new ArrayWheelAdapter<String>(mContext,
					mThreeValueArray, layoutID, textViewID));
		}
	}

	public void setTitle(int resID) {
		mTitleView.setText(resID);
	}

	public void setTitle(String title) {
		mTitleView.setText(title);
	}

	public void setTwoWheel(int position) {
		mTwoWheel.setCurrentItem(position);
	}

	public void setTwoWheelData(List<WheelItemModel> twoWheelItems) {
		this.mTwoWheelItems = twoWheelItems;
		mTwoValueArray = list2Array(twoWheelItems);
		if (mTwoValueArray != null) {
			mTwoWheel.setViewAdapter(new ArrayWheelAdapter<String>(mContext,
					mTwoValueArray, layoutID, textViewID));
		}
	}

	public void show() {
		try {
			// Shown in the anchor's window with left gravity and no offset; an exception during
			// show is only logged.
			mPopupWindow.showAtLocation(mAnchor, Gravity.LEFT, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
