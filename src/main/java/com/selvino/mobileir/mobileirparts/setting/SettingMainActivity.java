/*
 * Main settings screen. It persists two switches through AppSettingsManager, opens dialogs for
 * temperature unit, language and factory reset, and gates the account screen on the stored
 * registration state. registerState is read once in onCreate. It picks the label of the
 * exit_loging row, and on a tap of that row it decides between clearing the stored credentials and
 * opening LoginActivity. That row first unbinds the push account and afterwards shuts down
 * OSSService when an instance exists.
 */
package com.selvino.mobileir.mobileirparts.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.selvino.mobileir.mobileirparts.MainApp;
import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.base.BaseActivity;
import com.selvino.mobileir.mobileirparts.login.activitys.LoginActivity;
import com.selvino.mobileir.mobileirparts.login.utils.SharePreferenceUtil;
import com.selvino.mobileir.mobileirparts.manager.AppSettingsManager;
import com.selvino.mobileir.mobileirparts.setting.dialog.EmissTableDialog;
import com.selvino.mobileir.mobileirparts.setting.dialog.EqualLineColorDialog;
import com.selvino.mobileir.mobileirparts.setting.dialog.LanguageDialog;
import com.selvino.mobileir.mobileirparts.setting.dialog.ResetDialog;
import com.selvino.mobileir.mobileirparts.setting.dialog.TempUnitDialog;
import com.selvino.mobileir.mobileirparts.utils.judgeNotchUtils;
import com.selvino.mobileir.mobileirparts.yun.OSSService;

import org.jetbrains.annotations.Nullable;

public class SettingMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The dialogs are created once in onCreate and reused by onClick, so onClick must never run
     * before onCreate has finished.
     */
    private ResetDialog mResetDialog;
    private TempUnitDialog mTempUnitDialog;
    private LanguageDialog mLanguageDialog;
    private EmissTableDialog mEmissTableDialog;
    private EqualLineColorDialog mEqualLineColorDialog;
    private LinearLayout mExitLoging;
    private Switch mWatermarkSwitch;
    private Switch mAlbumSwitch;
    /**
     * Obtained in onCreate and used only by unBindAccount.
     */
    private CloudPushService mPushService;
    private TextView mLoginTextView;
    /**
     * A snapshot taken in onCreate and never refreshed while this activity lives. The
     * account-safety case reads its own fresh value into a local of the same name, which shadows
     * this field.
     */
    private Boolean registerState;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_main);
        mPushService = PushServiceFactory.getCloudPushService();
        findViewById(R.id.setting_back).setOnClickListener(this);
        findViewById(R.id.setting_account_safe).setOnClickListener(this);
        findViewById(R.id.setting_temp_unit_layout).setOnClickListener(this);
        findViewById(R.id.setting_language_layout).setOnClickListener(this);
        findViewById(R.id.setting_reset_factory_layout).setOnClickListener(this);
        mExitLoging = (LinearLayout) findViewById(R.id.exit_loging);
        mExitLoging.setOnClickListener(this);
        mWatermarkSwitch = (Switch) findViewById(R.id.watermark_swicth);
        mAlbumSwitch = (Switch) findViewById(R.id.album_resync);
        mLoginTextView = (TextView) findViewById(R.id.exit_loging01);
        if (judgeNotchUtils.hasNotchScreen(this)) {
            changeStatusBarTextImgColor(true);
        } else {
            hideStatusBar();
        }
        // The stored value is applied before the listener is attached, so setting the initial
        // state does not trigger a write back.
        boolean watermarkSwitch = AppSettingsManager.Companion.getWatermarkSwitch(this);
        mWatermarkSwitch.setChecked(watermarkSwitch);
        mWatermarkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Both branches store isChecked itself: checked stores true, unchecked stores
                // false.
                if (isChecked) {
                    AppSettingsManager.Companion.putWatermarkSwitch(SettingMainActivity.this, true);
                } else {
                    AppSettingsManager.Companion.putWatermarkSwitch(SettingMainActivity.this, false);
                }
            }
        });

        // Same pattern as the watermark switch, this time for the album setting.
        boolean albummarkSwitch = AppSettingsManager.Companion.getAlbummarkSwitch(this);
        mAlbumSwitch.setChecked(albummarkSwitch);
        mAlbumSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    AppSettingsManager.Companion.putAlbummarkSwitch(SettingMainActivity.this, true);
                } else {
                    AppSettingsManager.Companion.putAlbummarkSwitch(SettingMainActivity.this, false);
                }
            }
        });
        mTempUnitDialog = new TempUnitDialog(this);
        mLanguageDialog = new LanguageDialog(this);
        mEmissTableDialog = new EmissTableDialog(this);
        mEqualLineColorDialog = new EqualLineColorDialog(this);
        mResetDialog = new ResetDialog(this);
        // True shows the exit-login label; false shows the login label.
        registerState = SharePreferenceUtil.getRegisterState(MainApp.getContext());
        if (registerState) {
            mLoginTextView.setText(R.string.exit_login);
        } else {
            mLoginTextView.setText(R.string.login);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_back:
                finish();
                break;
            case R.id.setting_temp_unit_layout:
                mTempUnitDialog.showTempUnitDialog();
                break;
            case R.id.setting_language_layout:
                mLanguageDialog.showLanguageDialog();
                break;
            case R.id.setting_reset_factory_layout:
                mResetDialog.showResetFactoryDialog();
                break;
            case R.id.setting_account_safe:
                // Read again at click time, so this gate follows the current stored state rather
                // than the onCreate snapshot.
                Boolean registerState = SharePreferenceUtil.getRegisterState(MainApp.getContext());
                if (registerState) {
                    Intent intent = new Intent(SettingMainActivity.this, SettingAccountActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this,R.string.login_please,Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.exit_loging:

                // Runs whether or not the user is logged in. Its outcome is not checked, since
                // both callbacks are empty.
                unBindAccount();
                if (this.registerState) {
                    // After clean, both stored passwords are also explicitly set to "".
                    SharePreferenceUtil.clean((MainApp.getContext()));
                    SharePreferenceUtil.setLoginEmailPassword(MainApp.getContext(), "");
                    SharePreferenceUtil.setLoginPhonePassword(MainApp.getContext(), "");

                } else {
                    // When nobody was logged in, the same row instead leads to the login screen.
                    Intent loginAgain = new Intent(SettingMainActivity.this, LoginActivity.class);
                    startActivity(loginAgain);
                }
                // The null check allows for OSSService never having been started; shutdown happens
                // in both branches.
                if (OSSService.inst != null) {
                    OSSService.inst.onDestroy();
                }
                // The settings screen closes in both cases, so returning from LoginActivity does
                // not come back here.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Asks the push service to detach the account from this device; the result is not reported to
     * the rest of the code.
     */
    private void unBindAccount() {
        mPushService.unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String message) {

            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {

            }
        });

    }
}
