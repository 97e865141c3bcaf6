/*
 * Shows one calendar month as a GridView backed by a CalendarRangeDataAdapter. setData takes the
 * month fields and cell list from a CalendarRangeDataSet and pushes the cells to the adapter. The
 * click listener installed in initView reads the tapped container's cell tag and, for enabled
 * cells, calls every registered OnSelectCellChangedListener in the order they were added. Both
 * constructors run initView, so the adapter exists before any setter is called.
 */
package com.pelverix.android.common.ui.calender.rangeselect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.pelverix.android.common.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Title: CalendarRangePageView
 * Description: 日历网格View，用于日历分页
 * 
 */
public class CalendarRangePageView extends LinearLayout
{

    /**
     * 代表日历年份
     */
    private int year;

    /**
     * 代表日历月份
     */
    private int month;

    /**
     * 代表日历上一个月份
     */
    private int preMonth;

    /**
     * 代表日历下一个月份
     */
    private int nextMonth;

    /**
     * Kept as a reference; refreshView passes it to setGroup, which copies it, so edits to this
     * list show only after refreshView.
     */
    private List<CalendarRangeCell> mCalendarRangeCells;

    private GridView mGridView;

    private Context mContext;

    private CalendarRangeDataAdapter mCalendarRangeDataAdapter;

    /**
     * contains checks (by equals) keep a listener from being added twice.
     */
    private List<OnSelectCellChangedListener> mSelectedCellChangedListeners = new ArrayList<OnSelectCellChangedListener>();

    public CalendarRangePageView(Context context)
    {
        super(context);
        mContext = context;
        initView();
    }

    public CalendarRangePageView(Context context, AttributeSet attrSet)
    {
        super(context, attrSet);
        mContext = context;
        initView();
    }

    public interface OnSelectCellChangedListener
    {
        public void onSelectCellChanged(CalendarRangeCell calendarCell);
    }

    public void addOnSelectCellChangedListener(OnSelectCellChangedListener listener)
    {
        if (!mSelectedCellChangedListeners.contains(listener))
        {
            mSelectedCellChangedListeners.add(listener);
        }
    }

    public void removeOnSelectCellChangedListener(OnSelectCellChangedListener listener)
    {
        if (mSelectedCellChangedListeners.contains(listener))
        {
            mSelectedCellChangedListeners.remove(listener);
        }
    }

    public void removeAllSelectCellChangedListener()
    {
        mSelectedCellChangedListeners.clear();
    }

    /**
     * Takes effect the next time cells are bound, for example after setData.
     */
    public void setThemeResid(int highLightResid, int defaultResid)
    {
        mCalendarRangeDataAdapter.setHighLightResid(highLightResid, defaultResid);
    }

    /**
     * dataSet must not be null; its cell list may be null, which empties the grid.
     */
    public void setData(CalendarRangeDataSet dataSet)
    {
        year = dataSet.year;
        month = dataSet.month;
        preMonth = dataSet.preMonth;
        nextMonth = dataSet.nextMonth;
        mCalendarRangeCells = dataSet.CalendarRangeCells;
        // 设置数据结束后，重新刷新界面，渲染数据
        refreshView();
    }

    /**
     * Redraws from the adapter's existing copy; it does not re-read mCalendarRangeCells.
     */
    public void notifyDataSetChanged()
    {
        mCalendarRangeDataAdapter.notifyDataSetChanged();
    }

    /**
     * Passing null to setGroup empties the adapter, so the grid shows no cells.
     */
    public void clearData()
    {
        mCalendarRangeCells = null;
        mCalendarRangeDataAdapter.setGroup(mCalendarRangeCells);
    }

    public void initView()
    {
        // Inflating with this as the root attaches the layout and returns this page, so
        // findViewById searches the page for the grid.
        mGridView = (GridView)View.inflate(mContext, R.layout.pager_calendar_view, this).findViewById(R.id.calendar_grid);
        // A transparent selector hides the GridView's own press highlight, leaving the pressed
        // look to each item's background.
        mGridView.setSelector(android.R.color.transparent);
        mCalendarRangeDataAdapter = new CalendarRangeDataAdapter(mContext);
        mGridView.setAdapter(mCalendarRangeDataAdapter);
        // Field initializers run before the constructor body, so mOnDateClickListener is already
        // set when initView passes it here.
        mCalendarRangeDataAdapter.setOnItemClickListener(mOnDateClickListener);
    }

    public void refreshView()
    {
        mCalendarRangeDataAdapter.setGroup(mCalendarRangeCells);
    }

    private OnClickListener mOnDateClickListener = new OnClickListener()
    {

        @Override
        public void onClick(View view)
        {
            CalendarRangeCell calendarCell = (CalendarRangeCell)view.getTag();
            if (calendarCell != null && calendarCell.isEnable)
            {
                notifySelectedCell(calendarCell);
            }
        }
    };

    /**
     * Iterates the live list, so a listener that adds or removes listeners during its callback
     * causes a ConcurrentModificationException.
     */
    private void notifySelectedCell(CalendarRangeCell calendarCell)
    {
        for (OnSelectCellChangedListener listener : mSelectedCellChangedListeners)
        {
            listener.onSelectCellChanged(calendarCell);
        }
    }
}
