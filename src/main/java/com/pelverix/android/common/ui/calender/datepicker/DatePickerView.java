/*
 * Shows a scrollable month calendar in a LinearLayout, set to select a date range, with a floating
 * title that shows the month at the top of the list. Each constructor calls init, which inflates
 * the layout and finds the picker and title. It then shows today through 60 days later with today
 * selected. setDateEnableRange re-initialises the same picker with bounds and a selected date from
 * the caller, and getSelectedDate reads the picker's current selection.
 */
package com.pelverix.android.common.ui.calender.datepicker;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverix.android.common.ui.R;
import com.pelverix.android.common.ui.datepicker.CalendarPickerView;
import com.pelverix.android.common.ui.datepicker.DefaultDayViewAdapter;
import com.pelverix.android.common.ui.datepicker.MonthDescriptor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DatePickerView extends LinearLayout {

    private Context         mContext;
    private CalendarPickerView datePickerView;
    private TextView        floatText;

    public DatePickerView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public DatePickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public DatePickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * Runs at the end of each constructor, after mContext is assigned, because inflation needs the
     * context.
     */
    private void init() {
        View root = View.inflate(mContext, R.layout.common_date_picker, this);
        floatText = root.findViewById(R.id.tv_month_title_float);
        datePickerView = root.findViewById(R.id.view_date_picker);
        datePickerView.setCustomDayView(new DefaultDayViewAdapter());
        datePickerView.setDividerHeight(0);
        datePickerView.setDecorators(Collections.emptyList());

        // Both calendars start at the current instant: nextYear stays at now and becomes the
        // window start and the initial selection, while lastYear is moved forward to become the
        // window end.
        Calendar nextYear = Calendar.getInstance();
        Calendar lastYear = Calendar.getInstance();

        ArrayList<Date> arrayList = new ArrayList<>();
        arrayList.add(nextYear.getTime());

        // The end is 60 days after now. For example, day 100 of the year gives an end on day 160,
        // crossing into the next year when needed.
        lastYear.add(Calendar.DAY_OF_YEAR, 60);

        datePickerView.init(nextYear.getTime(), lastYear.getTime())
                .inMode(CalendarPickerView.SelectionMode.RANGE)
                .withSelectedDates(arrayList);
        datePickerView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Uses the first visible row index as an index into the picker's month list and
                // copies that month's label into the floating title on every scroll callback.
                String month = ((MonthDescriptor) datePickerView.getMonths().get(firstVisibleItem)).getLabel();
                floatText.setText(month);
            }
        });
    }

    /**
     * @param minDate        最小时间
     * @param maxDate        最大时间
     * @param selectedDate   当前选中时间
     * @param maxRangeLength 可选时间范围
     */
    public void setDateEnableRange(Date minDate, Date maxDate, Date selectedDate, int maxRangeLength) {
        // Re-initialises the picker, replacing the window set in init, and selects only
        // selectedDate. The maximum range length is handed to the picker just before the new init
        // call.
        ArrayList<Date> arrayList = new ArrayList<>();
        arrayList.add(selectedDate);
        datePickerView.setMaxRangeLength(maxRangeLength);
        datePickerView.init(minDate, maxDate)
                .inMode(CalendarPickerView.SelectionMode.RANGE)
                .withSelectedDates(arrayList);
    }

    public CalendarPickerView getDatePickerView() {
        return datePickerView;
    }

    public List<Date> getSelectedDate() {
        return datePickerView.getSelectedDates();
    }
}
