package com.valsanex.birthday;

import static com.valsanex.birthday.utils.LunarCalendar.getAnimal;
import static com.valsanex.birthday.utils.LunarCalendar.getConstellation;
import static com.valsanex.birthday.utils.LunarCalendar.getLunarDays;
import static com.valsanex.birthday.utils.LunarCalendar.getSolarDays;
import static com.valsanex.birthday.utils.LunarCalendar.solarToLunar;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valsanex.birthday.data.Birthday;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** The calendar rules the lists, info screens and reminders rest on. */
public class LunarCalendarTest extends AppTestBase {

	private static Birthday born(Calendar date) {
		Birthday b = new Birthday();
		b.setYear(date.get(Calendar.YEAR) + "");
		b.setMonth(date.get(Calendar.MONTH) + 1 + "");
		b.setDay(date.get(Calendar.DAY_OF_MONTH) + "");
		return b;
	}

	@Test
	public void solarToLunarAcrossNewYearAndLeapMonth() {
		assertArrayEquals(new int[] { 1990, 4, 18 }, solarToLunar(1990, 5, 12));
		// before the lunar new year the lunar year is the one before
		assertArrayEquals(new int[] { 1989, 12, 24 }, solarToLunar(1990, 1, 20));
		// a new moon close to midnight, Beijing time: the new year falls on this day, not the one before
		assertArrayEquals(new int[] { 2027, 1, 1 }, solarToLunar(2027, 2, 6));
		// 2020 has a leap fourth month: it counts as the fourth, and the fifth follows it
		assertArrayEquals(new int[] { 2020, 4, 30 }, solarToLunar(2020, 5, 22));
		assertArrayEquals(new int[] { 2020, 4, 1 }, solarToLunar(2020, 5, 23));
		assertArrayEquals(new int[] { 2020, 5, 1 }, solarToLunar(2020, 6, 21));
	}

	@Test
	public void dayCountsOnTheDayAheadAndAcrossTheYearsEnd() {
		assertEquals(0, getSolarDays(born(daysFromToday(0))));
		assertEquals(0, getLunarDays(born(daysFromToday(0))));
		assertEquals(15, getSolarDays(born(daysFromToday(15))));
		assertEquals(15, getLunarDays(born(daysFromToday(15))));

		// a date just past comes again next year
		Calendar today = daysFromToday(0);
		for (int back = 1; back <= 2; back++) {
			Calendar past = daysFromToday(-back);
			Calendar next = new GregorianCalendar(past.get(Calendar.YEAR) + 1, past.get(Calendar.MONTH),
					past.get(Calendar.DAY_OF_MONTH), today.get(Calendar.HOUR_OF_DAY), today.get(Calendar.MINUTE));
			long days = Math.round((next.getTimeInMillis() - today.getTimeInMillis()) / (24 * 3600 * 1000.0));
			assertEquals(days, getSolarDays(born(past)));
			// a lunar year has 353 to 385 days (a 30th may skip a year: not that one)
			int[] lunar = solarToLunar(past.get(Calendar.YEAR), past.get(Calendar.MONTH) + 1, past.get(Calendar.DAY_OF_MONTH));
			if (lunar[2] < 30) {
				int count = getLunarDays(born(past));
				assertTrue(count + "", count >= 353 - back && count <= 385 - back);
			}
		}
	}

	@Test
	public void animalAndStarSignBoundaries() {
		assertEquals("马", getAnimal(1990));
		assertEquals("鼠", getAnimal(2020));
		assertEquals("猪", getAnimal(2031));
		assertEquals("摩羯座", getConstellation(1, 19));
		assertEquals("水瓶座", getConstellation(1, 20));
		assertEquals("水瓶座", getConstellation(2, 14));
		assertEquals("双鱼座", getConstellation(2, 19));
		assertEquals("双子座", getConstellation(6, 21));
		assertEquals("巨蟹座", getConstellation(6, 22));
		assertEquals("射手座", getConstellation(12, 21));
		assertEquals("摩羯座", getConstellation(12, 22));
	}
}
