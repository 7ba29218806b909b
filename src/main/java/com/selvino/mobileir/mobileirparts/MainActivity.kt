/*
 * Sets up a start screen and then leaves it. It paints the navigation bar black on API 21 and up,
 * sets MainApp's flip flag and camera id from AppSettingsManager.getFontBackSwitch, and starts
 * PraseVideoServer with plain startService on every API level. After two seconds it opens
 * RealTimeVideoActivity and finishes. Unlike LogoActivity, it does no task-root check.
 */
package com.selvino.mobileir.mobileirparts

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import com.selvino.mobileir.mobileirparts.home.activity.RealTimeVideoActivity
import com.selvino.mobileir.mobileirparts.manager.AppSettingsManager
import com.selvino.mobileir.mobileirparts.server.PraseVideoServer

class MainActivity : Activity() {

    private var mHandler = Handler()

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.parseColor("#000000")
        }
        // When the switch is on, there is no flip and the camera id is 0. When it is off, the
        // image is flipped and the camera id is 1, so the two values always change together.
        if(AppSettingsManager.getFontBackSwitch(this)){
            MainApp.setisFlipy(false)
            MainApp.visCameraId = 0
        }else{
            MainApp.setisFlipy(true)
            MainApp.visCameraId = 1
        }
        val intent = Intent(this,PraseVideoServer::class.java)
        intent.putExtra("status",1)
        startService(intent)

        mHandler.postDelayed({
            var intent = Intent(this,RealTimeVideoActivity::class.java)
            intent.putExtra(Constants.ACCOUNT_CONFLICT,false)
            startActivity(intent)
            this.finish()
        }, 2000)
    }
}
