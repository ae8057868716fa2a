/*
 * Creates a new account on the Bmob backend from the typed name, password and email. Clicking
 * register checks the two required fields, shows a loading dialog and calls signUp. The
 * asynchronous listener hides the dialog and toasts the result, and on success it finishes so the
 * screen below comes back. The back icon closes the screen without registering.
 */
package com.valsanex.birthday.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.SaveListener;

import com.umeng.analytics.MobclickAgent;
import com.valsanex.birthday.R;
import com.valsanex.birthday.utils.HkDialogLoading;
import com.valsanex.birthday.utils.Utils;

/**
 * 注册新账号，成功后回到登录页
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
    private EditText mETName, mETPassword, mETEmail;
    private Button mBtnRegister;
    private ImageView mIVBack;
    /**
     * Replaced on every register click; the listener callbacks hide whichever dialog the last
     * click created.
     */
    private HkDialogLoading dialogLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mETName = (EditText) findViewById(R.id.et_name);
        mETPassword = (EditText) findViewById(R.id.et_pw);
        mETEmail = (EditText) findViewById(R.id.et_email);
        mBtnRegister = (Button) findViewById(R.id.btn_register);
        mIVBack = (ImageView) findViewById(R.id.iv_back);
        mBtnRegister.setOnClickListener(this);
        mIVBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_register:
                // Name and password must be non-empty, but the email is not checked, so an account
                // can be created with an empty address.
                if (mETName.getText().toString().equals("")
                        || mETPassword.getText().toString().equals("")) {
                    Utils.showShort(this, R.string.register_null);
                } else {
                    dialogLoading = new HkDialogLoading(this);
                    dialogLoading.show();
                    BmobUser user = new BmobUser();
                    user.setUsername(mETName.getText().toString());
                    user.setPassword(mETPassword.getText().toString());
                    // The email is passed through as typed, empty included.
                    user.setEmail(mETEmail.getText().toString());
                    user.signUp(this, new SaveListener() {
                        @Override
                        public void onSuccess() {
                            dialogLoading.hide();
                            Utils.showShort(RegisterActivity.this, R.string.register_success);
                            finish();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            dialogLoading.hide();
                            Utils.showShort(RegisterActivity.this, R.string.register_fail);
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
