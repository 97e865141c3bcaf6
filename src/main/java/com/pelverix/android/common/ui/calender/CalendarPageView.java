/*
 * Shows one month as a GridView backed by its own CalendarDataAdapter. setData copies a
 * CalendarDataSet's fields and pushes its cell list into the adapter. A tap on an enabled cell
 * marks it selected and reports it to the registered listeners. CalendarAdapter is one such
 * listener: it recomputes the flags on the shared cell lists and calls setData again, so the new
 * selection appears.
 */
package com.pelverix.android.common.ui.calender;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.pelverix.android.common.ui.R;

import java.util.ArrayList;
import java.util.List;

public class CalendarPageView extends LinearLayout {

    private int year;
    private int month;
    private int preMonth;
    private int nextMonth;
    private List<CalendarCell> mCalendarCells;
    private CalendarDataAdapter mCalendarDataAdapter;
    private GridView mGridView;
    private Context mContext;
    private List<OnSelectCellChangedListener> mSelectedCellChangedListeners = new ArrayList<>();

    public CalendarPageView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public CalendarPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    /**
     * 点击某个日期的监听器
     */
    private View.OnClickListener mOnDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            CalendarCell cell = (CalendarCell) view.getTag();
            if (cell != null && cell.isEnable) {
                cell.isSelected = true;
                notifySelectedCell(cell);
            }
        }
    };

    /**
     * Duplicates are ignored, so a listener hears each click once.
     */
    public void addOnSelectCellChangedListener(OnSelectCellChangedListener listener) {
        if (!mSelectedCellChangedListeners.contains(listener)) {
            mSelectedCellChangedListeners.add(listener);
        }
    }

    public void removeOnSelectCellChangedListener(OnSelectCellChangedListener listener) {
        if (mSelectedCellChangedListeners.contains(listener)) {
            mSelectedCellChangedListeners.remove(listener);
        }
    }

    public void removeAllSelectCellChangedListener() {
        mSelectedCellChangedListeners.clear();
    }

    public void setThemeResid(int highLightResid, int defaultResid) {
        mCalendarDataAdapter.setHighLightResid(highLightResid, defaultResid);
    }

    /**
     * Keeps the same cell list object, so CalendarAdapter's in-place flag changes show after
     * another setData or refreshView.
     */
    public void setData(CalendarDataSet data) {
        this.year = data.year;
        this.month = data.month;
        this.preMonth = data.preMonth;
        this.nextMonth = data.nextMonth;
        this.mCalendarCells = data.CalendarCells;
        refreshView();
    }

    public void notifyDataSetChanged() {
        mCalendarDataAdapter.notifyDataSetChanged();
    }

    /**
     * Empties the grid when the pager destroys this page; the next setData fills it again.
     */
    public void clearData() {
        this.mCalendarCells = null;
        mCalendarDataAdapter.setGroup(mCalendarCells);
    }

    /**
     * Inflates the layout into this view; the transparent selector keeps the GridView's own press
     * highlight from covering cell backgrounds. It must run before setThemeResid, which uses the
     * adapter created here.
     */
    public void initView() {
        View view = View.inflate(mContext, R.layout.pager_calendar_view, this);
        mGridView = (GridView) view.findViewById(R.id.calendar_grid);
        mGridView.setSelector(android.R.color.transparent);

        mCalendarDataAdapter = new CalendarDataAdapter(mContext);
        mGridView.setAdapter(mCalendarDataAdapter);
        mCalendarDataAdapter.setOnItemClickListener(mOnDateClickListener);
    }

    public void refreshView() {
        mCalendarDataAdapter.setGroup(mCalendarCells);
    }

    /**
     * Runs each listener in the order it was registered.
     */
    private void notifySelectedCell(CalendarCell cell) {
        for (OnSelectCellChangedListener listener : mSelectedCellChangedListeners) {
            listener.onSelectCellChanged(cell);
        }
    }

    /**
     * 选中某一个CalendarCell时的回调接口
     */
    public interface OnSelectCellChangedListener {

        void onSelectCellChanged(CalendarCell cell);
    }
}
