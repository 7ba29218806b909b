/*
 * Acts as a launch screen. It first asks PraseVideoServer to start with status 1. Then, only when
 * it is the root of its task, it shows a Chinese or English start image chosen by
 * LoginHelper.isZh, reads the first-open flag, and after two seconds opens RealTimeVideoActivity
 * and finishes itself. An instance that is not the task root finishes at once, after the service
 * start request has already been sent.
 */
package com.selvino.mobileir.mobileirparts

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.WindowManager
import android.widget.ImageView
import com.selvino.mobileir.mobileirparts.base.BaseActivity
import com.selvino.mobileir.mobileirparts.home.activity.RealTimeVideoActivity
import com.selvino.mobileir.mobileirparts.login.utils.LoginHelper
import com.selvino.mobileir.mobileirparts.login.utils.SharePreferenceUtil
import com.selvino.mobileir.mobileirparts.server.PraseVideoServer

class LogoActivity : BaseActivity() {
    private var isFirstOpen = false
    private var mHandler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logo)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val intent = Intent(this,PraseVideoServer::class.java)
        intent.putExtra("status",1)
        // From API 26, a service started this way must call startForeground soon afterwards, or
        // the system raises an error.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            startForegroundService(intent)
        }else{
            startService(intent)
        }
        if (!isTaskRoot) {
            finish()
            return
        }else{
            if(LoginHelper.isZh(MainApp.context)){
                findViewById<ImageView>(R.id.login_logo).setImageResource(R.drawable.ch_start)
            }else{
                findViewById<ImageView>(R.id.login_logo).setImageResource(R.drawable.eng_start)
            }
            // The !! throws if MainApp.context is null.
            isFirstOpen = SharePreferenceUtil.getFirstOpen(MainApp.context!!)
            Log.d("Logo","isFirstOpen==$isFirstOpen")

            mHandler.postDelayed({
                var intent = Intent(this,RealTimeVideoActivity::class.java)
                intent.putExtra(Constants.ACCOUNT_CONFLICT,false)
                startActivity(intent)
                this.finish()
            }, 2000)

        }
    }
}
