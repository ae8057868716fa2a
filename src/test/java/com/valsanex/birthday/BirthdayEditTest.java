/*
 * Drives the add, edit and info screens with Robolectric, for a signed-in and a signed-out user,
 * and checks each refusal toast before the save that succeeds. The helpers open the main screen's
 * solar list, tap a row and follow the activity it started. Others set a date through the latest
 * DatePickerDialog and read the bitmap an ImageView shows or the Birthday behind a list row. Saved
 * rows reach the lists only through a sync, so the tests wait for rows or toasts instead of
 * asserting at once.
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
import android.widget.ImageView;
import android.widget.ListView;

import cn.bmob.v3.BmobUser;

import com.valsanex.birthday.activity.AddActivity;
import com.valsanex.birthday.activity.EditActivity;
import com.valsanex.birthday.activity.InfoActivity;
import com.valsanex.birthday.activity.MainActivity;
import com.valsanex.birthday.application.ImageCacheInstance;
import com.valsanex.birthday.data.Birthday;
import com.valsanex.birthday.data.SortSolarBirthday;
import com.valsanex.birthday.utils.FileCache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** Jobs 10, 12, 13 and 15: add, edit and delete a birthday, and its picture. */
public class BirthdayEditTest extends AppTestBase {

	/**
	 * Set by openOnlyRow and read afterwards by its callers, which still need the main screen's
	 * list while the info screen is on top.
	 */
	private MainActivity mMain;

	/** Opens the main screen, waits for its one synced row and taps it. */
	private InfoActivity openOnlyRow() {
		mMain = start(MainActivity.class);
		ListView solar = list(mMain, 0);
		// The row appears only after the asynchronous sync, so tapping position 0 before this wait
		// would find no item.
		waitForRows(solar, 1);
		solar.performItemClick(solar, 0, 0);
		// The activity the main screen started in answer to the tap is the info screen for that
		// row.
		return (InfoActivity) follow(mMain);
	}

	private static void pickDate(Activity activity, int year, int month, int day) {
		click(activity, R.id.tv_set_solar);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The helper takes a one-based month and DatePickerDialog counts months from zero, so
		// pickDate(add, 1990, 5, 12) passes 4 here and sets May 12.
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the picker's callback, so the date labels are written before
		// the caller reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Throws ClassCastException if the view holds another kind of drawable, and
	 * NullPointerException on getBitmap if it holds none.
	 */
	private static Bitmap shown(Activity activity, int id) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
	}

	/**
	 * Adapter items are SortSolarBirthday wrappers, and the Birthday inside carries the stored
	 * fields.
	 */
	private static Birthday row(ListView list, int position) {
		return ((SortSolarBirthday) list.getAdapter().getItem(position)).getBirthday();
	}

	@Test
	public void addRefusesThenSavesWithDateAndPicture() {
		// Started before any sign-up, so the OK tap meets the not-signed-in refusal.
		AddActivity anonymous = start(AddActivity.class);
		click(anonymous, R.id.tv_ok);
		assertEquals("未登录,不能添加", ShadowToast.getTextOfLatestToast());

		signUpAndLogin(unique("add"));
		String name = unique("hal");
		AddActivity add = start(AddActivity.class);
		// The name is checked before the date, so the empty-name toast comes first and the
		// missing-date toast only once a name is typed.
		click(add, R.id.tv_ok);
		assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_name, name);
		click(add, R.id.tv_ok);
		assertEquals("日期不能为空", ShadowToast.getTextOfLatestToast());

		pickDate(add, 1990, 5, 12);
		// Both labels are filled from the picked solar date, and 1990-5-12 converts to lunar
		// 1990-4-18.
		assertEquals("阳历：1990年5月12日", text(add, R.id.tv_set_solar));
		assertEquals("农历：1990年4月18日", text(add, R.id.tv_set_lunar));

		// the gallery's pick goes on to the crop, whose picture is shown and saved
		click(add, R.id.iv_pic);
		// The picture tap starts a GET_CONTENT pick, and feeding back a content Uri as its result
		// makes the screen start the crop.
		Intent pick = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(add).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap photo = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		// The crop's result carries the bitmap in the "data" extra, and the screen must show that
		// very object.
		shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertEquals(photo, shown(add, R.id.iv_pic));
		type(add, R.id.et_notify, "3");
		click(add, R.id.tv_ok);
		waitForToast("添加成功");

		// the next sync brings it back, with the picture downloaded into both caches
		MainActivity main = start(MainActivity.class);
		ListView solar = list(main, 0);
		waitForRows(solar, 1);
		Birthday saved = row(solar, 0);
		assertEquals(Arrays.asList(name, "1990", "5", "12", "3"), Arrays.asList(saved.getName(),
				saved.getYear(), saved.getMonth(), saved.getDay(), saved.getNotify()));
		// Both caches are keyed by the row's objectId: the memory entry directly, and the disk
		// file as objectId + ".png" under the cache directory.
		Bitmap cached = ImageCacheInstance.imageCache.getBitmapFromMemoryCache(saved.getObjectId());
		assertTrue(cached != null);
		assertTrue(new File(FileCache.getCacheDirectory(main) + saved.getObjectId() + ".png").exists());
		// getView with no recycled view builds a fresh row, whose picture is compared with the
		// memory-cache entry above.
		ImageView rowPic = (ImageView) solar.getAdapter().getView(0, null, solar).findViewById(R.id.iv_pic);
		assertEquals(cached, ((BitmapDrawable) rowPic.getDrawable()).getBitmap());

		// the same name again is refused on the first tap
		AddActivity again = start(AddActivity.class);
		type(again, R.id.et_name, name);
		// A different date does not help, because the name alone triggers the duplicate refusal.
		pickDate(again, 2000, 1, 1);
		click(again, R.id.tv_ok);
		waitForToast("该名称已被添加");
	}

	@Test
	public void editShowsRecordAndDiskPictureThenUpdates() {
		BmobUser user = signUpAndLogin(unique("edit"));
		Birthday stored = saveBirthday(user.getObjectId(), unique("ida"), daysFromToday(7), "2");
		// a picture cached on disk only, as after a new start
		String path = FileCache.saveToSdCard(RuntimeEnvironment.getApplication(),
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), stored.getObjectId());
		InfoActivity info = openOnlyRow();
		ListView solar = list(mMain, 0);
		// getCreatedFromPath shows that the info screen decoded its picture from the file saved to
		// disk above.
		assertEquals(path, shadowOf(shown(info, R.id.iv_pic)).getCreatedFromPath());
		click(info, R.id.tv_edit);
		EditActivity edit = (EditActivity) follow(info);
		assertEquals(path, shadowOf(shown(edit, R.id.iv_pic)).getCreatedFromPath());
		assertEquals(stored.getName(), text(edit, R.id.et_name));
		assertEquals("2", text(edit, R.id.et_notify));
		// The remark checked here is the one saveBirthday gives each row, derived from its name.
		assertEquals("remark of " + stored.getName(), text(edit, R.id.et_remark));
		assertEquals("阳历：" + stored.getYear() + "年" + stored.getMonth() + "月" + stored.getDay() + "日",
				text(edit, R.id.tv_set_solar));

		// Clearing the name brings the same empty-name refusal as on the add screen.
		type(edit, R.id.et_name, "");
		click(edit, R.id.tv_ok);
		assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());

		String renamed = unique("ivy");
		type(edit, R.id.et_name, renamed);
		click(edit, R.id.tv_ok);
		waitForToast("更新成功");
		// Only the edit screen finishes on success, while the info screen beneath it stays open
		// and is refreshed by the sync.
		assertTrue(edit.isFinishing());
		// the sync it starts refreshes the open info screen and the list
		waitFor(() -> renamed.equals(text(info, R.id.tv_nikename)));
		waitFor(() -> renamed.equals(row(solar, 0).getName()));
		// The unchanged objectId shows the stored row was updated and not inserted again.
		assertEquals(stored.getObjectId(), row(solar, 0).getObjectId());
	}

	@Test
	public void deleteRemovesRecordForSignedInUserOnly() {
		BmobUser user = signUpAndLogin(unique("del"));
		Birthday stored = saveBirthday(user.getObjectId(), unique("jay"), daysFromToday(9), "");
		InfoActivity info = openOnlyRow();
		ListView solar = list(mMain, 0);
		click(info, R.id.btn_delete);
		waitForToast("删除成功");
		assertTrue(info.isFinishing());
		// The list empties only after the following sync, so the test waits for zero rows.
		waitForRows(solar, 0);

		// With no user signed in, the info screen is opened directly with the deleted record as
		// its "info" extra, and both delete and edit are refused with toasts.
		BmobUser.logOut(null);
		Intent open = new Intent(mMain, InfoActivity.class).putExtra("info", stored);
		InfoActivity anonymous = start(InfoActivity.class, open);
		click(anonymous, R.id.btn_delete);
		assertEquals("必须登录才能删除", ShadowToast.getTextOfLatestToast());
		click(anonymous, R.id.tv_edit);
		assertEquals("必须登录才能编辑", ShadowToast.getTextOfLatestToast());
	}
}
