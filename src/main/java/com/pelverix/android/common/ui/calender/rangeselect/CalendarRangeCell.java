package com.pelverix.android.common.ui.calender.rangeselect;

import java.io.Serializable;

/**
 * One grid cell of a month page, with a 1-based month and range-marking state.
 */
public class CalendarRangeCell implements Serializable {

	private static final long serialVersionUID = 1L;
	/**年 */  
	public int year;  
	/**月*/  
	public int month;  
	/**日*/  
	public int day;  
	  
	/**
	 * Cells that spill over from the previous or next month keep the shown month's year and month,
	 * with only day taken from that neighbouring month.
	 */
	public int witchMonth;//所属月份：本月、上一个月或下一个月
	  
	public boolean isDefault;//默认选中
	
	public boolean isEnable;
	
	/**特殊情况：当该格子需要展示成日期范围效果时，因为这个范围的开始日期和结束可能并没有在同一显示组内，因此需要根据结束日期的具体值修改布局背景*/
	public InRangeType inRangeType;

	public enum InRangeType{
		NOT, //在范围外
		IN, //在范围中
		HEAD, //范围的开始
		TAIL, //范围的结束
		SINGLE//单选
	}
	
	/**
	 * A new cell starts outside any range, with all flags false.
	 */
	public CalendarRangeCell() {
		inRangeType = InRangeType.NOT;
	}

	/**
	 * Zero-pads the month and day, for example 2024, 3 and 7 give "20240307".
	 */
	public String getDate(){
		// The key has eight characters only when the year has four digits.
		return year + getMonth() + getDay();
	}

	public String getDay(){
		return day < 10 ? ("0"+day):(day + "");
	}

	public String getMonth(){
		return month < 10 ? ("0"+month):(month + "");
	}
}
