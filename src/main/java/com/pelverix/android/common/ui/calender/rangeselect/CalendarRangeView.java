/*
 * Shows a month-paging calendar with previous and next month titles and a confirm button, and
 * passes the adapter's single-day or two-day selection to a listener. Setters store the theme
 * drawables, the enabled millisecond range and a "today" date in fields, and also forward them to
 * the adapter, so dismiss can build a new adapter and apply them again. On each page change,
 * onPageSelected reads the adapter's data set for that position to set the titles, show or hide
 * the arrow wrappers, and set the swipe direction the pager allows. The start month of the enabled
 * range and the "today" month are the bounds of that paging.
 */
package com.pelverix.android.common.ui.calender.rangeselect;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverix.android.common.ui.CommonUiUtil;
import com.pelverix.android.common.ui.R;

import java.util.Calendar;
import java.util.Locale;

public class CalendarRangeView extends LinearLayout implements ViewPager.OnPageChangeListener
{
    /**
     * Selected start date, with a 1-based month because initData adds one to Calendar.MONTH.
     */
    private int year;
    private int month;
    private int day;
    /**
     * The "today" month is the last month that can be paged to. setEnableDateBucket overwrites
     * these fields from the range end, and dismiss passes them to the new adapter only when
     * todayYear is non-zero.
     */
    private int todayMonth;
    private int todayYear;
    private int todayDay;

    /**
     * Month of enableStartTime, used by setServerToday and onPageSelected as the first month that
     * can be paged to. These fields stay 0 until setEnableDateBucket runs.
     */
    private int startYear;
    private int startMonth;
    private int startDay;

    /**
     * Drawable resource ids for selected and default cells. They are kept here so dismiss can give
     * them to the new adapter.
     */
    private int mHighLightResid;
    private int mDefaultDateResid;

    // 可选日期范围
    private long mEnableStartTime;
    /**
     * Both are -1 until setEnableDateBucket runs, and they are passed to the adapter unchanged.
     */
    private long mEnableEndTime;

    // view
    private TextView titleLeft;
    private TextView titleRight;
    private TextView titleMiddle;
    private TextView tvConfirm;
    private CalendarRangeViewPager mCalendarPager;
    private CalendarRangeAdapter mCalendarRangeAdapter;
    private OnCalendarRangeSelectListener onCalendarRangeSelectListener;
    //当前滑动的position
    private int currentPosition;
    private LinearLayout titleLeftWrapper;
    private LinearLayout titleRightWrapper;

    private Context mContext;

    /**
     * Each arrow pages one step from currentPosition. onPageSelected then updates currentPosition,
     * so repeated clicks keep moving the pager.
     */
    private OnClickListener mOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (view == titleLeftWrapper)
            {
                mCalendarPager.setCurrentItem(currentPosition - 1);
            }
            else if (view == titleRightWrapper)
            {
                mCalendarPager.setCurrentItem(currentPosition + 1);
            }
        }
    };

    public CalendarRangeView(Context context)
    {
        super(context);
        this.mContext = context;
        initData();
        initUI();
    }

    public CalendarRangeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.mContext = context;
        initData();
        initUI();
    }

    private void initUI()
    {
        // Inflating with this view as the root attaches the layout's children directly to this
        // LinearLayout, so the findViewById calls below search it.
        View view = View.inflate(mContext, R.layout.common_view_calendar_range, this);
        mCalendarPager = (CalendarRangeViewPager) view.findViewById(R.id.pager);
        titleLeft = (TextView) view.findViewById(R.id.calendar_title_left_tv);
        titleLeftWrapper = (LinearLayout) view.findViewById(R.id.calendar_title_left_wrapper);
        titleRight = (TextView) view.findViewById(R.id.calendar_title_right_tv);
        titleRightWrapper = (LinearLayout) view.findViewById(R.id.calendar_title_right_wrapper);
        titleMiddle = (TextView) view.findViewById(R.id.calendar_title_mid);
        tvConfirm = (TextView) view.findViewById(R.id.tv_calendar_range_ok);
        mCalendarRangeAdapter = new CalendarRangeAdapter(mContext, this);
        mCalendarPager.setAdapter(mCalendarRangeAdapter);
        mCalendarPager.setOnPageChangeListener(this);
        titleLeftWrapper.setOnClickListener(mOnClickListener);
        titleRightWrapper.setOnClickListener(mOnClickListener);

        // The end date is passed as zeros. The confirm callback and dismiss use the same zeros for
        // a single-day selection.
        mCalendarRangeAdapter.setSelectedDate(year, month, day, 0, 0, 0);
        // todayMonth and todayDay start as the device date. todayYear stays 0 until setServerToday
        // or setEnableDateBucket runs.
        todayMonth = month;
        todayDay = day;
        mCalendarRangeAdapter.setThemeResid(mHighLightResid, mDefaultDateResid);
        mCalendarRangeAdapter.setEnableDateBucket(mEnableStartTime, mEnableEndTime);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCalendarPager.getLayoutParams();
        // The height fits six week rows of square cells: the screen width is split into seven
        // columns, that cell width is multiplied by six, and 10dp is added. For a 1080px width,
        // 1080/7 is 154 by integer division, and 154*6 = 924px before the padding.
        params.height = CommonUiUtil.getScreenWidth(mContext) / 7 * 6 + CommonUiUtil.dp2px(mContext, 10);
        mCalendarPager.setLayoutParams(params);

        tvConfirm.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (onCalendarRangeSelectListener != null)
                {
                    // A single selection reports zeros for the end date, the same 0,0,0 that
                    // setSelectedDate receives for one day.
                    if (mCalendarRangeAdapter.isSingle())
                    {
                        onCalendarRangeSelectListener.onCalendarRangeSelect(mCalendarRangeAdapter.isSingle(), mCalendarRangeAdapter.getCurrentRangeStart().year, mCalendarRangeAdapter.getCurrentRangeStart().month, mCalendarRangeAdapter.getCurrentRangeStart().day, 0, 0, 0);
                    }
                    else
                    {
                        onCalendarRangeSelectListener.onCalendarRangeSelect(mCalendarRangeAdapter.isSingle(), mCalendarRangeAdapter.getCurrentRangeStart().year, mCalendarRangeAdapter.getCurrentRangeStart().month, mCalendarRangeAdapter.getCurrentRangeStart().day, mCalendarRangeAdapter.getCurrentRangeEnd().year, mCalendarRangeAdapter.getCurrentRangeEnd().month, mCalendarRangeAdapter.getCurrentRangeEnd().day);
                    }
                }
            }
        });
    }

    private void initData()
    {

        // Each call takes the device date in the default locale. January gives Calendar.MONTH 0,
        // which is stored as 1.
        year = Calendar.getInstance().get(Calendar.YEAR);
        month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        day = Calendar.getInstance().get(Calendar.DATE);
        mHighLightResid = R.drawable.calendar_grid_item_selected;
        mDefaultDateResid = R.drawable.calendar_grid_item_default;
        mEnableEndTime = -1;
        mEnableStartTime = -1;
        // dismiss resets currentPosition to this same 500 and pages there, and the arrows move
        // relative to it.
        currentPosition = 500;
    }

    //自定义日历的颜色
    public void setThemeResid(int highLightResid, int defaultDateResid)
    {
        this.mHighLightResid = highLightResid;
        this.mDefaultDateResid = defaultDateResid;
        mCalendarRangeAdapter.setThemeResid(mHighLightResid, mDefaultDateResid);
    }

    public void setOnCalendarRangeSelectListener(OnCalendarRangeSelectListener onCalendarRangeSelectListener)
    {
        this.onCalendarRangeSelectListener = onCalendarRangeSelectListener;
    }

    //设置当前选中日期
    public void setSelectedDate(int year, int month, int day, int year1, int month1, int day1)
    {
        this.year = year;
        this.month = month;
        this.day = day;
        // year1, month1 and day1 are the range end. Pass zeros for a single day, as the rest of
        // this class does.
        mCalendarRangeAdapter.setSelectedDate(this.year, this.month, this.day, year1, month1, day1);
    }

    //设置当前日期
    public void setServerToday(int todayYear, int todayMonth, int todayDay)
    {
        this.todayYear = todayYear;
        this.todayMonth = todayMonth;
        this.todayDay = todayDay;
        mCalendarRangeAdapter.setServerToday(this.todayYear, this.todayMonth, this.todayDay);
        // startYear and startMonth are 0 unless setEnableDateBucket has run. When the start month
        // equals the today month, only one month can be shown, so the left arrow is hidden and
        // swiping is turned off. Otherwise only rightward finger moves, toward earlier months, are
        // allowed.
        if (this.todayYear == startYear && this.todayMonth == startMonth)
        {
            titleLeftWrapper.setVisibility(INVISIBLE);
            mCalendarPager.setScrollType(CalendarRangeViewPager.ScrollType.NONE);
        }
        else
        {
            mCalendarPager.setScrollType(CalendarRangeViewPager.ScrollType.RIGHT_ONLY);
        }
        // The right arrow is hidden in both branches.
        titleRightWrapper.setVisibility(INVISIBLE);
    }

    //设置可选日期范围
    public void setEnableDateBucket(long enableStartTime, long enableEndTime)
    {
        this.mEnableStartTime = enableStartTime;
        this.mEnableEndTime = enableEndTime;
        // The start millis give the first month that can be paged to. The end millis replace the
        // today fields, so the end of the enabled range acts as "today" for paging.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTimeInMillis(enableStartTime);
        this.startYear = calendar.get(Calendar.YEAR);
        this.startMonth = calendar.get(Calendar.MONTH) + 1;
        this.startDay = calendar.get(Calendar.DATE);
        calendar.setTimeInMillis(enableEndTime);
        this.todayYear = calendar.get(Calendar.YEAR);
        this.todayMonth = calendar.get(Calendar.MONTH) + 1;
        this.todayDay = calendar.get(Calendar.DATE);
        mCalendarRangeAdapter.setEnableDateBucket(mEnableStartTime, mEnableEndTime);
        // setServerToday forwards that date to the adapter and sets the first arrow and swipe
        // state.
        setServerToday(todayYear, todayMonth, todayDay);
    }

    public void setMaxRange(int max)
    {
        mCalendarRangeAdapter.setMaxRange(max);
    }

    public void setCurrentPage(int currentPage)
    {
        mCalendarPager.setCurrentItem(currentPage);
    }

    public void dismiss()
    {
        // The old adapter is released before a new one replaces it. The new adapter knows nothing
        // of the theme, the enabled range or the server date, so they are applied again below.
        CalendarRangeAdapter previousAdapter = mCalendarRangeAdapter;
        mCalendarRangeAdapter.unBind();
        // This is reset before setCurrentPage, so the pager and the arrows start again from
        // position 500.
        currentPosition = 500;
        mCalendarRangeAdapter = new CalendarRangeAdapter(mContext, this);
        mCalendarPager.setAdapter(mCalendarRangeAdapter);
        // The selection is read from the previous adapter, so it carries over to the new one.
        if (previousAdapter.isSingle())
        {
            mCalendarRangeAdapter.setSelectedDate(previousAdapter.getCurrentRangeStart().year, previousAdapter.getCurrentRangeStart().month, previousAdapter.getCurrentRangeStart().day, 0, 0, 0);
        }
        else
        {
            mCalendarRangeAdapter.setSelectedDate(previousAdapter.getCurrentRangeStart().year, previousAdapter.getCurrentRangeStart().month, previousAdapter.getCurrentRangeStart().day, previousAdapter.getCurrentRangeEnd().year, previousAdapter.getCurrentRangeEnd().month, previousAdapter.getCurrentRangeEnd().day);
        }
        setCurrentPage(currentPosition);
        mCalendarRangeAdapter.setThemeResid(mHighLightResid, mDefaultDateResid);
        mCalendarRangeAdapter.setEnableDateBucket(mEnableStartTime, mEnableEndTime);
        // todayYear is 0 until setServerToday or setEnableDateBucket runs, so the new adapter gets
        // a server date only if one was set.
        if (todayYear != 0)
        {
            mCalendarRangeAdapter.setServerToday(todayYear, todayMonth, todayDay);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {

        // The adapter and currentPosition follow the shown page, so arrow clicks page from it.
        mCalendarRangeAdapter.setCurrentPosition(position);
        currentPosition = position;
        CalendarRangeDataSet set = mCalendarRangeAdapter.getPositionDataSet(position);
        // The titles use preMonth and nextMonth from the data set with the month suffix, and the
        // middle title shows the year and month.
        titleLeft.setText(set.preMonth + "月");
        titleRight.setText(set.nextMonth + "月");
        titleMiddle.setText(set.year + "年 " + set.month + "月");
        // The "today" month is checked first. If it is also the start month, no swiping is
        // allowed.
        boolean singleMonth = todayYear == startYear && todayMonth == startMonth;
        if (set.year == todayYear && set.month == todayMonth)
        {
            mCalendarPager.setScrollType(singleMonth ? CalendarRangeViewPager.ScrollType.NONE : CalendarRangeViewPager.ScrollType.RIGHT_ONLY);
            titleRightWrapper.setVisibility(INVISIBLE);
            titleLeftWrapper.setVisibility(singleMonth ? INVISIBLE : VISIBLE);
        }
        else
        {
            // For example, with a range from March to June of one year, the June page gets
            // RIGHT_ONLY, the March page gets LEFT_ONLY, and April and May get BOTH. When the
            // start month and the today month are the same, the branch above has already chosen
            // NONE.
            if (set.year == startYear && set.month == startMonth)
            {
                mCalendarPager.setScrollType(CalendarRangeViewPager.ScrollType.LEFT_ONLY);
                titleLeftWrapper.setVisibility(INVISIBLE);
                titleRightWrapper.setVisibility(VISIBLE);
            }
            else
            {
                mCalendarPager.setScrollType(CalendarRangeViewPager.ScrollType.BOTH);
                titleRightWrapper.setVisibility(VISIBLE);
                titleLeftWrapper.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i)
    {

    }

    public interface OnCalendarRangeSelectListener
    {
        /**
         * When isSingleSelect is true, the end fields are 0.
         */
        void onCalendarRangeSelect(boolean isSingleSelect, int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay);
    }
}
