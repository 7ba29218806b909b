/*
 * Shows the signed-in user's nickname and account name. The screen first fills from the shared
 * mNickname field and the stored user name, then asks getinfo with the stored token for fresh
 * values. The reply's nickname is written back to mNickname, so later screens see it.
 */
package com.selvino.mobileir.mobileirparts.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.selvino.mobileir.mobileirparts.Constants;
import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.base.BaseActivity;
import com.selvino.mobileir.mobileirparts.login.utils.SharePreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONObject;

import okhttp3.Call;

/**
 * 个人信息：昵称和账号
 */
public class PersonalInfoActivity extends BaseActivity {
    // 昵称，主界面获取用户信息时也会设置
    public static String mNickname = "";

    private TextView nicknameTextView, usernameTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        nicknameTextView = findViewById(R.id.personal_nickname);
        usernameTextView = findViewById(R.id.personal_username);
        findViewById(R.id.personal_back).setOnClickListener(v -> finish());
        // Cached values appear at once, before any reply arrives.
        nicknameTextView.setText(mNickname);
        usernameTextView.setText(SharePreferenceUtil.getCurrentUserName(this));
        OkHttpUtils.post()
                .url(Constants.SERVER_URL + "/v1/user/getinfo")
                .addParams("token", SharePreferenceUtil.getToken(this))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // A missing key throws and skips the remaining lines; with nickname
                            // present but username absent, the nickname updates and the stored
                            // name stays on screen.
                            JSONObject data = new JSONObject(response).getJSONObject("data");
                            mNickname = data.getString("nickname");
                            nicknameTextView.setText(mNickname);
                            usernameTextView.setText(data.getString("username"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
