/*
 * Shared base for app tests under Robolectric. It starts activities and records their controllers,
 * drives views by id, and polls until the store's asynchronous answers or EventBus deliveries
 * appear. Helpers write accounts and Birthday rows straight to the store and read list pages back
 * through their adapters. After each test, tearDownApp destroys the started activities, signs out
 * and clears the MessageCenter singleton, so the next test starts without them.
 */
package com.valsanex.birthday;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.SaveListener;

import com.valsanex.birthday.activity.MainActivity;
import com.valsanex.birthday.data.Birthday;
import com.valsanex.birthday.message.MessageCenter;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/** Builds the app's screens under Robolectric and waits for the store's and EventBus' answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Static, so it keeps counting across all tests in the process.
	 */
	private static int sCounter = 0;
	private final List<ActivityController<?>> mControllers = new ArrayList<ActivityController<?>>();

	/** A name no earlier test in this process used. */
	protected static String unique(String prefix) {
		// Counter plus the low digits of nanoTime, so names also differ from earlier runs against
		// the same store; for example, the third call with prefix "reg" might give "reg3_41207".
		return prefix + (++sCounter) + "_" + System.nanoTime() % 100000;
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup drives the activity through create, start and resume, and the controller is kept
		// so tearDownApp can destroy it.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		mControllers.add(controller);
		return controller.get();
	}

	protected <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Starts the activity that the given one asked for last. */
	protected Activity follow(Activity from) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each started intent
		// can be followed once.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", next != null);
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return start(type, next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper, and lets background work go on, until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) {
		// 15 seconds of real time is the limit for any condition.
		long deadline = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				// The timeout AssertionError is an Error, not an Exception, so it passes through
				// the catch below unchanged.
				assertTrue("timed out", System.currentTimeMillis() < deadline);
				// Advances simulated time by 50 ms so posted main-thread work runs, then sleeps
				// briefly so real background threads can make progress.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(5);
			}
		} catch (Exception e) {
			// An exception thrown by the condition itself fails the test, wrapped in an
			// AssertionError.
			throw new AssertionError(e);
		}
	}

	/** Lets the simulated network answer. */
	protected static void settle() {
		// Runs one simulated second of main-looper time without checking any condition.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	protected static void waitForToast(final String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// performClick is true only when a click listener ran, so a view without a listener also
		// fails here; idling afterwards runs the work the click posted.
		assertTrue("no view " + id, view != null && view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * setText stands in for typing; no key events are sent.
	 */
	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Registers an account through the store and signs it in; returns the signed-in user. */
	protected static BmobUser signUpAndLogin(String name) {
		// A one-element array, so the callbacks can set a flag that the lambda below reads.
		final boolean[] done = new boolean[1];
		BmobUser user = new BmobUser();
		user.setUsername(name);
		user.setPassword("pw");
		user.setEmail(name + "@example.com");
		// Log-in starts only from the sign-up success callback; any failure leaves done false, and
		// waitFor then times out.
		user.signUp(null, new SaveListener() {
			@Override
			public void onSuccess() {
				BmobUser login = new BmobUser();
				login.setUsername(name);
				login.setPassword("pw");
				login.login(null, new SaveListener() {
					@Override
					public void onSuccess() {
						done[0] = true;
					}

					@Override
					public void onFailure(int code, String msg) {
					}
				});
			}

			@Override
			public void onFailure(int code, String msg) {
			}
		});
		waitFor(() -> done[0]);
		// After the nested login, the SDK's current user is this account.
		return BmobUser.getCurrentUser(null);
	}

	protected static ListView list(MainActivity main, int page) {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
		// this finds the page's fragment; the page and its view must already exist.
		Fragment fragment = main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp_main + ":" + page);
		return (ListView) fragment.getView().findViewById(R.id.lv_birthday);
	}

	/** Each row's name and day count, as the list's adapter draws them. */
	protected static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each index.
			View row = adapter.getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.tv_nikename)).getText() + ":"
					+ ((TextView) row.findViewById(R.id.tv_day)).getText());
		}
		return rows;
	}

	protected static void waitForRows(final ListView list, final int count) {
		waitFor(() -> list.getAdapter().getCount() == count);
	}

	/** The date k days from today. */
	protected static Calendar daysFromToday(int k) {
		Calendar date = Calendar.getInstance();
		// Keeps the current time of day, and a negative k goes back in time.
		date.add(Calendar.DAY_OF_MONTH, k);
		return date;
	}

	/** Stores a row straight in the store, as an earlier screen would have. */
	protected static <T extends BmobObject> T store(T row) {
		final boolean[] done = new boolean[1];
		// Null context, as in signUpAndLogin; a failure leaves done false, so waitFor times out.
		row.save(null, new SaveListener() {
			@Override
			public void onSuccess() {
				done[0] = true;
			}

			@Override
			public void onFailure(int code, String msg) {
			}
		});
		waitFor(() -> done[0]);
		return row;
	}

	protected static Birthday saveBirthday(String userId, String name, Calendar date, String notify) {
		Birthday b = new Birthday();
		b.setUserId(userId);
		b.setName(name);
		b.setRemark("remark of " + name);
		b.setNotify(notify);
		b.setYear(date.get(Calendar.YEAR) + "");
		// Calendar months are 0-based while Birthday stores them from 1; for example, MONTH 0 is
		// stored as "1".
		b.setMonth(date.get(Calendar.MONTH) + 1 + "");
		b.setDay(date.get(Calendar.DAY_OF_MONTH) + "");
		return store(b);
	}

	@After
	public void tearDownApp() throws Exception {
		for (ActivityController<?> controller : mControllers) {
			// Skips controllers whose activity is already destroyed and takes the rest through
			// pause, stop and destroy.
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		// Signs out so the next test begins with no current user.
		BmobUser.logOut(null);
		// MessageCenter keeps the first context of the process: start the next test with a new one
		Field instance = MessageCenter.class.getDeclaredField("uniqueInstance");
		instance.setAccessible(true);
		if (instance.get(null) != null) {
			// Unregistering before clearing the field stops the old instance from receiving the
			// next test's events.
			EventBus.getDefault().unregister(instance.get(null));
			instance.set(null, null);
		}
	}
}
