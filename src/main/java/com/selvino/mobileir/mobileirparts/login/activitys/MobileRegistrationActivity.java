/*
 * Drives phone-number sign-up, from requesting a code through registration, login and push
 * binding. Tapping the code button validates the number, starts a 60-second lockout, posts to
 * checkcode and keeps the raw reply in jsonResult. Tapping register parses that stored reply into
 * code, then asks checkusername whether the number is taken. It runs judgeRegistrationInput
 * against the field snapshot from getEditString, and only then posts registerbyphone with MD5
 * hashes of both passwords. A successful registration saves the credentials, logs in through
 * LoginHelper, binds the push account to the phone number and sends a push request to every other
 * device listed for that account. Registration reads the code reply from shared state rather than
 * having it passed along, so it depends on the code request having answered first.
 */
package com.selvino.mobileir.mobileirparts.login.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.selvino.mobileir.mobileirparts.Constants;
import com.selvino.mobileir.mobileirparts.MainApp;
import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.base.BaseActivity;
import com.selvino.mobileir.mobileirparts.login.utils.AliyunEMAS;
import com.selvino.mobileir.mobileirparts.login.utils.ClearEditText;
import com.selvino.mobileir.mobileirparts.login.utils.LoginHelper;
import com.selvino.mobileir.mobileirparts.login.utils.MD5Utils;
import com.selvino.mobileir.mobileirparts.login.utils.SharePreferenceUtil;
import com.selvino.mobileir.mobileirparts.setting.ServiceInfoActivity;
import com.selvino.mobileir.mobileirparts.utils.judgeNotchUtils;
import com.selvino.mobileir.mobileirparts.view.ClickImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册账号页面
 */

public class MobileRegistrationActivity extends BaseActivity implements View.OnClickListener {
    private ClickImageView backClickImageView;
    /**
     * Phone number field; its text becomes phoneNums and serves both as the registration phone and
     * as the push account name.
     */
    private ClearEditText mobile_number;
    /**
     * Holds the password, masked in init; its text becomes psw.
     */
    private ClearEditText mobile_code;
    /**
     * Holds the passcode typed by the user; its text becomes phonePasscode.
     */
    private ClearEditText mobile_coding;
    /**
     * Holds the repeated password, masked in init; its text becomes pswAgain.
     */
    private ClearEditText mobile_repaass_code;
    /**
     * Eye toggle for mobile_code; the next field is the toggle for mobile_repaass_code.
     */
    private ImageView mobile_login_invisible;
    private ImageView mobile_login_invisible02;
    private Button mobile_get_code;
    private TextView use_deal;
    private Button mobile_logining;
    private Context mContext;
    private int type = 1;
    /**
     * Raw body of the latest checkcode reply. It stays "" until a reply arrives, each later reply
     * overwrites it, and it is read only when register is tapped.
     */
    private String jsonResult = "";
    /**
     * Value of "code" parsed from jsonResult and compared with the typed passcode; a failed parse
     * keeps the previous value.
     */
    private String code = "";
    /**
     * The "success" field of the last checkusername reply; "1" is treated as already registered.
     */
    private String userNameCheckResult = "";
    /**
     * Snapshot fields filled by getEditString at each click; the asynchronous callbacks read them
     * later, so they hold the text as it was at the last tap.
     */
    private String phoneNums;
    private String psw;
    private String phonePasscode;
    private String pswAgain;
    /**
     * This device's push id, read in onCreate and used to skip the current device when other
     * devices are notified.
     */
    private String deviceId;
    /**
     * 阿里云推送Service
     **/
    private CloudPushService mPushService;

    /**
     * Counts 60 seconds in 1-second ticks to keep the code button locked after a request; onClick
     * starts it just before sending.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long l) {
            // Shows whole seconds left, truncated; for example 45300 ms remaining gives 45300 /
            // 1000 = 45, shown as "45s".
            mobile_get_code.setText(l / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Restores the label and re-enables the button that onClick disabled, allowing a new
            // code request.
            mobile_get_code.setText(R.string.get_passcode);
            mobile_get_code.setEnabled(true);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_registration);
        mContext = this;
        init();
        // The push service is read after init inside onCreate, so deviceId is set before any click
        // can reach the device comparison in the login callback.
        mPushService = PushServiceFactory.getCloudPushService();
        deviceId = mPushService.getDeviceId();
    }

    private void init() {
        backClickImageView = findViewById(R.id.album_back);

        mobile_number = findViewById(R.id.mobile_number);
        mobile_code = findViewById(R.id.mobile_code);
        mobile_coding = findViewById(R.id.mobile_coding);
        mobile_get_code = findViewById(R.id.mobile_get_code);
        mobile_repaass_code = findViewById(R.id.mobile_repaass_code);
        use_deal = findViewById(R.id.use_deal);

        mobile_login_invisible = findViewById(R.id.mobile_login_invisible);
        mobile_login_invisible02 = findViewById(R.id.mobile_login_invisible02);
        mobile_logining = findViewById(R.id.mobile_logining);

        // Notched screens keep the status bar and only change its text and icon color; other
        // screens hide the bar.
        if (judgeNotchUtils.hasNotchScreen(this)) {
            changeStatusBarTextImgColor(true);
        } else {
            hideStatusBar();
        }

        mobile_get_code.setOnClickListener(this);
        mobile_logining.setOnClickListener(this);
        backClickImageView.setOnClickListener(this);
        mobile_login_invisible.setOnClickListener(this);
        mobile_login_invisible02.setOnClickListener(this);
        use_deal.setOnClickListener(this);

        // Both password fields start masked, and the matching eye icons are set to the hidden
        // drawable so icon and field agree before the first toggle.
        mobile_code.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mobile_login_invisible.setBackgroundResource(R.drawable.login_invisible);
        mobile_repaass_code.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mobile_login_invisible02.setBackgroundResource(R.drawable.login_invisible);
        // Registers one shared watcher on all four fields so the register button color tracks
        // whether any field is empty.
        initEditTextListener();
    }


    /**
     * Copies the four field texts into the snapshot fields; onClick calls this first, so
     * validation and request parameters use the text at the moment of the tap.
     */
    private void getEditString() {
        phoneNums = mobile_number.getText().toString();
        psw = mobile_code.getText().toString();
        phonePasscode = mobile_coding.getText().toString();
        pswAgain = mobile_repaass_code.getText().toString();
    }

    /**
     * Dispatches by view id. The code and register branches do their work in asynchronous
     * callbacks, so this method returns before any server reply.
     */
    @Override
    public void onClick(View v) {
        getEditString();
        switch (v.getId()) {
            case R.id.album_back:
                finish();
                // Closes this screen and opens LoginActivity in its place.
                startActivity(new Intent(mContext,LoginActivity.class));
                break;
            case R.id.mobile_get_code:
                //结束编辑框的输入接受事件
                mobile_get_code.requestFocus();
                // 判断手机号码是否正确
                if (!judgePhoneNumber()) {
                    return;
                }
                // The timer and the disabled state are set before the post, so the button stays
                // locked for the full 60 seconds even if the request fails; onError does nothing,
                // so only the timer unlocks it.
                mCountDownTimer.start();
                mobile_get_code.setEnabled(false);
                // do the request work
                OkHttpUtils.post()
                        .url(Constants.SERVER_URL + "/v1/user/checkcode")
                        .addParams("phone", phoneNums)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {

                            }

                            @Override
                            public void onResponse(String response, int id) {
                                Log.e("RegisterTag", "checkcode response received");
                                // The reply is stored unparsed; parseJSONWithCode reads it only
                                // when register is tapped.
                                jsonResult = response;
                            }
                        });
                break;
            // Both eye cases hand the field and its icon to LoginHelper.setPasswordEye, which
            // switches that field's visibility.
            case R.id.mobile_login_invisible:
                if (mobile_code != null) {
                    LoginHelper.setPasswordEye(mobile_code,mobile_login_invisible);
                }
                break;
            case R.id.mobile_login_invisible02:
                if (mobile_repaass_code != null) {
                    LoginHelper.setPasswordEye(mobile_repaass_code,mobile_login_invisible02);
                }
                break;
            // Register path with four dependent steps, each started from the previous reply:
            // checkusername, registerbyphone, login and push binding.
            case R.id.mobile_logining:
                getEditString();
                // Uses whatever checkcode reply has arrived so far. With none yet, jsonResult is
                // "", the JSONObject constructor throws, the exception is caught and code keeps
                // its old value, "" at first.
                parseJSONWithCode(jsonResult);
                // The number is checked locally first, so an invalid number sends no request at
                // all.
                if (judgePhoneNumber()) {
                    OkHttpUtils.post()
                            .url(Constants.SERVER_URL + "/v1/user/checkusername")
                            .addParams("username", phoneNums)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {

                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    // The availability answer must be parsed before
                                    // judgeRegistrationInput runs, because that method rejects the
                                    // number when userNameCheckResult is "1".
                                    parseJSONWithUserName(response);
                                    if (judgeRegistrationInput()) {
                                        // Both passwords are sent as MD5 hashes while the passcode
                                        // is sent as typed; judgeRegistrationInput has already
                                        // required the two passwords to be equal.
                                        OkHttpUtils.post()
                                                .url(Constants.SERVER_URL + "/v1/user/registerbyphone")
                                                .addParams("phone", phoneNums)
                                                .addParams("password", MD5Utils.md5(psw))
                                                .addParams("repassword", MD5Utils.md5(pswAgain))
                                                .addParams("code", phonePasscode)
                                                .build()
                                                .execute(new StringCallback() {
                                                    @Override
                                                    public void onError(Call call, Exception e, int id) {

                                                    }

                                                    @Override
                                                    public void onResponse(String response, int id) {
                                                        try {
                                                            JSONObject jsonObject = new JSONObject(response);
                                                            // Only a success value of "1" continues. Any other
                                                            // value ends the flow silently, and so does a reply
                                                            // without success, through the catch below.
                                                            String success = jsonObject.getString("success");
                                                            if ("1".equals(success)) {
                                                                // Saves the phone and the entered password through
                                                                // SharePreferenceUtil, then logs in with the same
                                                                // two values.
                                                                SharePreferenceUtil.setLoginPhone(MainApp.getContext(), phoneNums);
                                                                SharePreferenceUtil.setLoginPhonePassword(MainApp.getContext(), psw);
                                                                // Logs in with the new credentials; only the
                                                                // not-registered case and the success case give
                                                                // feedback, and the other callbacks do nothing.
                                                                LoginHelper.loginByPhone(phoneNums, psw, new LoginHelper.LoginCallBack() {
                                                                    @Override
                                                                    public void loginUserNamePwdFailed() {

                                                                    }

                                                                    @Override
                                                                    public void loginUserPhoneNotRegiste() {
                                                                        Toast.makeText(mContext, R.string.phone_no_register, Toast.LENGTH_SHORT).show();
                                                                    }

                                                                    @Override
                                                                    public void loginUserEmailNotRegiste() {

                                                                    }

                                                                    @Override
                                                                    public void loginSuccFull() {
                                                                        Toast.makeText(mContext, R.string.login_success, Toast.LENGTH_SHORT).show();
                                                                        // The activity finishes before the binding calls;
                                                                        // the callbacks below still run and use phoneNums
                                                                        // and the deviceId field of this instance.
                                                                        finish();
                                                                        //账户绑定推送
                                                                        mPushService.bindAccount(phoneNums, new CommonCallback() {
                                                                            @Override
                                                                            public void onSuccess(String message) {
                                                                                // Once the push account is bound to phoneNums,
                                                                                // requests the URL built by
                                                                                // AliyunEMAS.QueryDevicesByAccount to list all
                                                                                // devices on that account, with 20-second timeouts.
                                                                                try {
                                                                                    OkHttpUtils.get() // 执行 get 请求
                                                                                            .url(AliyunEMAS.QueryDevicesByAccount(phoneNums)) // 请求的 url 地址
                                                                                            .tag(this)   // 请求的 tag, 用于取消请求时候使用
                                                                                            .build()     // 创建 RequestCall 对象
                                                                                            .connTimeOut(20000) // 单独设置该请求的超时时间
                                                                                            .readTimeOut(20000)
                                                                                            .writeTimeOut(20000)
                                                                                            .execute(new StringCallback() {
                                                                                                @Override
                                                                                                public void onError(Call call, Exception e, int id) {

                                                                                                }

                                                                                                @Override
                                                                                                public void onResponse(String response, int id) {

                                                                                                    try {
                                                                                                        JSONObject jsonObject = new JSONObject(response);
                                                                                                        //获取DeviceId数组
                                                                                                        JSONObject deviceIds = jsonObject.optJSONObject("DeviceIds");
                                                                                                        // Expects DeviceIds.DeviceId to be an array. If
                                                                                                        // DeviceIds is missing, deviceIds is null, the next
                                                                                                        // call throws, and the generic catch ends the step
                                                                                                        // with nothing sent.
                                                                                                        JSONArray deviceId = deviceIds.optJSONArray("DeviceId");
                                                                                                        //判断以前是否登录过其他设备
                                                                                                        if(deviceId!=null && deviceId.length()>0){
                                                                                                            for(int j = 0 ; j<deviceId.length() ;j++){
                                                                                                                String deviceNO = deviceId.get(j).toString();
                                                                                                                // The local array named deviceId hides the field, so
                                                                                                                // the field is reached as
                                                                                                                // MobileRegistrationActivity.this.deviceId. The
                                                                                                                // current device is skipped; for example ids [A, B]
                                                                                                                // on device A send only to B.
                                                                                                                if(!deviceNO.equals(MobileRegistrationActivity.this.deviceId)){
                                                                                                                    // Sends one independent request per other device;
                                                                                                                    // results are only logged.
                                                                                                                    OkHttpUtils.get() // 执行 get 请求
                                                                                                                            .url(AliyunEMAS.PushMessageToAndroid(deviceNO)) // 请求的 url 地址
                                                                                                                            .tag(this)   // 请求的 tag, 用于取消请求时候使用
                                                                                                                            .build()     // 创建 RequestCall 对象
                                                                                                                            .connTimeOut(20000) // 单独设置该请求的超时时间
                                                                                                                            .readTimeOut(20000)
                                                                                                                            .writeTimeOut(20000)
                                                                                                                            .execute(new StringCallback() {
                                                                                                                                @Override
                                                                                                                                public void onError(Call call, Exception e, int id) {
                                                                                                                                    Log.d("BindTag12ddd==","PushMessageToAndroid=onError");
                                                                                                                                }

                                                                                                                                @Override
                                                                                                                                public void onResponse(String response, int id) {
                                                                                                                                    Log.d("BindTag12ddd==","PushMessageToAndroid success "+response);
                                                                                                                                }
                                                                                                                            });
                                                                                                                }
                                                                                                            }
                                                                                                        }

                                                                                                    } catch (JSONException e) {
                                                                                                        e.printStackTrace();
                                                                                                    } catch (Exception e) {
                                                                                                        e.printStackTrace();
                                                                                                    }
                                                                                                }
                                                                                            });


                                                                                } catch (Exception ex) {
                                                                                    ex.printStackTrace();
                                                                                }
                                                                            }
                                                                            @Override
                                                                            public void onFailed(String errorCode, String errorMessage) {
                                                                                // A binding failure is only logged; by this point
                                                                                // login has succeeded and the screen is closed.
                                                                                Log.d("BindTag12==","errorCode=="+errorCode);
                                                                            }
                                                                        });
                                                                    }
                                                                });
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                    }
                                }
                            });
                }
                break;
            // Opens the service information screen.
            case R.id.use_deal:
                startActivity(new Intent(this,ServiceInfoActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Extracts "code" from the checkcode reply; any parse failure or missing key leaves the
     * previous code value untouched.
     */
    private void parseJSONWithCode(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            code = jsonObject.getString("code");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Extracts "success" from the checkusername reply; on failure, userNameCheckResult keeps the
     * value from the last successful check, "" at first.
     */
    private void parseJSONWithUserName(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            userNameCheckResult = jsonObject.getString("success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recolors the register button after every edit in any of the four fields.
     */
    private class TextChange implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Yellow only when all four fields are non-empty, gray otherwise. Only the color
            // changes: the button stays clickable, and onClick does its own validation.
            if (mobile_number.getText().toString().length() > 0
                    && mobile_coding.getText().toString().length() > 0
                    && mobile_code.getText().toString().length() > 0
                    && mobile_repaass_code.getText().toString().length() > 0) {
                mobile_logining.setBackgroundColor(getResources().getColor(R.color.mi_yellow));
            } else {
                mobile_logining.setBackgroundColor(getResources().getColor(R.color.gray_login));
            }
        }
    }

    /**
     * 用户信息验证
     */
    private Boolean judgePhoneNumber() {
        // Validity is decided by LoginHelper.judgePhoneNums. The toast shown depends on whether
        // phoneNums is null, and a false result stops the caller before any request.
        if (!LoginHelper.judgePhoneNums(phoneNums)) {
            if (phoneNums == null) {
                Toast.makeText(mContext, R.string.input_mobile_num, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, R.string.err_mobile_num, Toast.LENGTH_SHORT).show();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast. The
     * order is number format, already registered, empty passcode, passcode mismatch, password
     * length, empty fields, then password mismatch.
     */
    private Boolean judgeRegistrationInput() {
        if (!LoginHelper.judgePhoneNums(phoneNums)) {
            if (phoneNums == null) {
                Toast.makeText(mContext, R.string.input_mobile_num, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, R.string.err_mobile_num, Toast.LENGTH_SHORT).show();
            }
            return false;
        } else if (userNameCheckResult.equals("1")) {
            Toast.makeText(mContext, R.string.is_registration, Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(phonePasscode)) {
            Toast.makeText(mContext, R.string.passcode_notnull, Toast.LENGTH_SHORT).show();
            return false;
        } else if (code != null && !code.equals(phonePasscode)) {
            // The comparison uses the code parsed from the checkcode reply; with no reply yet,
            // code is "" and any non-empty passcode fails here.
            Toast.makeText(mContext, R.string.passcode_error, Toast.LENGTH_SHORT).show();
            return false;
        } else if (psw.length() < 6 || psw.length() > 20) {
            Toast.makeText(mContext, R.string.lens_password, Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(psw)) {
            Toast.makeText(mContext, R.string.input_password, Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(pswAgain)) {
            Toast.makeText(mContext, R.string.reinput_password, Toast.LENGTH_SHORT).show();
            return false;
        } else if (!psw.equals(pswAgain)) {
            Toast.makeText(mContext, R.string.password_notsame, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }

    }


    /**
     * One TextChange instance serves all four fields, since it reads every field itself rather
     * than only the edited one.
     */
    private void initEditTextListener() {
        TextChange textChange = new TextChange();
        mobile_number.addTextChangedListener(textChange);
        mobile_coding.addTextChangedListener(textChange);
        mobile_code.addTextChangedListener(textChange);
        mobile_repaass_code.addTextChangedListener(textChange);
    }
}
