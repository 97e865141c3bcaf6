/*
 * Supplies a pager with month grids for picking one day or a day range. Position 500 is the
 * device's current month, each step away is one month, and there are 1000 positions. Only four
 * page views exist, and position modulo 4 picks the view that shows a month. Month data sets are
 * built lazily and cached per position. The selection start, end and single/range flag are shared
 * across all pages and are written into cached cells by refreshDataSet. Taps arrive in
 * onSelectCellChanged, which updates the selection and redraws the current page and its two
 * neighbours, so setCurrentPosition must keep mCurrentPosition in step with the visible page.
 */
package com.solrodor.commonui.calender.rangeselect;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.MonthDisplayHelper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.solrodor.commonui.calender.SFCalendarHelper;
import com.solrodor.commonui.toast.ToastHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class SFCalendarRangeAdapter extends PagerAdapter implements SFCalendarRangePageView.OnSelectCellChangedListener {

    Context mContext;

    SFCalendarRangeView mSFCalendarRangeView;

    private List<SFCalendarRangePageView> mViewPages;

    //某一个CalendarPageView, 特定年月
    private SparseArray<SFCalendarRangeDataSet> mViewPageData;

    /**
     * Starts at 500, the current month's position. onSelectCellChanged redraws around this value,
     * so it must track the page the pager is showing.
     */
    private int mCurrentPosition = 500;
    // Position each of the four page views currently shows; -1 when unused.
    private int[] mBoundPositions = new int[] {-1, -1, -1, -1};

    /**
     * True while only mSelectedCellStart is selected. False once a range exists and
     * mSelectedCellEnd is set.
     */
    private boolean isSingleDate = true;

    /**
     * Epoch-millisecond bounds on enabled days; -1 leaves that side open.
     */
    private long mEnableStartTime = -1;
    private long mEnableEndTime = -1;
    private int maxRange = 30; // 默认最大范围为30天

    /**
     * Stays null until today's cell is first built, at which point it becomes a fresh cell holding
     * today's date as the default single selection.
     */
    private SFCalendarRangeCell mSelectedCellStart;

    private SFCalendarRangeCell mSelectedCellEnd;

    /**
     * All four page views are created up front and registered with this adapter, so a tap on any
     * recycled page reaches onSelectCellChanged.
     */
    public SFCalendarRangeAdapter(Context context, SFCalendarRangeView SFCalendarRangePagerAdapter) {
        mViewPages = new ArrayList<>(InstanceMaxCount);
        mViewPageData = new SparseArray<>();
        this.mContext = context;
        this.mSFCalendarRangeView = SFCalendarRangePagerAdapter;
        for (int i = 0; i < InstanceMaxCount; i++) {
            SFCalendarRangePageView mCalendarPageView = new SFCalendarRangePageView(mContext);
            mCalendarPageView.addOnSelectCellChangedListener(this);
            mViewPages.add(mCalendarPageView);
        }
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public int getCount() {
        return 1000;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Positions that differ by 4 share one view, for example 501 and 505 both use view 1. If
        // the pager destroys 501 after 505 was already bound, clearing the view would wipe the
        // newer month, so the call is ignored.
        if (mBoundPositions[position % InstanceMaxCount] != position) {
            // The shared view already shows a newer position; leave it in place.
            return;
        }
        mBoundPositions[position % InstanceMaxCount] = -1;
        SFCalendarRangePageView mCalendarPageView = mViewPages.get(position % InstanceMaxCount);
        mCalendarPageView.clearData();
        container.removeView(mCalendarPageView);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SFCalendarRangePageView mCalendarPageView = mViewPages.get(position % InstanceMaxCount);
        SFCalendarRangeDataSet data;
        // On the first visit the grid is built and cached. On later visits the cached cells are
        // reused, but their flags are recomputed because the selection or the enabled bounds may
        // have changed since they were built.
        if (mViewPageData.get(position) == null) {
            data = getDataSet(position);
            mViewPageData.put(position, data);
        } else {
            refreshDataSet(position);
            data = mViewPageData.get(position);
        }
        mCalendarPageView.setData(data);
        // The recycled view may still be attached to a container, and Android's addView throws if
        // a child already has a parent, so it is detached first.
        if (mCalendarPageView.getParent() != null) {
            ((ViewGroup) mCalendarPageView.getParent()).removeView(mCalendarPageView);
        }
        mBoundPositions[position % InstanceMaxCount] = position;
        container.addView(mCalendarPageView);
        return mCalendarPageView;
    }

    /**
     * Builds and caches a position's grid in the same way as instantiateItem, but leaves an
     * existing cached grid's flags untouched.
     */
    public SFCalendarRangeDataSet getPositionDataSet(int position) {
        if (mViewPageData.get(position) == null) {
            SFCalendarRangeDataSet data = getDataSet(position);
            mViewPageData.put(position, data);
            return data;
        }
        return mViewPageData.get(position);
    }

    /**
     * Months here are 1-based, like the cells. If any of the three values is zero, getDataSet and
     * refreshDataSet fall back to the device clock.
     */
    public void setServerToday(int year,int month,int day){
        this.curYear=year;
        this.curMonth=month;
        this.curDay=day;
    }

    private int curYear=0;
    private int curMonth=0;
    private int curDay=0;

    /**
     * Builds one month's grid. The helper starts at the device's current month and is stepped
     * |position - 500| months, so position 498 gives the month two before now. Six rows of day
     * numbers then become cells, each carrying its enabled, today and selection flags.
     */
    private SFCalendarRangeDataSet getDataSet(int position) {
        List<SFCalendarRangeCell> dataList = new ArrayList<>();
        int year, month, preMonth, nextMonth;
        MonthDisplayHelper helper = new MonthDisplayHelper(Calendar.getInstance()
                .get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH));
        if (position > 500) {
            setNextNMonth(position - 500, helper);
        } else {
            setPreviousNMonth(500 - position, helper);
        }
        year = helper.getYear();
        // MonthDisplayHelper months are 0-based like Calendar, so +1 gives 1-12. Neighbour months
        // wrap: January gives preMonth 12 and December gives nextMonth 1.
        month = helper.getMonth() + 1;
        preMonth = month - 1;
        nextMonth = month + 1;
        if (preMonth < 1) {
            preMonth = 12;
        }
        if (nextMonth > 12) {
            nextMonth = 1;
        }
        for (int j = 0; j < 6; j++) {
            int[] GetWeeks = helper.getDigitsForRow(j);
            if (GetWeeks != null && GetWeeks.length > 0) {
                for (int k = 0; k < GetWeeks.length; k++) {
                    SFCalendarRangeCell info = new SFCalendarRangeCell();
                    info.year = helper.getYear();
                    info.month = helper.getMonth() + 1;
                    info.day = GetWeeks[k];
                    // Leading days in row 0 belong to the previous month, and trailing days in
                    // later rows belong to the next month. Their year and month fields still hold
                    // the shown month, so witchMonth alone tells them apart, which is why every
                    // selection match below also requires CUR_MONTH.
                    info.witchMonth = helper.isWithinCurrentMonth(j, k) ? SFCalendarHelper.CUR_MONTH : (j == 0 ? SFCalendarHelper.PREVIOUS_MONTH : SFCalendarHelper.NEXT_MONTH);
                    info.isEnable = isCalendarCellEnable(info);
                    if (curYear == 0 || curMonth == 0 || curDay == 0) {
                        Calendar calendar = Calendar.getInstance();
                        curYear=calendar.get(Calendar.YEAR);
                        curMonth=calendar.get(Calendar.MONTH) + 1;
                        curDay = calendar.get(Calendar.DAY_OF_MONTH);
                    }
                    info.isDefault = info.year == curYear && info.month == curMonth && info.day == curDay && info.witchMonth == SFCalendarHelper.CUR_MONTH;
                    // With no start yet, today's cell becomes the single selection. Later cells in
                    // the same build then fall into the else branch and are compared against it.
                    if (mSelectedCellStart == null) {
                        if (info.isDefault) {
                            isSingleDate = true;
                            info.inRangeType = SFCalendarRangeCell.InRangeType.SINGLE;
                            mSelectedCellStart = new SFCalendarRangeCell();
                            mSelectedCellStart.year = info.year;
                            mSelectedCellStart.month = info.month;
                            mSelectedCellStart.day = info.day;
                            mSelectedCellStart.witchMonth = info.witchMonth;
                        }
                    } else {
                        // Single mode marks only the start day as SINGLE. Range mode marks the
                        // start as HEAD, the end as TAIL and days strictly between them as IN.
                        if (isSingleDate) {
                            info.inRangeType = (info.year == mSelectedCellStart.year &&
                                    info.month == mSelectedCellStart.month &&
                                    info.day == mSelectedCellStart.day &&
                                    info.witchMonth == SFCalendarHelper.CUR_MONTH) ? SFCalendarRangeCell.InRangeType.SINGLE : SFCalendarRangeCell.InRangeType.NOT;
                        } else {
                            if (info.year == mSelectedCellStart.year &&
                                    info.month == mSelectedCellStart.month &&
                                    info.day == mSelectedCellStart.day &&
                                    info.witchMonth == SFCalendarHelper.CUR_MONTH) {
                                info.inRangeType = SFCalendarRangeCell.InRangeType.HEAD;
                            } else if (info.year == mSelectedCellEnd.year &&
                                    info.month == mSelectedCellEnd.month &&
                                    info.day == mSelectedCellEnd.day &&
                                    info.witchMonth == SFCalendarHelper.CUR_MONTH) {
                                info.inRangeType = SFCalendarRangeCell.InRangeType.TAIL;
                            } else {
                                info.inRangeType = isInDataRange(info.year, info.month, info.day) && info.witchMonth == SFCalendarHelper.CUR_MONTH ?
                                        SFCalendarRangeCell.InRangeType.IN : SFCalendarRangeCell.InRangeType.NOT;
                            }
                        }
                    }
                    dataList.add(info);
                }
            }
        }
        SFCalendarRangeDataSet data = new SFCalendarRangeDataSet();
        data.year = year;
        data.month = month;
        data.preMonth = preMonth;
        data.nextMonth = nextMonth;
        data.SFCalendarRangeCells = dataList;

        return data;
    }

    //特殊情况下需要外界设置最小最大有效时间
    private boolean isCalendarCellEnable(SFCalendarRangeCell info) {
        // Days from neighbouring months are always disabled. Other days are compared by their
        // local-midnight millis against the bounds, so a day exactly at a bound stays enabled.
        boolean enable = true;
        if (info != null) {
            if (info.witchMonth != SFCalendarHelper.CUR_MONTH) {
                enable = false;
            } else {
                GregorianCalendar gc = new GregorianCalendar(info.year, info.month - 1, info.day);
                Date date = gc.getTime();
                long timeRef = date.getTime();
                if (mEnableStartTime != -1 && timeRef < mEnableStartTime) {
                    enable = false;
                } else if (mEnableEndTime != -1 && timeRef > mEnableEndTime) {
                    enable = false;
                }
            }
        }
        return enable;
    }

    private boolean isInDataRange(int year, int month, int day) {
        // The key year*372 + month*31 + day orders dates without calendar arithmetic, because 31
        // slots per month keep it increasing: month 3 day 31 gives 124, which is below month 4 day
        // 1 at 125. Single mode has no days between, and range mode expects mSelectedCellEnd to be
        // set.
        int flag = year * 31 * 12 + month * 31 + day;
        if (isSingleDate) return false;
        int start = mSelectedCellStart.year * 31 * 12 + mSelectedCellStart.month * 31 + mSelectedCellStart.day;
        int end = mSelectedCellEnd.year * 31 * 12 + mSelectedCellEnd.month * 31 + mSelectedCellEnd.day;
        return flag > start && flag < end;
    }

    private boolean isOutOfMaxRange(int year, int month, int day) {
        GregorianCalendar start = new GregorianCalendar(year, month - 1, day);
        Date startDate = start.getTime();
        long timeRef = startDate.getTime();

        GregorianCalendar end = new GregorianCalendar(mSelectedCellStart.year, mSelectedCellStart.month - 1, mSelectedCellStart.day);
        Date endDate = end.getTime();
        long beginTime = endDate.getTime();
        // Counts the days from the start to the tapped day inclusively, using integer division of
        // the absolute millisecond gap. With maxRange 30 and a start on day 1, tapping day 30 of
        // the same month gives 29 + 1 = 30 and is allowed, while day 31 gives 31 and is rejected.
        return ((Math.abs(timeRef - beginTime) / (1000 * 60 * 60 * 24) + 1) > maxRange);
    }

    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
    }

    //选中的日期
    private void notifyCalendarSelected(SFCalendarRangeCell info) {
        // In single mode a second tap makes a range: the same day is ignored, and an over-long
        // span shows a toast and keeps single mode. In range mode any tap starts a new single
        // selection. The tapped cell object itself becomes the start or end.
        if (isSingleDate) {
            if (info.year == mSelectedCellStart.year && info.month == mSelectedCellStart.month && info.day == mSelectedCellStart.day) {
                //范围选择模式下，选中日期与初始日期一致可不做处理
            } else if (isOutOfMaxRange(info.year, info.month, info.day)) {
                ToastHelper.getInstance().showToast("最多支持选择" + maxRange + "天范围的长度哦~");
            } else {
                isSingleDate = false;
                // Compares year, then month, then day. A later tap becomes the end, and an earlier
                // tap moves the old start to the end so start stays the earlier date.
                if (info.year > mSelectedCellStart.year || (info.year == mSelectedCellStart.year && info.month > mSelectedCellStart.month) || (info.year == mSelectedCellStart.year && info.month == mSelectedCellStart.month && info.day > mSelectedCellStart.day)) {
                    mSelectedCellEnd = info;
                } else {
                    mSelectedCellEnd = mSelectedCellStart;
                    mSelectedCellStart = info;
                }
            }
        } else {
            isSingleDate = true;
            mSelectedCellStart = info;
            mSelectedCellEnd = null;
        }
    }

    @Override
    public void onSelectCellChanged(SFCalendarRangeCell info) {
        // The position is read before the selection changes. The current page and the pages on
        // either side are redrawn because they can already be attached. Cached data must exist for
        // all three positions, and pages further out get fresh flags when instantiateItem
        // refreshes them.
        int currentP = mCurrentPosition;
        notifyCalendarSelected(info);
        refreshDataSet(currentP);
        mViewPages.get(currentP % SFCalendarRangeAdapter.InstanceMaxCount).setData(mViewPageData.get(currentP));
        int lastP = currentP - 1;
        refreshDataSet(lastP);
        mViewPages.get(lastP % SFCalendarRangeAdapter.InstanceMaxCount).setData(mViewPageData.get(lastP));
        int nextP = currentP + 1;
        refreshDataSet(nextP);
        mViewPages.get(nextP % SFCalendarRangeAdapter.InstanceMaxCount).setData(mViewPageData.get(nextP));
    }

    /**
     * Recomputes flags in place on an already cached grid and expects data for this position to
     * exist. The per-cell logic mirrors getDataSet, so both must change together.
     */
    private void refreshDataSet(int position) {
        SFCalendarRangeDataSet data = mViewPageData.get(position);
        if (curYear== 0 || curMonth == 0 || curDay == 0) {
            Calendar calendar = Calendar.getInstance();
            curYear=calendar.get(Calendar.YEAR);
            curMonth=calendar.get(Calendar.MONTH)+1;
            curDay=calendar.get(Calendar.DAY_OF_MONTH);
        }
        for (SFCalendarRangeCell info : data.SFCalendarRangeCells) {
            info.isEnable = isCalendarCellEnable(info);
            info.isDefault = info.year == curYear && info.month == curMonth && info.day == curDay && info.witchMonth == SFCalendarHelper.CUR_MONTH;
            if (mSelectedCellStart == null) {
                if (info.isDefault) {
                    isSingleDate = true;
                    info.inRangeType = SFCalendarRangeCell.InRangeType.SINGLE;
                    mSelectedCellStart = new SFCalendarRangeCell();
                    mSelectedCellStart.year = info.year;
                    mSelectedCellStart.month = info.month;
                    mSelectedCellStart.day = info.day;
                    mSelectedCellStart.witchMonth = info.witchMonth;
                }
            } else {
                if (isSingleDate) {
                    info.inRangeType = (info.year == mSelectedCellStart.year &&
                            info.month == mSelectedCellStart.month &&
                            info.day == mSelectedCellStart.day &&
                            info.witchMonth == SFCalendarHelper.CUR_MONTH) ? SFCalendarRangeCell.InRangeType.SINGLE : SFCalendarRangeCell.InRangeType.NOT;
                } else {
                    if (info.year == mSelectedCellStart.year &&
                            info.month == mSelectedCellStart.month &&
                            info.day == mSelectedCellStart.day &&
                            info.witchMonth == SFCalendarHelper.CUR_MONTH) {
                        info.inRangeType = SFCalendarRangeCell.InRangeType.HEAD;
                    } else if (info.year == mSelectedCellEnd.year &&
                            info.month == mSelectedCellEnd.month &&
                            info.day == mSelectedCellEnd.day &&
                            info.witchMonth == SFCalendarHelper.CUR_MONTH) {
                        info.inRangeType = SFCalendarRangeCell.InRangeType.TAIL;
                    } else {
                        info.inRangeType = isInDataRange(info.year, info.month, info.day) && info.witchMonth == SFCalendarHelper.CUR_MONTH ?
                                SFCalendarRangeCell.InRangeType.IN : SFCalendarRangeCell.InRangeType.NOT;
                    }
                }
            }
        }
    }

    /**
     * Moves one month per step, so cost grows with the distance from position 500.
     */
    private void setNextNMonth(int nextNMonth, MonthDisplayHelper helper) {
        for (int i = 0; i < nextNMonth; i++) {
            helper.nextMonth();
        }
    }

    private void setPreviousNMonth(int previousNMonth, MonthDisplayHelper helper) {
        for (int i = 0; i < previousNMonth; i++) {
            helper.previousMonth();
        }
    }

    /**
     * 获取当前选择的日期
     */
    public SFCalendarRangeCell getCurrentRangeStart() {
        return mSelectedCellStart;
    }

    public SFCalendarRangeCell getCurrentRangeEnd(){return mSelectedCellEnd;}

    // 获取日期选择组件的状态
    public boolean isSingle() {
        return isSingleDate;
    }

    /**
     * Positions p-1, p and p+1 always fall on three different views of the four, so a page never
     * shares a view with its neighbours.
     */
    private static final int InstanceMaxCount = 4;

    /**
     * setSelectedDate calls this view, so it can't be used after unBind.
     */
    public void unBind() {
        mSFCalendarRangeView = null;
    }

    /**
     * Applied to all four views so that any recycled page keeps the same theme.
     */
    public void setThemeResid(int mHeadBgColor, int mHeaderFontColor) {
        for (int i = 0; i < InstanceMaxCount; i++) {
            mViewPages.get(i).setThemeResid(mHeadBgColor, mHeaderFontColor);
        }
    }

    //进入页面需手动设置已选日期
    public void setSelectedDate(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
        // An all-zero end means a single day. In that case mSelectedCellEnd is left as it was.
        if (endYear == 0 && endMonth == 0 && endDay == 0) {
            isSingleDate = true;
        } else {
            isSingleDate = false;
            mSelectedCellEnd = new SFCalendarRangeCell();
            mSelectedCellEnd.year = endYear;
            mSelectedCellEnd.month = endMonth;
            mSelectedCellEnd.day = endDay;
        }
        // Only the start's year and month choose the page; the day does not.
        int position = calculatePosition(startYear, startMonth, startDay);
        mSelectedCellStart = new SFCalendarRangeCell();
        mSelectedCellStart.year = startYear;
        mSelectedCellStart.month = startMonth;
        mSelectedCellStart.day = startDay;
        mSelectedCellStart.witchMonth = SFCalendarHelper.CUR_MONTH;

        // The pager jumps to the start month. Then that month and the month on each side are built
        // or refreshed, because those views can be visible at once.
        mSFCalendarRangeView.setCurrentPage(position);

        //初始化显示时，需要将当前instance的日期装配，并且将相邻instance的日期装配
        int currentP = position - 1;
        for (int i = 0; i < 3; i++) {
            int _position = currentP + i;
            SFCalendarRangeDataSet data;
            if (mViewPageData.get(_position) != null) {
                refreshDataSet(_position);
                data = mViewPageData.get(_position);
            } else {
                data = getDataSet(_position);
                mViewPageData.put(_position, data);
            }
            mViewPages.get(_position % SFCalendarRangeAdapter.InstanceMaxCount).setData(data);
        }
    }

    /**
     * Walks the helper from the device's current month toward the target one month at a time,
     * counting from 500; two months ahead gives 502. A startMonth outside 1-12 never matches, so
     * the loop would not end.
     */
    private int calculatePosition(int startYear, int startMonth, int startDay) {
        MonthDisplayHelper helper = new MonthDisplayHelper(Calendar.getInstance()
                .get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH));
        int year = helper.getYear();
        int month = helper.getMonth() + 1;
        int position = 500;
        if (startYear > year) {
            while (startYear != helper.getYear() || startMonth != helper.getMonth() + 1) {
                helper.nextMonth();
                position++;
            }
        } else if (startYear < year) {
            while (startYear != helper.getYear() || startMonth != helper.getMonth() + 1) {
                helper.previousMonth();
                position--;
            }
        } else if (startMonth > month) {
            while (startMonth != helper.getMonth() + 1) {
                helper.nextMonth();
                position++;
            }
        } else if (startMonth < month) {
            while (startMonth != helper.getMonth() + 1) {
                helper.previousMonth();
                position--;
            }
        }
        return position;
    }

    //进入页面需手动设置可回访的时间区间
    public void setEnableDateBucket(long startTimeRef, long endTimeRef) {
        // Values are epoch milliseconds, and -1 leaves a side open. They apply to cells built or
        // refreshed after this call.
        mEnableStartTime = startTimeRef;
        mEnableEndTime = endTimeRef;
    }

    /**
     * Counted inclusively by isOutOfMaxRange and checked only when a second day is tapped.
     */
    public void setMaxRange(int max) {
        maxRange = max;
    }
}
