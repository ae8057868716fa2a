/*
 * Login screen: it checks that the device is online and both fields are filled in, then logs in
 * asynchronously behind a loading dialog. On success it opens MainActivity and closes itself.
 * Register and forgot-password screens open on top of it, while skip goes to MainActivity without
 * logging in. Pressing back twice within two seconds ends the process.
 */
package com.valsanex.birthday.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.SaveListener;

import com.umeng.analytics.MobclickAgent;
import com.valsanex.birthday.R;
import com.valsanex.birthday.utils.HkDialogLoading;
import com.valsanex.birthday.utils.Utils;

public class LoginActivity extends Activity implements View.OnClickListener {

	private Button mBtnLogin;
	private EditText mETName, mETPassword;
	private TextView mTVForgetPw, mTVRegister, mTVSkip;
	private HkDialogLoading dialogLoading;

	/**
	 * Points to the most recently created instance; it is set after the views are ready, and
	 * nothing in this class resets it.
	 */
	public static LoginActivity sInstance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		sInstance = this;
	}

	private void initView() {
		mETName = (EditText) findViewById(R.id.et_name);
		mETPassword = (EditText) findViewById(R.id.et_pw);
		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mTVForgetPw = (TextView) findViewById(R.id.tv_forgetpw);
		mTVRegister = (TextView) findViewById(R.id.tv_register);
		mTVSkip = (TextView) findViewById(R.id.tv_skip);
		mBtnLogin.setOnClickListener(this);
		mTVForgetPw.setOnClickListener(this);
		mTVRegister.setOnClickListener(this);
		mTVSkip.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_register:
			Intent intent2 = new Intent();
			intent2.setClass(LoginActivity.this, RegisterActivity.class);
			startActivity(intent2);
			break;
		case R.id.tv_skip:
			Intent intent3 = new Intent();
			intent3.setClass(LoginActivity.this, MainActivity.class);
			startActivity(intent3);
			// Finishing here keeps the back button on the main screen from returning to login.
			finish();
			break;
		case R.id.tv_forgetpw:
			Intent intent1 = new Intent();
			intent1.setClass(LoginActivity.this, ForgetPwActivity.class);
			startActivity(intent1);
			break;
		case R.id.btn_login:
			// Connectivity is checked first, so when offline the login_connect message shows even
			// if the fields are empty.
			if (Utils.isConnected(LoginActivity.this)) {
				// Compared against "" exactly, so input made only of spaces passes this check and
				// goes to the server.
				if (mETName.getText().toString().equals("")
						|| mETPassword.getText().toString().equals("")) {
					Utils.showShort(LoginActivity.this, R.string.login_null);
				} else {
					// Each attempt creates a new dialog, and both callbacks dismiss it before doing
					// anything else.
					dialogLoading = new HkDialogLoading(LoginActivity.this);
					dialogLoading.show();
					BmobUser user = new BmobUser();
					user.setUsername(mETName.getText().toString());
					user.setPassword(mETPassword.getText().toString());
					user.login(LoginActivity.this, new SaveListener() {
						@Override
						public void onSuccess() {
							dialogLoading.dismiss();
							Intent intent = new Intent();
							intent.setClass(LoginActivity.this,
									MainActivity.class);
							startActivity(intent);
							// Closing login after success means back from MainActivity does not
							// return here.
							finish();
						}
						@Override
						public void onFailure(int code, String msg) {
							dialogLoading.dismiss();
							Utils.showShort(LoginActivity.this, R.string.login_fail);
						}
					});
				}
			} else
				Utils.showShort(LoginActivity.this, R.string.login_connect);
			break;
		default:
			break;
		}
	}

	/**
	 * Time of the last back press. Being static, it is shared by all instances and starts at 0, so
	 * the first press only shows the hint.
	 */
	private static long firstTime;

	@Override
	public void onBackPressed() {
		// Example: a press at 10000 ms stores 10000; a second press at 11500 ms passes since 12000
		// > 11500 and exits, while one at 12500 ms only shows the hint again.
		if (firstTime + 2000 > System.currentTimeMillis()) {
			super.onBackPressed();
			finish();
			System.exit(0);
		} else {
			Utils.showShort(LoginActivity.this, R.string.double_exit);
		}
		firstTime = System.currentTimeMillis();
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
}
