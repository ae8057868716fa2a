/*
 * Date helpers for birthdays built on the com.nlf.calendar library: a solar-to-lunar conversion,
 * day counts to the next solar and lunar birthday, and lookups for zodiac animal and star sign.
 * Both counts start from today(), which is cut to midnight, so a birthday falling today gives 0.
 */
package com.valsanex.birthday.utils;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.valsanex.birthday.data.Birthday;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 *Description:阳历转农历，计算距下一个阳历、农历生日的天数，以及生肖和星座
 */
public class LunarCalendar {
	/**
	 * A double, so the millisecond difference divides without integer truncation before rounding.
	 */
	private static final double DAY_MILLIS = 24 * 3600 * 1000.0;
	private static final String[] ANIMALS = { "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊",
			"猴", "鸡", "狗", "猪" };
	/**
	 * Thirteen entries, with the first sign repeated at the end, so a late-December date can use
	 * index month = 12.
	 */
	private static final String[] CONSTELLATIONS = { "摩羯座", "水瓶座", "双鱼座", "白羊座",
			"金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
	/** 每个月中进入下一个星座的日子 */
	private static final int[] CONSTELLATION_DAYS = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24,
			23, 22 };

	/**
	 * 阳历转农历，返回{农历年, 月, 日}，例如1990年5月12日得{1990, 4, 18}。闰月返回的是它所跟的月份
	 */
	public static int[] solarToLunar(int year, int month, int day) {
		Lunar lunar = Solar.fromYmd(year, month, day).getLunar();
		// 闰月的月份为负数
		return new int[] { lunar.getYear(), Math.abs(lunar.getMonth()), lunar.getDay() };
	}

	private static int[] toLunar(Calendar solar) {
		// Turns Calendar's 0-based month into the 1-based month that solarToLunar expects.
		return solarToLunar(solar.get(Calendar.YEAR), solar.get(Calendar.MONTH) + 1,
				solar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 距下一个阳历生日的天数，生日当天为0
	 */
	public static int getSolarDays(Birthday birthday) {
		Calendar today = today();
		int month = Integer.parseInt(birthday.getMonth()) - 1;
		int day = Integer.parseInt(birthday.getDay());
		Calendar next = new GregorianCalendar(today.get(Calendar.YEAR), month, day);
		// A birthday still ahead this year, or today itself (which is not before), stays in this
		// year; one already past moves to next year.
		if (next.before(today)) {
			next = new GregorianCalendar(today.get(Calendar.YEAR) + 1, month, day);
		}
		// Rounding absorbs the one-hour gap on daylight-saving days; for example, a 23-hour span
		// gives 0.958, which rounds to 1.
		return (int) Math.round((next.getTimeInMillis() - today.getTimeInMillis()) / DAY_MILLIS);
	}

	/**
	 * 距下一个农历生日的天数，即从今天起第一个农历月、日与出生日相同的日子，生日当天为0
	 */
	public static int getLunarDays(Birthday birthday) {
		// The birth date becomes a lunar month and day; the lunar year is not used.
		int[] born = solarToLunar(Integer.parseInt(birthday.getYear()),
				Integer.parseInt(birthday.getMonth()), Integer.parseInt(birthday.getDay()));
		Calendar date = today();
		int days = 0;
		int[] now = toLunar(date);
		// Walks forward one solar day at a time until the lunar month and day match, so the result
		// is the number of steps, or 0 when today already matches.
		while (now[1] != born[1] || now[2] != born[2]) {
			date.add(Calendar.DAY_OF_MONTH, 1);
			days++;
			now = toLunar(date);
		}
		return days;
	}

	private static Calendar today() {
		Calendar now = Calendar.getInstance();
		// Rebuilding from year, month and day drops the time of day, so differences in
		// getSolarDays are whole days.
		return new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
				now.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 生肖，例如1990年为马
	 */
	public static String getAnimal(int year) {
		// The double modulo keeps the index in 0..11 for any year; for example, year 3 gives
		// ((3-4)%12+12)%12 = 11, the last entry.
		return ANIMALS[((year - 4) % 12 + 12) % 12];
	}

	/**
	 * 星座，例如2月14日为水瓶座
	 */
	public static String getConstellation(int month, int day) {
		// Month is 1-based. Before the cutoff day the sign is index month-1, and from the cutoff
		// on it is index month. For example, month 12 and day 25: 25 ≥ CONSTELLATION_DAYS[11] =
		// 22, so CONSTELLATIONS[12] is used.
		return day < CONSTELLATION_DAYS[month - 1] ? CONSTELLATIONS[month - 1]
				: CONSTELLATIONS[month];
	}
}
