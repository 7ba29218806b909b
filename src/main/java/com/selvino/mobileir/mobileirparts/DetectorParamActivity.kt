/*
 * Shows the detector parameter screen. The activity keeps the screen awake, sets up a toolbar with
 * the Up arrow and a status-bar style, then hosts one DetectorParamFragment and attaches a
 * DetectorParamPresenterImpl to it together with the activity. The fragment is looked up before
 * one is created, so a recreated activity reuses the fragment that the fragment manager restored
 * instead of adding a second one.
 */
package com.selvino.mobileir.mobileirparts

import android.os.Bundle
import android.view.WindowManager
import com.selvino.mobileir.mobileirparts.base.BaseActivity
import com.selvino.mobileir.mobileirparts.presenter.DetectorParamPresenterImpl
import com.selvino.mobileir.mobileirparts.utils.judgeNotchUtils
import com.selvino.mobileir.mobileirparts.utils.replaceFragmentInActivity
import com.selvino.mobileir.mobileirparts.utils.setupActionBar
import com.selvino.mobileir.mobileirparts.view.DetectorParamFragment

class DetectorParamActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,//保持
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        setContentView(R.layout.activity_detector_param)

        setupActionBar(com.selvino.mobileir.mobileirpin.R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
        //设置沉浸式
        if (judgeNotchUtils.hasNotchScreen(this)) {
            //设置状态栏字体颜色是否为黑色
            changeStatusBarTextImgColor(true)
        } else {
            // Devices without a notch hide the status bar. Notched devices keep the status bar and
            // switch its text to dark.
            hideStatusBar()
        }

        val detectorParamFragment = supportFragmentManager.findFragmentById(R.id.detector_param_frameLayout) as DetectorParamFragment? ?: DetectorParamFragment.newInstance().also {
                replaceFragmentInActivity(it, R.id.detector_param_frameLayout)
            }
        // A presenter is built on every onCreate, including after recreation, and the activity
        // keeps no reference to it.
        DetectorParamPresenterImpl(detectorParamFragment,this)
    }

    override fun onBackPressed() {
        super.onBackPressed()

    }


    /**
     * The Up arrow enabled above leaves the screen as Back does.
     */
    override fun onSupportNavigateUp(): Boolean {
       onBackPressed()
       return true
    }
}
