/*
 * Drives a two-tab sign-in screen: one tab takes a mobile number and password, the other an email
 * address and password, and each tab's button validates its input and hands it to LoginHelper.
 * Saved credentials from SharePreferenceUtil prefill both tabs, and one shared TextWatcher
 * recolors both login buttons as the fields change. On a successful login the activity finishes,
 * binds the account to this device in the cloud push service, asks AliyunEMAS for every device
 * bound to that account, and pushes to each one except this device. A bottom dialog offers phone
 * or email registration, and its buttons share onClick with the screen's own views.
 */
package com.selvino.mobileir.mobileirparts.login.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.base.BaseActivity;
import com.selvino.mobileir.mobileirparts.login.utils.AliyunEMAS;
import com.selvino.mobileir.mobileirparts.login.utils.ClearEditText;
import com.selvino.mobileir.mobileirparts.login.utils.LoginHelper;
import com.selvino.mobileir.mobileirparts.login.utils.SharePreferenceUtil;
import com.selvino.mobileir.mobileirparts.utils.StringUtils;
import com.selvino.mobileir.mobileirparts.utils.judgeNotchUtils;
import com.selvino.mobileir.mobileirparts.yun.NetWorkStateUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//注册登录页面
public class LoginActivity extends BaseActivity implements View.OnClickListener  {

    /**
     * Set to this in onCreate and used for toasts and intents, including inside async callbacks
     * that run after finish() has been called.
     */
    private Context mContext;
    /**
     * Holds the latest registration dialog; it is assigned only in showRegisterDiag, which is also
     * the only place the mobile_register, mail_register and btn_cancel buttons get a listener, so
     * onClick dismisses it only after it exists.
     */
    private Dialog dialog;
    /**
     * These four first hold the values restored from preferences in initEvent, then whatever
     * getMobileEditString or getEmailEditString read when login is tapped; the success callbacks
     * use the number or address as the push account name.
     */
    private String mobilePassword;
    private String emailPassword;
    private String mobilePhoneNumber;
    private String emailAddress;
    private RelativeLayout mobileInfoLayout ,emailInfoLayout;
    private Button mobileLoginBt,emailLoginBt;
    private ImageView mobileLoginInvisibleImageView,emailLoginInvisibleImageView;
    private TextView mobileForgetTextView,mailForgetTextView;
    private ImageView loginPhoneSelectImageView,loginEmailSelectImageView;
    /**
     * Count wrong-password replies per tab; after five, the error toast switches to the "over"
     * variant, and onResume sets both back to zero.
     */
    private int mobilecount=0;
    private int mailcount=0;
    /**
     * Read from the launch extras Loginmail01 and Loginmail02, defaulting to 0; a value of 2 in
     * either opens the email tab at start.
     */
    private int loginMail01=0;
    private int loginMail02=0;
    private ClearEditText userPhoneEditText,userPhonePasswordEditText,userEmailEditText,userEmailPasswordEditText;
    /**
     * Obtained in onCreate after initEvent has run, so setup code must not use it; the login
     * success callbacks use it to bind the account.
     */
    private CloudPushService mPushService;
    private Button mobileRegisterBt,emailRegisterBt;
    private ImageView backImageView;
    private TextView mobileLoginTextView,mailLoginTextView;
    /**
     * This device's push ID, read in onCreate; compared against the account's device list so
     * pushes go only to the other devices.
     */
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The layout must be set before initView looks up views, and initView must run before
        // initEvent, which attaches listeners to those views and fills them.
        setContentView(R.layout.activity_login);
        initView();
        initEvent();

        mPushService = PushServiceFactory.getCloudPushService();
        deviceId=mPushService.getDeviceId();
    }

    /**
     * Caches every view by ID; a cast throws ClassCastException at runtime if activity_login gives
     * that ID a different view type.
     */
    private void initView(){
        mobileLoginTextView =(TextView)findViewById(R.id.mobile_login);
        mailLoginTextView =(TextView)findViewById(R.id.mail_login);

        mobileForgetTextView=(TextView)findViewById(R.id.mobile_miss_code);
        mailForgetTextView=(TextView)findViewById(R.id.mail_miss_code);

        userPhoneEditText = (ClearEditText) findViewById(R.id.mobile_number);
        userPhonePasswordEditText = (ClearEditText) findViewById(R.id.mobile_code);
        mobileLoginInvisibleImageView = (ImageView) findViewById(R.id.mobile_login_invisible);
        backImageView=(ImageView)findViewById(R.id.cancle);

        userEmailEditText = (ClearEditText) findViewById(R.id.mail_number);
        userEmailPasswordEditText = (ClearEditText) findViewById(R.id.mail_code);
        emailLoginInvisibleImageView = (ImageView) findViewById(R.id.mail_login_invisible);
        mobileLoginBt=(Button)findViewById(R.id.mobile_logining01);
        mobileRegisterBt=(Button)findViewById(R.id.register);
        emailLoginBt =(Button)findViewById(R.id.mail_logining01);
        emailRegisterBt =(Button)findViewById(R.id.register01);

        mobileInfoLayout=(RelativeLayout)findViewById(R.id.mobile_info);
        emailInfoLayout=(RelativeLayout)findViewById(R.id.mail_info);
        loginPhoneSelectImageView=(ImageView)findViewById(R.id.login_select01);
        loginEmailSelectImageView=(ImageView)findViewById(R.id.login_select02);

        // Notched screens keep the status bar and only call changeStatusBarTextImgColor(true); all
        // other screens hide it.
        if(judgeNotchUtils.hasNotchScreen(this)){//是否是刘海屏 true是 false否
            changeStatusBarTextImgColor(true);
        }else{
            hideStatusBar();
        }
    }

    /**
     * Wires listeners, restores saved credentials, sets the phone button's first color and may
     * switch to the email tab; the intent is read last so mailLogin sees emailAddress and
     * emailPassword already loaded.
     */
    private void initEvent() {
        mobileLoginTextView.setOnClickListener(this);
        mailLoginTextView.setOnClickListener(this);
        mobileForgetTextView.setOnClickListener(this);
        mobileLoginBt.setOnClickListener(this);
        mobileRegisterBt.setOnClickListener(this);

        mailForgetTextView.setOnClickListener(this);
        emailLoginBt.setOnClickListener(this);
        emailRegisterBt.setOnClickListener(this);

        mobileLoginInvisibleImageView.setOnClickListener(this);
        emailLoginInvisibleImageView.setOnClickListener(this);
        backImageView.setOnClickListener(this);

        // The phone password starts masked with the matching closed-eye drawable, the state
        // LoginHelper.setPasswordEye works from.
        userPhonePasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());//使文字不显示
        mobileLoginInvisibleImageView.setBackgroundResource(R.drawable.login_invisible);

        // Prefill step: the number goes in with the cursor at its end; an empty stored value
        // leaves its field untouched.
        mobilePhoneNumber= SharePreferenceUtil.getLoginPhone(this);
        mobilePassword= SharePreferenceUtil.getLoginPhonePassword(this);
        emailAddress= SharePreferenceUtil.getLoginEmail(this);
        emailPassword= SharePreferenceUtil.getLoginEmailPassword(this);
        if (StringUtils.Companion.isNotEmpty(mobilePhoneNumber)){
            userPhoneEditText.setText(mobilePhoneNumber);
            userPhoneEditText.setSelection(mobilePhoneNumber.length());
        }
        if (StringUtils.Companion.isNotEmpty(mobilePassword)){
            userPhonePasswordEditText.setText(mobilePassword);
        }
        if (StringUtils.Companion.isNotEmpty(emailAddress)){
            userEmailEditText.setText(emailAddress);
        }
        if (StringUtils.Companion.isNotEmpty(emailPassword)){
            userEmailPasswordEditText.setText(emailPassword);
        }
        // Registered after prefilling, so the setText calls above do not fire the watcher; the
        // next block colors the phone button once by hand instead.
        initEditTextListener();

        // Yellow when both a number and a password were restored, gray otherwise; the email button
        // gets the same treatment in mailLogin.
        if (mobilePhoneNumber.length()>0&&mobilePassword.length()>0){
            mobileLoginBt.setBackgroundColor(getResources().getColor(R.color.mi_yellow));
        }else{
            mobileLoginBt.setBackgroundColor(getResources().getColor(R.color.gray_login));
        }

        Intent intent = getIntent();
        loginMail01=intent.getIntExtra("Loginmail01",0);
        loginMail02=intent.getIntExtra("Loginmail02",0);
        // Either extra equal to 2 is enough; for example Loginmail01=0 with Loginmail02=2 still
        // opens the email tab.
        if (loginMail01==2||loginMail02==2){
            mailLogin();
        }
    }

    /**
     * Shows the email tab by swapping visibility of the two info layouts and their selector marks;
     * INVISIBLE keeps the hidden tab's space in the layout. Masking and the closed-eye drawable
     * are reapplied on every call, so a password revealed earlier is hidden again when the tab is
     * reopened.
     */
    private void mailLogin(){
        mobileInfoLayout.setVisibility(View.INVISIBLE);
        loginPhoneSelectImageView.setVisibility(View.INVISIBLE);
        emailInfoLayout.setVisibility(View.VISIBLE);
        loginEmailSelectImageView.setVisibility(View.VISIBLE);

        userEmailPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());//使文字不显示
        emailLoginInvisibleImageView.setBackgroundResource(R.drawable.login_invisible);

        // Puts the cursor after any prefilled address and gives that field focus.
        userEmailEditText.setSelection(userEmailEditText.getText().length());
        userEmailEditText.requestFocus();
        // Colors from the stored fields, not the edit texts; once getEmailEditString has run these
        // hold the last values read at a login tap.
        if (emailAddress.length()>0&&emailPassword.length()>0){
            emailLoginBt.setBackgroundColor(getResources().getColor(R.color.mi_yellow));
        }else{
            emailLoginBt.setBackgroundColor(getResources().getColor(R.color.gray_login));
        }
    }

    /**
     * Copies the phone fields' current text into the shared fields; must run before validation,
     * and the success callback later binds mobilePhoneNumber as the push account.
     */
    private void getMobileEditString(){
        mobilePassword=userPhonePasswordEditText.getText().toString();
        mobilePhoneNumber=userPhoneEditText.getText().toString();
    }

    private void getEmailEditString(){
        emailPassword=userEmailPasswordEditText.getText().toString();
        emailAddress=userEmailEditText.getText().toString();
    }

    /**
     * Runs each time the screen comes to the front, so the five-try limit counts only failures
     * since the last resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mobilecount=0;
        mailcount=0;
    }



    /**
     * Routes every click by view ID, both from this layout and from the registration dialog's
     * buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mobile_miss_code:
                // Finishing first removes this screen from the back stack; the reset screen still
                // starts because the activity is not destroyed until after this handler returns.
                finish();
                startActivity(new Intent(mContext,ResetPasswordActivity.class));
                break;
            case R.id.mail_miss_code:
                finish();
                startActivity(new Intent(mContext,ResetPasswordActivity.class));
                break;
            // Mirror of mailLogin for the phone tab, without reapplying masking or recoloring the
            // button.
            case R.id.mobile_login://手机登录
                mobileInfoLayout.setVisibility(View.VISIBLE);
                loginPhoneSelectImageView.setVisibility(View.VISIBLE);

                emailInfoLayout.setVisibility(View.INVISIBLE);
                loginEmailSelectImageView.setVisibility(View.INVISIBLE);

                userPhoneEditText.setSelection(userPhoneEditText.getText().length());
                userPhoneEditText.requestFocus();
                break;
            case R.id.mobile_login_invisible:
                if (userPhonePasswordEditText!=null){
                    LoginHelper.setPasswordEye(userPhonePasswordEditText,mobileLoginInvisibleImageView);
                }
                break;
            case R.id.mobile_logining01://登录
                // When offline, only the netowerk_no_use toast is shown; nothing is read or
                // validated.
                if (NetWorkStateUtils.isNetworkConnected(mContext)){
                    getMobileEditString();

                    // Checks run in order: empty number, LoginHelper.isMobileNO, empty password;
                    // the first failure shows its toast and returns from onClick.
                    if (TextUtils.isEmpty(mobilePhoneNumber)) {
                        Toast.makeText(mContext, R.string.mobile_notnull, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!LoginHelper.isMobileNO(mobilePhoneNumber)) {
                        Toast.makeText(mContext, R.string.input_right_mobile, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (TextUtils.isEmpty(mobilePassword)) {
                        Toast.makeText(mContext, R.string.input_password, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // LoginHelper reports through one of four callbacks; the email-not-registered
                    // one is left empty for this phone login.
                    LoginHelper.loginByPhone(mobilePhoneNumber,mobilePassword, new LoginHelper.LoginCallBack(){
                        @Override
                        public void loginUserPhoneNotRegiste() {
                            Toast.makeText(mContext, R.string.phone_no_register, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void loginUserEmailNotRegiste() {
                        }

                        @Override
                        public void loginUserNamePwdFailed() {
                            // Trace: failures one to five show mobileormail_error and raise the
                            // count from 0 to 5; the sixth and later show mobileormail_error_over
                            // without counting further.
                            if (mobilecount<5){
                                Toast.makeText(mContext, R.string.mobileormail_error, Toast.LENGTH_SHORT).show();
                                mobilecount++;
                            }else
                                Toast.makeText(mContext, R.string.mobileormail_error_over, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void loginSuccFull() {
                            Toast.makeText(mContext, R.string.login_success, Toast.LENGTH_SHORT).show();
                            // The screen closes before binding; the push work below keeps running
                            // through mContext and fields of this finished activity.
                            finish();
                            // The phone number is the account name; only if binding succeeds is
                            // the device list fetched, and a failed bind is just logged with its
                            // code.
                            mPushService.bindAccount(mobilePhoneNumber, new CommonCallback() {
                                @Override
                                public void onSuccess(String message) {

                                    try {
                                        // Asks for all devices bound to this account, with 20000
                                        // ms limits on connect, read and write; tag(this) is the
                                        // anonymous CommonCallback, not the activity. An error
                                        // reply is ignored.
                                        OkHttpUtils.get()
                                                .url(AliyunEMAS.QueryDevicesByAccount(mobilePhoneNumber))
                                                .tag(this)
                                                .build()
                                                .connTimeOut(20000)
                                                .readTimeOut(20000)
                                                .writeTimeOut(20000)
                                                .execute(new StringCallback()
                                                {
                                                    @Override
                                                    public void onError(Call call, Exception e, int id)
                                                    {
                                                    }

                                                    @Override
                                                    public void onResponse(String response, int id)
                                                    {
                                                        try {
                                                            // Expects an object DeviceIds holding an array
                                                            // DeviceId; a missing or malformed part ends in one
                                                            // of the catches, and then no push is sent.
                                                            JSONObject json=new JSONObject(response);
                                                            JSONObject jsonObject=json.optJSONObject("DeviceIds");
                                                            JSONArray jsonArr=jsonObject.optJSONArray("DeviceId");
                                                            if(jsonArr!=null &&jsonArr.length()>0){
                                                                // 通知该账号下的其他设备
                                                                for (int i=0;i<jsonArr.length();i++){
                                                                    Object device=jsonArr.get(i);
                                                                    String deviceId= device.toString();
                                                                    // The local deviceId shadows the field, so
                                                                    // LoginActivity.this.deviceId is needed to reach
                                                                    // this device's own ID. Example: list [A, B] with
                                                                    // this device B sends one push, to A.
                                                                    if(!deviceId.equals(LoginActivity.this.deviceId))
                                                                    {
                                                                        // One request per other device, each independent of
                                                                        // the rest; success and failure are only logged.
                                                                        OkHttpUtils.get()
                                                                                .url(AliyunEMAS.PushMessageToAndroid(deviceId))
                                                                                .tag(this)
                                                                                .build()
                                                                                .connTimeOut(20000)
                                                                                .readTimeOut(20000)
                                                                                .writeTimeOut(20000)
                                                                                .execute(new StringCallback()
                                                                                {
                                                                                    @Override
                                                                                    public void onError(Call call, Exception e, int id)
                                                                                    {
                                                                                        Log.d("BindTag12ddd==","PushMessageToAndroid=onError");
                                                                                    }
                                                                                    @Override
                                                                                    public void onResponse(String response, int id)
                                                                                    {
                                                                                        Log.d("BindTag12ddd==","PushMessageToAndroid success "+response);
                                                                                    }
                                                                                });
                                                                    }
                                                                }

                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }catch (Exception e){
                                                            e.printStackTrace();
                                                        }

                                                    }

                                                });

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onFailed(String errorCode, String errorMessage) {
                                    Log.d("BindTag12==", "errorCode==" + errorCode);
                                }
                            });
                        }
                    });
                }else
                    Toast.makeText(mContext, R.string.netowerk_no_use, Toast.LENGTH_SHORT).show();
                break;
            case R.id.mobile_register://手机快速注册
                // Dismisses the dialog opened by showRegisterDiag, then closes this screen and
                // opens phone registration.
                dialog.dismiss();
                finish();
                startActivity(new Intent(mContext,MobileRegistrationActivity.class));
                break;
            case R.id.mail_login://邮箱登录
                mailLogin();
                break;
            case R.id.mail_login_invisible:
                if (userEmailPasswordEditText!=null){
                    LoginHelper.setPasswordEye(userEmailPasswordEditText,emailLoginInvisibleImageView);
                }
                break;
            // Same flow as phone login, except the button is recolored from the just-read text
            // before validation, and an offline tap does nothing.
            case R.id.mail_logining01://登录
                if (NetWorkStateUtils.isNetworkConnected(mContext)){
                    getEmailEditString();
                    if (emailAddress.length()>0&&emailPassword.length()>0){
                        emailLoginBt.setBackgroundColor(getResources().getColor(R.color.mi_yellow));
                    }else{
                        emailLoginBt.setBackgroundColor(getResources().getColor(R.color.gray_login));
                    }
                    // Checks run in order: empty address, LoginHelper.isEmail, empty password; the
                    // first failure toasts and returns.
                    if (TextUtils.isEmpty(emailAddress)) {
                        Toast.makeText(mContext, R.string.mail_notnull, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!LoginHelper.isEmail(emailAddress)) {
                        Toast.makeText(mContext, R.string.input_mail_address, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (TextUtils.isEmpty(emailPassword)) {
                        Toast.makeText(mContext, R.string.input_password, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    LoginHelper.loginByEmail(emailAddress,emailPassword, new LoginHelper.LoginCallBack(){
                        @Override
                        public void loginUserPhoneNotRegiste() {
                        }

                        @Override
                        public void loginUserEmailNotRegiste() {
                            Toast.makeText(mContext, R.string.mail_no_register, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void loginUserNamePwdFailed() {
                            // Same five-try rule as the phone tab, counted on mailcount.
                            if (mailcount<5){
                                Toast.makeText(mContext, R.string.mailormobile_error, Toast.LENGTH_SHORT).show();
                                mailcount++;
                            }else
                                Toast.makeText(mContext, R.string.mailormobile_error_over, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void loginSuccFull() {
                            Toast.makeText(mContext, R.string.login_success, Toast.LENGTH_SHORT).show();
                            finish();
                            // Binds the email address as the push account, then fetches and
                            // notifies the other devices exactly as the phone branch does.
                            mPushService.bindAccount(emailAddress, new CommonCallback() {
                                @Override
                                public void onSuccess(String message) {

                                    try {
                                        OkHttpUtils.get()
                                                .url(AliyunEMAS.QueryDevicesByAccount(emailAddress))
                                                .tag(this)
                                                .build()
                                                .connTimeOut(20000)
                                                .readTimeOut(20000)
                                                .writeTimeOut(20000)
                                                .execute(new StringCallback()
                                                {
                                                    @Override
                                                    public void onError(Call call, Exception e, int id)
                                                    {
                                                    }

                                                    @Override
                                                    public void onResponse(String response, int id)
                                                    {
                                                        try {
                                                            JSONObject json=new JSONObject(response);
                                                            JSONObject jsonObject=json.optJSONObject("DeviceIds");
                                                            JSONArray jsonArr=jsonObject.optJSONArray("DeviceId");
                                                            if(jsonArr!=null &&jsonArr.length()>0){
                                                                // 通知该账号下的其他设备
                                                                for (int i=0;i<jsonArr.length();i++){
                                                                    Object device=jsonArr.get(i);
                                                                    String deviceId= device.toString();
                                                                    // Shadowing again: the local is a listed ID, the
                                                                    // qualified field is this device's own ID.
                                                                    if(!deviceId.equals(LoginActivity.this.deviceId))
                                                                    {
                                                                        OkHttpUtils.get()
                                                                                .url(AliyunEMAS.PushMessageToAndroid(deviceId))
                                                                                .tag(this)
                                                                                .build()
                                                                                .connTimeOut(20000)
                                                                                .readTimeOut(20000)
                                                                                .writeTimeOut(20000)
                                                                                .execute(new StringCallback()
                                                                                {
                                                                                    @Override
                                                                                    public void onError(Call call, Exception e, int id)
                                                                                    {
                                                                                        Log.d("BindTag12ddd==","PushMessageToAndroid=onError");
                                                                                    }
                                                                                    @Override
                                                                                    public void onResponse(String response, int id)
                                                                                    {
                                                                                        Log.d("BindTag12ddd==","PushMessageToAndroid success "+response);
                                                                                    }
                                                                                });
                                                                    }
                                                                }

                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }catch (Exception e){
                                                            e.printStackTrace();
                                                        }

                                                    }

                                                });

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onFailed(String errorCode, String errorMessage) {
                                    Log.d("BindTag12==", "errorCode==" + errorCode);
                                }
                            });
                        }
                    });
                }
                break;
            case R.id.mail_register://邮箱快速注册
                // Here the dialog is dismissed after the new activity is started; both happen
                // before this handler returns.
                finish();
                startActivity(new Intent(mContext, EmailRegistrationActivity.class));
                dialog.dismiss();
                break;
            // Both tabs' register buttons open the same dialog.
            case R.id.register:
                showRegisterDiag();
                break;
            case R.id.register01:
                showRegisterDiag();
                break;
            case R.id.cancle://取消按钮
                finish();
                break;
            // Cancel button inside the registration dialog; it only closes the dialog.
            case R.id.btn_cancel:
                dialog.dismiss();
                break;
        }
    }

    /**
     * Builds a fresh dialog on every call and stores it in dialog, replacing any earlier
     * reference; its three buttons report to this activity's onClick.
     */
    private void showRegisterDiag() {
        dialog = new Dialog(this, R.style.My_Theme_Dialog_Alert);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_register_layout, null);
        dialogView.findViewById(R.id.mobile_register).setOnClickListener(this);
        dialogView.findViewById(R.id.mail_register).setOnClickListener(this);
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();
        // With no window the dialog is never shown, though the field already points to it.
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // With BOTTOM gravity, y is an offset up from the bottom edge, so 20 lifts the dialog 20
        // pixels.
        layoutParams.y = 20;
        window.setAttributes(layoutParams);
        dialog.show();
    }

    /**
     * One shared watcher on all four fields, so any edit recomputes both buttons.
     */
    private void initEditTextListener() {
        TextChange textChange=new TextChange();
        userPhoneEditText.addTextChangedListener(textChange);
        userPhonePasswordEditText.addTextChangedListener(textChange);
        userEmailEditText.addTextChangedListener(textChange);
        userEmailPasswordEditText.addTextChangedListener(textChange);
    }

    /**
     * afterTextChanged ignores which field changed and rechecks both pairs: both non-empty gives
     * yellow and setEnabled(true), otherwise gray; it never disables a button, so gray changes
     * color only.
     */
    private class TextChange implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            if (userPhoneEditText.getText().toString().length()>0&&userPhonePasswordEditText.getText().toString().length()>0){
                mobileLoginBt.setBackgroundColor(getResources().getColor(R.color.mi_yellow));
                mobileLoginBt.setEnabled(true);
            }else{
                mobileLoginBt.setBackgroundColor(getResources().getColor(R.color.gray_login));
            }
            if (userEmailEditText.getText().toString().length()>0&&userEmailPasswordEditText.getText().toString().length()>0){
                emailLoginBt.setBackgroundColor(getResources().getColor(R.color.mi_yellow));
                emailLoginBt.setEnabled(true);
            }else{
                emailLoginBt.setBackgroundColor(getResources().getColor(R.color.gray_login));
            }

        }

        /**
         * Required by TextWatcher; neither before nor during change needs handling here.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    }
}
