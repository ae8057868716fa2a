/*
 * Stand-in for the Bmob SDK's BmobUser (the SDK is not served here): accounts kept as rows of the
 * in-memory store of BmobObject, and the signed-in user of this process.
 */
package cn.bmob.v3;

import android.content.Context;
import android.text.TextUtils;

import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobUser extends BmobObject {
	private static volatile BmobUser sCurrentUser = null;

	private String username;
	private String password;
	private String email;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/** 注册：用户名为空或已被占用时失败 */
	public void signUp(Context context, final SaveListener listener) {
		answer(new Runnable() {
			@Override
			public void run() {
				// In this stub, uniqueness is checked only against the in-memory rows of this
				// process, unlike the Bmob SDK, which asks its cloud server.
				if (TextUtils.isEmpty(username) || find(username) != null) {
					listener.onFailure(202, "username is empty or already taken");
				} else {
					insert();
					listener.onSuccess();
				}
			}
		});
	}

	/** 登录：用户名和密码都对上时成功，并成为当前用户 */
	public void login(Context context, final SaveListener listener) {
		answer(new Runnable() {
			@Override
			public void run() {
				BmobUser user = find(username);
				if (user == null || password == null || !password.equals(user.password)) {
					listener.onFailure(101, "username or password incorrect");
				} else {
					sCurrentUser = copy(user);
					listener.onSuccess();
				}
			}
		});
	}

	/**
	 * In this stub, the signed-in user is held only in a static field and is lost when the process
	 * ends, unlike the Bmob SDK, which keeps it cached on the device.
	 */
	public static BmobUser getCurrentUser(Context context) {
		return sCurrentUser;
	}

	public static void logOut(Context context) {
		sCurrentUser = null;
	}

	/** 重置密码：只有某个账号用了这个邮箱才成功（邮件本身不发送） */
	public static void resetPasswordByEmail(Context context, final String email,
			final UpdateListener listener) {
		answer(new Runnable() {
			@Override
			public void run() {
				for (BmobObject row : ROWS.values()) {
					if (row instanceof BmobUser && !TextUtils.isEmpty(email)
							&& email.equals(((BmobUser) row).email)) {
						listener.onSuccess();
						return;
					}
				}
				listener.onFailure(205, "no user with email " + email);
			}
		});
	}

	private static BmobUser find(String username) {
		for (BmobObject row : ROWS.values()) {
			if (row instanceof BmobUser && ((BmobUser) row).username.equals(username)) {
				return (BmobUser) row;
			}
		}
		return null;
	}
}
