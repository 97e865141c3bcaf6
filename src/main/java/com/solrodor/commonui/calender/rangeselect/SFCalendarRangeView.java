/*
 * Shows a month-paging calendar for picking a single day or a date range, with prev/next month
 * arrows in the title and a confirm button. Setters store their values in fields and forward them
 * to the adapter, which holds the selection and builds one month per pager position.
 * onPageSelected reads the month for the new page from the adapter, relabels the title and limits
 * swiping so the pager never leaves the window from the start month up to the today month. The
 * confirm button reads the adapter's current range and passes it to the listener. dismiss swaps in
 * a fresh adapter, so any setting that must survive it has to be kept in a field here.
 */
package com.solrodor.commonui.calender.rangeselect;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrodor.commonui.CommonUiUtil;
import com.solrodor.commonui.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * <日历组件>
 */
public class SFCalendarRangeView extends LinearLayout implements ViewPager.OnPageChangeListener {
    private Context                      mContext;
    private SFCalendarRangeViewPager     mCalendarPager;
    private SFCalendarRangeAdapter       mSFCalendarRangeAdapter;
    private OnCalendarRangeSelectListener onCalendarRangeSelectListener;
    private LinearLayout                 titleLeftWrapper;
    private TextView                     titleLeft;
    private LinearLayout                 titleRightWrapper;
    private TextView                     titleRight;
    private TextView                     titleMiddle;
    private TextView                     tvConfirm;
    /**
     * Start of the selected date with a 1-based month; initUI uses it for the first selection and
     * setSelectedDate overwrites it.
     */
    private int                          year;
    private int                          month;
    private int                          day;
    private int                          mHighLightResid;
    private int                          mDefaultDateResid;

    /**
     * Enabled-window start split from mEnableStartTime with a 1-based month; it stays 0 until
     * setEnableDateBucket runs.
     */
    private int                          startYear;
    private int                          startMonth;
    private int                          startDay;
    /**
     * Today's date as given by setServerToday or setEnableDateBucket; todayYear stays 0 until one
     * of them runs, and dismiss relies on that.
     */
    private int                          todayYear;
    private int                          todayMonth;
    private int                          todayDay;

    /**
     * Pager position currently shown; the arrow clicks step from it, so onPageSelected must keep
     * it in sync.
     */
    private int                          currentPosition;

    /**
     * This constructor runs initData before initUI, the same as the attribute constructor.
     */
    public SFCalendarRangeView(Context context) {
        super(context);
        mContext = context;
        initData();
        initUI();
    }

    public SFCalendarRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initData();
        initUI();
    }

    /**
     * Millisecond bounds of the enabled dates, kept so dismiss can pass them again to a new
     * adapter.
     */
    private long mEnableStartTime, mEnableEndTime;

    private void initData() {
        year = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so 1 is added; every month in this view and the adapter calls
        // runs 1 to 12.
        month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        mHighLightResid = R.drawable.calendar_grid_item_selected;
        mDefaultDateResid = R.drawable.calendar_grid_item_default;
        // Both bounds stay -1 until setEnableDateBucket supplies real times.
        mEnableStartTime = mEnableEndTime = -1;
        // Position 500 is the page the pager opens on and the one dismiss returns to; the arrows
        // and swipes move it one page at a time.
        currentPosition = 500;
    }


    private void initUI() {
        View inflate = inflate(mContext, R.layout.common_view_calendar_range, this);
        mCalendarPager = (SFCalendarRangeViewPager)inflate.findViewById(R.id.pager);
        titleLeft = (TextView)inflate.findViewById(R.id.calendar_title_left_tv);
        titleLeftWrapper = (LinearLayout)inflate.findViewById(R.id.calendar_title_left_wrapper);
        titleRight = (TextView)inflate.findViewById(R.id.calendar_title_right_tv);
        titleRightWrapper = (LinearLayout)inflate.findViewById(R.id.calendar_title_right_wrapper);
        titleMiddle = (TextView)inflate.findViewById(R.id.calendar_title_mid);
        tvConfirm = (TextView)inflate.findViewById(R.id.tv_calendar_range_ok);
        mSFCalendarRangeAdapter = new SFCalendarRangeAdapter(mContext, this);
        mCalendarPager.setAdapter(mSFCalendarRangeAdapter);
        mCalendarPager.setOnPageChangeListener(this);
        titleLeftWrapper.setOnClickListener(mOnClickListener);
        titleRightWrapper.setOnClickListener(mOnClickListener);
        // The first selection is today as a single date, with zeros in the end fields.
        mSFCalendarRangeAdapter.setSelectedDate(year, month, day, 0, 0, 0);
        // Only the month and day are copied here; todayYear is left at 0, so dismiss skips
        // setServerToday until a real today is supplied.
        todayMonth = month;
        todayDay = day;
        mSFCalendarRangeAdapter.setThemeResid(mHighLightResid, mDefaultDateResid);
        mSFCalendarRangeAdapter.setEnableDateBucket(mEnableStartTime, mEnableEndTime);

        LinearLayout.LayoutParams layoutParams = (LayoutParams)mCalendarPager.getLayoutParams();
        // Six rows of cells, each as tall as one seventh of the screen width, plus 10dp; for
        // example, a 1080px width gives 1080 / 7 = 154 by integer division, times 6 = 924px, plus
        // 10dp.
        layoutParams.height =
            CommonUiUtil.getScreenWidth(mContext) / 7 * 6 + CommonUiUtil.dp2px(mContext, 10);
        mCalendarPager.setLayoutParams(layoutParams);

        tvConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, tapping confirm does nothing.
                if (onCalendarRangeSelectListener != null) {
                    onCalendarRangeSelectListener.onCalendarRangeSelect(
                        mSFCalendarRangeAdapter.isSingle(),
                        mSFCalendarRangeAdapter.isSingle() ? mSFCalendarRangeAdapter.getCurrentRangeStart().year : mSFCalendarRangeAdapter.getCurrentRangeStart().year ,
                        mSFCalendarRangeAdapter.isSingle() ? mSFCalendarRangeAdapter.getCurrentRangeStart().month : mSFCalendarRangeAdapter.getCurrentRangeStart().month ,
                        mSFCalendarRangeAdapter.isSingle() ? mSFCalendarRangeAdapter.getCurrentRangeStart().day : mSFCalendarRangeAdapter.getCurrentRangeStart().day ,
                        mSFCalendarRangeAdapter.isSingle() ? 0 : mSFCalendarRangeAdapter.getCurrentRangeEnd().year ,
                        mSFCalendarRangeAdapter.isSingle() ? 0 : mSFCalendarRangeAdapter.getCurrentRangeEnd().month,
                        mSFCalendarRangeAdapter.isSingle() ? 0 : mSFCalendarRangeAdapter.getCurrentRangeEnd().day);
                }
            }
        });
    }

    /**
     * Throws away the old adapter and builds a new one at page 500. The selection is copied from
     * the old adapter; the theme, enable bounds and server today are copied back from this view's
     * fields.
     */
    public void dismiss() {
        // The old adapter is kept in a local because its selection is read after the pager has
        // switched to the new one.
        SFCalendarRangeAdapter previousAdapter = mSFCalendarRangeAdapter;
        // The old adapter is unbound before the new one replaces it on the pager.
        mSFCalendarRangeAdapter.unBind();
        currentPosition = 500;
        mSFCalendarRangeAdapter =  new SFCalendarRangeAdapter(mContext, this);
        mCalendarPager.setAdapter(mSFCalendarRangeAdapter);
        // These getters are read from the previous adapter, so the old selection carries over.
        if (previousAdapter.isSingle()) {
            mSFCalendarRangeAdapter.setSelectedDate(previousAdapter.getCurrentRangeStart().year, previousAdapter.getCurrentRangeStart().month, previousAdapter.getCurrentRangeStart().day, 0, 0, 0);
        } else {
            mSFCalendarRangeAdapter.setSelectedDate(previousAdapter.getCurrentRangeStart().year, previousAdapter.getCurrentRangeStart().month, previousAdapter.getCurrentRangeStart().day, previousAdapter.getCurrentRangeEnd().year, previousAdapter.getCurrentRangeEnd().month, previousAdapter.getCurrentRangeEnd().day);
        }
        // The pager is sent back to position 500 before the theme, bounds and today are applied to
        // the new adapter.
        setCurrentPage(currentPosition);
        mSFCalendarRangeAdapter.setThemeResid(mHighLightResid, mDefaultDateResid);
        mSFCalendarRangeAdapter.setEnableDateBucket(mEnableStartTime, mEnableEndTime);
        // A todayYear of 0 means no today has been supplied yet, so the adapter keeps its own
        // default.
        if (todayYear != 0) {
            mSFCalendarRangeAdapter.setServerToday(todayYear, todayMonth, todayDay);
        }
    }

    @Override
    public void onPageSelected(int currentViewPosition) { // 切换视图改变标题
        // The adapter is told the position first, then asked for that page's year and month to
        // fill the titles.
        mSFCalendarRangeAdapter.setCurrentPosition(currentViewPosition);
        currentPosition = currentViewPosition;
        SFCalendarRangeDataSet positionDataSet = mSFCalendarRangeAdapter.getPositionDataSet(currentViewPosition);
        // The side titles show the months on either side of the current page, with 月 appended.
        titleLeft.setText(positionDataSet.preMonth + "月");
        titleRight.setText(positionDataSet.nextMonth + "月");
        titleMiddle.setText(positionDataSet.year + "年 " + positionDataSet.month + "月");
        // 处理左右箭头是否显示
        // When today and the start month are the same month, no swiping is allowed.
        boolean singleMonth = todayYear == startYear && todayMonth == startMonth;
        // The today month is the last page. RIGHT_ONLY lets the finger move only rightwards, which
        // pages back to earlier months, and the right arrow is hidden.
        if (positionDataSet.year == todayYear && positionDataSet.month == todayMonth) {
            mCalendarPager.setScrollType(singleMonth ? SFCalendarRangeViewPager.ScrollType.NONE
                    : SFCalendarRangeViewPager.ScrollType.RIGHT_ONLY);
            titleRightWrapper.setVisibility(View.INVISIBLE);
            titleLeftWrapper.setVisibility(singleMonth ? View.INVISIBLE : View.VISIBLE);
        } else if (positionDataSet.year == startYear && positionDataSet.month == startMonth) {
            mCalendarPager.setScrollType(SFCalendarRangeViewPager.ScrollType.LEFT_ONLY);
            titleLeftWrapper.setVisibility(View.INVISIBLE);
            titleRightWrapper.setVisibility(View.VISIBLE);
        } else {
            mCalendarPager.setScrollType(SFCalendarRangeViewPager.ScrollType.BOTH);
            titleRightWrapper.setVisibility(View.VISIBLE);
            titleLeftWrapper.setVisibility(View.VISIBLE);
        }
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each arrow steps one page from currentPosition; setCurrentItem then fires
            // onPageSelected, which updates currentPosition and the titles.
            if (v == titleLeftWrapper) {// 点击左边
                mCalendarPager.setCurrentItem(currentPosition - 1);
            } else if (v == titleRightWrapper) {// 点击右边
                mCalendarPager.setCurrentItem(currentPosition + 1);
            }
        }
    };

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Moves the pager to the given position; if the page changes, onPageSelected handles the
     * titles and the swipe limits.
     */
    public void setCurrentPage(int position) {
        mCalendarPager.setCurrentItem(position);
    }

    public void setEnableDateBucket(long startTime, long todayZeroTimeMillis) {
        mEnableStartTime = startTime;
        mEnableEndTime = todayZeroTimeMillis;
        // The millisecond values are split into calendar fields using a Calendar for Locale.CHINA.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTimeInMillis(startTime);
        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH) + 1;
        startDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTimeInMillis(todayZeroTimeMillis);
        todayYear = calendar.get(Calendar.YEAR);
        todayMonth = calendar.get(Calendar.MONTH) + 1;
        todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        // The start fields must be set before setServerToday runs, because it compares today with
        // the start month. For example, a start and a today both in month 3 of the same year give
        // ScrollType.NONE and a hidden left arrow.
        mSFCalendarRangeAdapter.setEnableDateBucket(mEnableStartTime, mEnableEndTime);
        setServerToday(todayYear, todayMonth, todayDay);
    }

    /**
     * The max range is only passed to the current adapter and is not kept in a field, so dismiss
     * does not pass it on to the new adapter.
     */
    public void setMaxRange(int maxRange) {
        mSFCalendarRangeAdapter.setMaxRange(maxRange);
    }

    public void setOnCalendarRangeSelectListener(OnCalendarRangeSelectListener onCalendarRangeSelectListener) {
        this.onCalendarRangeSelectListener = onCalendarRangeSelectListener;
    }

    /**
     * Only the start of the range is kept in fields here; the end values go straight to the
     * adapter, so dismiss copies the selection from the adapter, not from these fields.
     */
    public void setSelectedDate(int year, int month, int day, int year_end, int month_end, int day_end) {
        this.year = year;
        this.month = month;
        this.day = day;
        mSFCalendarRangeAdapter.setSelectedDate(this.year, this.month, this.day, year_end, month_end, day_end);
    }

    /**
     * The scroll and arrow settings here assume the pager is showing today's month. If
     * setEnableDateBucket has not run yet, the start fields are still 0, so the result is always
     * RIGHT_ONLY.
     */
    public void setServerToday(int year, int month, int day) {
        todayYear = year;
        todayMonth = month;
        todayDay = day;
        mSFCalendarRangeAdapter.setServerToday(todayYear, todayMonth, todayDay);

        if (todayYear == startYear && todayMonth == startMonth) {
            titleLeftWrapper.setVisibility(View.INVISIBLE);
            mCalendarPager.setScrollType(SFCalendarRangeViewPager.ScrollType.NONE);
        } else {
            mCalendarPager.setScrollType(SFCalendarRangeViewPager.ScrollType.RIGHT_ONLY);
        }
        titleRightWrapper.setVisibility(View.INVISIBLE);
    }

    /**
     * The resource ids are kept in fields so dismiss can apply them to the new adapter.
     */
    public void setThemeResid(int mHighLightResid, int mDefaultDateResid) {
        this.mHighLightResid = mHighLightResid;
        this.mDefaultDateResid = mDefaultDateResid;
        mSFCalendarRangeAdapter.setThemeResid(this.mHighLightResid, this.mDefaultDateResid);
    }

    //日期选择监听
    public interface OnCalendarRangeSelectListener {
        /**
         * 日期确认回调
         * @param isSingle 是否单选
         * @param start_year 开始年
         * @param start_month 开始月
         * @param start_day 开始日
         * @param end_year 结束年，单选时为0
         * @param end_month 结束月，单选时为0
         * @param end_day 结束日，单选时为0
         */
        void onCalendarRangeSelect(boolean isSingle, int start_year, int start_month, int start_day, int end_year, int end_month, int end_day);
    }
}
