/*
 * One person's birthday row in the Bmob store, kept as plain strings plus an optional picture
 * file. LunarCalendar parses year, month and day with Integer.parseInt, so they must hold decimal
 * numbers.
 */
package com.valsanex.birthday.data;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

/**
 * 一条生日记录，存放在云端，并以Serializable的形式在Intent中传递
 */
public class Birthday extends BmobObject {
	private String name;
	private String remark;
	private String userId;
	private String year;
	/**
	 * Counted from 1: the test helper stores Calendar.MONTH + 1, and getSolarDays subtracts 1
	 * again.
	 */
	private String month;
	private String day;
	/** 提前几天提醒，空字符串表示提前一天 */
	private String notify;
	private BmobFile pic;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getNotify() {
		return notify;
	}

	public void setNotify(String notify) {
		this.notify = notify;
	}

	public BmobFile getPic() {
		return pic;
	}

	public void setPic(BmobFile pic) {
		this.pic = pic;
	}
}
