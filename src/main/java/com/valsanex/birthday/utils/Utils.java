/*
 * Static helpers. Two schedulers set an alarm that broadcasts BIRTHDAY_NOTIFY with the Birthday
 * attached, one for the solar date and one for the lunar date. There is also a connectivity check,
 * a toast shortcut, and a builder for a device-info JSON string.
 */
package com.valsanex.birthday.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.valsanex.birthday.data.Birthday;

public class Utils {
	/* 设置阳历提醒 */
		public static void setSolarNotify(Context mContext, Birthday birthday){
			// The alarm time is the number of days until the solar birthday minus the reminder
			// lead; for example, 10 days with notify "3" gives 7, so the alarm fires in 7 ×
			// 86,400,000 ms.
			int daysSolar;

			daysSolar = LunarCalendar.getSolarDays(birthday);

			/* 提前提醒 启用定时器，启动的广播是BIRTHDAY_NOTIFY */
			Intent intent = new Intent("BIRTHDAY_NOTIFY");
			intent.putExtra("birthday", birthday);

			/* request code 需要保证每条数据的不同 */
			PendingIntent pi = PendingIntent
					.getBroadcast(
							mContext,
							("solar" + birthday.getObjectId()).hashCode(),
							intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// The request code comes from the record's objectId, so each birthday has its own
			// solar PendingIntent, and FLAG_UPDATE_CURRENT puts this Birthday in its extra.
			AlarmManager am = (AlarmManager) mContext
					.getSystemService(Context.ALARM_SERVICE);
			// Clears any alarm already set for this birthday's solar reminder before setting the
			// new one.
			am.cancel(pi);

			/* 默认提前一天提醒 */
			int tmp;
			// An empty notify means one day ahead; a null notify is not equal to "", so it reaches
			// parseInt and throws NumberFormatException.
			if ("".equals(birthday.getNotify()))
				tmp = daysSolar - 1;
			else
				tmp = daysSolar - Integer.parseInt(birthday.getNotify());

			/* 已到提醒时间，立即提醒 */
			if (tmp <= 0) {
				// If the lead already covers the remaining days, as with 1 day left and notify "2"
				// giving -1, the alarm fires at once.
				am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
						pi);
			}
			/* 设置定时器 */
			else {
				// The 1000L keeps the product in long arithmetic; in int it would overflow past
				// about 24 days, because 25 × 86,400,000 exceeds 2^31 − 1.
				am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
						+ tmp * 1000L * 3600 * 24, pi);
			}
		}

		/* 设置阴历提醒 */
		public static void setLunarNotify(Context mContext, Birthday birthday) {
			// Mirrors setSolarNotify with the days from getLunarDays; a separate request code lets
			// both alarms coexist for one birthday.
			int daysLunar;

			/* 阴历计算 */
			daysLunar = LunarCalendar.getLunarDays(birthday);

			/* 提前提醒,启用定时器，启动的广播是BIRTHDAY_NOTIFY */
			Intent intent = new Intent("BIRTHDAY_NOTIFY");
			intent.putExtra("birthday", birthday);
			// Its own request code, apart from every solar one, as in setSolarNotify.
			PendingIntent pi = PendingIntent.getBroadcast(
					mContext,
					("lunar" + birthday.getObjectId()).hashCode(),
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) mContext
					.getSystemService(Context.ALARM_SERVICE);
			// Cancels only the earlier lunar alarm for this record; the solar one has a different
			// request code and is left untouched.
			am.cancel(pi);

			/* 默认提前一天提醒 */
			int tmp;
			// The same rule as the solar case, written with the test inverted: a non-empty notify
			// is parsed as the lead in days, otherwise one day is used.
			if (!"".equals(birthday.getNotify()))
				/* 用户自定义提醒时间 */
				tmp = daysLunar - Integer.parseInt(birthday.getNotify());
			else
				tmp = daysLunar - 1;

			/* 已到提醒时间，立即提醒 */
			if (tmp <= 0) {
				am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
						pi);

			}
			/* 设置定时器 */
			else {
				am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
						+ tmp * 1000L * 3600 * 24, pi);
			}
		}

		/**
		 * Returns true only when there is an active network that reports itself connected; a
		 * missing service or no network gives false.
		 */
		public static boolean isConnected(Context context) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo network = cm.getActiveNetworkInfo();
				if (network != null && network.isConnected()
						&& network.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Turns a string resource id into its text before showing a short toast.
		 */
		public static void showShort(Context context, int string_id) {
			String tip = context.getResources().getString(string_id);
			Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
		}

		/**
		 * Builds JSON with "mac" and "device_id". The device id falls back from the telephony id
		 * to the MAC and then to ANDROID_ID, and any exception along the way returns null instead
		 * of JSON.
		 */
		public static String getDeviceInfo(Context context) {
			try {
				org.json.JSONObject json = new org.json.JSONObject();
				android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				String device_id = tm.getDeviceId();
				android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				String mac = wifi.getConnectionInfo().getMacAddress();
				json.put("mac", mac);
				if (TextUtils.isEmpty(device_id)) {
					device_id = mac;
				}
				// Reached only when both the telephony id and the MAC are empty.
				if (TextUtils.isEmpty(device_id)) {
					device_id = android.provider.Settings.Secure.getString(
							context.getContentResolver(),
							android.provider.Settings.Secure.ANDROID_ID);
				}
				json.put("device_id", device_id);
				return json.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
}
