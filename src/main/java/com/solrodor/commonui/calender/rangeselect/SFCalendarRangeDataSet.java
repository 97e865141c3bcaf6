/*
 * Carries one month page's numbers and grid cells into SFCalendarRangePageView.setData.
 */
package com.solrodor.commonui.calender.rangeselect;

import java.util.List;

public class SFCalendarRangeDataSet {
	public int year;
	public int month;
	public int preMonth;
	public int nextMonth;
	public List<SFCalendarRangeCell> SFCalendarRangeCells;
}
