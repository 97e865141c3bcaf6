package com.solrodor.commonui.calender;

import java.util.List;

/**
 * 日历数据集，对应一个月的页面
 */
public class SFCalendarDataSet{
	public int year;//年
	public int month;//月
	public int preMonth;//前一个月
	public int nextMonth;//后一个月
	/**
	 * Cells for six weeks, including padding days from the adjacent months.
	 */
	public List<SFCalendarCell> SFCalendarCells;
}
