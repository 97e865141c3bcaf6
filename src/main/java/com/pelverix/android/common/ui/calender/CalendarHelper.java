/*
 * Holds the values that mark whether a grid cell belongs to this month or a neighbouring one.
 */
package com.pelverix.android.common.ui.calender;

public class CalendarHelper {

    /**
     * 本月
     */
    public static int CUR_MONTH = 0;

    /**
     * 前一个月
     */
    public static int PREVIOUS_MONTH = -1;

    /**
     * 下一个月
     */
    public static int NEXT_MONTH = 1;
}
