/*
 * Covers the settings screen, which saves and reloads the signed-in user's UserInfo, and the
 * friend tab, which lists visible users born on the same month and day. The place comes from the
 * location.* system properties, and clearPlace removes them after each test so they do not reach
 * other tests. saveProfile puts UserInfo rows straight into the cloud store. openSettings settles
 * pending work, so the form has loaded before anything is asserted.
 */
package com.valsanex.birthday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import cn.bmob.v3.BmobUser;

import com.valsanex.birthday.activity.FriendInfoActivity;
import com.valsanex.birthday.activity.MainActivity;
import com.valsanex.birthday.activity.SettingPersionActivity;
import com.valsanex.birthday.data.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 16 and 17: the own profile, and the users born on the same day. */
public class ProfileTest extends AppTestBase {

	@After
	public void clearPlace() {
		System.clearProperty("location.province");
		System.clearProperty("location.city");
		System.clearProperty("location.district");
	}

	private static UserInfo saveProfile(String userId, String nickname, String month, String day, boolean show) {
		UserInfo info = new UserInfo();
		info.setUserId(userId);
		info.setNickname(nickname);
		info.setSex("男");
		info.setYear("1995");
		info.setMonth(month);
		info.setDay(day);
		// The phone is "138" + month + day, so month 7 and day 21 give 138721, the number the SMS
		// intent below targets.
		info.setPhone("138" + month + day);
		info.setProvince("浙江省");
		info.setCity("杭州市");
		info.setDistrict("西湖区");
		info.setShow(show);
		return store(info);
	}

	private SettingPersionActivity openSettings(MainActivity main) {
		click(main, R.id.rl_sm_setting);
		SettingPersionActivity setting = (SettingPersionActivity) follow(main);
		// settle lets the screen's pending queries answer before callers read the form.
		settle();
		return setting;
	}

	@Test
	public void settingsSaveLoadAndUpdateTheProfile() {
		System.setProperty("location.province", "广东省");
		System.setProperty("location.city", "深圳市");
		System.setProperty("location.district", "南山区");
		signUpAndLogin(unique("person"));
		MainActivity main = start(MainActivity.class);

		// no profile yet: the form is empty but for the place
		SettingPersionActivity first = openSettings(main);
		// With no stored profile, the latest dialog is no longer showing once the query has
		// answered.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		// This label joins province and city from the location properties with a hyphen and leaves
		// out the district.
		assertEquals("广东省-深圳市", text(first, R.id.tv_nikename));
		type(first, R.id.tv_nickname, "小明");
		type(first, R.id.tv_qq, "12345");
		type(first, R.id.tv_phone, "13800000000");
		((RadioGroup) first.findViewById(R.id.rg_sex)).check(R.id.rb_female);
		click(first, R.id.tv_set_solar);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from zero, so 1 is February, and the reloaded label reads
		// 1992年2月14日.
		picker.updateDate(1992, 1, 14);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping show turns visibility on, and the button text reports the current state.
		click(first, R.id.btn_show);
		assertEquals("当前可见", text(first, R.id.btn_show));
		click(first, R.id.tv_ok);
		waitForToast(first.getString(R.string.update_success));
		assertTrue(first.isFinishing());

		// the saved profile comes back, and an update with a new picture keeps the rest
		SettingPersionActivity second = openSettings(main);
		assertEquals("小明", text(second, R.id.tv_nickname));
		assertEquals("12345", text(second, R.id.tv_qq));
		assertEquals(R.id.rb_female, ((RadioGroup) second.findViewById(R.id.rg_sex)).getCheckedRadioButtonId());
		assertEquals("阳历：1992年2月14日", text(second, R.id.tv_set_solar));
		assertEquals("当前可见", text(second, R.id.btn_show));
		// Only the nickname and picture change, so qq must survive the update, as the third visit
		// checks.
		type(second, R.id.tv_nickname, "大明");
		click(second, R.id.iv_pic);
		Intent pick = shadowOf(second).getNextStartedActivity();
		// The picked Uri leads to a crop, whose bitmap becomes the picture that is uploaded on OK.
		shadowOf(second).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/2")));
		Intent crop = shadowOf(second).getNextStartedActivity();
		shadowOf(second).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
		click(second, R.id.tv_ok);
		waitForToast(second.getString(R.string.update_success));
		// settle lets the upload and the menu's reload finish before the menu picture is read.
		settle();

		// the menu shows the uploaded picture, and the next visit the new nickname
		ImageView menuPic = (ImageView) main.findViewById(R.id.riv_sm_image);
		String shownPath = shadowOf(((BitmapDrawable) menuPic.getDrawable()).getBitmap()).getCreatedFromPath();
		// The menu bitmap was decoded from a path containing bmob-files, which is the uploaded
		// file and not the local crop.
		assertTrue(shownPath, shownPath.contains("bmob-files"));
		SettingPersionActivity third = openSettings(main);
		assertEquals("大明", text(third, R.id.tv_nickname));
		assertEquals("12345", text(third, R.id.tv_qq));
	}

	@Test
	public void friendTabShowsVisibleUsersOfTheSameDayAndTheirProfile() {
		BmobUser user = signUpAndLogin(unique("friends"));
		// me shares the date but is the signed-in user, hidden has show false and other is a day
		// off, so only same should be listed.
		saveProfile(user.getObjectId(), "me", "7", "21", false);
		saveProfile(unique("u"), "same", "7", "21", true);
		saveProfile(unique("u"), "hidden", "7", "21", false);
		saveProfile(unique("u"), "other", "7", "22", true);
		MainActivity main = start(MainActivity.class);
		click(main, R.id.tv_friend);
		GridView grid = (GridView) main.findViewById(R.id.gv_friend);
		waitFor(() -> grid.getAdapter().getCount() > 0);
		// Settling after the first item lets any late answers land before the count is checked to
		// be exactly one.
		settle();
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("same", ((UserInfo) grid.getAdapter().getItem(0)).getNickname());

		grid.performItemClick(grid, 0, 0);
		FriendInfoActivity friend = (FriendInfoActivity) follow(main);
		assertEquals("same", text(friend, R.id.tv_nickname));
		// The address joins province, city and district with hyphens.
		assertEquals("浙江省-杭州市-西湖区", text(friend, R.id.tv_address));
		assertEquals("阳历：1995年7月21日", text(friend, R.id.tv_set_solar));
		// Tapping the phone starts ACTION_SENDTO with an smsto: Uri built from the stored phone.
		click(friend, R.id.tv_phone);
		Intent sms = shadowOf(friend).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(Uri.parse("smsto:138721"), sms.getData());
	}
}
