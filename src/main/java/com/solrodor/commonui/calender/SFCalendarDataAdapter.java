/*
 * Fills a GridView with one view per SFCalendarCell and reuses inflated views through a holder
 * kept in each view's tag. Each cell layout is tagged with its cell, and only enabled cells get
 * the shared click listener, so the page view's listener can read the tapped cell back. A static
 * map, shared by every instance, supplies an order count for each date key from
 * SFCalendarCell.getDate, shown under the day number.
 */
package com.solrodor.commonui.calender;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrodor.commonui.CommonUiUtil;
import com.solrodor.commonui.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 日历适配器，用于7*6的日期表格
 */
public class SFCalendarDataAdapter extends BaseAdapter implements Serializable {
	private List<SFCalendarCell> mGroup;
	private Context mContext;
	private View.OnClickListener mOnClickListener;
	private int mHighLightResid;
	private int mDefaultResid;
	/**
	 * Static, so setOrderCountMap affects every grid. Views only show a new map when they are next
	 * bound.
	 */
	private static HashMap<String, String> orderCountMap;

	public SFCalendarDataAdapter(Context context) {
		mGroup = new ArrayList<SFCalendarCell>();
		mContext = context;
	}

	public static void setOrderCountMap(HashMap<String, String> orderCountMap) {
		SFCalendarDataAdapter.orderCountMap = orderCountMap;
	}

	@Override
	public int getCount() {
		return mGroup.size();
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position gives null, which getView treats as nothing to bind.
		if (position < 0 || position >= mGroup.size()) {
			return null;
		}

		return mGroup.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		CalendarCellHolder holder = null;
		if (convertView == null) {
			holder = new CalendarCellHolder();
			v = View.inflate(mContext, R.layout.calendar_grid_item, null);
			holder.cellLayout = (LinearLayout) v.findViewById(R.id.ll_item_calendar);
			holder.dayText = (TextView) v.findViewById(R.id.calendar_grid_item_tv);
			holder.countText = (TextView) v.findViewById(R.id.calendar_grid_item_tv_count);

			//单元格固定为45dp见方
			FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) holder.cellLayout.getLayoutParams();
			mParams.height = CommonUiUtil.dp2px(mContext, 45);
			mParams.width = CommonUiUtil.dp2px(mContext, 45);
			holder.cellLayout.setLayoutParams(mParams);

			v.setTag(holder);
		} else {
			holder = (CalendarCellHolder) v.getTag();
		}

		SFCalendarCell cell = (SFCalendarCell) getItem(position);

		if (cell != null) {
			// The page view's click listener reads this tag to find the tapped cell.
			holder.cellLayout.setTag(cell);
			holder.dayText.setText("" + cell.day);

			//非当月日期不显示数据
			if (cell.witchMonth != SFCalendarHelper.CUR_MONTH) {
				// These cells also have isEnable false from the pager adapter, so the disabled
				// branch below finishes their styling.
				holder.dayText.setText("");
				holder.countText.setText("");
				holder.cellLayout.setOnClickListener(null);
			}

			//可选范围内显示日期数据
			if (cell.isEnable) {
				if (cell.isSelected) {
					holder.cellLayout.setBackgroundResource(mHighLightResid);
					holder.dayText.setTextColor(mContext.getResources().getColor(R.color.white));

					// A missing or empty count hides the count view; a present count makes it
					// visible again.
					if (orderCountMap == null || TextUtils.isEmpty(orderCountMap.get(cell.getDate()))) {
						holder.countText.setVisibility(View.GONE);
					} else {
						holder.countText.setVisibility(View.VISIBLE);
						if ("0".equals(orderCountMap.get(cell.getDate())) || TextUtils.isEmpty(orderCountMap.get(cell.getDate()))) {
							holder.countText.setText("0单");
						} else {
							// The count gets the order suffix, so "3" shows as "3单".
							holder.countText.setText(orderCountMap.get(cell.getDate()) + "单");
						}
					}
					holder.cellLayout.setOnClickListener(mOnClickListener);

					holder.countText.setTextColor(mContext.getResources().getColor(R.color.white));

				} else {
					holder.cellLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
					holder.dayText.setTextColor(Color.parseColor("#333333"));
					holder.cellLayout.setOnClickListener(mOnClickListener);

					if (orderCountMap == null || TextUtils.isEmpty(orderCountMap.get(cell.getDate()))) {
						holder.countText.setVisibility(View.GONE);
					} else {
						holder.countText.setVisibility(View.VISIBLE);
						if ("0".equals(orderCountMap.get(cell.getDate())) || TextUtils.isEmpty(orderCountMap.get(cell.getDate())) ) {
							// In unselected cells, a zero count is drawn grey and a positive one
							// red.
							holder.countText.setText("0单");
							holder.countText.setTextColor((mContext.getResources().getColor(R.color.gray)));
						} else {
							holder.countText.setText(orderCountMap.get(cell.getDate()) + "单");
							holder.countText.setTextColor((mContext.getResources().getColor(R.color.red)));
						}
					}
					// Set after the white background colour, so this selector drawable is the
					// background the unselected cell ends up with.
					holder.cellLayout.setBackgroundResource(R.drawable.calendar_grid_item_normal_selector);
				}
			} else {//超出可选范围
				// The count view's visibility stays as the previous binding left it; only its text
				// is cleared.
				holder.cellLayout.setBackgroundResource(R.color.white);
				holder.dayText.setTextColor(Color.parseColor("#d9d9d9"));
				holder.cellLayout.setOnClickListener(null);
				holder.countText.setText("");
			}
		}
		return v;
	}

	/**
	 * Copies the cells into the adapter's own list. Null or empty input leaves the grid empty, and
	 * the redraw always follows.
	 */
	public void setGroup(List<SFCalendarCell> cells) {
		mGroup.clear();
		if (cells != null && cells.size() > 0) {
			mGroup.addAll(cells);
		}
		SFCalendarDataAdapter.this.notifyDataSetChanged();
	}

	public void setGroup(SFCalendarCell[] cells) {
		List<SFCalendarCell> list = null;
		if (cells != null) {
			// Arrays.asList wraps the array, and setGroup then copies it.
			list = Arrays.asList(cells);
		}
		setGroup(list);
	}

	public void setHighLightResid(int highLightResid, int defaultResid) {
		this.mHighLightResid = highLightResid;
		this.mDefaultResid = defaultResid;
	}

	public void setOnItemClickListener(View.OnClickListener lstener) {
		mOnClickListener = lstener;
	}

	private class CalendarCellHolder {
		LinearLayout cellLayout;
		TextView dayText;
		TextView countText;
	}
}
