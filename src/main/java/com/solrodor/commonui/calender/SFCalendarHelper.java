/*
 * Values stored in SFCalendarCell.witchMonth to place a day before, in or after the shown month.
 */
package com.solrodor.commonui.calender;

//日期单元格所属月份的取值
public class SFCalendarHelper
{
	public static int PREVIOUS_MONTH = -1;
	public static int CUR_MONTH = 0;
	public static int NEXT_MONTH = 1;
}
