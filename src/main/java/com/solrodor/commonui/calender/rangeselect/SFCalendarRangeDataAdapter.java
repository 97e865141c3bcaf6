/*
 * Binds a month's list of range-calendar cells to square grid views, styling each by whether it is
 * enabled and where it sits relative to the selected range, and optionally showing an order count
 * per date. Callers fill it through setGroup and should set the highlight drawable and click
 * listener before cells are bound. getView tags each cell layout with its cell, so the one shared
 * click listener can recover the cell from the clicked view. Counts come from a single static map
 * shared by every adapter instance.
 */
package com.solrodor.commonui.calender.rangeselect;

import android.annotation.SuppressLint;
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
import com.solrodor.commonui.calender.SFCalendarHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class SFCalendarRangeDataAdapter extends BaseAdapter implements Serializable {

	/**
	 * Owned list that setGroup clears and refills, so the caller's list or array can change
	 * afterwards without affecting the grid; the cell objects themselves are shared, so changes to
	 * their fields show on the next bind.
	 */
	private List<SFCalendarRangeCell> mGroup = new ArrayList<SFCalendarRangeCell>();
	/**
	 * Static, so one map serves every adapter; it is keyed by each cell's getDate() value and
	 * holds the count as text. A null map hides every count.
	 */
	private static HashMap<String, String> orderCountMap;
	private int mHighLightResid;
	private int mDefaultResid;
	private Context mContext;
	private View.OnClickListener mOnClickListener;

	public SFCalendarRangeDataAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * Replaces the shared map without notifying any adapter; visible cells pick it up only when
	 * they are bound again, for example after setGroup or notifyDataSetChanged.
	 */
	public static void setOrderCountMap( HashMap<String, String> orderCountMap){
		SFCalendarRangeDataAdapter.orderCountMap = orderCountMap;
	}
	
	@Override
	public int getCount() {
		return mGroup.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions yield null rather than throwing, and getView then returns the
		// view without binding it.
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
		CellHolder holder;
		View v = null;
		// A fresh slot inflates the cell and caches its three child views in a holder stored as
		// the view's tag, so later binds of a recycled view skip findViewById.
		if (convertView == null) {
			holder = new CellHolder();
			v = View.inflate(mContext, R.layout.calendar_grid_item, null);
			holder.cellLayout = (LinearLayout)v.findViewById(R.id.ll_item_calendar);
			holder.dayText = (TextView) v.findViewById(R.id.calendar_grid_item_tv);
			holder.countText = (TextView) v.findViewById(R.id.calendar_grid_item_tv_count);
			// each cell is a square one seventh of the screen width
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.cellLayout.getLayoutParams();
			layoutParams.height = CommonUiUtil.getScreenWidth(mContext) / 7;
			layoutParams.width = CommonUiUtil.getScreenWidth(mContext) / 7;
			holder.cellLayout.setLayoutParams(layoutParams);
			
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (CellHolder) v.getTag();
		}
		SFCalendarRangeCell cellEntity = (SFCalendarRangeCell) getItem(position);
		if (cellEntity == null) {
			return v;
		}
		// The page view's click listener reads this tag to learn which cell was tapped, so it must
		// sit on cellLayout, the view the listener is attached to.
		holder.cellLayout.setTag(cellEntity);
		holder.dayText.setText(cellEntity.day + "");
		// Reset on every bind because a recycled view may have had its count hidden by an earlier
		// bind.
		holder.countText.setVisibility(View.VISIBLE);
		// Cells from neighbouring months get a blank day and count and no listener. The enabled
		// branches below still run for them and may reattach the listener and fill the count, but
		// the day text stays blank.
		if (cellEntity.witchMonth != SFCalendarHelper.CUR_MONTH) {
			holder.dayText.setText("");
			holder.countText.setText("");
			holder.cellLayout.setOnClickListener(null);
		}
		// Enabled cells split on range position: SINGLE, HEAD, TAIL and IN share the highlight
		// background and white text, while NOT uses the normal selector.
		if (cellEntity.isEnable) {
			if (cellEntity.inRangeType == SFCalendarRangeCell.InRangeType.SINGLE) {
				holder.cellLayout.setBackgroundResource(mHighLightResid);
				holder.cellLayout.setOnClickListener(mOnClickListener);
				holder.dayText.setTextColor(mContext.getResources().getColor(R.color.white));
				// The count shows only when the map has a non-empty value for this date. Example:
				// a value of "5" shows 5 followed by the unit suffix, "0" shows the zero form, and
				// a missing or empty value hides the count view.
				if(orderCountMap!=null &&  !TextUtils.isEmpty(orderCountMap.get(cellEntity.getDate()))){
					if("0".equals(orderCountMap.get(cellEntity.getDate())) || TextUtils.isEmpty(orderCountMap.get(cellEntity.getDate()))){
						holder.countText.setText("0单");
					}else{
						holder.countText.setText(orderCountMap.get(cellEntity.getDate()) + "单");
					}
					
				}else{
					holder.countText.setVisibility(View.GONE);
				}
				holder.countText.setTextColor(mContext.getResources().getColor(R.color.white));
			} else if (cellEntity.inRangeType == SFCalendarRangeCell.InRangeType.HEAD) {
				holder.cellLayout.setBackgroundResource(mHighLightResid);
				holder.cellLayout.setOnClickListener(mOnClickListener);
				holder.dayText.setTextColor(mContext.getResources().getColor(R.color.white));
				if(orderCountMap!=null &&  !TextUtils.isEmpty(orderCountMap.get(cellEntity.getDate()))){
					if("0".equals(orderCountMap.get(cellEntity.getDate())) || TextUtils.isEmpty(orderCountMap.get(cellEntity.getDate()))){
						holder.countText.setText("0单");
					}else{
						holder.countText.setText(orderCountMap.get(cellEntity.getDate()) + "单");
					}
					
				}else{
					holder.countText.setVisibility(View.GONE);
				}
				holder.countText.setTextColor(mContext.getResources().getColor(R.color.white));
			} else if (cellEntity.inRangeType == SFCalendarRangeCell.InRangeType.TAIL) {
				holder.cellLayout.setBackgroundResource(mHighLightResid);
				holder.cellLayout.setOnClickListener(mOnClickListener);
				holder.dayText.setTextColor(mContext.getResources().getColor(R.color.white));
				if(orderCountMap!=null &&  !TextUtils.isEmpty(orderCountMap.get(cellEntity.getDate()))){
					if("0".equals(orderCountMap.get(cellEntity.getDate())) || TextUtils.isEmpty(orderCountMap.get(cellEntity.getDate()))){
						holder.countText.setText("0单");
					}else{
						holder.countText.setText(orderCountMap.get(cellEntity.getDate()) + "单");
					}
					
				}else{
					holder.countText.setVisibility(View.GONE);
				}				holder.countText.setTextColor(mContext.getResources().getColor(R.color.white));
			} else if (cellEntity.inRangeType == SFCalendarRangeCell.InRangeType.IN) {
				holder.cellLayout.setBackgroundResource(mHighLightResid);
				holder.cellLayout.setOnClickListener(mOnClickListener);
				holder.dayText.setTextColor(mContext.getResources().getColor(R.color.white));
				if(orderCountMap!=null &&  !TextUtils.isEmpty(orderCountMap.get(cellEntity.getDate()))){
					if("0".equals(orderCountMap.get(cellEntity.getDate())) || TextUtils.isEmpty(orderCountMap.get(cellEntity.getDate()))){
						holder.countText.setText("0单");
					}else{
						holder.countText.setText(orderCountMap.get(cellEntity.getDate()) + "单");
					}
					
				}else{
					holder.countText.setVisibility(View.GONE);
				}				
				holder.countText.setTextColor(mContext.getResources().getColor(R.color.white));
			} else if (cellEntity.inRangeType == SFCalendarRangeCell.InRangeType.NOT) {
				// The background ends up as the normal selector drawable, which replaces the white
				// colour set on this line.
				holder.cellLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
				holder.cellLayout.setOnClickListener(mOnClickListener);
				holder.cellLayout.setBackgroundResource(R.drawable.calendar_grid_item_normal_selector);
				holder.dayText.setTextColor(Color.parseColor("#333333"));
				// Outside the range, a zero count is grey and a positive count red, unlike the
				// white count text on highlighted cells.
				if(orderCountMap!=null &&  !TextUtils.isEmpty(orderCountMap.get(cellEntity.getDate()))){
					if("0".equals(orderCountMap.get(cellEntity.getDate())) || TextUtils.isEmpty(orderCountMap.get(cellEntity.getDate()))){
						holder.countText.setText("0单");
						holder.countText.setTextColor(mContext.getResources().getColor(R.color.gray));
					}else{
						holder.countText.setText(orderCountMap.get(cellEntity.getDate()) + "单");
						holder.countText.setTextColor(mContext.getResources().getColor(R.color.red));
						}				
				}else{
					holder.countText.setVisibility(View.GONE);
				}				
			}
		} else {
			// Disabled cells drop the listener so taps do nothing, and blank the count while
			// leaving it visible; the day number stays, in light grey.
			holder.cellLayout.setBackgroundResource(R.color.white);
			holder.dayText.setTextColor(Color.parseColor("#d9d9d9"));
			holder.cellLayout.setOnClickListener(null);
			holder.countText.setText("");
			
		}
		return v;
	}

	/**
	 * Null or empty input leaves the grid empty; in every case the adapter is notified, so the
	 * grid rebinds.
	 */
	public void setGroup(List<SFCalendarRangeCell> list) {
		mGroup.clear();
		if (list != null && list.size() > 0) {
			mGroup.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * Arrays.asList wraps without copying, but setGroup copies the elements into mGroup, so the
	 * array can be reused afterwards.
	 */
	public void setGroup(SFCalendarRangeCell[] array) {
		List<SFCalendarRangeCell> list = null;
		if (array != null) {
			list = Arrays.asList(array);
		}
		setGroup(list);
	}

	/**
	 * Applies only to cells bound after the call; cells already on screen keep their old
	 * background until the next rebind.
	 */
	public void setHighLightResid(int highLightResid, int defaultResid) {
		mHighLightResid = highLightResid;
		mDefaultResid = defaultResid;
	}

	/**
	 * Attached in getView to each enabled cell's layout; it reaches only cells bound after it is
	 * set.
	 */
	public void setOnItemClickListener(View.OnClickListener onClickListener) {
		mOnClickListener = onClickListener;
	}

	/**
	 * View holder kept in each cell view's tag, which is separate from the cellLayout tag that
	 * holds the cell data.
	 */
	private class CellHolder {
		LinearLayout cellLayout;
		TextView dayText;
		TextView countText;
	}
}
