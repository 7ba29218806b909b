/*
 * Account screen that shows the stored current user name. Changing the password opens
 * ResetPasswordActivity, so the user must request and enter a code there as well.
 */
package com.selvino.mobileir.mobileirparts.setting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.base.BaseActivity;
import com.selvino.mobileir.mobileirparts.login.activitys.ResetPasswordActivity;
import com.selvino.mobileir.mobileirparts.login.utils.SharePreferenceUtil;

/**
 * 账号与安全：当前账号，修改密码
 */
public class SettingAccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_account);
        ((TextView) findViewById(R.id.account_username)).setText(SharePreferenceUtil.getCurrentUserName(this));
        findViewById(R.id.account_back).setOnClickListener(v -> finish());
        findViewById(R.id.account_change_password).setOnClickListener(
                v -> startActivity(new Intent(this, ResetPasswordActivity.class)));
    }
}
