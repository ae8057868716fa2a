/*
 * Edits an existing birthday record passed in the launching intent under the key info. It reuses
 * the add screen's layout and the same picture chain: pick an image (request 1), crop it to a
 * square (request 2) and keep the bitmap. onCreate needs the record before initView and setData
 * run, because setData fills every field and both date labels from it. Confirming checks for a
 * login, a non-empty name and a date, shows the loading dialog, uploads a new picture if one was
 * chosen, then updates the stored record by its objectId. On success it posts an event to other
 * subscribers and closes the screen.
 */
package com.valsanex.birthday.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.umeng.analytics.MobclickAgent;
import com.valsanex.birthday.R;
import com.valsanex.birthday.application.ImageCacheInstance;
import com.valsanex.birthday.data.Birthday;
import com.valsanex.birthday.message.EventType;
import com.valsanex.birthday.message.ReqMessage;
import com.valsanex.birthday.utils.FileCache;
import com.valsanex.birthday.utils.HkDialogLoading;
import com.valsanex.birthday.utils.LunarCalendar;
import com.valsanex.birthday.view.RoundedImageView;

import de.greenrobot.event.EventBus;

import java.io.File;

public class EditActivity extends Activity implements View.OnClickListener {
    private EditText mETName, mETRemark, mETNotify;
    private TextView mTVOk, mTVSetSolar, mTVSetLunar;
    private RoundedImageView mRIVPic;
    private ImageView mIVBack;
    private BmobUser bmobUser;
    private String mPicUrl;// 返回得到的Bitmap文件路径
    private Bitmap bitmap;
    private String year = "";
    private String month = "";
    private String day = "";
    private String dateTime;
    private HkDialogLoading dialogLoading;
    /**
     * The record being edited; its objectId keys the cached picture and the server-side update.
     */
    private Birthday mBirthday;
    /**
     * Same conversion as on the add screen: the zero-based picker month plus one, then solar to
     * lunar for the label.
     */
    private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int myyear, int monthOfYear,
                              int dayOfMonth) {
            int[] lunarDate = LunarCalendar.solarToLunar(myyear, monthOfYear + 1,
                    dayOfMonth);
            year = myyear + "";
            month = monthOfYear + 1 + "";
            day = dayOfMonth + "";
            mTVSetLunar.setText("农历：" + lunarDate[0] + "年" + lunarDate[1] + "月" + lunarDate[2] + "日");
            mTVSetSolar.setText("阳历：" + year + "年" + month + "月" + day + "日");
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bmobUser = BmobUser.getCurrentUser(this);
        // Created up front because sendToNetWork shows it directly on every confirm.
        dialogLoading = new HkDialogLoading(this);
        // Must be set before setData, which reads its objectId, text fields and date.
        mBirthday = (Birthday) getIntent().getSerializableExtra("info");
        setContentView(R.layout.activity_add);
        initView();
        setData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mRIVPic = (RoundedImageView) findViewById(R.id.iv_pic);
        mETName = (EditText) findViewById(R.id.et_name);
        mETRemark = (EditText) findViewById(R.id.et_remark);
        mETNotify = (EditText) findViewById(R.id.et_notify);
        mIVBack = (ImageView) findViewById(R.id.iv_back);
        mTVOk = (TextView) findViewById(R.id.tv_ok);
        mTVSetSolar = (TextView) findViewById(R.id.tv_set_solar);
        mTVSetLunar = (TextView) findViewById(R.id.tv_set_lunar);
        mRIVPic.setOnClickListener(this);
        mIVBack.setOnClickListener(this);
        mTVOk.setOnClickListener(this);
        mTVSetSolar.setOnClickListener(this);
        mTVSetLunar.setOnClickListener(this);
    }

    private void setData() {
        // The picture is looked up in this order: memory cache keyed by objectId, then the file
        // <objectId>.png in the cache directory, then the default drawable.
        Bitmap bitmapCache = ImageCacheInstance.imageCache.getBitmapFromMemoryCache(mBirthday.getObjectId());
        if (bitmapCache != null) {
            mRIVPic.setImageBitmap(bitmapCache);
        } else {
            // The path is the cache directory string followed directly by the objectId and .png.
            String files = FileCache.getCacheDirectory(this) + mBirthday.getObjectId() + ".png";
            Bitmap bitmapFile = BitmapFactory.decodeFile(files);
            if (bitmapFile != null) {
                mRIVPic.setImageBitmap(bitmapFile);
            } else {
                mRIVPic.setImageResource(R.drawable.default_pic);
            }
        }
        mETRemark.setText(mBirthday.getRemark());
        mETNotify.setText(mBirthday.getNotify());
        mETName.setText(mBirthday.getName());
        // The stored date strings are parsed as integers, so each must be a plain decimal number
        // or parseInt throws. These values stay in the fields until the picker replaces them.
        year = mBirthday.getYear();
        month = mBirthday.getMonth();
        day = mBirthday.getDay();
        int[] lunarDate = LunarCalendar.solarToLunar(
                Integer.parseInt(year),
                Integer.parseInt(month),
                Integer.parseInt(day));
        mTVSetLunar.setText("农历：" + lunarDate[0] + "年" + lunarDate[1] + "月" + lunarDate[2] + "日");
        mTVSetSolar.setText("阳历：" + year + "年" + month + "月" + day + "日");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pic:
                dateTime = System.currentTimeMillis() + "";
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_back:
                finish();
                break;
            // Both date labels open the same solar picker; the lunar date is always derived and
            // never entered.
            case R.id.tv_set_lunar:// 设置阴历生日
                setDate();
                break;
            case R.id.tv_set_solar:// 设置阳历生日
                setDate();
                break;
            case R.id.tv_ok:
                if (bmobUser != null) {// 判断用户是否登录，是否存在缓存
                    if (!mETName.getText().toString().equals("")) {// 判断名字是否为空
                        // Unlike the add screen, no duplicate-name lookup is made before the
                        // update.
                        if (!month.equals("") && !day.equals("")) {
                            sendToNetWork();
                        } else {
                            Toast.makeText(this, "日期不能为空", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "名字不能为空", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(this, "未登录,不能添加", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 设置阳历生日
     */
    private void setDate() {
        // The zero-based month 5 opens the picker at June 15, 1980, not at the stored date.
        DatePickerDialog dpd = new DatePickerDialog(this, Datelistener, 1980,
                5, 15);
        dpd.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so the current picture stays.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null)
                        startPhotoZoom(data.getData());
                    break;
                case 2:
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            // Setting this field is what makes the confirm step upload a new
                            // picture. Without a crop, bitmap stays null and the update carries no
                            // picture.
                            bitmap = extras.getParcelable("data");
                            mRIVPic.setImageBitmap(bitmap);
                        }
                    }
                    break;
            }
        }

    }

    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("crop", true);
        intent.putExtra("scale", true);// 去黑边
        intent.putExtra("scaleUpIfNeeded", true);// 去黑边
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }

    /**
     * 将bitmap转换为文件，然后发送至云端
     */
    private void sendToNetWork() {
        // Shown before either branch, and hidden in both update callbacks.
        dialogLoading.show();
        if (bitmap != null) {
            // dateTime was set when the picture was tapped, which must have happened for bitmap to
            // be non-null.
            mPicUrl = FileCache.saveToSdCard(this, bitmap, dateTime);
            final BmobFile file = new BmobFile(new File(mPicUrl));
            file.upload(this, new UploadFileListener() {

                @Override
                public void onSuccess() {
                    upload(file);
                }

                @Override
                public void onProgress(Integer progress) {

                }

                @Override
                public void onFailure(int code, String msg) {
                    // A failed picture upload still runs the update, only without the new file.
                    upload(null);
                }
            });
        } else {
            upload(null);
        }

    }

    /**
     * 上传数据到服务器
     */
    private void upload(BmobFile file) {
        BmobUser user = BmobUser.getCurrentUser(this);
        // A fresh object holds the new values, and update sends them against the original objectId
        // instead of changing mBirthday.
        Birthday birthday = new Birthday();
        if (file != null) {
            birthday.setPic(file);
        }
        // userId comes from the cached user, which the confirm step required to exist.
        birthday.setUserId(user.getObjectId());
        birthday.setDay(day);
        birthday.setMonth(month);
        birthday.setYear(year);
        birthday.setNotify(mETNotify.getText().toString());
        birthday.setName(mETName.getText().toString());
        birthday.setRemark(mETRemark.getText().toString());
        birthday.update(this, mBirthday.getObjectId(), new UpdateListener() {

            @Override
            public void onSuccess() {
                dialogLoading.hide();
                Toast.makeText(EditActivity.this, "更新成功", Toast.LENGTH_SHORT)
                        .show();
                // Posts ACTION_GET_DATA_NETWORK to subscribers just before the screen closes.
                ReqMessage mReqRecommend = new ReqMessage(EventType.ACTION_GET_DATA_NETWORK);
                EventBus.getDefault().post(mReqRecommend);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                dialogLoading.hide();
                Toast.makeText(EditActivity.this, "更新失败", Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking is paired: it is resumed here and paused in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
