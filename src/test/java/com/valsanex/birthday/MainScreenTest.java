/*
 * Checks the main screen after a sync: the solar and lunar lists ordered by days to the next
 * birthday, the info screen a row opens, the bottom tabs' colours and the side menu. It also
 * covers the signed-out path through the login screen's skip. Rows are seeded in the cloud store
 * under a user id, and each list is read only after waitForRows sees the expected count. rows()
 * yields entries such as "ann:3", where 今 marks a birthday today and is taken as zero below.
 */
package com.valsanex.birthday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.valsanex.birthday.activity.AboutActivity;
import com.valsanex.birthday.activity.InfoActivity;
import com.valsanex.birthday.activity.LoginActivity;
import com.valsanex.birthday.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Jobs 6 to 9, 11, 18 to 20: the main screen, its lists, menu and tabs. */
public class MainScreenTest extends AppTestBase {

	@Test
	public void listsShowSyncedBirthdaysSoonestFirstAndOpenInfo() {
		BmobUser user = signUpAndLogin(unique("lists"));
		saveBirthday(user.getObjectId(), "ann", daysFromToday(3), "");
		saveBirthday(user.getObjectId(), "bob", daysFromToday(40), "");
		saveBirthday(user.getObjectId(), "cat", daysFromToday(0), "");
		Calendar lastYear = daysFromToday(10);
		lastYear.add(Calendar.YEAR, -1);
		// dan was born a year earlier, yet the solar count looks only at month and day, so it
		// still reads 10.
		saveBirthday(user.getObjectId(), "dan", lastYear, "");
		// eve belongs to another user id, which is why only four rows are awaited.
		saveBirthday(unique("other"), "eve", daysFromToday(1), "");

		MainActivity main = start(MainActivity.class);
		ListView solar = list(main, 0);
		waitForRows(solar, 4);
		// Soonest first: cat is today, then 3, 10 and 40 days.
		assertEquals(Arrays.asList("cat:今", "ann:3", "dan:10", "bob:40"), rows(solar));

		// born in this year's dates, the lunar counts match the solar ones; dan's does not
		ListView lunar = list(main, 1);
		waitForRows(lunar, 4);
		List<String> lunarRows = rows(lunar);
		assertTrue(lunarRows.containsAll(Arrays.asList("cat:今", "ann:3", "bob:40")));
		// Checks that the lunar list never decreases in days, taking 今 as 0, and that dan's lunar
		// count is not his solar 10.
		int previous = -1;
		for (String row : lunarRows) {
			String count = row.substring(row.indexOf(':') + 1);
			int days = count.equals("今") ? 0 : Integer.parseInt(count);
			assertTrue(lunarRows.toString(), days >= previous);
			previous = days;
			if (row.startsWith("dan:")) {
				assertNotEquals(10, days);
			}
		}

		// a tap on the row opens its info screen
		solar.performItemClick(solar, 1, 0);
		// Position 1 of the solar list is ann, three days ahead.
		InfoActivity info = (InfoActivity) follow(main);
		assertEquals("ann", text(info, R.id.tv_nikename));
		Calendar ann = daysFromToday(3);
		assertEquals(ann.get(Calendar.YEAR) + "年" + (ann.get(Calendar.MONTH) + 1) + "月"
				+ ann.get(Calendar.DAY_OF_MONTH) + "日", text(info, R.id.tv_solar));
		// The lunar date, animal and star sign depend on today's date, so only their form is
		// checked.
		assertTrue(text(info, R.id.tv_lunar).matches("\\d{4}年\\d{1,2}月\\d{1,2}日"));
		assertTrue(text(info, R.id.tv_animal).length() == 1);
		assertTrue(text(info, R.id.tv_constellation).endsWith("座"));
	}

	@Test
	public void tabsMenuAboutAndLogOut() {
		String name = unique("menu");
		signUpAndLogin(name);
		MainActivity main = start(MainActivity.class);
		// The tab labels' text colour marks the selected tab: solar starts selected, and tapping
		// friend swaps the colours.
		int select = main.getResources().getColor(R.color.buttom_guide_select);
		int unselect = main.getResources().getColor(R.color.buttom_guide_unselect);
		TextView solar = (TextView) main.findViewById(R.id.tv_solar);
		TextView friend = (TextView) main.findViewById(R.id.tv_friend);
		assertEquals(select, solar.getCurrentTextColor());
		click(main, R.id.tv_friend);
		assertEquals(select, friend.getCurrentTextColor());
		assertEquals(unselect, solar.getCurrentTextColor());

		View menu = main.findViewById(R.id.riv_sm_image);
		assertTrue(!menu.isShown());
		click(main, R.id.iv_menu);
		assertTrue(menu.isShown());
		assertEquals(name, text(main, R.id.tv_sm_name));
		assertEquals(main.getString(R.string.sm_exit), text(main, R.id.tv_sm_exit));

		click(main, R.id.rl_sm_feedback);
		// Feedback starts no activity, unlike About just below.
		assertNull(shadowOf(main).getNextStartedActivity());
		click(main, R.id.rl_sm_about);
		assertTrue(follow(main) instanceof AboutActivity);

		main.onBackPressed();
		// A first back press shows the double_exit toast.
		assertEquals(main.getString(R.string.double_exit), ShadowToast.getTextOfLatestToast());

		// Exit in the menu logs out and opens the login screen, leaving no current user.
		click(main, R.id.rl_sm_exit);
		assertTrue(follow(main) instanceof LoginActivity);
		assertNull(BmobUser.getCurrentUser(main));
	}

	@Test
	public void skipShowsCachedListsAndMenuOffersLogin() {
		// an earlier signed-in run left its birthdays in SQLite
		BmobUser user = signUpAndLogin(unique("cache"));
		saveBirthday(user.getObjectId(), "fay", daysFromToday(5), "");
		MainActivity first = start(MainActivity.class);
		waitForRows(list(first, 0), 1);
		// Logging out keeps the SQLite rows the sync wrote, and the skip path then shows them.
		BmobUser.logOut(first);

		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.tv_skip);
		// Skip opens the main screen without a user and finishes the login screen.
		MainActivity main = (MainActivity) follow(login);
		assertTrue(login.isFinishing());
		ListView solar = list(main, 0);
		waitForRows(solar, 1);
		assertEquals(Arrays.asList("fay:5"), rows(solar));
		// Without a user, the menu shows the main_null name and offers login instead of exit, and
		// settings answers with the main_login toast.
		assertEquals(main.getString(R.string.main_null), text(main, R.id.tv_sm_name));
		assertEquals(main.getString(R.string.sm_login), text(main, R.id.tv_sm_exit));
		click(main, R.id.rl_sm_setting);
		assertEquals(main.getString(R.string.main_login), ShadowToast.getTextOfLatestToast());
	}
}
