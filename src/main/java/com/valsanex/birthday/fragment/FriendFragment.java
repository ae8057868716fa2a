/*
 * Shows a grid of users who share the current user's birth month and day, and opens
 * FriendInfoActivity for a tapped user. Loading is a chain of two async Bmob queries that talk
 * through EventBus. When the tab becomes visible with an empty list, DataUtil.getUserInfo fetches
 * the user's own record. That answer fills mMonth and mDay, which start getDataFriend. Its answer
 * replaces the contents of mALUserInfo, the list the adapter reads, and the grid is told to
 * redraw.
 */
package com.valsanex.birthday.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;

import com.umeng.analytics.MobclickAgent;
import com.valsanex.birthday.R;
import com.valsanex.birthday.activity.FriendInfoActivity;
import com.valsanex.birthday.adapter.LVFriendAdapter;
import com.valsanex.birthday.data.DataUtil;
import com.valsanex.birthday.data.UserInfo;
import com.valsanex.birthday.message.EventType;
import com.valsanex.birthday.message.ResponseMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FriendFragment extends Fragment implements AdapterView.OnItemClickListener {
	
	private String mDay,mMonth;
	/**
	 * The same list object is shared with the adapter, so it is only cleared and refilled, never
	 * reassigned.
	 */
	private List<UserInfo> mALUserInfo = new ArrayList<UserInfo>();
	private GridView mGVFriend;
	private LVFriendAdapter mLVFriendAdapter;
	private BmobUser bmobUser;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_friend, container, false);
		mGVFriend = (GridView) view.findViewById(R.id.gv_friend);
		// 好友列表
		if (mLVFriendAdapter == null) {
			// The adapter is created once per fragment instance. When the view is rebuilt, the
			// same adapter and its list are attached to the new grid.
			mLVFriendAdapter = new LVFriendAdapter(getActivity(), mALUserInfo);
		}
		// This is null when no one is logged in. It is also still null if setUserVisibleHint runs
		// before onCreateView; in both cases no load starts.
		bmobUser = BmobUser.getCurrentUser(getActivity());
		mGVFriend.setAdapter(mLVFriendAdapter);
		mGVFriend.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), FriendInfoActivity.class);
		intent.putExtra("userInfo", mLVFriendAdapter.getItem(position));
		startActivity(intent);
	}
	
	/**
	 * Both query callbacks post here, and EventBus calls this on the main thread, so the list and
	 * the adapter can be touched directly.
	 */
	public void onEventMainThread(ResponseMessage resMsg) {
		// 110: user info loaded, 111: friends loaded
		if (resMsg.getAction() == EventType.ACTION_SEND_DATA_USERINFO) {
			@SuppressWarnings("unchecked")
			List<UserInfo> userInfos = (List<UserInfo>) resMsg.getArg();
			// On an empty reply, mMonth and mDay keep their earlier values (null at first). The
			// friend query runs only with both, since a null would match users with no date.
			if (userInfos.size() > 0) {
				// Only the first returned record supplies the date; any further records for the
				// same user are ignored.
				mMonth = userInfos.get(0).getMonth();
				mDay = userInfos.get(0).getDay();
			}
			if (mMonth != null && mDay != null)
				getDataFriend();
		} else if (resMsg.getAction() == EventType.ACTION_SEND_DATA_FRIEND) {
			@SuppressWarnings("unchecked")
			List<UserInfo> userInfos = (List<UserInfo>) resMsg.getArg();
			// Cleared and refilled in place, so the adapter sees the new rows. An empty reply
			// empties the grid.
			mALUserInfo.clear();
			mALUserInfo.addAll(userInfos);
			if (mLVFriendAdapter != null) {
				mLVFriendAdapter.notifyDataSetChanged();
			}else{
				// This adapter is not attached to the grid here. onCreateView finds it non-null
				// and sets it on the grid.
				mLVFriendAdapter = new LVFriendAdapter(getActivity(), mALUserInfo);
			}
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The load starts only while the list is empty. Once friends are shown, later visibility
		// changes do not query again, but an empty result queries again each time the tab is
		// shown.
		if (mALUserInfo.size() == 0 && isVisibleToUser && bmobUser != null) {
			DataUtil.getUserInfo(getActivity(),bmobUser);
		}
	}
	
	private void getDataFriend() {
		BmobQuery<UserInfo> query = new BmobQuery<UserInfo>();
		// Matches users with the same stored month and day strings and whose show flag is true.
		query.addWhereEqualTo("month", mMonth);
		query.addWhereEqualTo("day", mDay);
		query.addWhereEqualTo("show", true);
		query.findObjects(getActivity(), new FindListener<UserInfo>() {
			@Override
			public void onSuccess(List<UserInfo> object) {
				ResponseMessage mResponseMessage = new ResponseMessage(EventType.ACTION_SEND_DATA_FRIEND, object);
				EventBus.getDefault().post(mResponseMessage);
			}
			@Override
			public void onError(int code, String msg) {
				
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng times the page between onPageStart and onPageEnd, so both calls use the same name,
		// "MainScreen".
		MobclickAgent.onPageStart("MainScreen"); //统计页面
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
}
