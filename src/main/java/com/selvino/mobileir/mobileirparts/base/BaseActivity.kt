/*
 * Base for the app's activities: onCreate applies the saved language, registers a connectivity
 * receiver and starts crash reporting, and onDestroy unregisters that receiver. Each connectivity
 * broadcast passes the state from NetworkUtils to netWorkChanged, which acts only when the state
 * differs from the last stored one. States 1 and 2 retry login with saved credentials, and state 3
 * clears the stored login state. It also offers helpers that set the window's status-bar and
 * full-screen flags.
 */
package com.selvino.mobileir.mobileirparts.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.WindowManager
import com.selvino.mobileir.mobileirparts.MainApp
import com.selvino.mobileir.mobileirparts.R
import com.selvino.mobileir.mobileirparts.login.utils.LoginHelper
import com.selvino.mobileir.mobileirparts.login.utils.SharePreferenceUtil
import com.selvino.mobileir.mobileirparts.manager.AppSettingsManager
import com.selvino.mobileir.mobileirparts.utils.NetworkUtils
import com.selvino.mobileir.mobileirparts.utils.StringUtils
import com.tencent.bugly.crashreport.CrashReport
import java.util.Locale

open class BaseActivity : AppCompatActivity() {
    /**
     * Last known network state, read from shared preferences at construction, so the first
     * broadcast is compared with the stored value.
     */
    private var networkChanged: Int?
    private lateinit var netBroadcastReceiver: NetworkConnectChangedReceiver
    /**
     * Runs before onCreate, so MainApp.context must already be set; the !! throws if it is null.
     */
    init {
        networkChanged = Integer.valueOf(SharePreferenceUtil.getCurrentNetworkstate(MainApp.context!!))
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs right after super.onCreate, so layouts a subclass inflates later resolve strings in
        // the chosen locale.
        switchLanguage()

        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        netBroadcastReceiver = NetworkConnectChangedReceiver()
        // Paired with unregisterReceiver in onDestroy; because netBroadcastReceiver is lateinit,
        // onDestroy relies on onCreate having reached this line.
        registerReceiver(netBroadcastReceiver, filter)

        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", true)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(netBroadcastReceiver)
    }

    override fun onBackPressed() {
        finish()
    }

    fun switchLanguage() {
        val languageIndex = AppSettingsManager.getLanguageIndex(this)

        val resources = resources
        val configuration = resources.configuration
        val displayMetrics = resources.displayMetrics

        // Index 1 selects English and any other value selects Locale.CHINA; updateConfiguration
        // changes the shared Resources in place.
        if (languageIndex == 1) {
            configuration.locale = Locale.ENGLISH
        } else {
            configuration.locale = Locale.CHINA
        }
        resources.updateConfiguration(configuration, displayMetrics)
    }

    //黑色字体
    fun changeStatusBarTextImgColor(isBlack:Boolean){
        if (isBlack)
        {
            // Assigning replaces every other system UI flag, and 0 clears them all, which also
            // undoes the flags set by hideStatusBar.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        else
        {
            window.decorView.systemUiVisibility = 0
        }
    }

    fun initStatusBar() {
        // Looks up the framework's status bar view by name; the safe call skips the colouring when
        // no such view exists.
        val statusBarId = resources.getIdentifier(
                "statusBarBackground", "id", "android")
        val statusBar = window.findViewById<View>(statusBarId)
        statusBar?.setBackgroundResource(R.color.light_gray)
    }

    //隐藏头部和底部导航栏
    fun hideStatusBar() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE
        // Below API 30 the window's full-screen flag is set as well; from API 30 the decor flags
        // are replaced with a set that also hides the navigation bar, with sticky immersive mode.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
            this.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN)
            this.window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    //显示头部和底部导航栏
    fun showStatusBar() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    open fun netWorkChanged(netWorkStatus: Int) {
        // The state is saved, read back into networkChanged and only then handled, so repeated
        // broadcasts with the same state do nothing.
        if (null==networkChanged||netWorkStatus != networkChanged) {
            SharePreferenceUtil.setCurrentNetworkstate(MainApp.context, netWorkStatus)
            networkChanged = Integer.valueOf(SharePreferenceUtil.getCurrentNetworkstate(MainApp.context!!))
            Log.d("NetStateTag","networkChanged=$networkChanged")
            when (netWorkStatus) {
                // Phone credentials are used when both phone and password are non-empty; email is
                // tried only otherwise. Every callback ignores the login result.
                1, 2 -> {
                    val loginPhone = SharePreferenceUtil.getLoginPhone(this)
                    val loginPhonePassword = SharePreferenceUtil.getLoginPhonePassword(this)
                    val loginEmail = SharePreferenceUtil.getLoginEmail(this)
                    val loginEmailPassword = SharePreferenceUtil.getLoginEmailPassword(this)
                    if (StringUtils.isNotEmpty(loginPhone) && StringUtils.isNotEmpty(loginPhonePassword)) {
                        LoginHelper.loginByPhone(loginPhone, loginPhonePassword, object : LoginHelper.LoginCallBack {
                            override fun loginSuccFull() {

                            }

                            override fun loginUserNamePwdFailed() {
                            }

                            override fun loginUserPhoneNotRegiste() {
                            }

                            override fun loginUserEmailNotRegiste() {
                            }
                        })
                    } else if (StringUtils.isNotEmpty(loginEmail) && StringUtils.isNotEmpty(loginEmailPassword)) {
                        LoginHelper.loginByEmail(loginEmail, loginEmailPassword, object : LoginHelper.LoginCallBack {
                            override fun loginSuccFull() {

                            }

                            override fun loginUserNamePwdFailed() {
                            }

                            override fun loginUserPhoneNotRegiste() {
                            }

                            override fun loginUserEmailNotRegiste() {
                            }
                        })
                    }
                }
                3 -> {
                    // Clears the register flag and empties the token; states other than 1, 2 and 3
                    // are only stored.
                    SharePreferenceUtil.setRegisterState(MainApp.context!!, false)
                    SharePreferenceUtil.setToken(MainApp.context!!, "")
                }
            }
        }
    }

    inner class NetworkConnectChangedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                // The receiver is registered without a handler, so this runs on the main thread,
                // preference writes included.
                val netWorkState = NetworkUtils.getNetWorkState(this@BaseActivity)
                netWorkChanged(netWorkState)
            }
        }
    }
}
