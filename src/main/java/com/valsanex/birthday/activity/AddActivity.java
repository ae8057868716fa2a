/*
 * Lets a logged-in user record a friend's birthday with a name, remark, notify text, optional
 * picture and a solar date chosen in a dialog, shown next to its lunar equivalent. Tapping the
 * picture starts a two-step chain: an image picker (request 1) whose result feeds a square crop
 * (request 2), which leaves a small bitmap in a field. Confirming validates the form and asks the
 * cloud store for a record with the same name. Only if none exists does it upload the cropped
 * picture, when there is one, and then save the record. A successful save hides the loading dialog
 * and posts an event that other subscribers can react to.
 */
package com.valsanex.birthday.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.umeng.analytics.MobclickAgent;
import com.valsanex.birthday.R;
import com.valsanex.birthday.data.Birthday;
import com.valsanex.birthday.message.EventType;
import com.valsanex.birthday.message.ReqMessage;
import com.valsanex.birthday.utils.FileCache;
import com.valsanex.birthday.utils.HkDialogLoading;
import com.valsanex.birthday.utils.LunarCalendar;
import com.valsanex.birthday.view.RoundedImageView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

public class AddActivity extends Activity implements View.OnClickListener {
    private EditText mETName, mETRemark, mETNotify;
    private TextView mTVOk, mTVSetSolar, mTVSetLunar;
    private RoundedImageView mIVPic;
    private ImageView mIVBack;
    private BmobUser bmobUser;
    private String mPicUrl;// 返回得到的Bitmap文件路径
    private Bitmap bitmap;
    /**
     * Date parts as decimal strings. All three stay empty until the date dialog sets them
     * together, so the non-empty month and day check on confirm also guarantees a year.
     */
    private String year = "";
    private String month = "";
    private String day = "";
    /**
     * Millisecond timestamp taken when the picture is tapped and later used as the file name of
     * the saved bitmap. The bitmap can only be non-null after that tap, so this is always set when
     * the upload path reads it.
     */
    private String dateTime;
    /**
     * Count of stored records whose name equals the entered one; only zero lets the save go ahead.
     */
    private int num = 0;
    /**
     * Created only after the duplicate check passes, and hidden in both save callbacks.
     */
    private HkDialogLoading dialogLoading;
    private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int myyear, int monthOfYear, int dayOfMonth) {
            // DatePicker months are zero-based, so one is added before conversion; the returned
            // array is read as lunar year, month and day.
            int[] lunarDate = LunarCalendar.solarToLunar(myyear, monthOfYear + 1, dayOfMonth);
            year = myyear + "";
            // Example: choosing January 5, 1990 gives monthOfYear 0, so month becomes "1" and day
            // "5", with no zero padding.
            month = monthOfYear + 1 + "";
            day = dayOfMonth + "";
            mTVSetLunar.setText("农历：" + lunarDate[0] + "年" + lunarDate[1] + "月" + lunarDate[2] + "日");
            mTVSetSolar.setText("阳历：" + year + "年" + month + "月" + day + "日");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when no user is cached, which blocks the confirm step later.
        bmobUser = BmobUser.getCurrentUser(this);
        setContentView(R.layout.activity_add);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mIVPic = (RoundedImageView) findViewById(R.id.iv_pic);
        mETName = (EditText) findViewById(R.id.et_name);
        mETRemark = (EditText) findViewById(R.id.et_remark);
        mETNotify = (EditText) findViewById(R.id.et_notify);
        mIVBack = (ImageView) findViewById(R.id.iv_back);
        mTVOk = (TextView) findViewById(R.id.tv_ok);
        mTVSetSolar = (TextView) findViewById(R.id.tv_set_solar);
        mTVSetLunar = (TextView) findViewById(R.id.tv_set_lunar);
        mIVPic.setOnClickListener(this);
        mIVBack.setOnClickListener(this);
        mTVOk.setOnClickListener(this);
        mTVSetSolar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pic:
                dateTime = System.currentTimeMillis() + "";
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Request code 1 marks the picker result, which onActivityResult forwards to the
                // crop step.
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_set_solar:// 设置阳历生日
                setDate();
                break;
            case R.id.tv_ok:
                if (bmobUser != null) {// 判断用户是否登录，是否存在缓存
                    if (!mETName.getText().toString().equals("")) {// 判断名字是否为空
                        if (!month.equals("") && !day.equals("")) {
                            BmobQuery<Birthday> query = new BmobQuery<Birthday>();
                            // Matches on the name field alone, so any stored record with the same
                            // name blocks the add.
                            query.addWhereEqualTo("name", mETName.getText().toString());// 判断名字是否存在
                            query.findObjects(this, new FindListener<Birthday>() {
                                @Override
                                public void onSuccess(List<Birthday> object) {
                                    // Runs asynchronously once the query returns; the dialog and
                                    // upload start only here, after the name is known to be
                                    // unused.
                                    num = object.size();
                                    if (num == 0) {
                                        dialogLoading = new HkDialogLoading(AddActivity.this);
                                        dialogLoading.show();
                                        sendToNetWork();
                                    } else {
                                        Toast.makeText(AddActivity.this, "该名称已被添加", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onError(int code, String msg) {
                                    // A failed lookup ends the add without saving anything.
                                    Toast.makeText(AddActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                                }
                            });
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
            default:
                break;
        }
    }

    /**
     * 设置阳历生日
     */
    private void setDate() {
        // The month argument 5 is zero-based, so the dialog opens at June 15, 1980.
        DatePickerDialog dpd = new DatePickerDialog(this, Datelistener,
                1980, 5, 15);
        dpd.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picker or crop results are ignored, leaving any earlier bitmap in place.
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
                            // Because return-data is set, the crop result carries the 100 by 100
                            // bitmap in the data extra rather than as a file.
                            bitmap = extras.getParcelable("data");
                            mIVPic.setImageBitmap(bitmap);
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
        if (bitmap != null) {
            // Writes the bitmap to storage under the timestamp name and keeps the returned path
            // for the upload.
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
                    upload(null);
                }
            });
        } else {
            upload(null);
        }

    }

    private void upload(BmobFile file) {
        // Reads the cached user again; the confirm step already required one to exist.
        BmobUser user = BmobUser.getCurrentUser(this);
        Birthday birthday = new Birthday();
        if (file != null) {
            birthday.setPic(file);
        }
        birthday.setUserId(user.getObjectId());
        birthday.setDay(day);
        birthday.setMonth(month);
        birthday.setYear(year);
        birthday.setNotify(mETNotify.getText().toString());
        birthday.setName(mETName.getText().toString());
        birthday.setRemark(mETRemark.getText().toString());
        birthday.save(this, new SaveListener() {

            @Override
            public void onSuccess() {
                dialogLoading.hide();
                // Broadcasts ACTION_ADD_DATE so that subscribers elsewhere can react to the new
                // record.
                ReqMessage mReqRecommend = new ReqMessage(EventType.ACTION_ADD_DATE);
                EventBus.getDefault().post(mReqRecommend);
                Toast.makeText(AddActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int code, String msg) {
                dialogLoading.hide();
                Toast.makeText(AddActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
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
