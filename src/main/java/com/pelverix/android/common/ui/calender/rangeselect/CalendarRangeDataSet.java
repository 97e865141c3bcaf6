package com.pelverix.android.common.ui.calender.rangeselect;

import java.util.List;

/**
 * 
 * Title: CalendarRangeDataSet
 * Description: DataSet类
 * 
 */
public class CalendarRangeDataSet
{

    /**
     * 代表年份
     */
    public int year;

    /**
     * 代表月份
     */
    public int month;

    /**
     * 代表上一个月份
     */
    public int preMonth;

    /**
     * 代表下一个月份
     */
    public int nextMonth;

    /**
     * 单元格列表(包含各个日期)
     */
    public List<CalendarRangeCell> CalendarRangeCells;

}
