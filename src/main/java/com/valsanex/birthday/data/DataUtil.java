/*
 * Looks up the UserInfo records whose userId equals the given Bmob user's objectId. It posts the
 * result list on the default EventBus as a ResponseMessage tagged ACTION_SEND_DATA_USERINFO, where
 * FriendFragment reads the month and day.
 */
package com.valsanex.birthday.data;

import android.content.Context;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;

import com.valsanex.birthday.message.EventType;
import com.valsanex.birthday.message.ResponseMessage;

import de.greenrobot.event.EventBus;

import java.util.List;

public class DataUtil {

	public static void getUserInfo(Context context,BmobUser bmobUser) {
		BmobQuery<UserInfo> query = new BmobQuery<UserInfo>();
		query.addWhereEqualTo("userId", bmobUser.getObjectId());
		// findObjects returns at once and answers later through the listener. An error posts
		// nothing, so subscribers hear only about successful queries.
		query.findObjects(context, new FindListener<UserInfo>() {
			@Override
			public void onSuccess(List<UserInfo> object) {
				// 110: user info loaded
				ResponseMessage mResponseMessage = new ResponseMessage(EventType.ACTION_SEND_DATA_USERINFO, object);
				EventBus.getDefault().post(mResponseMessage);
			}
			@Override
			public void onError(int code, String msg) {

			}
		});
	}

}
