/*
 * Lets the signed-in user edit their profile record: avatar, sex, birthday shown in both solar and
 * lunar form, nickname, QQ, phone, a visibility flag, and the province, city and district from
 * Baidu location, then saves it through Bmob. The record comes from the intent extra "info"; if
 * that is null, DataUtil.getUserInfo is called and the answer arrives later as an
 * ACTION_SEND_DATA_USERINFO event on EventBus. Location fixes arrive through the same
 * onEventMainThread handler as ACTION_SEND_DATA_LOCATION. A new avatar goes through the gallery
 * (request 1), then the crop screen (request 2), and ends up in bitmap. Confirming uploads that
 * bitmap when there is one, then upload() writes the fields that the UI callbacks have collected.
 */
package com.valsanex.birthday.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.analytics.MobclickAgent;
import com.valsanex.birthday.R;
import com.valsanex.birthday.data.DataUtil;
import com.valsanex.birthday.data.UserInfo;
import com.valsanex.birthday.message.EventType;
import com.valsanex.birthday.message.ResponseMessage;
import com.valsanex.birthday.utils.FileCache;
import com.valsanex.birthday.utils.HkDialogLoading;
import com.valsanex.birthday.utils.LunarCalendar;
import com.valsanex.birthday.utils.Utils;
import com.valsanex.birthday.view.RoundedImageView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

/**
 * All view clicks are routed to onClick and sex radio changes to onCheckedChanged, so the activity
 * registers itself as both listeners in initView.
 */
public class SettingPersionActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /* 界面组件 */
    private RadioGroup mRGSex;
    private RoundedImageView mRIVPic;
    private TextView mTVSetSolar, mTVSetLunar,mTVOk,mTVAddress;
    private EditText mETQQ, mETPhone,mETNickname;
    /**
     * Null until the crop screen returns an image; sendToNetWork uploads a picture only when this
     * is set.
     */
    private Bitmap bitmap;
    private BmobUser bmobUser;
    private ImageView mIVBack;
    /**
     * year, month and day are decimal strings with a 1-based month; they stay null until a stored
     * record or the date picker fills them.
     */
    private String dateTime, mSex,year,month,day,mPicUrl;
    private Button mBtnShow;
    private UserInfo mUserInfo;
    /**
     * Local copy of the visibility flag; btn_show only flips it, and it reaches the server only
     * when upload() runs.
     */
    private boolean isShow;
    private HkDialogLoading dialogLoading;
    private LocationClient mLocationClient;
    /* 定位 */
    private String mCity = "", mProvince = "", mDistrict = "";

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before any data request so the posted location and user-info events
        // are not missed; onDestroy unregisters.
        EventBus.getDefault().register(this);
        bmobUser= BmobUser.getCurrentUser(this);
        Intent intent = getIntent();
        // getExtras() must return a bundle, so the launching intent needs extras, but "info"
        // itself may be absent and then yields null.
        mUserInfo = (UserInfo) intent.getExtras().getSerializable("info");
        setContentView(R.layout.activity_setting_person);
        initView();
        InitLocation();
        dialogLoading=new HkDialogLoading(this);
        // The loading dialog stays up until setUserInfo finishes or an empty user-info result
        // hides it.
        dialogLoading.show();
        if (mUserInfo == null) {
            // Asynchronous: the result is handled in onEventMainThread, which calls setUserInfo
            // when exactly one record comes back.
            DataUtil.getUserInfo(this, bmobUser);
        } else {
            setUserInfo();
        }

    }

    /**
     * 初始化布局
     */
    private void initView() {
        mRGSex = (RadioGroup) findViewById(R.id.rg_sex);
        mRIVPic = (RoundedImageView) findViewById(R.id.iv_pic);
        mETQQ = (EditText) findViewById(R.id.tv_qq);
        mETPhone = (EditText) findViewById(R.id.tv_phone);
        mIVBack = (ImageView) findViewById(R.id.iv_back);
        mTVOk= (TextView) findViewById(R.id.tv_ok);
        mTVSetSolar = (TextView) findViewById(R.id.tv_set_solar);
        mTVSetLunar = (TextView) findViewById(R.id.tv_set_lunar);
        // The tv_nikename view shows the located "province-city" text, not the nickname, which is
        // in tv_nickname.
        mTVAddress= (TextView) findViewById(R.id.tv_nikename);
        mBtnShow= (Button) findViewById(R.id.btn_show);
        mETNickname= (EditText) findViewById(R.id.tv_nickname);

        mRIVPic.setOnClickListener(this);
        mIVBack.setOnClickListener(this);
        mTVOk.setOnClickListener(this);
        mTVSetSolar.setOnClickListener(this);
        mTVSetLunar.setOnClickListener(this);
        mBtnShow.setOnClickListener(this);
        mRGSex.setOnCheckedChangeListener(this);
    }

    /**
     * 初始化百度定位
     */
    private void InitLocation() {
        //定位初始化
        mLocationClient = new LocationClient(getApplicationContext());

        //注册监听函数
        mLocationClient.registerLocationListener(new BDLocationListener() {
            // The fix is handed to EventBus rather than used here, so the view is updated by
            // onEventMainThread on the main thread.
            public void onReceiveLocation(BDLocation location) {
                //接受定位推送的消息
                ResponseMessage mResponseMessage = new ResponseMessage(
                        EventType.ACTION_SEND_DATA_LOCATION, location);
                EventBus.getDefault().post(mResponseMessage);
            }
        });

        LocationClientOption option = new LocationClientOption();

        //多长时间定位一次
        int span = 5000;
        // High-accuracy mode with bd09ll coordinates; the 5000 ms span is above 1000, so the
        // client keeps reporting fixes every five seconds until stopped.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
				    /*设置扫描间隔，该数据代表在毫毛级时间后发起定位请求，并且定位结果将会通过注册的BDLocationListener返回。
				     * 大于1000(ms)时，开启间隔定位。 */
        option.setScanSpan(span);
        //返回地址信息
        option.setIsNeedAddress(true);
        //选择是否需要设备方向。
        option.setNeedDeviceDirect(true);

        // Options must be set before start() for the interval and address lookup to apply.
        mLocationClient.setLocOption(option);
        //开始定位
        mLocationClient.start();
    }

    /**
     * 接受消息的方法，定位和用户信息都是在这里接收
     * @param resMsg
     */
    public void onEventMainThread(ResponseMessage resMsg) {
        if (resMsg.getAction() == EventType.ACTION_SEND_DATA_LOCATION) {
            BDLocation location = (BDLocation) resMsg.getArg();
            mProvince = location.getProvince();
            mCity = location.getCity();
            mDistrict = location.getDistrict();
            mTVAddress.setText(mProvince+"-"+mCity);
            // Periodic updates are stopped only once both province and city are non-null and
            // non-empty; until then each new fix overwrites the three location fields.
            if(mProvince!=null&&mCity!=null&&!mProvince.equals("")&&!mCity.equals("")){
                mLocationClient.stop();
            }
        }else if(resMsg.getAction() == EventType.ACTION_SEND_DATA_USERINFO){
            List<UserInfo> userInfos = (List<UserInfo>) resMsg
                    .getArg();
            // Only a single matching record is adopted; an empty or larger list leaves mUserInfo
            // null, so confirming later creates a new record instead of updating one.
            if(userInfos.size()==1){
                mUserInfo=userInfos.get(0);
                setUserInfo();
            }else {
                dialogLoading.hide();
            }
        }
    }

    /**
     * 设置用户信息到界面
     */
    @SuppressWarnings("deprecation")
    private void setUserInfo() {
        // The stored picture is loaded as a 500x500 thumbnail only for a signed-in user; a record
        // without a picture shows the default drawable.
        if(bmobUser!=null){
            if(mUserInfo.getPic()!=null){
                mUserInfo.getPic().loadImageThumbnail(this, mRIVPic,500,500);
            }else {
                mRIVPic.setImageResource(R.drawable.default_pic);
            }
        }
        // check() also fires onCheckedChanged, which sets mSex from the checked button, so mSex
        // matches the radio group after this block.
        if(mUserInfo.getSex()!=null){
            if("男".equals(mUserInfo.getSex())){
                mRGSex.check(R.id.rb_male);
            }else {
                mRGSex.check(R.id.rb_female);
            }
        }else {
            mSex="男";
            mRGSex.check(R.id.rb_male);
        }
        year = mUserInfo.getYear();
        month = mUserInfo.getMonth();
        day=mUserInfo.getDay();
        if (year != null && month != null && day != null) {
            // parseInt throws on non-numeric stored values. For stored "1990", "3", "5",
            // solarToLunar(1990, 3, 5) returns {lunar year, lunar month, lunar day}, which fills
            // the lunar label.
            int [] lunarDate=LunarCalendar.solarToLunar(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
            mTVSetLunar.setText("农历：" +lunarDate[0] + "年" +lunarDate[1] + "月" + lunarDate[2] + "日");
            mTVSetSolar.setText("阳历：" + year + "年" + month + "月" + day + "日");
        }

        mETNickname.setText(mUserInfo.getNickname());
        mETQQ.setText(mUserInfo.getQq());
        mETPhone.setText(mUserInfo.getPhone());
        // The button text mirrors the stored flag so toggling starts from the saved state.
        isShow=mUserInfo.isShow();
        if(isShow){
            mBtnShow.setText("当前可见");
        }else {
            mBtnShow.setText("当前不可见");
        }
        dialogLoading.hide();
    }

    /**
     * 点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_pic:
                // 如果想每次生成的图片都保留而不被覆盖,就用时间来命名
                // The timestamp becomes the file name when the cropped bitmap is saved. A bitmap
                // exists only after this branch has run, so dateTime is set whenever sendToNetWork
                // uses it.
                dateTime = System.currentTimeMillis() + "";
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Request code 1 is picked up in onActivityResult, which passes the chosen image
                // Uri to startPhotoZoom.
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_ok:
                // A Bmob user must be signed in, because upload() reads bmobUser.getObjectId() for
                // the record's userId.
                if (bmobUser!=null) {
                    dialogLoading.show();
                    sendToNetWork();
                }else {
                    Toast.makeText(this,"未登录,不能添加", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_set_solar:
                // Both date labels open the same solar picker; choosing a date refreshes the solar
                // and lunar text together.
                setDate();
                break;
            case R.id.tv_set_lunar:
                setDate();
                break;
            case R.id.btn_show:
                // Only the local flag and label change here; nothing is sent until confirm.
                if(isShow){
                    isShow=false;
                    mBtnShow.setText("当前不可见");
                }else {
                    isShow=true;
                    mBtnShow.setText("当前可见");
                }
                break;
        }
    }

    /***
     * DatePickerDialog内部控件监听回调接口
     */
    private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
        /*params：view:该事件关联的组件params
         * myyear:当前选择的年
         * monthOfYear:当前选择的月
         * dayOfMonth:当前选择的日
         */
        public void onDateSet(DatePicker view, int myyear, int monthOfYear,
                              int dayOfMonth) {
            //选择结束，就将当前的日期设置到TextView显示上
            int [] lunarDate=LunarCalendar.solarToLunar(myyear, monthOfYear + 1, dayOfMonth);
            // DatePicker months are 0-based, so one is added: picking June 15, 1980 gives
            // monthOfYear 5 and month "6".
            year=myyear+"";
            month=(monthOfYear+1)+"";
            day=dayOfMonth+"";
            mTVSetLunar.setText("农历：" +lunarDate[0] + "年" +lunarDate[1] + "月" + lunarDate[2] + "日");
            mTVSetSolar.setText("阳历：" + year + "年" + month + "月" + day + "日");
        }
    };

    /***
     * 动态设置日期
     */
    @SuppressWarnings("deprecation")
    private void setDate() {

        // 构建一个DatePickerDialog
        DatePickerDialog dpd = new DatePickerDialog(this, Datelistener, 1980,
                5, 15); // 初始日期固定为1980年6月15日
        // The listener writes year, month and day only when the user confirms a date; dismissing
        // the dialog leaves them unchanged.
        dpd.show();
    }

    /**
     * 打开相册或裁剪图片的回调接收
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so any earlier bitmap and avatar stay as they
        // were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 如果是直接从相册获取
                case 1:
                    if (data != null) {
                        startPhotoZoom(data.getData());
                    }
                    break;
                // 裁剪完成，得到bitmap对象
                case 2:
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            // Because the crop intent asks for return-data, the cropped image
                            // comes back inline under the "data" extra rather than as a file.
                            bitmap = extras.getParcelable("data");
                            mRIVPic.setImageBitmap(bitmap);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Requests a square 1:1 crop scaled to 100x100 pixels, returned through onActivityResult
        // with request code 2.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("crop", true);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }

    /**
     * 调用接口上传到服务器操作
     */
    private void sendToNetWork() {
        if(bitmap!=null){
            // The bitmap is written to local storage under the timestamp name and the returned
            // path is what gets uploaded.
            mPicUrl=FileCache.saveToSdCard(this, bitmap, dateTime);
            final BmobFile file = new BmobFile(new File(mPicUrl));
            file.upload(this, new UploadFileListener() {
                @Override
                public void onSuccess() {
                    // upload() runs only after the Bmob upload callback, so the saved record
                    // points to a file that already exists on the server.
                    upload(file);
                }

                @Override
                public void onProgress(Integer progress) {
                }

                @Override
                public void onFailure(int code, String msg) {
                    // A failed picture upload still saves the other fields; passing null keeps
                    // whatever picture the record had.
                    upload(null);
                }
            });
        }else {
            upload(null);
        }

    }

    /**
     * 上传到服务器
     * @param file
     */
    private void upload(BmobFile file){
        // A non-null mUserInfo means an existing record, updated by its objectId; otherwise a new
        // UserInfo is built and saved.
        if(mUserInfo!=null){
            if(file!=null){
                mUserInfo.setPic(file);
            }
            mUserInfo.setUserId(bmobUser.getObjectId());
            mUserInfo.setDay(day);
            mUserInfo.setMonth(month);
            mUserInfo.setYear(year);
            mUserInfo.setQq(mETQQ.getText().toString());
            mUserInfo.setPhone(mETPhone.getText().toString());
            mUserInfo.setNickname(mETNickname.getText().toString());
            mUserInfo.setCity(mCity);
            mUserInfo.setSex(mSex);
            mUserInfo.setProvince(mProvince);
            mUserInfo.setDistrict(mDistrict);
            mUserInfo.setShow(isShow);
            mUserInfo.update(this, mUserInfo.getObjectId(), new UpdateListener() {
                @Override
                public void onSuccess() {
                    // Re-fetching posts a fresh user-info event so other EventBus subscribers see
                    // the saved data before this screen closes.
                    DataUtil.getUserInfo(SettingPersionActivity.this,bmobUser);
                    finish();
                    dialogLoading.hide();
                    Utils.showShort(SettingPersionActivity.this, R.string.update_success);
                }

                @Override
                public void onFailure(int i, String s) {
                    dialogLoading.hide();
                    Utils.showShort(SettingPersionActivity.this, R.string.update_fail);
                }
            });
        }else {
            // Same fields as the update path, but save() creates the server record and assigns its
            // objectId.
            mUserInfo=new UserInfo();
            if(file!=null){
                mUserInfo.setPic(file);
            }
            mUserInfo.setUserId(bmobUser.getObjectId());
            mUserInfo.setDay(day);
            mUserInfo.setMonth(month);
            mUserInfo.setYear(year);
            mUserInfo.setQq(mETQQ.getText().toString());
            mUserInfo.setNickname(mETNickname.getText().toString());
            mUserInfo.setPhone(mETPhone.getText().toString());
            mUserInfo.setCity(mCity);
            mUserInfo.setSex(mSex);
            mUserInfo.setProvince(mProvince);
            mUserInfo.setDistrict(mDistrict);
            mUserInfo.setShow(isShow);
            mUserInfo.save(this, new SaveListener() {
                @Override
                public void onSuccess() {
                    dialogLoading.hide();
                    DataUtil.getUserInfo(SettingPersionActivity.this, bmobUser);
                    finish();
                    Utils.showShort(SettingPersionActivity.this, R.string.update_success);
                }

                @Override
                public void onFailure(int i, String s) {
                    // Not saved, so it has no objectId: the next confirm creates it again.
                    mUserInfo = null;
                    dialogLoading.hide();
                    Utils.showShort(SettingPersionActivity.this, R.string.update_fail);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here releases the dialog window along with the activity.
        dialogLoading.dismiss();
        // Unregistering ends delivery of location and user-info events to this destroyed instance.
        EventBus.getDefault().unregister(this);
        if (mLocationClient != null || mLocationClient.isStarted()) {
            // Stopping the client halts the five-second location updates; the reference is then
            // cleared.
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // mSex holds the same strings that setUserInfo compares against, so a saved value selects
        // the matching button on the next load.
        switch (checkedId){
            case R.id.rb_male:
                mSex="男";
                break;
            case R.id.rb_female:
                mSex="女";
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause to be paired for each visible period.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
