/*
 * Feeds a GridView of users, one cell per UserInfo, each showing a rounded picture and the
 * nickname. The adapter keeps the list it was given and reads it on every call. FriendFragment
 * refills that same list and then calls notifyDataSetChanged to redraw the grid.
 */
package com.valsanex.birthday.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.valsanex.birthday.R;
import com.valsanex.birthday.data.UserInfo;
import com.valsanex.birthday.view.RoundedImageView;

import java.util.List;

public class LVFriendAdapter extends BaseAdapter {

	LayoutInflater inflater;
	BitmapUtils bitmapUtils;
	/**
	 * Held by reference, so getCount and getItem always see the caller's current contents. Changes
	 * should be made on the main thread and followed by notifyDataSetChanged.
	 */
	List<UserInfo> mALUserInfos;
	Context mContext;
	public LVFriendAdapter(Context context,List<UserInfo> mALUserInfo) {
		bitmapUtils = new BitmapUtils(context);
		inflater = LayoutInflater.from(context);
		mALUserInfos = mALUserInfo;
		mContext = context;
	}
	@Override
	public int getCount() {
		return mALUserInfos.size();
	}
	@Override
	public UserInfo getItem(int position) {
		return mALUserInfos.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserInfo userInfo = getItem(position);
		Holder holder;
		// A recycled cell carries its Holder in the tag, so findViewById runs only when a cell is
		// first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.girdview_item, null);
			holder = new Holder();
			holder.mRIVPic = (RoundedImageView) convertView.findViewById(R.id.riv_pic);
			holder.mTVNikename = (TextView) convertView.findViewById(R.id.tv_nikename);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		
		// When there is no picture, the default drawable is set. This replaces whatever image a
		// recycled cell showed for an earlier user.
		if (userInfo.getPic() != null) {
			userInfo.getPic().loadImageThumbnail(mContext, holder.mRIVPic, 300, 300);
		} else {
			holder.mRIVPic.setImageResource(R.drawable.default_pic);
		}
		holder.mTVNikename.setText(userInfo.getNickname());
		return convertView;
	}

	static class Holder{
		RoundedImageView mRIVPic;
		TextView mTVNikename;
	}
}
