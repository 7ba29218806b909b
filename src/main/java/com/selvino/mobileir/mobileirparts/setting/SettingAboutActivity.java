/*
 * Shows the app version, the device hardware version and the serial number, opens the service-info
 * page, and hides an expert menu behind repeated taps. The expert menu works only when the caller
 * passed isUsbConnected=true. Five taps on the hardware row within DURATION milliseconds then open
 * DetectorParamActivity and show a toast.
 */
package com.selvino.mobileir.mobileirparts.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selvino.mobileir.mobileirparts.DetectorParamActivity;
import com.selvino.mobileir.mobileirparts.MainApp;
import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.base.BaseActivity;
import com.selvino.mobileir.mobileirparts.utils.DensityUtils;
import com.selvino.mobileir.mobileirparts.utils.judgeNotchUtils;

public class SettingAboutActivity extends BaseActivity implements View.OnClickListener {

    private int COUNTS = 5;//点击次数
    private long DURATION = 1000;//规定有效时间
    /**
     * A sliding window of the last COUNTS tap times. The oldest is at index 0 and the newest at
     * the end; unfilled slots hold 0.
     */
    private long[] mHits = new long[COUNTS];

    /**
     * Filled from getBooleanExtra, which falls back to false, so it is never null by the time
     * onClick unboxes it.
     */
    private Boolean isUsbConnected;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);
        findViewById(R.id.about_back).setOnClickListener(this);
        findViewById(R.id.setting_about_server_tv).setOnClickListener(this);
        findViewById(R.id.hardware).setOnClickListener(this);
        ((TextView) findViewById(R.id.version_code)).setText(DensityUtils.Companion.getLocalVersionName(this));
        ((TextView) findViewById(R.id.hardware_version)).setText(MainApp.Companion.getDeviceVersion());
        ((TextView) findViewById(R.id.hardware_sn_code)).setText(MainApp.Companion.getDeviceSN());
        isUsbConnected = getIntent().getBooleanExtra("isUsbConnected", false);

        if (judgeNotchUtils.hasNotchScreen(this)) {
            changeStatusBarTextImgColor(true);
        } else {
            hideStatusBar();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_back:
                finish();
                break;
            case R.id.setting_about_server_tv:
                Intent intent = new Intent(SettingAboutActivity.this, ServiceInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.hardware:
                // Without the USB flag, taps on the hardware row are ignored and the tap window is
                // not updated.
                if (isUsbConnected) {
                    continuousClick(COUNTS, DURATION);
                }
                break;

        }
    }


    /**
     * 实现连续点击方法
     *
     * @param count    点击次数
     * @param duration 有效时间
     */
    private void continuousClick(int count, long duration) {
        //每次点击时，数组向前移动一位
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        //为数组最后一位赋值
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        // Example: taps at uptime 10100, 10300, 10500, 10700 and 10900 ms leave mHits[0]=10100,
        // which is at least 10900-1000=9900, so the menu opens. Slots still at 0 fail this test
        // once the device has been up longer than duration.
        if (mHits[0] >= (SystemClock.uptimeMillis() - duration)) {
            // Clearing the window means a sixth quick tap cannot reopen the menu; five new taps
            // are needed. The new array takes its length from count, which here equals COUNTS.
            mHits = new long[count];//重新初始化数组
            Intent i = new Intent(this, DetectorParamActivity.class);
            startActivity(i);
            Toast.makeText(this,R.string.expert_menu,Toast.LENGTH_LONG).show();
        }
    }


}
