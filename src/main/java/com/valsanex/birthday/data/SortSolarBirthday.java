/*
 * Pairs a Birthday with its day count to the next solar birthday so the solar list can order rows
 * with Collections.sort.
 */
package com.valsanex.birthday.data;

/**
 * 一条生日和距下一个阳历生日的天数，按天数排序，最近的在前
 */
public class SortSolarBirthday implements Comparable<SortSolarBirthday> {
	private Birthday birthday;
	private int count;

	public SortSolarBirthday(Birthday birthday, int count) {
		this.birthday = birthday;
		this.count = count;
	}

	public Birthday getBirthday() {
		return birthday;
	}

	public int getCount() {
		return count;
	}

	@Override
	public int compareTo(SortSolarBirthday another) {
		// Subtraction gives ascending order; the fragments pass small non-negative day totals, so
		// it cannot overflow.
		return count - another.count;
	}
}
