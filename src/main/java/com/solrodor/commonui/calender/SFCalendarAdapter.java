/*
 * Feeds a pager with month pages over 1000 positions. Position 500 is the month that is current
 * when a page is built, and each step of one moves a month. Four SFCalendarPageView instances are
 * shared by position % 4. SFCalendarDataSet objects are built once per position by getDataSet,
 * cached in mViewPageData and later updated in place by refreshDataSet. A selection arrives
 * through setSelectedDate or from a tapped cell via onSelectCellChanged. Both store it in
 * mSelectedCell, refresh the current page and its two neighbours, and push them into their views,
 * with the enabled range and today's date shaping every cell's flags.
 */
package com.solrodor.commonui.calender;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.MonthDisplayHelper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class SFCalendarAdapter extends PagerAdapter implements SFCalendarPageView.OnSelectCellChangedListener {
	/**
	 * Today's date, used to mark the default cell, with month from 1 to 12. If any part is zero,
	 * getDataSet and refreshDataSet fill all three from the device clock, and the values then stay
	 * set until setServerToday replaces them.
	 */
	private int curYear = 0, curMonth = 0, curDay = 0; // 纪录当前的年月日
	Context mContext;
	SFCalendarView mSFCalendarView;
	private List<SFCalendarPageView> mViewPages;
	private SparseArray<SFCalendarDataSet> mViewPageData;
	private SFCalendarCell mSelectedCell;
	private List<OnCalendarSelectedListener> mListeners;
	/**
	 * The page currently shown. onSelectCellChanged refreshes this page and one on each side, so
	 * it has to follow the pager through setCurrentPosition.
	 */
	private int mCurrentPosition = 500;
	/**
	 * Bounds for enabled days in epoch milliseconds; -1 leaves that side open.
	 */
	private long mEnableStartTime = -1;
	private long mEnableEndTime = -1;
	// Position each of the four page views currently shows; -1 when unused.
	private int[] mBoundPositions = new int[] {-1, -1, -1, -1};

	public SFCalendarAdapter(Context context, SFCalendarView sfCalendarView) {
		mViewPages = new ArrayList<SFCalendarPageView>(4); // four reused pages
		mViewPageData = new SparseArray<SFCalendarDataSet>();
		mListeners = new ArrayList<OnCalendarSelectedListener>();
		mContext = context;
		mSFCalendarView = sfCalendarView;

		// Four views cover a page, its two neighbours and one spare. Positions that differ by a
		// multiple of 4 share a view: 497 and 501 both use view 1.
		for (int i = 0; i < 4; i++) {
			SFCalendarPageView pageView = new SFCalendarPageView(mContext);
			pageView.addOnSelectCellChangedListener(this);
			mViewPages.add(pageView);
		}
	}

	public void addOnCalendarSelectedListener(OnCalendarSelectedListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (mBoundPositions[position % 4] != position) {
			// The shared view already shows a newer position; leave it in place.
			return;
		}
		mBoundPositions[position % 4] = -1;
		SFCalendarPageView child = mViewPages.get(position % 4);
		child.clearData();
		container.removeView(child);
	}

	@Override
	public int getCount() {
		// A fixed range; with 500 as the current month, this reaches about 41 years either way.
		return 1000;
	}

	/**
	 * Returns the cached set for a position and builds and caches it on first request. Unlike
	 * instantiateItem, it does not refresh an entry that already exists.
	 */
	public SFCalendarDataSet getPositionDataSet(int position) {
		if (mViewPageData.get(position) == null) {
			SFCalendarDataSet dataSet = getDataSet(position);
			mViewPageData.put(position, dataSet);
			return dataSet;
		} else {
			return mViewPageData.get(position);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		SFCalendarPageView child = mViewPages.get(position % 4);
		SFCalendarDataSet dataSet;
		// A cached set is refreshed first, so its enabled, today and selected flags follow the
		// present range and selection rather than the ones in force when it was built.
		if (mViewPageData.get(position) == null) {
			dataSet = getDataSet(position);
			mViewPageData.put(position, dataSet);
		} else {
			refreshDataSet(position);
			dataSet = mViewPageData.get(position);
		}
		child.setData(dataSet);
		// addView rejects a child that still has a parent, so the shared view is detached from
		// wherever it was last attached.
		if (child.getParent() != null) {
			((ViewGroup) child.getParent()).removeView(child);
		}
		// Recorded before the add, so that destroyItem for an older position sharing this view
		// leaves it in place.
		mBoundPositions[position % 4] = position;
		container.addView(child);
		return child;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void onSelectCellChanged(SFCalendarCell sfcellCell) {
		// Requires mSelectedCell to be set already, which setSelectedDate does, or which happens
		// when a built page contains today. The tapped cell's fields are copied in; its reference
		// is not kept.
		mSelectedCell.year = sfcellCell.year;
		mSelectedCell.month = sfcellCell.month;
		mSelectedCell.day = sfcellCell.day;
		mSelectedCell.witchMonth = sfcellCell.witchMonth;

		// The neighbours are refreshed as well so their selected flags stay in step with the new
		// selection. Each of the three positions must already have a cached data set.
		int curTabIndex = mCurrentPosition;
		refreshDataSet(curTabIndex);
		mViewPages.get(curTabIndex % 4).setData(mViewPageData.get(curTabIndex));

		int previousTabIndex = curTabIndex - 1;
		refreshDataSet(previousTabIndex);
		mViewPages.get(previousTabIndex % 4).setData(mViewPageData.get(previousTabIndex));

		int nextTabIndex = curTabIndex + 1;
		refreshDataSet(nextTabIndex);
		mViewPages.get(nextTabIndex % 4).setData(mViewPageData.get(nextTabIndex));

		// Listeners hear of the selection only after the three views have been given fresh data.
		notifyCalendarSelected(sfcellCell);
	}

	public void removeAllListeners() {
		mListeners.clear();
	}

	public void removeOnCalendarSelectedListener(OnCalendarSelectedListener listener) {
		if (mListeners.contains(listener)) {
			mListeners.remove(listener);
		}
	}

	public void setCurrentPosition(int currentPosition) {
		mCurrentPosition = currentPosition;
	}

	/**
	 * Each day's local midnight is compared against these values; pass -1 for an open side. Data
	 * sets that already exist only pick up the change when they are next refreshed.
	 */
	public void setEnableDateBucket(long beginDate, long endDate) {
		mEnableStartTime = beginDate;
		mEnableEndTime = endDate;
	}

	/**
	 * 设定选中
	 * @param year
	 * @param month : 1-12
	 * @param day
	 */
	public void setSelectedDate(int year, int month, int day) {
		// Only the year and month decide the page; the day is used for the selection alone.
		int position = calculatePosition(year, month, day);

		// The selection is stored before any data set is built or refreshed, so the new flags
		// follow it.
		if (mSelectedCell == null) {
			mSelectedCell = new SFCalendarCell();
		}

		mSelectedCell.year = year;
		mSelectedCell.month = month;
		mSelectedCell.day = day;
		mSelectedCell.witchMonth = SFCalendarHelper.CUR_MONTH;

		// Uses mSFCalendarView, so this method must not run after unBind has cleared it.
		mSFCalendarView.setCurrentPage(position);

		SFCalendarDataSet dataSet;
		// Builds or refreshes position-1 to position+1 and pushes each into its shared view. For
		// 502, that means positions 501, 502 and 503 go into views 1, 2 and 3.
		int curTabIndex = position - 1;
		for (int offset = 0; offset < 3; offset++) {
			int index = curTabIndex + offset;
			if (mViewPageData.get(index) != null) {
				refreshDataSet(index);
				dataSet = mViewPageData.get(index);
			} else {
				dataSet = getDataSet(index);
				mViewPageData.put(index, dataSet);
			}
			mViewPages.get(index % 4).setData(dataSet);
		}
	}

	/**
	 * 设置服务器返回时间
	 * @param curyear
	 * @param curMonth
	 * @param curDay
	 */
	public void setServerToday(int curyear, int curMonth, int curDay) {
		// Month is one-based. These values are used in place of the device clock to mark today on
		// data sets that are built or refreshed afterwards.
		this.curYear = curyear;
		this.curMonth = curMonth;
		this.curDay = curDay;
	};

	/**
	 * 设置背景色
	 * @param highLightResid
	 * @param defaultResid
	 */
	public void setThemeResid(int highLightResid, int defaultResid) {
		// Applies to all four shared views, whichever positions they currently show.
		for (SFCalendarPageView pageView : mViewPages) {
			pageView.setThemeResid(highLightResid, defaultResid);
		}
	}

	/**
	 * 解绑
	 */
	public void unBind() {
		removeAllListeners();
		mSFCalendarView = null;
	}

	/**
	 * Counts months away from position 500 by stepping a MonthDisplayHelper from the current month
	 * until its year and one-based month match; the day is ignored. For example, going from month
	 * 3 to month 5 of the same year takes two nextMonth steps and gives 502.
	 */
	private int calculatePosition(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH);
		MonthDisplayHelper monthDisplayHelper = new MonthDisplayHelper(currentYear, currentMonth);
		int targetYear = monthDisplayHelper.getYear();
		int targetMonth = monthDisplayHelper.getMonth() + 1;
		int offset = 500;

		if (year > targetYear) {
			while ((year != monthDisplayHelper.getYear()) || (month != (monthDisplayHelper.getMonth() + 1))) {
				monthDisplayHelper.nextMonth();
				offset++;
			}
		} else if (year < targetYear) {
			while ((year != monthDisplayHelper.getYear()) || (month != (monthDisplayHelper.getMonth() + 1))) {
				monthDisplayHelper.previousMonth();
				offset--;
			}
		} else {
			if (month > targetMonth) {
				while (month != (monthDisplayHelper.getMonth() + 1)) {
					monthDisplayHelper.nextMonth();
					offset++;
				}
			} else if (month < targetMonth) {
				while (month != (monthDisplayHelper.getMonth() + 1)) {
					monthDisplayHelper.previousMonth();
					offset--;
				}
			}
		}
		return offset;
	}

	private boolean isCalendarCellEnable(SFCalendarCell sfCalendarCell) {
		// A null cell counts as enabled. Days outside the shown month never do.
		if (sfCalendarCell == null) {
			return true;
		}

		if (sfCalendarCell.witchMonth != SFCalendarHelper.CUR_MONTH) {
			return false;
		}

		int year = sfCalendarCell.year;
		// GregorianCalendar months start at 0, while cell months run from 1 to 12.
		int month = sfCalendarCell.month - 1;
		int day = sfCalendarCell.day;
		// This gives midnight of that day in the default time zone. An end bound at that midnight
		// still enables the day, but a start bound later that same day disables it.
		GregorianCalendar gc = new GregorianCalendar(year, month, day);
		long millisecond = gc.getTime().getTime();

		if (mEnableStartTime != -1 && millisecond < mEnableStartTime) {
			return false;
		}

		if (mEnableEndTime != -1 && millisecond > mEnableEndTime) {
			return false;
		}

		return true;
	}

	/**
	 * Builds the six-week grid for a position by stepping a helper from the current month, then
	 * sets each cell's enabled, today and selected flags. Every cell carries the shown month's
	 * year and month, spill-over days included; only witchMonth tells them apart.
	 */
	private SFCalendarDataSet getDataSet(int position) {
		List<SFCalendarCell> sfCalendarCells = new ArrayList<SFCalendarCell>();

		Calendar calendar = Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH);
		MonthDisplayHelper monthDisplayHelper = new MonthDisplayHelper(currentYear, currentMonth);
		// Position 500 goes through setPreviousNMonth with zero steps and stays on the current
		// month.
		if (position > 500) {
			setNextNMonth(position - 500, monthDisplayHelper);
		} else {
			setPreviousNMonth(500 - position, monthDisplayHelper);
		}

		int year = monthDisplayHelper.getYear();
		int month = monthDisplayHelper.getMonth() + 1;
		// Neighbour month numbers only, wrapped within 1 to 12; month 1 gives preMonth 12. The
		// year is not adjusted.
		int preMonth = month - 1;
		int nextMonth = month + 1;

		if (preMonth < 1) {
			preMonth = 12;
		}

		if (nextMonth > 12) {
			nextMonth = 1;
		}

		// 每页固定显示6周
		for (int week = 0; week < 6; week++) {
			SFCalendarCell sfCalendarCell;
			// Each row holds seven day numbers, and the slots outside the month are filled with
			// the adjacent months' days.
			int[] dayDegits = monthDisplayHelper.getDigitsForRow(week);
			if (dayDegits != null && dayDegits.length > 0) {
				for (int col = 0; col < dayDegits.length; col++) {
					sfCalendarCell = new SFCalendarCell();
					sfCalendarCell.year = monthDisplayHelper.getYear();
					sfCalendarCell.month = monthDisplayHelper.getMonth() + 1;
					sfCalendarCell.day = dayDegits[col];
					// Out-of-month days in the first row come before the month; those in any later
					// row come after it.
					sfCalendarCell.witchMonth = monthDisplayHelper.isWithinCurrentMonth(week, col) ?
							SFCalendarHelper.CUR_MONTH : (week == 0 ? SFCalendarHelper.PREVIOUS_MONTH : SFCalendarHelper.NEXT_MONTH);
					sfCalendarCell.isEnable = isCalendarCellEnable(sfCalendarCell);

					if (curYear == 0 || curMonth == 0 || curDay == 0) {
						Calendar ca = Calendar.getInstance();
						curYear = ca.get(Calendar.YEAR);
						curMonth = ca.get(Calendar.MONTH) + 1;
						curDay = ca.get(Calendar.DAY_OF_MONTH);
					}

					if (sfCalendarCell.year == curYear && sfCalendarCell.month == curMonth && sfCalendarCell.day == curDay
							&& sfCalendarCell.witchMonth == SFCalendarHelper.CUR_MONTH) {
						sfCalendarCell.isDefault = true;
					} else {
						sfCalendarCell.isDefault = false;
					}

					// With no selection yet, today's cell is selected and becomes mSelectedCell.
					// Otherwise, only a shown-month cell whose date matches mSelectedCell is
					// selected.
					if (mSelectedCell == null) {
						if (sfCalendarCell.isDefault) {
							sfCalendarCell.isSelected = true;
							mSelectedCell = new SFCalendarCell();
							mSelectedCell.year = sfCalendarCell.year;
							mSelectedCell.month = sfCalendarCell.month;
							mSelectedCell.day = sfCalendarCell.day;
							mSelectedCell.witchMonth = sfCalendarCell.witchMonth;
						} else {
							sfCalendarCell.isSelected = false;
						}
					} else {
						if (sfCalendarCell.year == mSelectedCell.year && sfCalendarCell.month == mSelectedCell.month
								&& sfCalendarCell.day == mSelectedCell.day && sfCalendarCell.witchMonth == SFCalendarHelper.CUR_MONTH) {
							sfCalendarCell.isSelected = true;
						} else {
							sfCalendarCell.isSelected = false;
						}
					}
					sfCalendarCells.add(sfCalendarCell);
				}
			}
		}

		SFCalendarDataSet dataSet = new SFCalendarDataSet();
		dataSet.year = year;
		dataSet.month = month;
		dataSet.preMonth = preMonth;
		dataSet.nextMonth = nextMonth;
		dataSet.SFCalendarCells = sfCalendarCells;
		return dataSet;
	}

	private void notifyCalendarSelected(SFCalendarCell sfCalendarCell) {
		for (OnCalendarSelectedListener listener : mListeners) {
			listener.onCalendarSelected(sfCalendarCell.year, sfCalendarCell.month, sfCalendarCell.day);
		}
	}

	/**
	 * Recomputes the flags in place on the cached set for this position, which must already exist;
	 * the cell dates are left unchanged.
	 */
	private void refreshDataSet(int position) {
		SFCalendarDataSet dataSet = mViewPageData.get(position);

		// Server time
		if (curYear == 0 || curMonth == 0 || curDay == 0) {
			Calendar ca = Calendar.getInstance();
			curYear = ca.get(Calendar.YEAR);
			curMonth = ca.get(Calendar.MONTH) + 1;
			curDay = ca.get(Calendar.DAY_OF_MONTH);
		}

		for (SFCalendarCell cell : dataSet.SFCalendarCells) {
			cell.isEnable = isCalendarCellEnable(cell);

			if (cell.year == curYear && cell.month == curMonth && cell.day == curDay
					&& cell.witchMonth == SFCalendarHelper.CUR_MONTH) {
				cell.isDefault = true;
			} else {
				cell.isDefault = false;
			}

			if (mSelectedCell == null) {
				if (cell.isDefault) {
					cell.isSelected = true;
					mSelectedCell = new SFCalendarCell();
					mSelectedCell.year = cell.year;
					mSelectedCell.month = cell.month;
					mSelectedCell.day = cell.day;
					mSelectedCell.witchMonth = cell.witchMonth;
				} else {
					cell.isSelected = false;
				}
			} else {
				if (cell.year == mSelectedCell.year && cell.month == mSelectedCell.month
						&& cell.day == mSelectedCell.day && cell.witchMonth == SFCalendarHelper.CUR_MONTH) {
					cell.isSelected = true;
				} else {
					cell.isSelected = false;
				}
			}
		}
	}

	/**
	 * Moves the helper forward by count months; zero or a negative count leaves it where it is.
	 */
	private void setNextNMonth(int count, MonthDisplayHelper monthDisplayHelper) {
		for (int i = 0; i < count; i++) {
			monthDisplayHelper.nextMonth();
		}
	}

	private void setPreviousNMonth(int count, MonthDisplayHelper monthDisplayHelper) {
		for (int i = 0; i < count; i++) {
			monthDisplayHelper.previousMonth();
		}
	}

	public interface OnCalendarSelectedListener {
		public abstract void onCalendarClear();

		public abstract void onCalendarSelected(int year, int month, int day);
	}

}
