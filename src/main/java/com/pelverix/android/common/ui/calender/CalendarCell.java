package com.pelverix.android.common.ui.calender;

import java.io.Serializable;

/**
 * 日历单元格
 */
public class CalendarCell implements Serializable {
	/**
	 * Set by the pager from the enabled date range; padding days are never enabled.
	 */
	public boolean isEnable;//是否可用
	public boolean isDefault;//是否为默认
	public boolean isSelected;//是否选中
	public int month;//月份
	public int day;//天
	public int year;//年
	/**
	 * Holds one of the SFCalendarHelper values.
	 */
	public int witchMonth;//相对月之差

	private static final long serialVersionUID = 1l;

	/**
	 * yyyyMMdd text, the key used for order counts.
	 */
	public String getDate() {
		// Month and day are zero-padded, so year 2024, month 3, day 7 give "20240307".
		return String.valueOf(year) + getMonth() + getDay();
	}

	public String getDay() {
		// Only values below 10 get a leading zero.
		return (day < 10 ? "0" + day : day + "");
	}

	public String getMonth() {
		return (month < 10 ? "0" + month : month + "");
	}
}
