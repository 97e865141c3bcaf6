/*
 * Wraps a third-party CalendarPickerView with a floating month title in one reusable layout. On
 * construction, the picker allows selection from now through 60 days ahead, in range mode, with
 * today preselected. A scroll listener keeps the floating title set to the label of the month at
 * the top of the list. Callers can read the selected dates or reinitialise the picker with their
 * own bounds, preselected day and maximum range length.
 */
package com.solrodor.commonui.calender.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrodor.commonui.R;
import com.solrodor.thirdpartyui.datepicker.CalendarDayView;
import com.solrodor.thirdpartyui.datepicker.CalendarPickerView;
import com.solrodor.thirdpartyui.datepicker.MonthItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SFDatePickerView extends LinearLayout {
    private TextView floatText;
    private CalendarPickerView datePickerView;
    private Context mContext;

    public SFDatePickerView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public SFDatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public SFDatePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }


    private void init() {
        // Inflating with this view as the root attaches the layout's children directly to this
        // LinearLayout, so the findViewById lookups below search the inflated tree.
        View view = View.inflate(mContext, R.layout.common_date_picker, this);
        floatText = (TextView) view.findViewById(R.id.tv_month_title_float);
        datePickerView = (CalendarPickerView) view.findViewById(R.id.view_date_picker);
        datePickerView.setCustomDayView(new CalendarDayView());
        datePickerView.setDividerHeight(0);
        datePickerView.setDecorators(Collections.emptyList());
        // Both calendars start at the current moment. nextYear stays there and becomes both the
        // first selectable date and the preselected day, while lastYear is moved 60 days forward
        // and becomes the last selectable date.
        Calendar nextYear = Calendar.getInstance();
        Calendar lastYear = Calendar.getInstance();
        ArrayList<Date> preselect = new ArrayList<>();
        Date today = nextYear.getTime();
        preselect.add(today);
        lastYear.add(Calendar.DAY_OF_YEAR, 60);
        Date maxDate = lastYear.getTime();
        datePickerView.init(nextYear.getTime(), maxDate)
                .inMode(CalendarPickerView.SelectionMode.RANGE)
                .withSelectedDates(preselect);
        datePickerView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Each list row is read as one MonthItem, so the index of the first visible row
                // picks the month whose label fills the floating header.
                MonthItem month = (MonthItem) datePickerView.getMonths().get(firstVisibleItem);
                String s = month.getLabel();
                floatText.setText(s);
            }
        });

    }

    public CalendarPickerView getDatePickerView() {
        return datePickerView;
    }

    public List<Date> getSelectedDate() {
        return datePickerView.getSelectedDates();
    }

    /**
     * Reinitialises the picker, replacing the default window with sdate..edate. The maximum range
     * length is set before init, and selectedDay becomes the single preselected date.
     */
    public void setDateEnableRange(Date sdate, Date edate, Date selectedDay, int rangeDays) {
        ArrayList<Date> preselect = new ArrayList<>();
        preselect.add(selectedDay);
        datePickerView.setMaxRangeLength(rangeDays);
        datePickerView.init(sdate, edate).inMode(CalendarPickerView.SelectionMode.RANGE).withSelectedDates(preselect);
    }
}
