/*
 * Routes start-up by whether the Bmob SDK has a cached signed-in user: such a user goes to the
 * main screen, anyone else to login.
 */
package com.valsanex.birthday.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.bmob.v3.BmobUser;

/**
 * 启动页：已登录进入主页，否则进入登录页
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent();
        if (BmobUser.getCurrentUser(this) != null) {
            intent.setClass(SplashActivity.this, MainActivity.class);
        } else {
            intent.setClass(SplashActivity.this, LoginActivity.class);
        }
        startActivity(intent);
        // Finishing removes the splash from the back stack, so back from the next screen does not
        // return here.
        finish();
    }
}
