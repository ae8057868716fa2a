/*
 * Main screen. It holds a sliding side menu and a four-page view pager (solar, lunar, friends,
 * messages) driven by bottom tab labels. On creation it starts the update check, the analytics
 * config and the message center, and registers itself and three of the fragments on the event bus.
 * It then posts a request for local or network data, depending on login and connectivity. User
 * info responses fill in the menu avatar. The menu offers the profile settings, feedback, about,
 * and logout or login.
 */
package com.valsanex.birthday.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.valsanex.birthday.R;
import com.valsanex.birthday.adapter.VPMainAdapter;
import com.valsanex.birthday.data.DataUtil;
import com.valsanex.birthday.data.UserInfo;
import com.valsanex.birthday.fragment.FriendFragment;
import com.valsanex.birthday.fragment.LunarFragment;
import com.valsanex.birthday.fragment.MsgFragment;
import com.valsanex.birthday.fragment.SolarFragment;
import com.valsanex.birthday.message.MessageCenter;
import com.valsanex.birthday.message.EventType;
import com.valsanex.birthday.message.ReqMessage;
import com.valsanex.birthday.message.ResponseMessage;
import com.valsanex.birthday.utils.Utils;
import com.valsanex.birthday.view.MyViewPager;
import com.valsanex.birthday.view.RoundedImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private ImageView mBtnLeft, mIVAdd;
	private TextView mTVSolar, mTVLunar, mTVFriend, mTVMsg;
	private MyViewPager mVPMain;
	/**
	 * Order matters: the index of each fragment here is the page number the tab clicks pass to
	 * setCurrentItem, from 0 for solar to 3 for messages.
	 */
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	private PagerAdapter mPgAdapter;
	private SlidingMenu mSMMenu;
	private RelativeLayout mRLSMFeedback, mRLSMAbout, mRLSMSetting, mRLSMExit;
	private SolarFragment mSolarFragment;
	private LunarFragment mLunarFragment;
	private FriendFragment mFriendFragment;
	private MsgFragment mMsgFragment;
	private RoundedImageView mRIVSMPic;
	private TextView mTVSMName, mTVExit;
	private BmobUser bmobUser;
	/**
	 * Stays null until a user-info response with exactly one entry arrives, so the settings screen
	 * may receive a null "info" extra.
	 */
	private UserInfo mUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UmengUpdateAgent.update(MainActivity.this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		MobclickAgent.updateOnlineConfig(this);
		// The message center is set up before registration and before setUserInfo posts its first
		// request.
		MessageCenter.getInstance(MainActivity.this);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_main);
		initView();
		setUserInfo();
	}

	private void initView() {
		mSMMenu = new SlidingMenu(this);
		// Attaching the sliding menu first makes its views, such as riv_sm_image and the rl_sm_*
		// rows, available to the lookups that follow.
		initSlidingMenu(mSMMenu);
		mRIVSMPic = (RoundedImageView) findViewById(R.id.riv_sm_image);
		mTVSMName = (TextView) findViewById(R.id.tv_sm_name);
		mRLSMSetting = (RelativeLayout) findViewById(R.id.rl_sm_setting);
		mRLSMSetting.setOnClickListener(this);
		mTVExit = (TextView) findViewById(R.id.tv_sm_exit);
		mRLSMExit = (RelativeLayout) findViewById(R.id.rl_sm_exit);
		mRLSMExit.setOnClickListener(this);
		mRLSMFeedback = (RelativeLayout) findViewById(R.id.rl_sm_feedback);
		mRLSMFeedback.setOnClickListener(this);
		mRLSMAbout = (RelativeLayout) findViewById(R.id.rl_sm_about);
		mRLSMAbout.setOnClickListener(this);
		mBtnLeft = (ImageView) findViewById(R.id.iv_menu);
		mBtnLeft.setOnClickListener(this);
		mIVAdd = (ImageView) findViewById(R.id.iv_add);
		mIVAdd.setOnClickListener(this);
		mSolarFragment = new SolarFragment();
		mLunarFragment = new LunarFragment();
		mFriendFragment = new FriendFragment();
		mMsgFragment = new MsgFragment();
		// The three fragments are registered here, before setUserInfo posts its request, so they
		// are subscribed before any response. The message fragment is added to the pager but not
		// registered.
		EventBus.getDefault().register(mSolarFragment);
		EventBus.getDefault().register(mLunarFragment);
		EventBus.getDefault().register(mFriendFragment);
		fragmentList.add(mSolarFragment);
		fragmentList.add(mLunarFragment);
		fragmentList.add(mFriendFragment);
		fragmentList.add(mMsgFragment);
		mVPMain = (MyViewPager) findViewById(R.id.vp_main);
		mPgAdapter = new VPMainAdapter(getSupportFragmentManager(), fragmentList);
		mVPMain.setAdapter(mPgAdapter);
		mTVSolar = (TextView) findViewById(R.id.tv_solar);
		mTVLunar = (TextView) findViewById(R.id.tv_lunar);
		mTVFriend = (TextView) findViewById(R.id.tv_friend);
		mTVMsg = (TextView) findViewById(R.id.tv_msg);
		mTVSolar.setOnClickListener(this);
		mTVLunar.setOnClickListener(this);
		mTVFriend.setOnClickListener(this);
		mTVMsg.setOnClickListener(this);
		// Starting state mirrors the solar tab click: solar is highlighted and page 0 is shown.
		mTVLunar.setTextColor(getResources().getColor(
				R.color.buttom_guide_unselect));
		mTVSolar.setTextColor(getResources()
				.getColor(R.color.buttom_guide_select));
		mTVFriend.setTextColor(getResources().getColor(
				R.color.buttom_guide_unselect));
		mTVMsg.setTextColor(getResources().getColor(
				R.color.buttom_guide_unselect));
		mVPMain.setCurrentItem(0);
		// With four pages, a limit of 4 keeps every page's fragment alive while switching tabs.
		mVPMain.setOffscreenPageLimit(4);
	}

	private void initSlidingMenu(SlidingMenu sm) {
		sm.setMode(SlidingMenu.LEFT);// 设置左右滑菜单
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);// 设置要使菜单滑动，触屏的范围
		sm.setBehindWidth(getResources().getDimensionPixelSize(R.dimen.menu_width));// 设置菜单宽度
		sm.setFadeDegree(0.35f);// 设置淡入淡出的比例
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);// 设置要使菜单滑动，触屏的范围
		sm.setShadowDrawable(R.drawable.shadow);// 设置阴影图片
		sm.setFadeEnabled(true);// 设置滑动时菜单的是否淡入淡出
		sm.setBehindScrollScale(0.333f);// 设置滑动时拖拽效果
		sm.setMenu(R.layout.sm);
		sm.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
	}

	private void setUserInfo() {
		bmobUser = BmobUser.getCurrentUser(MainActivity.this);
		// A guest user or no connection falls back to local data and guest labels. Only a
		// logged-in, online user gets the network request, the username and the user-info lookup.
		if (bmobUser == null || !Utils.isConnected(this)) {
			ReqMessage mReqRecommend = new ReqMessage(EventType.ACTION_GET_DATA_LOCATION);
			EventBus.getDefault().post(mReqRecommend);
			mTVSMName.setText(getResources().getString(R.string.main_null));
			mTVExit.setText(getResources().getString(R.string.sm_login));
		} else {
			ReqMessage mReqRecommend = new ReqMessage(EventType.ACTION_GET_DATA_NETWORK);
			EventBus.getDefault().post(mReqRecommend);
			mTVExit.setText(getResources().getString(R.string.sm_exit));
			mTVSMName.setText(bmobUser.getUsername());
			// The user-info result is handled in onEventMainThread, which sets mUserInfo and the
			// avatar.
			DataUtil.getUserInfo(this, bmobUser);
		}
	}

	@Override
	public void onBackPressed() {
		// Same double-press rule as the login screen: a second back within 2000 ms of the last
		// ends the process, otherwise a hint is shown. This class keeps its own static timestamp.
		if (firstTime + 2000 > System.currentTimeMillis()) {
			super.onBackPressed();
			finish();
			System.exit(0);
		} else
			Utils.showShort(
					MainActivity.this, R.string.double_exit);
		firstTime = System.currentTimeMillis();
	}

	private static long firstTime;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tab click highlights its own label, greys out the other three, and moves the pager
		// to that fragment's index in fragmentList.
		case R.id.tv_solar:
			mTVLunar.setTextColor(getResources().getColor(
					R.color.buttom_guide_unselect));
			mTVSolar.setTextColor(getResources().getColor(
					R.color.buttom_guide_select));
			mTVFriend.setTextColor(getResources().getColor(
					R.color.buttom_guide_unselect));
			mTVMsg.setTextColor(getResources().getColor(
					R.color.buttom_guide_unselect));
			mVPMain.setCurrentItem(0);
			break;
		case R.id.tv_lunar:
			mTVFriend.setTextColor(getResources().getColor(
					R.color.buttom_guide_unselect));
			mTVMsg.setTextColor(getResources().getColor(
					R.color.buttom_guide_unselect));
			mTVLunar.setTextColor(getResources().getColor(
					R.color.buttom_guide_select));
			mTVSolar.setTextColor(getResources().getColor(
					R.color.buttom_guide_unselect));
			mVPMain.setCurrentItem(1);
			break;
		case R.id.iv_menu:
			mSMMenu.showMenu();
			break;
		case R.id.iv_add:
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, AddActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_friend:
			mTVFriend.setTextColor(getResources().getColor(
					R.color.buttom_guide_select));
			mTVMsg.setTextColor(getResources().getColor(
					R.color.buttom_guide_unselect));
			mTVLunar.setTextColor(getResources().getColor(
					R.color.buttom_guide_unselect));
			mTVSolar.setTextColor(getResources().getColor(
					R.color.buttom_guide_unselect));
			mVPMain.setCurrentItem(2);
			break;
		case R.id.tv_msg:
			mTVFriend.setTextColor(getResources().getColor(
					R.color.buttom_guide_unselect));
			mTVMsg.setTextColor(getResources().getColor(
					R.color.buttom_guide_select));
			mTVLunar.setTextColor(getResources().getColor(
					R.color.buttom_guide_unselect));
			mTVSolar.setTextColor(getResources().getColor(
					R.color.buttom_guide_unselect));
			mVPMain.setCurrentItem(3);
			break;
		case R.id.rl_sm_about:
			Intent intent3 = new Intent();
			intent3.setClass(MainActivity.this, AboutActivity.class);
			startActivity(intent3);
			break;
		// The same row serves as logout for a logged-in user and as login for a guest (its label
		// is set in setUserInfo). Either way it returns to the login screen and closes this one.
		case R.id.rl_sm_exit:
			if (bmobUser != null) {
				BmobUser.logOut(this);
			}
			Intent intent2 = new Intent();
			intent2.setClass(MainActivity.this, LoginActivity.class);
			startActivity(intent2);
			finish();
			break;
		case R.id.rl_sm_feedback:
			FeedbackAgent agent = new FeedbackAgent(MainActivity.this);
			agent.startFeedbackActivity();
			break;
		case R.id.rl_sm_setting:
			// The settings screen needs a logged-in user captured at creation; guests get the
			// main_login hint instead.
			if (bmobUser != null) {
				Intent intent1 = new Intent();
				Bundle b = new Bundle();
				b.putSerializable("info", mUserInfo);
				intent1.putExtras(b);
				intent1.setClass(MainActivity.this, SettingPersionActivity.class);
				startActivity(intent1);
			} else
				Utils.showShort(this, R.string.main_login);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	public void onEventMainThread(ResponseMessage resMsg) {
		if (resMsg.getAction() == EventType.ACTION_SEND_DATA_USERINFO) {
			List<UserInfo> userInfos = (List<UserInfo>) resMsg.getArg();
			// Only a response with exactly one user entry is used; empty or multi-entry lists
			// leave the avatar unchanged.
			if (userInfos.size() == 1) {
				mUserInfo = userInfos.get(0);
				setUserInfoPic();
			}
		}
	}

	/**
	 * The remote thumbnail is loaded only for a logged-in user whose info has a picture while the
	 * device is online. Every other case shows the default picture.
	 */
	private void setUserInfoPic() {
		if (bmobUser != null) {
			if (mUserInfo.getPic() != null && Utils.isConnected(MainActivity.this)) {
				mUserInfo.getPic()
						.loadImageThumbnail(MainActivity.this, mRIVSMPic, 500, 500);
			} else {
				mRIVSMPic
						.setImageResource(R.drawable.default_pic);
			}
		} else
			mRIVSMPic.setImageResource(R.drawable.default_pic);
	}

	@Override
	public void onResume() {
		super.onResume();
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
		// Unregisters the activity and the same three fragments registered in initView, keeping
		// registration and removal paired.
		EventBus.getDefault().unregister(this);
		EventBus.getDefault().unregister(mSolarFragment);
		EventBus.getDefault().unregister(mLunarFragment);
		EventBus.getDefault().unregister(mFriendFragment);
	}
}
