/*
 * Resets a password for either a phone or an email account, sending both kinds through the same
 * fields. The account text decides the kind on every click: get-code posts it under an email or
 * phone key, and submit posts it as username with the typed code and the hashed new password. On a
 * "1" reply the account and new password are saved under the preference keys for that kind, and
 * the login screen opens. The checkcode reply is not read, so no code is kept on this screen.
 */
package com.selvino.mobileir.mobileirparts.login.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selvino.mobileir.mobileirparts.Constants;
import com.selvino.mobileir.mobileirparts.MainApp;
import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.base.BaseActivity;
import com.selvino.mobileir.mobileirparts.login.utils.LoginHelper;
import com.selvino.mobileir.mobileirparts.login.utils.MD5Utils;
import com.selvino.mobileir.mobileirparts.login.utils.SharePreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONObject;

import okhttp3.Call;

/**
 * 找回密码：手机号或邮箱收验证码，设置新密码
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private EditText accountEditText, codeEditText, passwordEditText, passwordAgainEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        mContext = this;
        accountEditText = findViewById(R.id.reset_account);
        codeEditText = findViewById(R.id.reset_coding);
        passwordEditText = findViewById(R.id.reset_password);
        passwordAgainEditText = findViewById(R.id.reset_repassword);
        findViewById(R.id.reset_back).setOnClickListener(this);
        findViewById(R.id.reset_get_code).setOnClickListener(this);
        findViewById(R.id.reset_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final String account = accountEditText.getText().toString();
        final String psw = passwordEditText.getText().toString();
        // Recomputed on each click, so editing the account between getting the code and submitting
        // changes which keys are saved; submit does not check the format, and any account that is
        // not an email is saved as a phone account.
        final boolean isEmail = LoginHelper.isEmail(account);
        switch (v.getId()) {
            case R.id.reset_back:
                finish();
                break;
            case R.id.reset_get_code:
                // Refused only when the text matches neither pattern; an 11-digit string starting
                // with 1 and then 3–9 passes as a phone number.
                if (!isEmail && !LoginHelper.isMobileNO(account)) {
                    Toast.makeText(mContext, R.string.err_mobile_num, Toast.LENGTH_SHORT).show();
                    return;
                }
                OkHttpUtils.post()
                        .url(Constants.SERVER_URL + "/v1/user/checkcode")
                        .addParams(isEmail ? "email" : "phone", account)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                            }

                            // Nothing is kept from this reply; the typed code travels with the
                            // reset request instead.
                            @Override
                            public void onResponse(String response, int id) {
                            }
                        });
                break;
            case R.id.reset_submit:
                // Each local check shows its toast and returns, so at most one message appears per
                // tap.
                String code = codeEditText.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(mContext, R.string.passcode_notnull, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Same 6 to 20 character bound as registration, both ends included.
                if (psw.length() < 6 || psw.length() > 20) {
                    Toast.makeText(mContext, R.string.lens_password, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!psw.equals(passwordAgainEditText.getText().toString())) {
                    Toast.makeText(mContext, R.string.password_notsame, Toast.LENGTH_SHORT).show();
                    return;
                }
                OkHttpUtils.post()
                        .url(Constants.SERVER_URL + "/v1/user/resetpassword")
                        .addParams("username", account)
                        .addParams("password", MD5Utils.md5(psw))
                        .addParams("repassword", MD5Utils.md5(psw))
                        .addParams("code", code)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                // An empty default means a reply that cannot be parsed lands on
                                // the failure path.
                                String success = "";
                                try {
                                    success = new JSONObject(response).getString("success");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (!"1".equals(success)) {
                                    // Every failure shows the code-error message, whatever the
                                    // server's reason was.
                                    Toast.makeText(mContext, R.string.passcode_error, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Only the pair for this account kind is written, and it holds the
                                // typed password rather than its hash, as LoginHelper.login also
                                // saves it; the other kind's keys keep what they had.
                                if (isEmail) {
                                    SharePreferenceUtil.setLoginEmail(MainApp.getContext(), account);
                                    SharePreferenceUtil.setLoginEmailPassword(MainApp.getContext(), psw);
                                } else {
                                    SharePreferenceUtil.setLoginPhone(MainApp.getContext(), account);
                                    SharePreferenceUtil.setLoginPhonePassword(MainApp.getContext(), psw);
                                }
                                Toast.makeText(mContext, R.string.reset_password_success, Toast.LENGTH_SHORT).show();
                                // Closes this screen and opens the login screen.
                                finish();
                                startActivity(new Intent(mContext, LoginActivity.class));
                            }
                        });
                break;
        }
    }
}
