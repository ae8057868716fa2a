/*
 * Shows a read-only profile for a user passed in the launching intent's extras under userInfo. The
 * profile covers picture, sex, nickname, QQ, phone, address and birthday in solar and lunar form.
 * When the extra holds no profile, onCreate hands off to DataUtil.getUserInfo instead of filling
 * the views. Tapping the phone number opens an SMS composer addressed to it.
 */
package com.valsanex.birthday.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.umeng.analytics.MobclickAgent;
import com.valsanex.birthday.R;
import com.valsanex.birthday.data.DataUtil;
import com.valsanex.birthday.data.UserInfo;
import com.valsanex.birthday.utils.LunarCalendar;
import com.valsanex.birthday.view.RoundedImageView;

public class FriendInfoActivity extends Activity implements View.OnClickListener {
    private BmobUser bmobUser;
    private ImageView mIVBack;
    private RoundedImageView mRIVPic;
    private TextView mTVSetSolar, mTVSetLunar, mTVAddress, mTVNickname, mTVSex, mTVPhone, mTVQQ;
    /**
     * Date parts as stored strings; any of them may be null, which skips the date labels.
     */
    private String year, month, day;
    private UserInfo mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mUserInfo = (UserInfo) intent.getExtras().getSerializable("userInfo");
        setContentView(R.layout.activity_friend_info);
        initView();
        // Views are bound before either branch so that setUserInfo can fill them.
        if (mUserInfo == null) {
            DataUtil.getUserInfo(this, bmobUser);
        } else {
            setUserInfo();
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mTVSex = (TextView) findViewById(R.id.tv_sex);
        mRIVPic = (RoundedImageView) findViewById(R.id.iv_pic);
        mTVQQ = (TextView) findViewById(R.id.tv_qq);
        mTVPhone = (TextView) findViewById(R.id.tv_phone);
        mIVBack = (ImageView) findViewById(R.id.iv_back);
        mTVSetSolar = (TextView) findViewById(R.id.tv_set_solar);
        mTVSetLunar = (TextView) findViewById(R.id.tv_set_lunar);
        mTVAddress = (TextView) findViewById(R.id.tv_address);
        mTVNickname = (TextView) findViewById(R.id.tv_nickname);
        mIVBack.setOnClickListener(this);
        mTVPhone.setOnClickListener(this);
    }

    private void setUserInfo() {
        if (mUserInfo.getPic() != null) {
            // Loads a 500 by 500 thumbnail of the stored file into the round view; with no file,
            // the default drawable is shown.
            mUserInfo.getPic().loadImageThumbnail(this, mRIVPic, 500, 500);
        } else {
            mRIVPic.setImageResource(R.drawable.default_pic);
        }
        mTVSex.setText(mUserInfo.getSex());
        year = mUserInfo.getYear();
        month = mUserInfo.getMonth();
        day = mUserInfo.getDay();
        // Each part must be non-null and a plain decimal number; otherwise the labels keep their
        // layout text, or parseInt throws.
        if (year != null && month != null && day != null) {
            int[] lunarDate = LunarCalendar.solarToLunar(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
            mTVSetLunar.setText("农历：" + lunarDate[0] + "年" + lunarDate[1] + "月" + lunarDate[2] + "日");
            mTVSetSolar.setText("阳历：" + year + "年" + month + "月" + day + "日");
        }
        mTVNickname.setText(mUserInfo.getNickname());
        mTVQQ.setText(mUserInfo.getQq());
        mTVPhone.setText(mUserInfo.getPhone());
        // Joins province, city and district with hyphens, for example A-B-C.
        mTVAddress.setText(mUserInfo.getProvince() + "-" + mUserInfo.getCity() + "-" + mUserInfo.getDistrict());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_phone:
                // An empty phone label leaves nothing to message, so the tap does nothing.
                if (!"".equals(mTVPhone.getText().toString())) {
                    // Example: the phone 12345 builds the URI smsto:12345, and ACTION_SENDTO with
                    // it opens a messaging app with an empty body.
                    Uri uri = Uri.parse("smsto:" + mTVPhone.getText().toString());
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra("sms_body", "");
                    startActivity(intent);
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
