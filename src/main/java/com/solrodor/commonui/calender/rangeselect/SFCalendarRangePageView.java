/*
 * Shows one month of range-calendar cells in a grid and reports taps on enabled cells to
 * registered listeners. initView inflates the layout and wires up a SFCalendarRangeDataAdapter
 * whose cell click listener is mOnDateClickListener; that listener reads the cell back from the
 * tapped view's tag and fans it out through notifySelectedCell. setData stores a month's numbers
 * and cell list and pushes the list to the adapter, while clearData empties it.
 */
package com.solrodor.commonui.calender.rangeselect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.solrodor.commonui.R;

import java.util.ArrayList;
import java.util.List;

public class SFCalendarRangePageView extends LinearLayout {
	public interface OnSelectCellChangedListener {
		public void onSelectCellChanged(SFCalendarRangeCell selectCell);
	}

	private Context mContext;
	private GridView mGridView;
	private SFCalendarRangeDataAdapter mSFCalendarRangeDataAdapter;
	private List<SFCalendarRangeCell> mSFCalendarRangeCells;
	private int year;
	private int month;
	private int preMonth;
	private int nextMonth;
	/**
	 * Kept in registration order without duplicates, and each tap notifies every listener in that
	 * order.
	 */
	private List<OnSelectCellChangedListener> mSelectedCellChangedListeners = new ArrayList<OnSelectCellChangedListener>();

	public SFCalendarRangePageView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public SFCalendarRangePageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public void addOnSelectCellChangedListener(OnSelectCellChangedListener listener) {
		if (!mSelectedCellChangedListeners.contains(listener)) {
			mSelectedCellChangedListeners.add(listener);
		}
	}
	public void clearData(){
		
		// A null list makes the adapter clear its copy, leaving an empty grid.
		mSFCalendarRangeCells = null;
		mSFCalendarRangeDataAdapter.setGroup(mSFCalendarRangeCells);
	}

	/**
	 * This field is initialized before the constructor body runs, so it already exists when
	 * initView hands it to the adapter.
	 */
	private View.OnClickListener mOnDateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			SFCalendarRangeCell cell = (SFCalendarRangeCell) view.getTag();
			if (cell != null && cell.isEnable) {
				notifySelectedCell(cell);
			}
		}
	};

	public void initView() {
		View v = View.inflate(mContext, R.layout.pager_calendar_view, this);
		mGridView = (GridView) v.findViewById(R.id.calendar_grid);
		// A transparent selector hides the grid's own press highlight; each cell draws its own
		// state background.
		mGridView.setSelector(android.R.color.transparent);
		mSFCalendarRangeDataAdapter = new SFCalendarRangeDataAdapter(mContext);
		mGridView.setAdapter(mSFCalendarRangeDataAdapter);
		mSFCalendarRangeDataAdapter.setOnItemClickListener(mOnDateClickListener);
	}

	/**
	 * Rebinds visible cells from the adapter's existing copy: field changes on the same cell
	 * objects show, but cells added to or removed from the list need refreshView or setData.
	 */
	public void notifyDataSetChanged(){
		mSFCalendarRangeDataAdapter.notifyDataSetChanged();
	}
	
	private void notifySelectedCell(SFCalendarRangeCell cell) {
		for (OnSelectCellChangedListener l : mSelectedCellChangedListeners) {
			l.onSelectCellChanged(cell);
		}
	}

	public void refreshView() {
		mSFCalendarRangeDataAdapter.setGroup(mSFCalendarRangeCells);
	}

	public void removeAllSelectCellChangedListener() {
		mSelectedCellChangedListeners.clear();
	}

	public void removeOnSelectCellChangedListener(OnSelectCellChangedListener listener) {
		if (mSelectedCellChangedListeners.contains(listener)) {
			mSelectedCellChangedListeners.remove(listener);
		}
	}

	/**
	 * Throws NullPointerException if data is null; refreshView then copies the cell list into the
	 * adapter.
	 */
	public void setData(SFCalendarRangeDataSet data) {
		year = data.year;
		month = data.month;
		preMonth = data.preMonth;
		nextMonth = data.nextMonth;
		mSFCalendarRangeCells = data.SFCalendarRangeCells;
		refreshView();
	}

	/**
	 * Forwards to the adapter; call before setData so the first bind already uses the theme.
	 */
	public void setThemeResid(int highLightResid, int defaultResid) {
		mSFCalendarRangeDataAdapter.setHighLightResid(highLightResid, defaultResid);
	}
}
