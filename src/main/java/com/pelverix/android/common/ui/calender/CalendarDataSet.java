/*
 * Holds one month page: its year, 1-based month, both neighbour months and grid cells.
 */
package com.pelverix.android.common.ui.calender;

import java.util.List;

public class CalendarDataSet {

    public int year;
    public int month;
    public int preMonth;
    public int nextMonth;
    /** 
     * 该页面显示的数据
     */
    public List<CalendarCell> CalendarCells;
}
