/*
 * Registers an account by email on the phone-registration layout, turning its phone field into an
 * email field. The get-code button checks the address and posts it to checkcode, and the reply's
 * code is kept in the code field. The submit button compares the typed code with that field and
 * runs its other checks before register posts the account. When the server accepts it, register
 * logs in through LoginHelper.loginByEmail, and a successful login closes the screen and binds the
 * email as the push account. Every request runs asynchronously and reports back through callbacks.
 */
package com.selvino.mobileir.mobileirparts.login.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.selvino.mobileir.mobileirparts.Constants;
import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.base.BaseActivity;
import com.selvino.mobileir.mobileirparts.login.utils.LoginHelper;
import com.selvino.mobileir.mobileirparts.login.utils.MD5Utils;
import com.selvino.mobileir.mobileirparts.setting.ServiceInfoActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONObject;

import okhttp3.Call;

/**
 * 邮箱注册页面（与手机注册同一布局）
 */
public class EmailRegistrationActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private EditText mailEditText, codingEditText, pswEditText, pswAgainEditText;
    private ImageView eyeImageView, eyeAgainImageView;
    /**
     * Set only by the checkcode reply and empty until then; because an empty typed code is
     * rejected first, any submit before the reply arrives ends in the code-mismatch toast.
     */
    private String code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_registration);
        mContext = this;
        ((TextView) findViewById(R.id.register_title)).setText(R.string.mail_register_title);
        mailEditText = findViewById(R.id.mobile_number);
        mailEditText.setHint(R.string.hint_mail);
        // The same view that holds a phone number in the shared layout, so its hint and keyboard
        // type are switched here.
        mailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        codingEditText = findViewById(R.id.mobile_coding);
        pswEditText = findViewById(R.id.mobile_code);
        pswAgainEditText = findViewById(R.id.mobile_repaass_code);
        eyeImageView = findViewById(R.id.mobile_login_invisible);
        eyeAgainImageView = findViewById(R.id.mobile_login_invisible02);
        // Both password fields start masked to match the closed-eye icons set below, so the first
        // tap on an eye reveals that field.
        pswEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pswAgainEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        eyeImageView.setBackgroundResource(R.drawable.login_invisible);
        eyeAgainImageView.setBackgroundResource(R.drawable.login_invisible);
        // One listener serves all six views, and onClick tells them apart by id.
        for (int id : new int[]{R.id.album_back, R.id.mobile_get_code, R.id.mobile_logining,
                R.id.mobile_login_invisible, R.id.mobile_login_invisible02, R.id.use_deal}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Read on every click, even for back or eye taps; email and psw are final so the request
        // callbacks can use them.
        final String email = mailEditText.getText().toString();
        final String psw = pswEditText.getText().toString();
        String coding = codingEditText.getText().toString();
        switch (v.getId()) {
            case R.id.album_back:
                // Closes this screen and opens the login screen instead of returning to whatever
                // was below.
                finish();
                startActivity(new Intent(mContext, LoginActivity.class));
                break;
            case R.id.mobile_login_invisible:
                LoginHelper.setPasswordEye(pswEditText, eyeImageView);
                break;
            case R.id.mobile_login_invisible02:
                LoginHelper.setPasswordEye(pswAgainEditText, eyeAgainImageView);
                break;
            case R.id.use_deal:
                startActivity(new Intent(this, ServiceInfoActivity.class));
                break;
            case R.id.mobile_get_code:
                if (!LoginHelper.isEmail(email)) {
                    Toast.makeText(mContext, R.string.input_mail_address, Toast.LENGTH_SHORT).show();
                    return;
                }
                OkHttpUtils.post()
                        .url(Constants.SERVER_URL + "/v1/user/checkcode")
                        .addParams("email", email)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                try {
                                    // A reply that is not JSON or has no code key throws here; the
                                    // error is printed and the previous code stays.
                                    code = new JSONObject(response).getString("code");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                break;
            case R.id.mobile_logining:
                // Checks run in order and only the first failure is shown; with a valid email,
                // matching codes and a five-character password, the password-length toast appears.
                if (!LoginHelper.isEmail(email)) {
                    Toast.makeText(mContext, R.string.input_mail_address, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(coding)) {
                    Toast.makeText(mContext, R.string.passcode_notnull, Toast.LENGTH_SHORT).show();
                } else if (!code.equals(coding)) {
                    Toast.makeText(mContext, R.string.passcode_error, Toast.LENGTH_SHORT).show();
                } else if (psw.length() < 6 || psw.length() > 20) {
                    Toast.makeText(mContext, R.string.lens_password, Toast.LENGTH_SHORT).show();
                } else if (!psw.equals(pswAgainEditText.getText().toString())) {
                    Toast.makeText(mContext, R.string.password_notsame, Toast.LENGTH_SHORT).show();
                } else {
                    register(email, psw, coding);
                }
                break;
        }
    }

    /**
     * password and repassword are the same hash of psw, so they always match; the repeat check was
     * already done on screen.
     */
    private void register(final String email, final String psw, String coding) {
        OkHttpUtils.post()
                .url(Constants.SERVER_URL + "/v1/user/registerbyemail")
                .addParams("email", email)
                .addParams("password", MD5Utils.md5(psw))
                .addParams("repassword", MD5Utils.md5(psw))
                .addParams("code", coding)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Stays empty if the reply cannot be parsed or has no success key, which
                        // sends it to the failure toast below.
                        String success = "";
                        try {
                            success = new JSONObject(response).getString("success");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Any value other than "1", parse failures included, counts as a failed
                        // registration.
                        if (!"1".equals(success)) {
                            Toast.makeText(mContext, R.string.is_registration, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Logs in with the plain password; LoginHelper hashes it again and stores
                        // the session before calling back.
                        LoginHelper.loginByEmail(email, psw, new LoginHelper.LoginCallBack() {
                            @Override
                            public void loginUserPhoneNotRegiste() {
                            }

                            @Override
                            public void loginUserEmailNotRegiste() {
                                // The not-registered reply right after a successful registration
                                // gets its own message here.
                                Toast.makeText(mContext, R.string.mail_no_register, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void loginUserNamePwdFailed() {
                            }

                            @Override
                            public void loginSuccFull() {
                                Toast.makeText(mContext, R.string.login_success, Toast.LENGTH_SHORT).show();
                                // The screen closes before the push binding, whose callbacks do
                                // nothing, so no result is lost.
                                finish();
                                PushServiceFactory.getCloudPushService().bindAccount(email, new CommonCallback() {
                                    @Override
                                    public void onSuccess(String message) {
                                    }

                                    @Override
                                    public void onFailed(String errorCode, String errorMessage) {
                                    }
                                });
                            }
                        });
                    }
                });
    }
}
