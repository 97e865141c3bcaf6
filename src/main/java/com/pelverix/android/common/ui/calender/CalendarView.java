/*
 * Month calendar widget with a title bar above a paging view whose pages come from a
 * CalendarAdapter; the title bar has cancel and confirm areas, a month heading, previous and next
 * arrows and an optional clear button. The view keeps a selected date, a "today" date and a start
 * date, and hands each one to the adapter. The end of the enabled range is treated as today's
 * month, which is the last page, and the start month is the first page. Each page change updates
 * the heading and sets arrow visibility and swipe direction so the user is held between those two
 * months. Selection listeners are kept here and copied into the adapter whenever the list changes
 * or dismiss() rebuilds the adapter.
 */
package com.pelverix.android.common.ui.calender;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelverix.android.common.ui.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CalendarView extends LinearLayout implements ViewPager.OnPageChangeListener {

    private Context mContext;
    private CalendarViewPager mCalendarPager;

    private LinearLayout titleLeftWrapper;
    private LinearLayout titleRightWrapper;

    private TextView titleLeft;
    private TextView titleRight;
    private TextView titleMiddle;

    private ImageView leftArrowImg;
    private ImageView rightArrowImg;

    /**
     * Selected date with a 1-based month; initData fills it with the current date.
     */
    private int year;
    private int month;
    private int day;
    /**
     * First enabled month, filled from the start timestamp in setEnableDateBucket; all three are
     * zero until then.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    /**
     * Last navigable month, treated as today; todayYear stays 0 until setServerToday or
     * setEnableDateBucket runs, and dismiss() uses that 0 as its "not set" test.
     */
    private int todayYear;
    private int todayMonth;
    private int todayDay;
    /**
     * Page index shown by the pager, kept in step by onPageSelected and used by the arrow clicks;
     * initData and dismiss() set it to 500.
     */
    private int currentPosition;

    /**
     * Enabled range as epoch-millisecond timestamps; -1 for both is the unset value handed to the
     * adapter by default.
     */
    private long mEnableStartTime;
    private long mEnableEndTime;

    private int mHighLightResid;
    private int mDefaultDateResid;

    private CalendarAdapter mCalendarAdapter;

    private OnSFCalendarClickListener mOnSFCalendarClickListener;
    /**
     * Master copy of the selection listeners; updateCalendarAdapterListeners rebuilds the
     * adapter's own list from it.
     */
    private List<CalendarAdapter.OnCalendarSelectedListener> listeners =
            new ArrayList<CalendarAdapter.OnCalendarSelectedListener>();

    private boolean needClear = false;
    private RelativeLayout titleOptional;
    private TextView buttonClear;

    public CalendarView(Context context) {
        super(context);
        mContext = context;
        // initData must run first, because initUI hands the date, theme ids and enabled range it
        // sets to the new adapter.
        initData();
        initUI();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initData();
        initUI();
    }

    private void initUI() {
        // 从xml中加载控件
        View view = View.inflate(mContext, R.layout.common_view_calendar, this);

        titleOptional = (RelativeLayout) view.findViewById(R.id.calendar_title_optional);

        buttonClear = (TextView) view.findViewById(R.id.calendar_title_clear);

        mCalendarPager = (CalendarViewPager) view.findViewById(R.id.pager);

        titleLeft = (TextView) view.findViewById(R.id.calendar_title_left_tv);
        leftArrowImg = (ImageView) view.findViewById(R.id.calendar_title_left_arrow_img);
        titleLeftWrapper = (LinearLayout) view.findViewById(R.id.calendar_title_left_wrapper);

        titleRight = (TextView) view.findViewById(R.id.calendar_title_right_tv);
        rightArrowImg = (ImageView) view.findViewById(R.id.calendar_title_right_arrow_img);
        titleRightWrapper = (LinearLayout) view.findViewById(R.id.calendar_title_right_wrapper);

        titleMiddle = (TextView) view.findViewById(R.id.calendar_title_mid);

        mCalendarAdapter = new CalendarAdapter(mContext, this);
        mCalendarPager.setAdapter(mCalendarAdapter);
        mCalendarPager.setOnPageChangeListener(this);

        titleLeftWrapper.setOnClickListener(mOnClickListener);
        titleRightWrapper.setOnClickListener(mOnClickListener);
        leftArrowImg.setOnClickListener(mOnClickListener);
        rightArrowImg.setOnClickListener(mOnClickListener);

        mCalendarAdapter.setSelectedDate(year, month, day);

        // Only month and day are copied here; todayYear stays 0, so dismiss() skips setServerToday
        // until a real today has been given.
        todayMonth = month;
        todayDay = day;

        mCalendarAdapter.setThemeResid(mHighLightResid, mDefaultDateResid);
        mCalendarAdapter.setEnableDateBucket(mEnableStartTime, mEnableEndTime);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so adding 1 gives the 1-based months used throughout this
        // view, e.g. 0 becomes 1.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DATE);

        mHighLightResid = R.drawable.calendar_grid_item_selected;
        mDefaultDateResid = R.drawable.calendar_grid_item_default;

        mEnableEndTime = -1; //默认的结束时间
        mEnableStartTime = -1; //默认的开始时间

        currentPosition = 500;
    }

    public void setClearEnable(boolean value) {
        needClear = value;
        // Only true shows the clear row and wires its button; false just records the flag.
        if (value) {
            titleOptional.setVisibility(VISIBLE);
            buttonClear.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyClear();
                }
            });
        }
    }

    private void notifyClear() {
        // Calls onCalendarClear on each registered listener in the order they were added, without
        // going through the adapter.
        if (listeners != null && listeners.size() > 0) {
            for (CalendarAdapter.OnCalendarSelectedListener listener : listeners) {
                listener.onCalendarClear();
            }
        }
    }

    public void addOnCalendarSelectedListener(CalendarAdapter.OnCalendarSelectedListener listener) {
        // The duplicate check uses equals, so adding the same listener twice keeps one entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // Resynced every time, so the adapter holds exactly this list.
        updateCalendarAdapterListeners();
    }

    public void removeOnClanedarSelectedListener(CalendarAdapter.OnCalendarSelectedListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
        updateCalendarAdapterListeners();
    }

    public void removeAllOnCalendarSelectedListener() {
        listeners.clear();
        updateCalendarAdapterListeners();
    }

    /**
     * 可以设置用户定义资源
     *
     * @param highLightResid 高亮背景资源
     * @param defaultResid   一般背景资源
     */
    public void setThemeResid(int highLightResid, int defaultResid) {
        mHighLightResid = highLightResid;
        mDefaultDateResid = defaultResid;
        // Stored as well as applied, so dismiss() can give the same ids to the rebuilt adapter.
        mCalendarAdapter.setThemeResid(mHighLightResid, mDefaultDateResid);
    }

    /**
     * 设置默认日期
     */
    public void setSelectedDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        mCalendarAdapter.setSelectedDate(this.year, this.month, this.day);
    }

    /**
     * 设置今天的日期
     */
    public void setServerToday(int year, int month, int day) {
        this.todayYear = year;
        this.todayMonth = month;
        this.todayDay = day;
        mCalendarAdapter.setServerToday(this.todayYear, this.todayMonth, this.todayDay);
        // Compares with the start month set by setEnableDateBucket; before that runs, startYear
        // and startMonth are 0. When start and today share a month there is nowhere to go, so the
        // back arrow is hidden and swiping is off; otherwise only rightward swipes, which lead to
        // earlier pages, are allowed.
        if (this.todayYear == startYear && this.todayMonth == startMonth) {
            leftArrowImg.setVisibility(INVISIBLE);
            mCalendarPager.setScrollType(CalendarViewPager.ScrollType.NONE);
        } else {
            mCalendarPager.setScrollType(CalendarViewPager.ScrollType.RIGHT_ONLY);
        }
        // Today's month is treated as the last page, so the forward arrow is hidden whichever
        // branch ran.
        rightArrowImg.setVisibility(INVISIBLE);
    }

    /**
     * 设置可点击区间 严格按照时间戳
     *
     * @param start 开始时间
     * @param end   结束时间
     */
    public void setEnableDateBucket(long start, long end) {
        mEnableStartTime = start;
        mEnableEndTime = end;
        // Locale.CHINA sets locale data such as the first weekday; the date fields still follow
        // the default time zone.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);

        calendar.setTimeInMillis(mEnableStartTime);
        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH) + 1;
        startDay = calendar.get(Calendar.DATE);

        // The end timestamp overwrites today, so the end month becomes the last page; e.g. a start
        // in month 3 and an end in month 5 of one year give startMonth 3 and todayMonth 5, and
        // setServerToday then picks RIGHT_ONLY because the months differ.
        calendar.setTimeInMillis(mEnableEndTime);
        todayYear = calendar.get(Calendar.YEAR);
        todayMonth = calendar.get(Calendar.MONTH) + 1;
        todayDay = calendar.get(Calendar.DATE);

        mCalendarAdapter.setEnableDateBucket(mEnableStartTime, mEnableEndTime);
        // Called last so that it sees the start fields that were just set.
        setServerToday(todayYear, todayMonth, todayDay);
    }

    public void setCurrentPage(int pos) {
        mCalendarPager.setCurrentItem(pos);
    }

    /**
     * 同步CalendarAdapter listener
     */
    private void updateCalendarAdapterListeners() {
        // Clearing first keeps the adapter from getting duplicates when the same listener is
        // synced again.
        mCalendarAdapter.removeAllListeners();
        for (CalendarAdapter.OnCalendarSelectedListener listener : listeners) {
            mCalendarAdapter.addOnCalendarSelectedListener(listener);
        }
    }

    /**
     * 重建适配器并回到初始页
     */
    public void dismiss() {
        // The old adapter is unbound before it is dropped; the new one gets the listeners,
        // selected date, theme and range again from the fields kept here, and the pager is sent
        // back to page 500.
        mCalendarAdapter.unBind();
        currentPosition = 500;
        mCalendarAdapter = new CalendarAdapter(mContext, this);
        // Listeners are copied before setAdapter, so the adapter already has them when the pager
        // starts using it.
        updateCalendarAdapterListeners();
        mCalendarPager.setAdapter(mCalendarAdapter);
        setCurrentPage(currentPosition);
        mCalendarAdapter.setSelectedDate(year, month, day);
        mCalendarAdapter.setThemeResid(mHighLightResid, mDefaultDateResid);
        mCalendarAdapter.setEnableDateBucket(mEnableStartTime, mEnableEndTime);
        // A todayYear of 0 means no today was ever given, so the call is skipped.
        if (todayYear != 0) {
            mCalendarAdapter.setServerToday(todayYear, todayMonth, todayDay);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // currentPosition must follow the page here because the arrow clicks step from it.
        mCalendarAdapter.setCurrentPosition(position);
        currentPosition = position;
        CalendarDataSet dateBean = mCalendarAdapter.getPositionDataSet(position);
        // The heading shows the page's year and 1-based month with the 年 and 月 markers and no zero
        // padding.
        titleMiddle.setText(dateBean.year + "年 " + dateBean.month + "月");
        // The first match wins: if a month is both today's month and the start month, no swiping
        // is allowed and both arrows are hidden.
        boolean singleMonth = todayYear == startYear && todayMonth == startMonth;
        // Example with start month 3 and today month 5 of one year: page 5 allows only rightward
        // swipes and hides the forward arrow, page 3 allows only leftward swipes and hides the
        // back arrow, and page 4 allows both with both arrows shown.
        if (dateBean.year == todayYear && dateBean.month == todayMonth) {
            mCalendarPager.setScrollType(singleMonth ? CalendarViewPager.ScrollType.NONE
                    : CalendarViewPager.ScrollType.RIGHT_ONLY);
            rightArrowImg.setVisibility(INVISIBLE);
            leftArrowImg.setVisibility(singleMonth ? INVISIBLE : VISIBLE);
        } else if (dateBean.year == startYear && dateBean.month == startMonth) {
            mCalendarPager.setScrollType(CalendarViewPager.ScrollType.LEFT_ONLY);
            leftArrowImg.setVisibility(INVISIBLE);
            rightArrowImg.setVisibility(VISIBLE);
        } else {
            mCalendarPager.setScrollType(CalendarViewPager.ScrollType.BOTH);
            leftArrowImg.setVisibility(VISIBLE);
            rightArrowImg.setVisibility(VISIBLE);
        }
    }

    public void setOnSFCalendarClickListener(OnSFCalendarClickListener onSFCalendarClickListener) {
        mOnSFCalendarClickListener = onSFCalendarClickListener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel and confirm only call the callback when one is set; they do not close
            // anything themselves.
            if (v == titleLeftWrapper) {
                if (mOnSFCalendarClickListener != null) {
                    mOnSFCalendarClickListener.onCancle(titleLeftWrapper);
                }
            } else if (v == titleRightWrapper) {
                if (mOnSFCalendarClickListener != null) {
                    mOnSFCalendarClickListener.onConfirm(titleRightWrapper);
                }
            } else if (v == leftArrowImg) {
                // The arrows step one page from currentPosition through setCurrentItem, which the
                // pager's touch filtering does not limit; hiding the arrows at the end months is
                // what keeps this inside the range.
                mCalendarPager.setCurrentItem(currentPosition - 1);
            } else if (v == rightArrowImg) {
                mCalendarPager.setCurrentItem(currentPosition + 1);
            }
        }
    };

    /**
     * Callbacks for the title's cancel (left) and confirm (right) areas, each passed the tapped
     * wrapper view.
     */
    public interface OnSFCalendarClickListener {
        void onCancle(View view);

        void onConfirm(View view);
    }
}
