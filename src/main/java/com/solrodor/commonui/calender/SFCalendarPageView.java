/*
 * Shows one month as a grid. setData takes a data set's cells and hands them to an
 * SFCalendarDataAdapter bound to the inflated GridView. Tapping an enabled cell marks it selected
 * and passes it to each registered OnSelectCellChangedListener. The pager adapter, as one such
 * listener, then recomputes the selection flags and pushes fresh data back through setData.
 */
package com.solrodor.commonui.calender;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.solrodor.commonui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 日历页，显示一个月的日期表格
 */
public class SFCalendarPageView extends LinearLayout {
    private GridView mGridView;
    private SFCalendarDataAdapter mSFCalendarDataAdapter;
    private List<SFCalendarCell> mSFCalendarCells;
    private int year;
    private int month;
    private int preMonth;
    private int nextMonth;
    private Context mContext;
    private List<OnSelectCellChangedListener> mSelectedCellChangedListeners = new ArrayList<OnSelectCellChangedListener>();
    /**
     * Reads the cell that the data adapter tagged onto the tapped layout. Untagged or disabled
     * cells are ignored, and listeners receive the cell object itself.
     */
    private View.OnClickListener mOnDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SFCalendarCell cell = (SFCalendarCell) v.getTag();
            if ((cell != null) && (cell.isEnable)) {
                cell.isSelected = true;
                notifySelectedCell(cell);
            }
        }
    };

    public SFCalendarPageView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public SFCalendarPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void notifySelectedCell(SFCalendarCell selectedCell) {
        for (OnSelectCellChangedListener listener : mSelectedCellChangedListeners) {
            listener.onSelectCellChanged(selectedCell);
        }
    }

    public void addOnSelectCellChangedListener(OnSelectCellChangedListener listener) {
        if (!mSelectedCellChangedListeners.contains(listener)) {
            mSelectedCellChangedListeners.add(listener);
        }
    }

    public void clearData() {
        // A null list makes the data adapter empty its grid.
        mSFCalendarCells = null;
        mSFCalendarDataAdapter.setGroup(mSFCalendarCells);
    }

    public void initView() {
        // Inflates into this layout itself, then wires the grid adapter and hands it the click
        // listener, so each enabled cell view gets the listener when bound.
        View view = View.inflate(mContext, R.layout.pager_calendar_view, this);
        mGridView = (GridView) view.findViewById(R.id.calendar_grid);
        // A transparent selector keeps the GridView's own press highlight from drawing over the
        // cell backgrounds.
        mGridView.setSelector(android.R.color.transparent);
        mSFCalendarDataAdapter = new SFCalendarDataAdapter(mContext);
        mGridView.setAdapter(mSFCalendarDataAdapter);
        mSFCalendarDataAdapter.setOnItemClickListener(mOnDateClickListener);
    }

    public void notifyDataSetChanged() {
        mSFCalendarDataAdapter.notifyDataSetChanged();
    }

    public void refreshView() {
        mSFCalendarDataAdapter.setGroup(mSFCalendarCells);
    }

    public void removeAllSelectCellChangedListener() {
        mSelectedCellChangedListeners.clear();
    }

    public void removeOnSelectCellChangedListener(OnSelectCellChangedListener listener) {
        if (mSelectedCellChangedListeners.contains(listener)) {
            mSelectedCellChangedListeners.remove(listener);
        }
    }

    /**
     * The dataSet must not be null. The cell list is passed on to the grid adapter, which copies
     * it, and the grid redraws straight away.
     */
    public void setData(SFCalendarDataSet dataSet) {
        year = dataSet.year;
        month = dataSet.month;
        preMonth = dataSet.preMonth;
        nextMonth = dataSet.nextMonth;
        mSFCalendarCells = dataSet.SFCalendarCells;
        refreshView();
    }

    public void setThemeResid(int highLightResid , int defaultResid){
        mSFCalendarDataAdapter.setHighLightResid(highLightResid,defaultResid);
    }

    public interface OnSelectCellChangedListener {
        public abstract void onSelectCellChanged(SFCalendarCell selectedCell);
    }
}
