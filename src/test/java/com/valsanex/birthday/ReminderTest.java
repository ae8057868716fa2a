/*
 * Checks the alarms Utils schedules for solar and lunar birthdays, and the broadcast a fired alarm
 * sends. The tests read Robolectric's scheduled alarms and round the gap from now to whole days.
 * daysToAlarm also cancels the alarm it reads, so each following call in the same test again finds
 * exactly one.
 */
package com.valsanex.birthday;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.bmob.v3.BmobUser;

import com.valsanex.birthday.activity.MainActivity;
import com.valsanex.birthday.activity.SplashActivity;
import com.valsanex.birthday.data.Birthday;
import com.valsanex.birthday.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** Job 14: synced birthdays set alarms, whose broadcast posts the reminder. */
public class ReminderTest extends AppTestBase {
	/**
	 * Milliseconds in a day, used to turn alarm trigger times into whole days.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	/**
	 * The date is today plus daysAhead, so both the solar and the lunar count come out as
	 * daysAhead, which the lunar checks below rely on.
	 */
	private static Birthday birthday(int daysAhead, String notify) {
		Calendar date = daysFromToday(daysAhead);
		Birthday b = new Birthday();
		b.setName("kim");
		b.setNotify(notify);
		b.setYear(date.get(Calendar.YEAR) + "");
		b.setMonth(date.get(Calendar.MONTH) + 1 + "");
		b.setDay(date.get(Calendar.DAY_OF_MONTH) + "");
		return b;
	}

	/** How many whole days from now the only alarm is set for; the alarm is then cleared. */
	private static long daysToAlarm(AlarmManager am) {
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
		assertEquals(1, alarms.size());
		// Rounding instead of truncating absorbs the time elapsed since scheduling: an alarm 9
		// days minus a few milliseconds away still gives 9.
		long days = Math.round((alarms.get(0).triggerAtTime - System.currentTimeMillis()) / (double) DAY);
		// Cancelling empties the shadow's list, so the next set call in
		// reminderComesNotifyDaysAheadOrAtOnceWhenReached is again the only alarm.
		am.cancel(alarms.get(0).operation);
		return days;
	}

	@Test
	public void syncSetsAlarmsWhoseBroadcastPostsTheReminder() {
		BmobUser user = signUpAndLogin(unique("remind"));
		// An empty notify means one day ahead, so a birthday 4 days away gets its alarms at 3.
		saveBirthday(user.getObjectId(), "lee", daysFromToday(4), "");
		MainActivity main = start(MainActivity.class);
		waitForRows(list(main, 0), 1);

		// a solar and a lunar alarm, both a day before the birthday
		AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
		// One solar and one lunar alarm for the single synced row.
		assertEquals(2, alarms.size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
			assertEquals(3, Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / (double) DAY));
		}

		// Firing sends the alarm's broadcast, whose receiver shows the toast and posts
		// notification 1, and tapping that notification opens the splash screen.
		shadowOf(am).fireAlarm(alarms.get(0));
		settle();
		assertEquals("有生日提醒", ShadowToast.getTextOfLatestToast());
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(1);
		assertEquals("lee,最近过生日", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void birthdaysSharingADateOrItsDigitsKeepTheirOwnAlarms() {
		Context context = RuntimeEnvironment.getApplication();
		// 2000-2-5 is lunar 2000-1-1, whose digits are those of the solar 2000-1-1
		String[][] rows = { { "a1", "2000", "2", "5" }, { "b2", "2000", "1", "1" }, { "c3", "2000", "2", "5" } };
		// a1 and c3 share a date, and b2's solar digits equal a1's lunar digits, yet each row must
		// keep both of its own alarms, six in all.
		for (String[] row : rows) {
			Birthday b = new Birthday();
			b.setObjectId(row[0]);
			b.setName("n" + row[0]);
			b.setNotify("");
			b.setYear(row[1]);
			b.setMonth(row[2]);
			b.setDay(row[3]);
			Utils.setSolarNotify(context, b);
			Utils.setLunarNotify(context, b);
		}
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		List<String> names = new ArrayList<String>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			// Each pending intent carries its Birthday as the "birthday" extra, so the names show
			// whose alarms were kept.
			Birthday b = (Birthday) shadowOf(alarm.operation).getSavedIntent().getSerializableExtra("birthday");
			names.add(b.getName());
		}
		Collections.sort(names);
		assertEquals(Arrays.asList("na1", "na1", "nb2", "nb2", "nc3", "nc3"), names);
	}

	@Test
	public void reminderComesNotifyDaysAheadOrAtOnceWhenReached() {
		Context context = RuntimeEnvironment.getApplication();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// an empty notify means one day ahead
		Utils.setSolarNotify(context, birthday(10, ""));
		assertEquals(9, daysToAlarm(am));
		Utils.setLunarNotify(context, birthday(10, ""));
		assertEquals(9, daysToAlarm(am));
		// A notify of 3 moves the alarm to three days before the birthday: 10 - 3 = 7.
		Utils.setSolarNotify(context, birthday(10, "3"));
		assertEquals(7, daysToAlarm(am));
		Utils.setLunarNotify(context, birthday(10, "3"));
		assertEquals(7, daysToAlarm(am));
		// a reminder day already reached fires at once
		Utils.setSolarNotify(context, birthday(2, "5"));
		// Two days away with five days' notice puts the reminder day three days in the past, so
		// the alarm is set for now.
		assertEquals(0, daysToAlarm(am));
		// One day away with the default one-day notice reaches the reminder day today.
		Utils.setLunarNotify(context, birthday(1, ""));
		assertEquals(0, daysToAlarm(am));
	}
}
