/*
 * Asks the Bmob backend to send a password-reset mail to the typed address. A click on the reset
 * button checks the field, shows a loading dialog and calls BmobUser.resetPasswordByEmail. The
 * asynchronous listener then hides the dialog and shows a toast for success or failure. The back
 * icon just finishes the screen, and resume and pause are reported to the analytics agent.
 */
package com.valsanex.birthday.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.UpdateListener;

import com.umeng.analytics.MobclickAgent;
import com.valsanex.birthday.R;
import com.valsanex.birthday.utils.HkDialogLoading;
import com.valsanex.birthday.utils.Utils;

/**
 * 忘记密码：向账号的邮箱发送重置密码邮件
 */
public class ForgetPwActivity extends Activity implements View.OnClickListener {
    private EditText mETEmail;
    private Button mBtnReset;
    private ImageView mIVBack;
    /**
     * Holds the dialog of the latest request; each click creates a new one, and both listener
     * branches hide it.
     */
    private HkDialogLoading dialogLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pw);
        mETEmail = (EditText) findViewById(R.id.et_email);
        mBtnReset = (Button) findViewById(R.id.btn_reset);
        mIVBack = (ImageView) findViewById(R.id.iv_back);
        mBtnReset.setOnClickListener(this);
        mIVBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_reset:
                // Only an exactly empty field is refused here, so a string of spaces still goes to
                // the backend. The check runs before any network call, so its toast appears at
                // once.
                if (mETEmail.getText().toString().equals("")) {
                    Utils.showShort(this, R.string.forget_null);
                } else {
                    dialogLoading = new HkDialogLoading(this);
                    dialogLoading.show();
                    BmobUser.resetPasswordByEmail(this, mETEmail.getText().toString(),
                            new UpdateListener() {
                                @Override
                                public void onSuccess() {
                                    dialogLoading.hide();
                                    Utils.showShort(ForgetPwActivity.this, R.string.forget_success);
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    dialogLoading.hide();
                                    Utils.showShort(ForgetPwActivity.this, R.string.forget_fail);
                                }
                            });
                }
                break;
            default:
                break;
        }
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
