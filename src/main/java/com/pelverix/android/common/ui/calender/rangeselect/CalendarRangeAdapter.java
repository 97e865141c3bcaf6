/*
 * Pages a calendar with one month per page for a PagerAdapter with 1000 virtual positions, where
 * position 500 is the device's current month. Four page views are created once and reused by
 * position modulo 4. Month cell data is built lazily by getDataSet, cached per position, and
 * re-marked by refreshDataSet. Selection state is a start cell, an end cell and the isSingleDate
 * flag. A tap reported by a page goes through onSelectCellChanged into notifyCalendarSelected,
 * which starts, closes or resets a range, then re-marks the current page and its two neighbours.
 * Cells are enabled only inside their own month and the optional enable time bucket.
 */
package com.pelverix.android.common.ui.calender.rangeselect;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.MonthDisplayHelper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.pelverix.android.common.ui.calender.CalendarHelper;
import com.pelverix.android.common.ui.toast.ToastHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class CalendarRangeAdapter extends PagerAdapter implements CalendarRangePageView.OnSelectCellChangedListener {

    /**
     * Page currently shown, defaulting to the current-month page. onSelectCellChanged refreshes
     * this page and its neighbours, so the host must keep it updated through setCurrentPosition.
     */
    private int mCurrentPosition = 500;
    private List<CalendarRangePageView> mViewPages;
    private SparseArray<CalendarRangeDataSet> mViewPageData;
    /**
     * Position each recycled page view currently shows, indexed by position modulo 4.
     */
    private final int[] mViewPagePositions = {-1, -1, -1, -1};
    /**
     * Selection start, and with mSelectedCellEnd the range end. The end is read only while
     * isSingleDate is false.
     */
    private CalendarRangeCell mSelectedCellStart;
    private CalendarRangeCell mSelectedCellEnd;
    CalendarRangeView mCalendarRangeView;

    /**
     * Today's date with a 1-based month. If any field is zero, it is filled from the device clock
     * the first time data is built or refreshed.
     */
    private int curYear = 0;
    private int curMonth = 0;
    private int curDay = 0;

    /**
     * Epoch milliseconds bounding the enabled days; -1 turns that bound off.
     */
    private long mEnableStartTime = -1;
    private long mEnableEndTime = -1;

    private boolean isSingleDate = true;
    /**
     * Longest allowed range in days, counting both end days.
     */
    private int maxRange = 30;

    Context mContext;

    public CalendarRangeAdapter(Context context, CalendarRangeView view) {
        mViewPages = new ArrayList<>(4);
        mViewPageData = new SparseArray<>();
        mContext = context;
        mCalendarRangeView = view;

        // Creates four page views, each reporting taps to this adapter. Slots are chosen by
        // position % 4, so positions 501 and 505 would share view 1. Only four consecutive
        // positions can be shown at once without two pages claiming one view.
        for (int i = 0; i < 4; i++) {
            CalendarRangePageView pageView = new CalendarRangePageView(mContext);
            pageView.addOnSelectCellChangedListener(this);
            mViewPages.add(pageView);
        }
    }

    /**
     * @param backgroundId   日历背景
     * @param selectedBackId 日历选择背景
     */
    public void setThemeResid(int backgroundId, int selectedBackId) {
        for (CalendarRangePageView view : mViewPages) {
            view.setThemeResid(backgroundId, selectedBackId);
        }
    }

    /**
     * @param beginTime 可选日期开始时间
     * @param endTime   可选日期截至时间
     */
    public void setEnableDateBucket(long beginTime, long endTime) {
        mEnableStartTime = beginTime;
        mEnableEndTime = endTime;
    }

    /**
     * @param year       选中日期 年
     * @param month      选中日期 月
     * @param day        选中日期 日
     * @param rangeYear  范围end 年
     * @param rangeMonth 范围end 月
     * @param rangeDay   范围end 日
     */
    public void setSelectedDate(int year, int month, int day, int rangeYear, int rangeMonth, int rangeDay) {
        // A range end of all zeros means a single date. In that case mSelectedCellEnd keeps
        // whatever it held before, but it is not read.
        if (rangeYear == 0 && rangeMonth == 0 && rangeDay == 0) {
            isSingleDate = true;
        } else {
            isSingleDate = false;
            mSelectedCellEnd = new CalendarRangeCell();
            mSelectedCellEnd.year = rangeYear;
            mSelectedCellEnd.month = rangeMonth;
            mSelectedCellEnd.day = rangeDay;
        }

        // Only year and month decide the page; the day does not affect the position.
        int position = calculatePosition(year, month, day);

        mSelectedCellStart = new CalendarRangeCell();
        mSelectedCellStart.year = year;
        mSelectedCellStart.month = month;
        mSelectedCellStart.day = day;
        // The start is tagged as a current-month cell because every selection comparison requires
        // CUR_MONTH.
        mSelectedCellStart.witchMonth = CalendarHelper.CUR_MONTH;

        // After moving the pager, positions position-1 to position+1 are re-marked from the cache
        // or built fresh, so the new selection shows on the pages next to it too.
        mCalendarRangeView.setCurrentPage(position);
        for (int i = position - 1; i < position + 2; i++) {
            CalendarRangeDataSet dataSet;
            if (mViewPageData.get(i) != null) {
                refreshDataSet(i);
                dataSet = mViewPageData.get(i);
            } else {
                dataSet = getDataSet(i);
                mViewPageData.put(i, dataSet);
            }
            mViewPages.get(i % 4).setData(dataSet);
        }
    }

    public void setMaxRange(int maxRange) {
        this.maxRange = maxRange;
    }

    public void unBind() {
        mCalendarRangeView = null;
    }

    public void setCurrentPosition(int currentPosition) {
        mCurrentPosition = currentPosition;
    }

    public CalendarRangeDataSet getPositionDataSet(int position) {
        if (mViewPageData.get(position) == null) {
            CalendarRangeDataSet dataSet = getDataSet(position);
            mViewPageData.put(position, dataSet);
            return dataSet;
        } else {
            return mViewPageData.get(position);
        }
    }

    @Override
    public int getCount() {
        // Position 0 is 500 months before the device's current month and position 999 is 499
        // months after it.
        return 1000;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CalendarRangePageView pageView = mViewPages.get(position % 4);
        CalendarRangeDataSet dataSet;
        // A cached month is re-marked instead of rebuilt so that it reflects any selection made
        // since it was built.
        if (mViewPageData.get(position) == null) {
            dataSet = getDataSet(position);
            mViewPageData.put(position, dataSet);
        } else {
            refreshDataSet(position);
            dataSet = mViewPageData.get(position);
        }
        pageView.setData(dataSet);
        // The reused view may still belong to a container from an earlier slot use. Android
        // refuses to add a child that already has a parent, so it is detached first.
        if (pageView.getParent() != null) {
            ((ViewGroup) pageView.getParent()).removeView(pageView);
        }
        // Records which position owns this slot so that a later destroyItem for an older position
        // can be told apart.
        mViewPagePositions[position % 4] = position;
        container.addView(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        CalendarRangePageView pageView = mViewPages.get(position % 4);
        // If the slot now shows another position (for example, 505 was instantiated before 501 was
        // destroyed), destroying 501 must not clear or remove the view that now shows 505.
        if (mViewPagePositions[position % 4] != position) {
            return;
        }
        mViewPagePositions[position % 4] = -1;
        pageView.clearData();
        container.removeView(pageView);
    }

    /**
     * Moves the helper forward one month per step; n of 0 leaves it unchanged.
     */
    private void setNextNMonth(int n, MonthDisplayHelper helper) {
        for (int i = 0; i < n; i++) {
            helper.nextMonth();
        }
    }

    private void setPreviousNMonth(int n, MonthDisplayHelper helper) {
        for (int i = 0; i < n; i++) {
            helper.previousMonth();
        }
    }

    /**
     * @param year       服务器 年
     * @param month      服务器 月
     * @param day        服务器 日
     */
    public void setServerToday(int year, int month, int day) {
        // Supplies today's date with a 1-based month, matching cell.month. A zero in any field
        // makes the code fall back to the device clock.
        curYear = year;
        curMonth = month;
        curDay = day;
    }

    /**
     * Recomputes the enabled, today and range markings of every cell in the cached month at
     * position. It expects that position to already be cached.
     */
    private void refreshDataSet(int position) {
        CalendarRangeDataSet dataSet = mViewPageData.get(position);
        if (curYear == 0 || curMonth == 0 || curDay == 0) {
            Calendar calendar = Calendar.getInstance();
            curYear = calendar.get(Calendar.YEAR);
            curMonth = calendar.get(Calendar.MONTH) + 1;
            curDay = calendar.get(Calendar.DAY_OF_MONTH);
        }
        for (CalendarRangeCell cell : dataSet.CalendarRangeCells) {
            cell.isEnable = isCalendarCellEnable(cell);

            if (cell.year == curYear
                    && cell.month == curMonth
                    && cell.day == curDay
                    && cell.witchMonth == CalendarHelper.CUR_MONTH) {
                cell.isDefault = true;
            } else {
                cell.isDefault = false;
            }
            // With no selection yet, the first cell found that is today becomes the single
            // selected date. Other cells keep their existing range type.
            if (mSelectedCellStart == null) {
                if (cell.isDefault) {
                    isSingleDate = true;
                    cell.inRangeType = CalendarRangeCell.InRangeType.SINGLE;
                    mSelectedCellStart = new CalendarRangeCell();
                    mSelectedCellStart.year = cell.year;
                    mSelectedCellStart.month = cell.month;
                    mSelectedCellStart.day = cell.day;
                    mSelectedCellStart.witchMonth = cell.witchMonth;
                }
            } else {
                if (isSingleDate) {
                    if (cell.year == mSelectedCellStart.year
                            && cell.month == mSelectedCellStart.month
                            && cell.day == mSelectedCellStart.day
                            && cell.witchMonth == CalendarHelper.CUR_MONTH) {
                        cell.inRangeType = CalendarRangeCell.InRangeType.SINGLE;
                    } else {
                        cell.inRangeType = CalendarRangeCell.InRangeType.NOT;
                    }
                } else {
                    // Range mode marks the start as HEAD, the end as TAIL, and days strictly
                    // between as IN; all other days are NOT. Filler days from adjacent months
                    // never get a range mark.
                    if (cell.year == mSelectedCellStart.year
                            && cell.month == mSelectedCellStart.month
                            && cell.day == mSelectedCellStart.day
                            && cell.witchMonth == CalendarHelper.CUR_MONTH) {
                        cell.inRangeType = CalendarRangeCell.InRangeType.HEAD;
                    } else if (cell.year == mSelectedCellEnd.year
                            && cell.month == mSelectedCellEnd.month
                            && cell.day == mSelectedCellEnd.day
                            && cell.witchMonth == CalendarHelper.CUR_MONTH) {
                        cell.inRangeType = CalendarRangeCell.InRangeType.TAIL;
                    } else if (isInDataRange(cell.year, cell.month, cell.day) && cell.witchMonth == CalendarHelper.CUR_MONTH) {
                        cell.inRangeType = CalendarRangeCell.InRangeType.IN;
                    } else {
                        cell.inRangeType = CalendarRangeCell.InRangeType.NOT;
                    }
                }
            }
        }
    }

    /**
     * Builds the month at an offset from the device's current month, not from the server today.
     * For example, position 503 gives the month three months after now and 498 the month two
     * months before.
     */
    private CalendarRangeDataSet getDataSet(int position) {
        List<CalendarRangeCell> cells = new ArrayList<>();

        MonthDisplayHelper helper = new MonthDisplayHelper(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH));

        // At position 500 the else branch runs with zero steps, so the current month is used.
        if (position > 500) {
            setNextNMonth(position - 500, helper);
        } else {
            setPreviousNMonth(500 - position, helper);
        }

        int year = helper.getYear();
        int month = helper.getMonth() + 1;
        int preMonth = month - 1;
        int nextMonth = month + 1;
        // Wraps the neighbouring months: January gives preMonth 12 and December gives nextMonth 1.
        if (preMonth < 1) preMonth = 12;
        if (nextMonth > 12) nextMonth = 1;

        // Walks six week rows from the helper, so the grid also holds filler days from the
        // previous and next months.
        for (int i = 0; i < 6; i++) {
            int[] nDays = helper.getDigitsForRow(i);
            if (nDays != null && nDays.length > 0) {
                for (int j = 0; j < nDays.length; j++) {
                    CalendarRangeCell cell = new CalendarRangeCell();
                    // Filler cells keep the shown month's year and month with only the other
                    // month's day number. witchMonth is what marks them as outside the month.
                    cell.year = helper.getYear();
                    cell.month = helper.getMonth() + 1;
                    cell.day = nDays[j];
                    // A day outside the month in row 0 belongs to the previous month; in any later
                    // row it belongs to the next month.
                    if (helper.isWithinCurrentMonth(i, j)) {
                        cell.witchMonth = CalendarHelper.CUR_MONTH;
                    } else if (i == 0) {
                        cell.witchMonth = CalendarHelper.PREVIOUS_MONTH;
                    } else {
                        cell.witchMonth = CalendarHelper.NEXT_MONTH;
                    }

                    cell.isEnable = isCalendarCellEnable(cell);
                    // Fills today from the device clock when setServerToday has not supplied a
                    // full date, so the check below has something to compare against.
                    if (curYear == 0 || curMonth == 0 || curDay == 0) {
                        Calendar calendar = Calendar.getInstance();
                        curYear = calendar.get(Calendar.YEAR);
                        curMonth = calendar.get(Calendar.MONTH) + 1;
                        curDay = calendar.get(Calendar.DAY_OF_MONTH);
                    }
                    if (cell.year == curYear
                            && cell.month == curMonth
                            && cell.day == curDay
                            && cell.witchMonth == CalendarHelper.CUR_MONTH) {
                        cell.isDefault = true;
                    } else {
                        cell.isDefault = false;
                    }
                    // Uses the same selection marking as refreshDataSet, so a freshly built month
                    // and a refreshed one agree.
                    if (mSelectedCellStart == null) {
                        if (cell.isDefault) {
                            isSingleDate = true;
                            cell.inRangeType = CalendarRangeCell.InRangeType.SINGLE;
                            mSelectedCellStart = new CalendarRangeCell();
                            mSelectedCellStart.year = cell.year;
                            mSelectedCellStart.month = cell.month;
                            mSelectedCellStart.day = cell.day;
                            mSelectedCellStart.witchMonth = cell.witchMonth;
                        }
                    } else {
                        if (isSingleDate) {
                            if (cell.year == mSelectedCellStart.year
                                    && cell.month == mSelectedCellStart.month
                                    && cell.day == mSelectedCellStart.day
                                    && cell.witchMonth == CalendarHelper.CUR_MONTH) {
                                cell.inRangeType = CalendarRangeCell.InRangeType.SINGLE;
                            } else {
                                cell.inRangeType = CalendarRangeCell.InRangeType.NOT;
                            }
                        } else {
                            if (cell.year == mSelectedCellStart.year
                                    && cell.month == mSelectedCellStart.month
                                    && cell.day == mSelectedCellStart.day
                                    && cell.witchMonth == CalendarHelper.CUR_MONTH) {
                                cell.inRangeType = CalendarRangeCell.InRangeType.HEAD;
                            } else if (cell.year == mSelectedCellEnd.year
                                    && cell.month == mSelectedCellEnd.month
                                    && cell.day == mSelectedCellEnd.day
                                    && cell.witchMonth == CalendarHelper.CUR_MONTH) {
                                cell.inRangeType = CalendarRangeCell.InRangeType.TAIL;
                            } else if (isInDataRange(cell.year, cell.month, cell.day) && cell.witchMonth == CalendarHelper.CUR_MONTH) {
                                cell.inRangeType = CalendarRangeCell.InRangeType.IN;
                            } else {
                                cell.inRangeType = CalendarRangeCell.InRangeType.NOT;
                            }
                        }
                    }
                    cells.add(cell);
                }
            }
        }

        CalendarRangeDataSet dataSet = new CalendarRangeDataSet();
        dataSet.year = year;
        dataSet.month = month;
        dataSet.preMonth = preMonth;
        dataSet.nextMonth = nextMonth;
        dataSet.CalendarRangeCells = cells;

        return dataSet;
    }

    /**
     * Compares local midnight of the cell's day with the bucket. A bucket end at noon still
     * enables that day, while a bucket start at noon disables it. A null cell counts as enabled.
     */
    private boolean isCalendarCellEnable(CalendarRangeCell cell) {
        if (cell != null) {
            if (cell.witchMonth != CalendarHelper.CUR_MONTH) {
                return false;
            }

            Calendar calendar = new GregorianCalendar(cell.year, cell.month - 1, cell.day);
            long currentTime = calendar.getTime().getTime();
            if (mEnableStartTime != -1 && currentTime < mEnableStartTime) {
                return false;
            }
            if (mEnableEndTime != -1 && currentTime > mEnableEndTime) {
                return false;
            }
        }

        return true;
    }

    private boolean isInDataRange(int year, int month, int day) {
        if (isSingleDate) {
            return false;
        } else {
            // ordinal keys that keep every day of a month ahead of the next month's first day
            int nowDay = year * 372 + month * 31 + day;
            int startDay = mSelectedCellStart.year * 372 + mSelectedCellStart.month * 31 + mSelectedCellStart.day;
            int endDay = mSelectedCellEnd.year * 372 + mSelectedCellEnd.month * 31 + mSelectedCellEnd.day;

            // Both ends are excluded because they are marked HEAD and TAIL instead. For example,
            // the key for the 31st of month 3 is year*372+124, and the key for the 1st of month 4
            // is year*372+125.
            return nowDay > startDay && nowDay < endDay;
        }
    }

    /**
     * Counts whole days between the start and the tapped day in either direction, plus one. With
     * the start on the 1st and maxRange 30, the 30th gives 29+1=30 and is allowed, while the 31st
     * gives 31 and is rejected.
     */
    private boolean isOutOfMaxRange(int year, int month, int day) {
        Calendar now = new GregorianCalendar(year, month - 1, day);
        long nowDay = now.getTime().getTime();

        Calendar nextS = new GregorianCalendar(mSelectedCellStart.year, mSelectedCellStart.month - 1, mSelectedCellStart.day);
        long startDay = nextS.getTime().getTime();

        // 86400000 ms per day; the range length counts both ends
        return Math.abs(nowDay - startDay) / 86400000L + 1 > maxRange;
    }

    /**
     * Applies the tap to the selection, then re-marks pages mCurrentPosition-1 to +1 and pushes
     * them into their slot views. Those three positions must already be cached.
     */
    @Override
    public void onSelectCellChanged(CalendarRangeCell cell) {
        int current = mCurrentPosition;
        notifyCalendarSelected(cell);

        refreshDataSet(current);
        mViewPages.get(current % 4).setData(mViewPageData.get(current));
        refreshDataSet(current - 1);
        mViewPages.get((current - 1) % 4).setData(mViewPageData.get(current - 1));
        refreshDataSet(current + 1);
        mViewPages.get((current + 1) % 4).setData(mViewPageData.get(current + 1));
    }

    /**
     * Steps month by month from the device's current month to the target year and month, counting
     * each step. A target two months ahead returns 502. December of last year, seen from January,
     * returns 499. The current month returns 500.
     */
    private int calculatePosition(int year, int month, int day) {
        MonthDisplayHelper helper = new MonthDisplayHelper(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH));
        int curYear = helper.getYear();
        int curMonth = helper.getMonth() + 1;
        int position = 500;
        if (year > curYear) {
            while (true) {
                if (year == helper.getYear() && month == helper.getMonth() + 1) {
                    break;
                } else {
                    helper.nextMonth();
                    position++;
                }
            }
        } else if (year < curYear) {
            while (true) {
                if (year == helper.getYear() && month == helper.getMonth() + 1) {
                    break;
                } else {
                    helper.previousMonth();
                    position--;
                }
            }
        } else {
            if (month > curMonth) {
                while (true) {
                    if (month == helper.getMonth() + 1) {
                        break;
                    } else {
                        helper.nextMonth();
                        position++;
                    }
                }
            } else if (month < curMonth) {
                while (true) {
                    if (month == helper.getMonth() + 1) {
                        break;
                    } else {
                        helper.previousMonth();
                        position--;
                    }
                }
            }
        }
        return position;
    }

    /**
     * In single mode, tapping the start again does nothing, and a tap past maxRange shows a toast
     * and keeps the state. Any other tap closes a range, with the earlier date (by year, then
     * month, then day) as the start. In range mode, any tap starts a new single selection. The
     * tapped cell object itself is stored, not a copy.
     */
    private void notifyCalendarSelected(CalendarRangeCell cell) {
        if (isSingleDate) {
            if (cell.year == mSelectedCellStart.year
                    && cell.month == mSelectedCellStart.month
                    && cell.day == mSelectedCellStart.day) {
                return;
            }

            if (isOutOfMaxRange(cell.year, cell.month, cell.day)) {
                // The toast message includes maxRange as the day limit.
                ToastHelper.getInstance().showToast("最多支持选择" + maxRange + "天范围的长度哦~");
                return;
            }
            isSingleDate = false;
            if (cell.year > mSelectedCellStart.year) {
                mSelectedCellEnd = cell;
            } else if (cell.year < mSelectedCellStart.year) {
                mSelectedCellEnd = mSelectedCellStart;
                mSelectedCellStart = cell;
            } else {
                if (cell.month > mSelectedCellStart.month) {
                    mSelectedCellEnd = cell;
                } else if (cell.month < mSelectedCellStart.month) {
                    mSelectedCellEnd = mSelectedCellStart;
                    mSelectedCellStart = cell;
                } else {
                    if (cell.day > mSelectedCellStart.day) {
                        mSelectedCellEnd = cell;
                    } else {
                        // Same-day ties cannot reach here because of the early return above, so
                        // this branch only handles earlier days.
                        mSelectedCellEnd = mSelectedCellStart;
                        mSelectedCellStart = cell;
                    }
                }
            }
        } else {
            isSingleDate = true;
            mSelectedCellStart = cell;
            mSelectedCellEnd = null;
        }
    }

    public boolean isSingle() {
        return isSingleDate;
    }

    public CalendarRangeCell getCurrentRangeStart() {
        return mSelectedCellStart;
    }

    /**
     * Null after a reset to single mode; otherwise it may still hold an earlier end while
     * isSingle() is true.
     */
    public CalendarRangeCell getCurrentRangeEnd() {
        return mSelectedCellEnd;
    }

}
