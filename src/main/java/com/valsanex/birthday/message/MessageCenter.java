/*
 * A single instance subscribes to the default EventBus and handles ReqMessage events on a
 * background thread. A network request queries the backend for the current user's Birthday
 * records, and a success reposts them as ACTION_ADD_SQLITE. That action rebuilds the local table,
 * which also schedules the reminders, and then posts ACTION_GET_DATA_LOCATION. That in turn reads
 * the table and posts a ResponseMessage with ACTION_SEND_DATA. A network error skips straight to
 * reading the local table.
 */
package com.valsanex.birthday.message;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;

import com.valsanex.birthday.data.Birthday;
import com.valsanex.birthday.utils.OperatorDB;
import com.valsanex.birthday.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MessageCenter {
	private static MessageCenter uniqueInstance = null;
	private Context mContext;

	/**
	 * 订阅EventBus
	 * 
	 * @param context
	 */
	private MessageCenter(Context context) {
		mContext = context;
		if (uniqueInstance != null) {
			EventBus.getDefault().unregister(uniqueInstance);
		}
		uniqueInstance = this;
		// Registration makes EventBus call onEventBackgroundThread off the posting thread, which
		// the blocking database and download work in OperatorDB depends on.
		EventBus.getDefault().register(this);
	}

	/**
	 * Creates the instance lazily; only the context from the first call is kept, and later
	 * contexts are ignored.
	 */
	public static MessageCenter getInstance(Context context) {
		if (uniqueInstance == null) {
			uniqueInstance = new MessageCenter(context);
		}
		return uniqueInstance;
	}

	/**
	 * 请求处理事件中心
	 * 
	 * @param reqmsg
	 */
	public void onEventBackgroundThread(ReqMessage reqmsg) {
		// Actions other than the four handled here are ignored.
		if (reqmsg.getAction() == EventType.ACTION_GET_DATA_NETWORK) {
			getDataNetWork();
		}else if (reqmsg.getAction() == EventType.ACTION_GET_DATA_LOCATION) {
			getDataSQLite();
		}else if (reqmsg.getAction() == EventType.ACTION_ADD_DATE) {
			// Adding a date reloads everything from the server rather than touching the local
			// table directly.
			getDataNetWork();
		}else if (reqmsg.getAction() == EventType.ACTION_ADD_SQLITE) {
			// The payload must be a List<Birthday>, as posted by the network success callback
			// below; any other payload fails this cast.
			List<Birthday> mListBirthday = (List<Birthday>) reqmsg.getArg();
			storageSQLite(mListBirthday);
			// The read is posted as a separate event after the table has been rebuilt, so the page
			// receives the freshly stored rows.
			ReqMessage mReqRecommend = new ReqMessage(EventType.ACTION_GET_DATA_LOCATION);
			EventBus.getDefault().post(mReqRecommend);
		}
	}
	
	/**
	 * 将数据存放到sqlite数据库中
	 */
	private void storageSQLite(List<Birthday> object) {
		OperatorDB dbHelper = new OperatorDB(
				mContext);
		SQLiteDatabase db = dbHelper.create();
		dbHelper.insertAll(db, object);
		dbHelper.close(db);
	}

	/**
	 * 从sqlite数据库中读取生日信息并发送
	 */
	private void getDataSQLite() {
		OperatorDB dbHelper = new OperatorDB(mContext);
		SQLiteDatabase db = dbHelper.create();
		// search closes the database itself before returning.
		List<Birthday> mLVBirthday = dbHelper.search(db);
		ResponseMessage mResRecommend = new ResponseMessage(EventType.ACTION_SEND_DATA, mLVBirthday);
		EventBus.getDefault().post(mResRecommend);
	}

	/* 从服务器获得数据 */
	private void getDataNetWork() {
		final BmobUser bmobUser = BmobUser.getCurrentUser(mContext);

		// With no logged-in user or no connection, nothing is fetched and no response is posted at
		// all.
		if (bmobUser != null && Utils.isConnected(mContext)) {
			String userId = bmobUser.getObjectId();
			BmobQuery<Birthday> query = new BmobQuery<Birthday>();
			query.addWhereEqualTo("userId", userId);
			// The callback runs asynchronously; on success it posts an event instead of writing,
			// so storage happens through onEventBackgroundThread.
			query.findObjects(mContext, new FindListener<Birthday>() {
				@Override
				public void onSuccess(List<Birthday> object) {
					
					/* 获取的内容放入数据库 */
					ReqMessage mReqRecommend = new ReqMessage(EventType.ACTION_ADD_SQLITE,object);
					EventBus.getDefault().post(mReqRecommend);
					
				}

				@Override
				public void onError(int code, String msg) {
					// The local table is still answered, so the caller gets a list even when the
					// server query fails.
					getDataSQLite();
				}
			});
		}
	}
}
