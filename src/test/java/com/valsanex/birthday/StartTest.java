package com.valsanex.birthday;

import static org.junit.Assert.assertTrue;

import com.valsanex.birthday.activity.LoginActivity;
import com.valsanex.birthday.activity.MainActivity;
import com.valsanex.birthday.activity.SplashActivity;

import org.junit.Test;

/** Job 1: the launcher opens the login screen, or the main screen for a signed-in user. */
public class StartTest extends AppTestBase {

	@Test
	public void launcherOpensLoginWithoutUser() {
		SplashActivity splash = start(SplashActivity.class);
		assertTrue(splash.isFinishing());
		// the login screen comes up with its form
		LoginActivity login = (LoginActivity) follow(splash);
		assertTrue(login.findViewById(R.id.btn_login).isShown());
	}

	@Test
	public void launcherOpensMainForSignedInUser() {
		signUpAndLogin(unique("start"));
		SplashActivity splash = start(SplashActivity.class);
		assertTrue(follow(splash) instanceof MainActivity);
	}
}
