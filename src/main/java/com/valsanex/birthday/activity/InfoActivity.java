/*
 * Shows the details of one birthday record passed in under the "info" extra: its picture, name,
 * solar and lunar dates, note fields, zodiac animal and constellation. Editing and deleting both
 * need the user captured when the screen opens. A successful delete posts a request to reload data
 * from the network, then closes the screen. The activity also listens for data responses. When a
 * list arrives that holds a record with the same objectId, it swaps that record in and redraws.
 */
package com.valsanex.birthday.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.DeleteListener;

import com.umeng.analytics.MobclickAgent;
import com.valsanex.birthday.R;
import com.valsanex.birthday.application.ImageCacheInstance;
import com.valsanex.birthday.data.Birthday;
import com.valsanex.birthday.message.EventType;
import com.valsanex.birthday.message.ReqMessage;
import com.valsanex.birthday.message.ResponseMessage;
import com.valsanex.birthday.utils.FileCache;
import com.valsanex.birthday.utils.LunarCalendar;
import com.valsanex.birthday.view.RoundedImageView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * The record being displayed can be replaced while the screen is open, so every view is refilled
 * from mBirthday rather than cached values.
 */
public class InfoActivity extends Activity implements View.OnClickListener {

	private TextView mTVEdit, mTVName, mTVSolar, mTVLunar, mTVRemark,
			mTVNotify, mTVAnimal, mConstellation;
	private RoundedImageView mRIVPic;
	private Button mBtnDelete;
	/**
	 * Set from the launching intent and later replaced by a matching record from a data response;
	 * it must be non-null before setData runs.
	 */
	private Birthday mBirthday;
	private ImageView mIVBack;
	/**
	 * A snapshot of the logged-in user taken once in onCreate; the edit and delete checks use this
	 * value even if login state changes later.
	 */
	private BmobUser bmobUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any view setup and unregistered in onDestroy, so responses can reach
		// onEventMainThread for the whole life of the activity.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_info);
		bmobUser = BmobUser.getCurrentUser(this);
		// The launching intent must carry a Birthday under "info"; without it mBirthday is null
		// and setData fails on its first access.
		mBirthday = (Birthday) getIntent().getSerializableExtra("info");
		initView();
		// onResume calls setData again right after this, so the views are refilled each time the
		// screen comes back to the front.
		setData();
	}

	private void initView() {
		mTVEdit = (TextView) findViewById(R.id.tv_edit);
		mTVEdit.setOnClickListener(this);
		mRIVPic = (RoundedImageView) findViewById(R.id.iv_pic);
		mTVName = (TextView) findViewById(R.id.tv_nikename);
		mTVSolar = (TextView) findViewById(R.id.tv_solar);
		mTVLunar = (TextView) findViewById(R.id.tv_lunar);
		mTVNotify = (TextView) findViewById(R.id.tv_notify);
		mTVRemark = (TextView) findViewById(R.id.tv_remark);
		mBtnDelete = (Button) findViewById(R.id.btn_delete);
		mBtnDelete.setOnClickListener(this);
		mTVAnimal = (TextView) findViewById(R.id.tv_animal);
		mConstellation = (TextView) findViewById(R.id.tv_constellation);
		mIVBack = (ImageView) findViewById(R.id.iv_back);
		mIVBack.setOnClickListener(this);
	}

	/**
	 * The picture is looked up in order: memory cache, then the file <objectId>.png under the
	 * cache directory, then the remote thumbnail, then the default image.
	 */
	private void setData() {
		Bitmap bitmap = ImageCacheInstance.imageCache
				.getBitmapFromMemoryCache(mBirthday.getObjectId());
		if (bitmap != null)
			mRIVPic.setImageBitmap(bitmap);
		else {
			String name = FileCache.getCacheDirectory(this)
					+ mBirthday.getObjectId() + ".png";
			Bitmap oldmap = BitmapFactory.decodeFile(name);
			if (oldmap == null) {
				if (mBirthday.getPic() != null)
					mBirthday.getPic().loadImageThumbnail(this, mRIVPic, 500,
							500);
				else
					mRIVPic.setImageResource(R.drawable.default_pic);
			} else
				mRIVPic.setImageBitmap(oldmap);
		}
		mTVName.setText(mBirthday.getName());
		// Year, month and day are stored as strings and joined as-is, e.g. "1990", "3", "7" gives
		// "1990年3月7日".
		mTVSolar.setText(mBirthday.getYear() + "年" + mBirthday.getMonth() + "月"
				+ mBirthday.getDay() + "日");
		// The stored strings are parsed here, so a non-numeric or empty field throws
		// NumberFormatException. The returned array is read as lunar year, month and day at
		// indexes 0, 1 and 2.
		int[] lunarDate = LunarCalendar.solarToLunar(
				Integer.parseInt(mBirthday.getYear()),
				Integer.parseInt(mBirthday.getMonth()),
				Integer.parseInt(mBirthday.getDay()));
		mTVLunar.setText(lunarDate[0] + "年" + lunarDate[1] + "月" + lunarDate[2] + "日");
		mTVNotify.setText(mBirthday.getNotify());
		mTVRemark.setText(mBirthday.getRemark());
		// Both the animal and the constellation are taken from the solar date fields, not from the
		// lunar result above.
		mTVAnimal.setText(LunarCalendar.getAnimal(Integer
				.parseInt(mBirthday.getYear())));
		mConstellation.setText(LunarCalendar.getConstellation(
				Integer.parseInt(mBirthday.getMonth()),
				Integer.parseInt(mBirthday.getDay())));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_edit:
			if (bmobUser == null) {
				Toast.makeText(InfoActivity.this, "必须登录才能编辑", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("info", mBirthday);
				intent.putExtras(bundle);
				intent.setClass(InfoActivity.this, EditActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_delete:
			if (bmobUser == null) {
				Toast.makeText(InfoActivity.this, "必须登录才能删除",
						Toast.LENGTH_SHORT).show();
			} else {
				// A fresh object carrying only the objectId is enough to name the record to delete
				// on the server.
				Birthday b = new Birthday();
				b.setObjectId(mBirthday.getObjectId());
				b.delete(InfoActivity.this, new DeleteListener() {

					@Override
					public void onSuccess() {
						Toast.makeText(InfoActivity.this, "删除成功",
								Toast.LENGTH_SHORT).show();
						// After a delete, a network reload is requested so other subscribers can
						// refresh their lists before this screen closes.
						ReqMessage mReqRecommend = new ReqMessage(EventType.ACTION_GET_DATA_NETWORK);
						EventBus.getDefault().post(mReqRecommend);
						finish();
					}

					// On failure the screen stays open and the record is unchanged.
					@Override
					public void onFailure(int code, String msg) {
						Toast.makeText(InfoActivity.this, "删除失败",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	public void onEventMainThread(ResponseMessage resMsg) {
		// Only ACTION_SEND_DATA responses are handled; the payload is cast to a list of Birthday,
		// and a null list is ignored.
		if (resMsg.getAction() == EventType.ACTION_SEND_DATA) {
			List<Birthday> mListBirthday = (List<Birthday>) resMsg.getArg();
			if (mListBirthday != null) {
				for (Birthday b : mListBirthday) {
					// Only the first record whose objectId matches is taken. The redraw goes
					// through onResume, which calls setData again.
					if (b.getObjectId().equals(mBirthday.getObjectId())) {
						mBirthday = b;
						onResume();
						break;
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setData();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
