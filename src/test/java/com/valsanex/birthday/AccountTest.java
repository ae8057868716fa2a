/*
 * Drives the register, login and forgotten-password screens through AppTestBase's UI helpers
 * against the store. It checks the toast text, whether each screen finishes, and who the current
 * Bmob user is. Answers from the store arrive asynchronously, so results that need the network use
 * waitForToast. Refusals made before any network call are read straight from the latest toast.
 */
package com.valsanex.birthday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import cn.bmob.v3.BmobUser;

import com.valsanex.birthday.activity.ForgetPwActivity;
import com.valsanex.birthday.activity.LoginActivity;
import com.valsanex.birthday.activity.MainActivity;
import com.valsanex.birthday.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2, 3, 5 and 22: register, log in, reset a password, and the loading dialog between. */
public class AccountTest extends AppTestBase {

	/**
	 * Starts from the login screen and reaches registration through its link, as a user would; the
	 * screen is returned with its request still pending.
	 */
	private RegisterActivity register(String name, String password, String email) {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.tv_register);
		RegisterActivity register = (RegisterActivity) follow(login);
		type(register, R.id.et_name, name);
		type(register, R.id.et_pw, password);
		type(register, R.id.et_email, email);
		click(register, R.id.btn_register);
		return register;
	}

	private LoginActivity login(String name, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_name, name);
		type(login, R.id.et_pw, password);
		click(login, R.id.btn_login);
		return login;
	}

	@Test
	public void newUserRegistersAndLogsIn() {
		// unique names keep repeated runs from colliding with accounts already in the store.
		String name = unique("reg");
		RegisterActivity register = register(name, "secret", name + "@example.com");
		waitForToast(register.getString(R.string.register_success));
		assertTrue(register.isFinishing());

		LoginActivity login = login(name, "secret");
		// A successful login finishes the login screen, and follow then starts what it launched,
		// which must be MainActivity.
		waitFor(() -> login.isFinishing());
		assertTrue(follow(login) instanceof MainActivity);
		assertEquals(name, BmobUser.getCurrentUser(login).getUsername());
	}

	@Test
	public void registerRefusesEmptyFieldsAndTakenName() {
		// An empty name is refused before the store is asked, so the toast is already there
		// without waiting.
		RegisterActivity empty = register("", "secret", "");
		assertEquals(empty.getString(R.string.register_null), ShadowToast.getTextOfLatestToast());

		String name = unique("taken");
		// The first sign-up must finish before the second tries the same name; otherwise the
		// second could be the one that succeeds.
		waitForToast(register(name, "a", "").getString(R.string.register_success));
		RegisterActivity again = register(name, "b", "");
		waitForToast(again.getString(R.string.register_fail));
		assertFalse(again.isFinishing());
	}

	@Test
	public void loginRefusesEmptyWrongAndOffline() {
		String name = unique("login");
		signUpAndLogin(name);
		// Signing out makes the login screen start with no current user, so the assertNull checks
		// below see only this screen's attempts.
		BmobUser.logOut(null);

		LoginActivity empty = login(name, "");
		assertEquals(empty.getString(R.string.login_null), ShadowToast.getTextOfLatestToast());

		LoginActivity wrong = login(name, "wrong");
		waitForToast(wrong.getString(R.string.login_fail));
		assertFalse(wrong.isFinishing());
		assertNull(BmobUser.getCurrentUser(wrong));

		ConnectivityManager cm = (ConnectivityManager) wrong.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network info makes the device look offline. The connect toast then
		// comes back at once, and settle lets delayed work run before the check that nobody got
		// signed in.
		shadowOf(cm).setActiveNetworkInfo(null);
		LoginActivity offline = login(name, "pw");
		assertEquals(offline.getString(R.string.login_connect), ShadowToast.getTextOfLatestToast());
		settle();
		assertNull(BmobUser.getCurrentUser(offline));
	}

	@Test
	public void loadingDialogSpinsDuringLoginAndBackHidesIt() {
		String name = unique("dialog");
		signUpAndLogin(name);
		BmobUser.logOut(null);
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_name, name);
		type(login, R.id.et_pw, "pw");
		// the dialog shows until the store answers
		login.findViewById(R.id.btn_login).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog's first content child is taken as its spinning icon, whose animation must
		// repeat without end.
		View icon = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(Animation.INFINITE, icon.getAnimation().getRepeatCount());
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void forgottenPasswordResetsOnlyForAKnownEmail() {
		String name = unique("forget");
		signUpAndLogin(name);
		BmobUser.logOut(null);
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.tv_forgetpw);
		ForgetPwActivity forget = (ForgetPwActivity) follow(login);

		// The empty email is refused at once; the two later requests need the store and are waited
		// for.
		click(forget, R.id.btn_reset);
		assertEquals(forget.getString(R.string.forget_null), ShadowToast.getTextOfLatestToast());

		type(forget, R.id.et_email, name + "@example.com");
		click(forget, R.id.btn_reset);
		waitForToast(forget.getString(R.string.forget_success));

		// type replaces the field's text, so this request uses only the unknown address.
		type(forget, R.id.et_email, "nobody@example.com");
		click(forget, R.id.btn_reset);
		waitForToast(forget.getString(R.string.forget_fail));
	}
}
