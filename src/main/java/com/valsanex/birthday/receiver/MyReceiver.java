/*
 * Handles a broadcast that may carry a Birthday under the extra "birthday", as the alarms set in
 * Utils do. It shows a toast and posts a status-bar notification with sound that opens
 * SplashActivity when tapped.
 */
package com.valsanex.birthday.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.valsanex.birthday.R;
import com.valsanex.birthday.activity.SplashActivity;
import com.valsanex.birthday.data.Birthday;

public class MyReceiver extends BroadcastReceiver {
	Birthday mBirthday;

	@Override
	public void onReceive(Context context, Intent intent) {

		mBirthday = (Birthday) intent.getSerializableExtra("birthday");
		Toast.makeText(context, "有生日提醒", Toast.LENGTH_SHORT).show();

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification();
		// 设置通知在状态栏显示的图标
		notification.icon = R.drawable.ic_launcher;
		// 通知时在状态栏显示的内容
		notification.tickerText = "最近生日提醒";

		// 通知的默认参数DEFAULT_SOUND, DEFAULT_VIBRATE, DEFAULT_LIGHTS. 如果要全部采用默认值, 用
		// DEFAULT_ALL.
		notification.defaults = Notification.DEFAULT_SOUND;

		notification.audioStreamType = Notification.STREAM_DEFAULT;

		/* 创建intent对象 */
		Intent firstIntent = new Intent(context, SplashActivity.class);
		/* 创建PendingIntent作为设置递延运行的Activity */
		PendingIntent pi = PendingIntent.getActivity(context, 0, firstIntent,
				PendingIntent.FLAG_ONE_SHOT);
		// Without the extra, a generic friend message is shown instead of the person's name.
		if (mBirthday != null) {
			// 设置通知显示的参数
			notification.setLatestEventInfo(context, "生日提醒",
					mBirthday.getName() + ",最近过生日", pi);
		}else {
			// 设置通知显示的参数
			notification.setLatestEventInfo(context, "生日提醒",
					"您的好友,最近过生日", pi);
		}

		// Uses the fixed id 1, so a newer reminder replaces the current notification instead of
		// adding another one.
		notificationManager.notify(1, notification);
	}
}
