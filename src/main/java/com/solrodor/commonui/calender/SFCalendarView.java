/*
 * Shows a calendar that pages by month, using a ViewPager backed by SFCalendarAdapter. A title bar
 * shows the visible year and month and holds cancel and confirm areas, arrow buttons and an
 * optional clear button. The view keeps the selected date, theme drawables, enabled time range and
 * the "today" month in its own fields and pushes each into the adapter; dismiss rebuilds the
 * adapter from these fields. Selection listeners live in a local list that is copied into the
 * adapter after every change. On each page change, onPageSelected rewrites the title and compares
 * the page's month with the start and today months. From that it sets which swipe directions
 * SFCalendarViewPager allows and which arrows show.
 */
package com.solrodor.commonui.calender;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrodor.commonui.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SFCalendarView extends LinearLayout implements ViewPager.OnPageChangeListener{

    private Context mContext;

    private SFCalendarViewPager mCalendarPager;

    private TextView titleLeft;

    private TextView titleMiddle;

    private TextView titleRight;

    private TextView buttonClear;

    private RelativeLayout titleOptional;

    private LinearLayout titleLeftWrapper;

    private LinearLayout titleRightWrapper;

    private ImageView leftArrowImg;

    private ImageView rightArrowImg;

    private SFCalendarAdapter mSFCalendarAdapter;

    /**
     * Source of truth for selection listeners; after every change the adapter's listeners are
     * cleared with removeAllListeners and refilled from this list.
     */
    private List<SFCalendarAdapter.OnCalendarSelectedListener> listeners = new ArrayList<>();

    private OnSFCalendarClickListener mOnSFCalendarClickListener;


    private int year;
    private int month;
    private int day;

    /**
     * todayYear stays 0 until setServerToday or setEnableDateBucket runs; dismiss checks it to
     * decide whether to send today to the new adapter.
     */
    private int todayYear;
    private int todayMonth;
    private int todayDay;

    /**
     * Filled from the range start in setEnableDateBucket; all three stay 0 until then.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private boolean needClear=false;

    /**
     * Index of the page shown; arrow clicks step from it, and onPageSelected keeps it current.
     */
    private int currentPosition;

    private int mHighLightResid;
    private int mDefaultDateResid;

    /**
     * Both start at -1 and go to the adapter unchanged until setEnableDateBucket replaces them.
     */
    private long mEnableStartTime;
    private long mEnableEndTime;

    public SFCalendarView(Context context) {
        super(context);
        mContext = context;
        // initData must run first, because initUI reads the date, the theme ids and the range it
        // sets.
        initData();
        initUI();

    }

    public SFCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initData();
        initUI();
    }

    private void initData() {
        year = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added and January gives 1; month fields in this
        // class run 1 to 12.
        month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        day = Calendar.getInstance().get(Calendar.DATE);
        mHighLightResid = R.drawable.calendar_grid_item_selected;
        mDefaultDateResid = R.drawable.calendar_grid_item_default;
        mEnableEndTime = -1;
        mEnableStartTime = -1;
        // Starting page index; dismiss resets to the same value.
        currentPosition = 500;
    }

    private void initUI() {
        View view = View.inflate(mContext, R.layout.common_view_calendar, this);
        titleOptional=(RelativeLayout)view.findViewById(R.id.calendar_title_optional);
        buttonClear=(TextView)view.findViewById(R.id.calendar_title_clear);
        mCalendarPager = (SFCalendarViewPager) view.findViewById(R.id.pager);
        titleLeft = (TextView) view.findViewById(R.id.calendar_title_left_tv);
        leftArrowImg = (ImageView) view.findViewById(R.id.calendar_title_left_arrow_img);
        titleLeftWrapper = (LinearLayout) view.findViewById(R.id.calendar_title_left_wrapper);
        titleRight = (TextView) view.findViewById(R.id.calendar_title_right_tv);
        rightArrowImg = (ImageView) view.findViewById(R.id.calendar_title_right_arrow_img);
        titleRightWrapper = (LinearLayout) view.findViewById(R.id.calendar_title_right_wrapper);
        titleMiddle = (TextView) view.findViewById(R.id.calendar_title_mid);
        mSFCalendarAdapter = new SFCalendarAdapter(mContext,this);
        mCalendarPager.setAdapter(mSFCalendarAdapter);
        mCalendarPager.setOnPageChangeListener(this);
        titleLeftWrapper.setOnClickListener(mOnClickListener);
        titleRightWrapper.setOnClickListener(mOnClickListener);
        leftArrowImg.setOnClickListener(mOnClickListener);
        rightArrowImg.setOnClickListener(mOnClickListener);
        // The adapter starts on the device's current date; todayMonth and todayDay copy it, while
        // todayYear is left at 0.
        mSFCalendarAdapter.setSelectedDate(year, month, day);
        todayMonth = month;
        todayDay = day;
        mSFCalendarAdapter.setThemeResid(mHighLightResid, mDefaultDateResid);
        mSFCalendarAdapter.setEnableDateBucket(mEnableStartTime, mEnableEndTime);
    }
    /**
     * Cancel and confirm only forward to the external listener, while the arrows page the pager
     * directly. ScrollType filters only touch events on the pager, so arrow clicks are not limited
     * by it. Instead, onPageSelected and setServerToday hide the arrow for a blocked direction.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == titleLeftWrapper) {
                if (mOnSFCalendarClickListener != null) {
                    mOnSFCalendarClickListener.onCancle(titleLeftWrapper);
                }
            } else if (v == titleRightWrapper) {
                if (mOnSFCalendarClickListener != null) {
                    mOnSFCalendarClickListener.onConfirm(titleRightWrapper);
                }
            } else if (v == leftArrowImg) {
                mCalendarPager.setCurrentItem(currentPosition - 1);
            } else if (v == rightArrowImg) {
                mCalendarPager.setCurrentItem(currentPosition + 1);
            }
        }
    };

    private void notifyClear(){
        // Clear is reported only through each listener's onCalendarClear; nothing in this view
        // resets the selected date.
        if(listeners != null && listeners.size() > 0){
            for (SFCalendarAdapter.OnCalendarSelectedListener listener : listeners) {
                    listener.onCalendarClear();
            }
        }
    }


    private void updateCalendarAdapterListeners(){
        mSFCalendarAdapter.removeAllListeners();
        // Re-added in list order, so the adapter sees listeners in the order they were first
        // added.
        for (SFCalendarAdapter.OnCalendarSelectedListener listener : listeners) {
            mSFCalendarAdapter.addOnCalendarSelectedListener(listener);
        }
    }


    public void addOnCalendarSelectedListener(
            SFCalendarAdapter.OnCalendarSelectedListener onCalendarSelectedListener){
        // contains uses equals, so adding the same listener twice keeps one entry.
        if(!listeners.contains(onCalendarSelectedListener)){
            listeners.add(onCalendarSelectedListener);
        }
        updateCalendarAdapterListeners();
    }


    /**
     * Throws the adapter away and builds a new one at page 500; listeners, selected date, theme,
     * enabled range and server today are applied again to the new adapter.
     */
    public void dismiss(){
        // The old adapter is unbound before it is replaced.
        mSFCalendarAdapter.unBind();
        currentPosition = 500;
        mSFCalendarAdapter = new SFCalendarAdapter(mContext,this);
        // Copying the local list into the new adapter keeps every registered listener across the
        // rebuild.
        updateCalendarAdapterListeners();
        mCalendarPager.setAdapter(mSFCalendarAdapter);
        setCurrentPage(currentPosition);
        mSFCalendarAdapter.setSelectedDate(year, month, day);
        mSFCalendarAdapter.setThemeResid(mHighLightResid, mDefaultDateResid);
        mSFCalendarAdapter.setEnableDateBucket(mEnableStartTime, mEnableEndTime);
        if (todayYear != 0) {
            mSFCalendarAdapter.setServerToday(todayYear, todayMonth, todayDay);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The adapter is told the position first, and the title is then read from the data set it
        // holds for that page.
        mSFCalendarAdapter.setCurrentPosition(position);
        currentPosition = position;
        SFCalendarDataSet pageDataSet = mSFCalendarAdapter.getPositionDataSet(position);
        titleMiddle.setText(pageDataSet.year + "年 " + pageDataSet.month + "月");
        // On the "today" month only swipes back to earlier months are allowed. When it and the
        // start month are the same month, no swiping is allowed.
        boolean singleMonth = todayYear == startYear && todayMonth == startMonth;
        // Example: with the start in one month and today three months later, the today page gets
        // RIGHT_ONLY, the start page LEFT_ONLY, and each month in between gets BOTH with both
        // arrows shown.
        if (pageDataSet.year == todayYear && pageDataSet.month == todayMonth) {
            mCalendarPager.setScrollType(singleMonth ? SFCalendarViewPager.ScrollType.NONE
                    : SFCalendarViewPager.ScrollType.RIGHT_ONLY);
            rightArrowImg.setVisibility(INVISIBLE);
            leftArrowImg.setVisibility(singleMonth ? INVISIBLE : VISIBLE);
        } else if (pageDataSet.year == startYear && pageDataSet.month == startMonth) {
            mCalendarPager.setScrollType(SFCalendarViewPager.ScrollType.LEFT_ONLY);
            leftArrowImg.setVisibility(INVISIBLE);
            rightArrowImg.setVisibility(VISIBLE);
        } else {
            mCalendarPager.setScrollType(SFCalendarViewPager.ScrollType.BOTH);
            leftArrowImg.setVisibility(VISIBLE);
            rightArrowImg.setVisibility(VISIBLE);
        }
    }

    public void removeAllOnCalendarSelectedListener(){
        listeners.clear();
        updateCalendarAdapterListeners();
    }

    public void removeOnClanedarSelectedListener(SFCalendarAdapter.OnCalendarSelectedListener onCalendarSelectedListener){
        // Removing a listener that is not held leaves the list as it is but still resyncs the
        // adapter.
        if(listeners.contains(onCalendarSelectedListener)){
            listeners.remove(onCalendarSelectedListener);
        }
        updateCalendarAdapterListeners();
    }
    public void setClearEnable(boolean clear) {
        needClear=clear;
        // Passing false only stores the flag; the clear bar's visibility and any earlier click
        // handler stay as they were.
        if(needClear) {
            titleOptional.setVisibility(VISIBLE);
            buttonClear.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyClear();
                }
            });
        }
    }

    public void setCurrentPage(int page) {
        mCalendarPager.setCurrentItem(page);
    }


    public void setEnableDateBucket(long startTime, long endTime) {
        mEnableStartTime = startTime;
        mEnableEndTime = endTime;
        // Calendar.getInstance with a locale still uses the device's default time zone, so the day
        // each millisecond value falls on depends on that zone.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTimeInMillis(startTime);
        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH)+1;
        startDay = calendar.get(Calendar.DATE);
        calendar.setTimeInMillis(endTime);
        // The end of the range becomes the "today" month, the page where onPageSelected hides the
        // right arrow.
        todayYear = calendar.get(Calendar.YEAR);
        todayMonth = calendar.get(Calendar.MONTH)+1;
        todayDay = calendar.get(Calendar.DATE);
        mSFCalendarAdapter.setEnableDateBucket(mEnableStartTime, mEnableEndTime);
        // setServerToday writes the same end values again and also sets the pager's scroll type
        // and arrows for the today page.
        setServerToday(todayYear,todayMonth,todayDay);
    }


    public void setOnSFCalendarClickListener(OnSFCalendarClickListener onSFCalendarClickListener) {
        mOnSFCalendarClickListener = onSFCalendarClickListener;
    }

    public void setSelectedDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        // Only stored and forwarded; the pager is not moved to that month here.
        mSFCalendarAdapter.setSelectedDate(this.year, this.month, this.day);
    }

    public void setServerToday(int year, int month, int day) {
        todayYear = year;
        todayMonth = month;
        todayDay = day;
        mSFCalendarAdapter.setServerToday(todayYear,todayMonth,todayDay);
        // These swipe and arrow settings assume the today month is on screen; when it equals the
        // start month, both swiping and the left arrow are turned off.
        if (this.todayYear == startYear && this.todayMonth == startMonth) {
            leftArrowImg.setVisibility(INVISIBLE);
            mCalendarPager.setScrollType(SFCalendarViewPager.ScrollType.NONE);
        }else{
            mCalendarPager.setScrollType(SFCalendarViewPager.ScrollType.RIGHT_ONLY);
        }
        rightArrowImg.setVisibility(INVISIBLE);
    }

    public void setThemeResid(int highLightResid, int defaultResid) {
        mHighLightResid = highLightResid;
        mDefaultDateResid = defaultResid;
        // Kept in fields so dismiss can hand the same drawables to the rebuilt adapter.
        mSFCalendarAdapter.setThemeResid(mHighLightResid, mDefaultDateResid);
    }
    /**
     * Callback for the title bar's left and right areas; each method receives the wrapper view
     * that was tapped.
     */
    public interface OnSFCalendarClickListener {

        void onCancle(View cancle);

        void onConfirm(View view);

    }

}
