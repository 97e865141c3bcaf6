/*
 * Serves an effectively endless month calendar to a ViewPager. Position 500 is the device's
 * current month, and each step away moves one month. Only four CalendarPageView instances exist,
 * and position % 4 picks which one a page uses. Month data is built lazily per position by
 * getDataSet, cached in mViewPageData, and its enabled, today and selected flags are recomputed in
 * place by refreshDataSet. A click on a page comes back through onSelectCellChanged, which updates
 * mSelectedCell, refreshes the current page and both neighbours, then notifies the registered
 * listeners. Callers must keep mCurrentPosition in step with the visible page through
 * setCurrentPosition.
 */
package com.pelverix.android.common.ui.calender;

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

public class CalendarAdapter extends PagerAdapter implements CalendarPageView.OnSelectCellChangedListener {
    Context mContext;
    /**
     * ViewPager中循环复用的4个页面View，按position % 4取用
     */
    private List<CalendarPageView> mViewPages;
    /**
     * 每个View存储的年份，月份,年份和月份变换了就每月渲染
     * 只有每个月的每一天改变了才会变换
     * Key - 为ViewPager中真实显示的position
     * value - 显示的数据
     */
    private SparseArray<CalendarDataSet> mViewPageData;
    private List<OnCalendarSelectedListener> mListeners;
    /**
     * Holds the position each of the four views was last bound to, so destroyItem can tell a stale
     * destroy from a live one; for example, positions 499 and 503 share slot 3.
     */
    private final int[] mBoundPositions = new int[4];
    /**
     * 当前选中的日期
     */
    private CalendarCell mSelectedCell;
    /**
     * Starts at the page for the current month; onSelectCellChanged refreshes this position and
     * the two beside it, so it must match the page on screen.
     */
    private int mCurrentPosition = 500;

    /**
     * Epoch milliseconds compared against each cell's local midnight; -1 leaves this side of the
     * range open.
     */
    private long mEnableStartTime = -1;
    private long mEnableEndTime = -1;
    CalendarView mCalendarView;

    /**
     * Today as year, 1-based month and day; a zero in any of them makes refreshDataSet and
     * getDataSet fill all three from the device clock.
     */
    private int curYear = 0;
    private int curMonth = 0;
    private int curDay = 0;
    /**
     * Creates all four page views up front, each reporting clicks back to this adapter; three
     * consecutive positions always land in three different slots.
     */
    public CalendarAdapter(Context context, CalendarView calendarView){
        mViewPages = new ArrayList<>(4);
        mViewPageData = new SparseArray<>();
        mListeners = new ArrayList<>();
        this.mContext = context;
        this.mCalendarView = calendarView;
        for (int ii = 0; ii < 4; ii++) {
            CalendarPageView mCalendarPageView = new CalendarPageView(context);
            mCalendarPageView.addOnSelectCellChangedListener(this);
            mViewPages.add(mCalendarPageView);
        }
    }

    /**
     * A listener already registered is not added twice, so it is notified once per selection.
     */
    public void addOnCalendarSelectedListener(OnCalendarSelectedListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnCalendarSelectedListener(OnCalendarSelectedListener listener) {
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    public void removeAllListeners() {
        mListeners.clear();
    }

    /**
     * Applies the theme to all four pooled views, so every page shares it.
     */
    public void setThemeResid(int highLightResid, int defaultResid) {
        for (CalendarPageView pv:mViewPages) {
            pv.setThemeResid(highLightResid, defaultResid);
        }
    }

    /**
     * Only cells built or refreshed afterwards use the new range; cached data keeps its old
     * isEnable until refreshDataSet runs on it.
     */
    public void setEnableDateBucket(long startTime, long endTime) {
        mEnableStartTime = startTime;
        mEnableEndTime = endTime;
    }


    /**
     * Month is 1-based, as calculatePosition compares it with getMonth()+1. The selection is
     * stored before the pages are built so their isSelected flags already match it.
     */
    public void setSelectedDate(int selectedYear, int selectedMonth, int selectedDay) {
        //根据选中的日期计算position，
        int position = calculatePosition(selectedYear, selectedMonth, selectedDay);
        if(mSelectedCell == null){
            mSelectedCell = new CalendarCell();
        }
        mSelectedCell.year = selectedYear;
        mSelectedCell.month = selectedMonth;
        mSelectedCell.day = selectedDay;
        mSelectedCell.witchMonth = CalendarHelper.CUR_MONTH;
        CalendarPageView page;
        mCalendarView.setCurrentPage(position);
        // Starts one page early so the loop fills the previous, target and next months; a target
        // of 502 fills 501, 502 and 503 into slots 1, 2 and 3.
        position--;
        for(int ii=0; ii<3; ii++,position++){
            CalendarDataSet data;
            // A cached page only needs its flags recomputed; an uncached one is built with the
            // flags already set.
            if(mViewPageData.get(position) != null){
                refreshDataSet(position);
                data = mViewPageData.get(position);
            }else {
                data = getDataSet(position);
                mViewPageData.put(position, data);
            }
            page = mViewPages.get((position) % 4);
            page.setData(data);
        }
    }

    /**
     * Drops listeners and the CalendarView reference; setSelectedDate calls through that
     * reference, so it must not run after this.
     */
    public void unBind(){
        removeAllListeners();
        mCalendarView = null;
    }

    public void setCurrentPosition(int position){
        mCurrentPosition = position;
    }

    /**
     * Unlike instantiateItem, a cached entry is returned without refreshing its flags.
     */
    public CalendarDataSet getPositionDataSet(int position){
        if(mViewPageData.get(position) ==null){
            CalendarDataSet data = getDataSet(position);
            mViewPageData.put(position, data);
            return data;
        }else{
            return mViewPageData.get(position);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CalendarPageView pv = mViewPages.get(position % 4);
        CalendarDataSet data;
        if(mViewPageData.get(position) ==null){
            data = getDataSet(position);
            mViewPageData.put(position, data);
        }else{
            refreshDataSet(position);
            data = mViewPageData.get(position);
        }
        pv.setData(data);
        // The pooled view may still sit in the container from an earlier position in the same
        // slot, and addView would throw if the child already has a parent.
        if (pv.getParent() != null) {
            ((ViewGroup) pv.getParent()).removeView(pv);
        }
        mBoundPositions[position % 4] = position;
        container.addView(pv);
        return pv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        CalendarPageView pv = mViewPages.get(position % 4);
        // If the slot has since been rebound to another position, clearing it would blank the page
        // now on screen, so the call is skipped.
        if (mBoundPositions[position % 4] != position) {
            return;
        }
        pv.clearData();
        container.removeView(pv);
    }

    /**
     * 向后N个月
     * @param months 月
     */
    private void setNextNMonth(int months, MonthDisplayHelper calendar){
        // Steps one month at a time; MonthDisplayHelper rolls the year over, so 14 steps from
        // November land on January two years on.
        if(months == 0){
            return;
        }
        for(int ii=0;ii<months;ii++){
            calendar.nextMonth();
        }
    }

    /**
     * 向前N个月
     * @param months 月
     */
    private void setPreviousNMonth(int months, MonthDisplayHelper calendar){
        if(months ==0){
            return;
        }
        for(int ii=0;ii<months;ii++){
            calendar.previousMonth();
        }
    }

    /**
     * Month is 1-based, as it is compared with cell.month; leaving any field at zero falls back to
     * the device date.
     */
    public void setServerToday(int year,int month,int day){
        this.curYear = year;
        this.curMonth = month;
        this.curDay = day;
    }
    /**
     * 刷新DataSet的某些属性，不需要直接改变数据，只需改变这些属性的值，UI会响应
     * @param position
     */
    private void refreshDataSet(int position){
        CalendarDataSet data = mViewPageData.get(position);
        //1.是否是服务器时间isToday
        if (curYear == 0 || curMonth == 0|| curDay==0){
             Calendar localTime= Calendar.getInstance();
             curYear = localTime.get(Calendar.YEAR);
             curMonth = localTime.get(Calendar.MONTH) + 1;
             curDay = localTime.get(Calendar.DAY_OF_MONTH);
        }
        for(CalendarCell cell:data.CalendarCells){
            cell.isEnable = isCalendarCellEnable(cell);
            // Padding cells carry this page's year and month with a neighbour month's day number,
            // so the witchMonth check stops a leading 30 from counting as this month's 30th.
            if(cell.year==curYear && cell.month==curMonth &&
                    cell.day == curDay && cell.witchMonth == CalendarHelper.CUR_MONTH){
                cell.isDefault =true;
            }else{
                cell.isDefault = false;
            }

            //2.是否是isSelected
            if(mSelectedCell == null){
                //没有设置过mSelectedCell，取今天
                if(cell.isDefault){
                    // With no selection yet, today's cell becomes the selection, so later pages
                    // follow it through the else branch.
                    cell.isSelected=true;
                    mSelectedCell = new CalendarCell();
                    mSelectedCell.year = cell.year;
                    mSelectedCell.month = cell.month;
                    mSelectedCell.day = cell.day;
                    mSelectedCell.witchMonth = cell.witchMonth;
                }else{
                    cell.isSelected = false;
                }
            }else{
                //已经设置过mSelectedCell，跟随改动
                if(cell.year ==mSelectedCell.year && cell.month ==mSelectedCell.month
                        && cell.day == mSelectedCell.day && cell.witchMonth==CalendarHelper.CUR_MONTH){
                    cell.isSelected=true;
                }else{
                    cell.isSelected = false;
                }
            }
        }
    }

    /**
     * Steps a MonthDisplayHelper from the device's current month by position - 500 months;
     * position 503 means three nextMonth calls. Each cell gets its flags from the range, today and
     * the current selection.
     */
    private CalendarDataSet getDataSet(int position){
        List<CalendarCell> cells = new ArrayList<>();
        //以系统当前年月为基准（position 500）
        MonthDisplayHelper md = new MonthDisplayHelper(Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH));
        if(position>500){
            this.setNextNMonth(position-500, md);
        }else{
            this.setPreviousNMonth(500-position, md);
        }
        int year = md.getYear();
        int month = md.getMonth() +1;
        // getMonth() is 0-based, so it already equals the 1-based number of the previous month;
        // for March it is 2 (February), and January gives 0, which wraps to 12.
        int preMonth = md.getMonth();
        if(preMonth < 1){
            preMonth = 12;
        }
        // 0-based month plus two is next month's 1-based number; December gives 11 + 2 = 13, which
        // wraps to 1.
        int nextMonth= md.getMonth() +2;
        if(nextMonth>12){
            nextMonth = 1;
        }
        // The helper's grid has six rows of seven day numbers, which include padding days from
        // both neighbouring months.
        for (int i = 0; i < 6; i++) {
            int [] row = md.getDigitsForRow(i);
            if (row != null) {
                if(row.length>0){
                    for(int j=0; j<row.length; j++){
                        CalendarCell entity = new CalendarCell();
                        // Every cell gets the page's own year and month, even padding cells;
                        // witchMonth alone marks which month the day number belongs to.
                        entity.year = md.getYear();
                        entity.month = md.getMonth()+1;
                        entity.day = row[j];
                        if(md.isWithinCurrentMonth(i, j)){
                            entity.witchMonth= CalendarHelper.CUR_MONTH;
                        }else if(i==0){
                            entity.witchMonth = CalendarHelper.PREVIOUS_MONTH;
                        }else{
                            entity.witchMonth = CalendarHelper.NEXT_MONTH;
                        }
                        //是否在可选日期范围
                        entity.isEnable = isCalendarCellEnable(entity);
                        //1.是否是服务器时间isToday
                        if (curYear == 0 || curMonth == 0|| curDay==0){
                            Calendar localTime= Calendar.getInstance();
                            curYear = localTime.get(Calendar.YEAR);
                            curMonth = localTime.get(Calendar.MONTH) + 1;
                            curDay = localTime.get(Calendar.DAY_OF_MONTH);
                        }
                            if(entity.year==curYear && entity.month==curMonth &&
                                    entity.day == curDay && entity.witchMonth == CalendarHelper.CUR_MONTH){
                                entity.isDefault =true;
                            }else{
                                entity.isDefault = false;
                            }
                        //2.是否是isSelected
                        if(mSelectedCell == null){
                            //没有设置过mSelectedCell，取今天
                            if(entity.isDefault){
                                entity.isSelected=true;
                                mSelectedCell = new CalendarCell();
                                mSelectedCell.year = entity.year;
                                mSelectedCell.month = entity.month;
                                mSelectedCell.day = entity.day;
                                mSelectedCell.witchMonth = entity.witchMonth;
                            }else{
                                entity.isSelected = false;
                            }
                        }else{
                            //已经设置过mSelectedCell，跟随改动
                            if(entity.year ==mSelectedCell.year && entity.month ==mSelectedCell.month
                                    && entity.day == mSelectedCell.day && entity.witchMonth==CalendarHelper.CUR_MONTH){
                                entity.isSelected=true;
                            }else{
                                entity.isSelected = false;
                            }
                        }
                        cells.add(entity);

                    }
                }
            }
        }
        CalendarDataSet data = new CalendarDataSet();
        data.year =year;
        data.month = month;
        data.preMonth = preMonth;
        data.nextMonth = nextMonth;
        data.CalendarCells = cells;

        return data;
    }

    /**
     * Padding cells are never enabled. A current-month cell is tested at local midnight against an
     * inclusive range; with start at midnight on the 10th, the 10th passes and the 9th fails. A
     * null cell yields true.
     */
    private boolean isCalendarCellEnable(CalendarCell cell) {
        if (cell != null) {
            if (cell.witchMonth != CalendarHelper.CUR_MONTH) {
                return false;
            }
            long time = new GregorianCalendar(cell.year, cell.month - 1, cell.day)
                .getTime().getTime();
            if (mEnableStartTime != -1 && time < mEnableStartTime) {
                return false;
            }
            if (mEnableEndTime != -1 && time > mEnableEndTime) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getCount() {
        // Positions 0 to 999 give 500 months, about 41 years, on each side of the current month.
        return 1000;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    @Override
    public void onSelectCellChanged(CalendarCell cell) {
        mSelectedCell.year = cell.year;
        mSelectedCell.month = cell.month;
        mSelectedCell.day = cell.day;
        mSelectedCell.witchMonth = cell.witchMonth;
        int position = mCurrentPosition;
        refreshDataSet(position);
        mViewPages.get((position) % 4).setData(mViewPageData.get(position));
        position = mCurrentPosition - 1;
        refreshDataSet(position);
        mViewPages.get((position) % 4).setData(mViewPageData.get(position));
        position = mCurrentPosition + 1;
        refreshDataSet(position);
        mViewPages.get((position) % 4).setData(mViewPageData.get(position));
        notifyCalendarSelected(cell);
    }

    /**
     * 根据年月日计算位置
     * @param year
     * @param month
     * @param day
     * @return
     */
    private int calculatePosition(int year, int month, int day){
        int curYear = Calendar.getInstance().get(Calendar.YEAR);//获取系统当前年份，如有特殊需要可以更改.
        int curMonth = Calendar.getInstance().get(Calendar.MONTH);
        MonthDisplayHelper md = new MonthDisplayHelper(curYear, curMonth);
        int position = 500;
        if(year >curYear ){
            //计算滚动到此年份用了多少次滚动
            while (!(year == md.getYear() && month == md.getMonth()+1)) {
                md.nextMonth();
                position++;
            }
        }else if(year <curYear){
            while (!(year == md.getYear() && month == md.getMonth()+1)) {
                md.previousMonth();
                position--;
            }
        }else{
            //年相等时
            if(month >curMonth + 1){
                while (!(month == md.getMonth()+1)) {
                    md.nextMonth();
                    position++;
                }
            }else if(month <curMonth + 1){
                while (!(month == md.getMonth()+1)) {
                    md.previousMonth();
                    position--;
                }
            }
        }
        return position;
    }

    private void notifyCalendarSelected(CalendarCell cell) {
        for (OnCalendarSelectedListener listener : mListeners) {
            // Passes the month as stored in the cell, which is 1-based.
            listener.onCalendarSelected(cell.year, cell.month, cell.day);
        }
    }

    /**
     * 日期选择的回调接口
     */
    public interface OnCalendarSelectedListener {
        void onCalendarClear();

        void onCalendarSelected(int year, int month, int day);
    }
}
