/*
 * Hosts the real-time video screen. On creation it keeps the screen on, hides the system bars and
 * inflates the layout, then asks for storage and camera permission through the dispatcher
 * extensions; once both are granted, showRealTime attaches the video fragment and its presenter. A
 * new intent that carries the account_conflict flag unbinds the push account, clears the stored
 * login data, shuts down OSSService and offers a way to LoginActivity. Back must be pressed twice
 * within two seconds to leave.
 */
package com.selvino.mobileir.mobileirparts.home.activity

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.selvino.mobileir.mobileirparts.MainApp
import com.selvino.mobileir.mobileirparts.R
import com.selvino.mobileir.mobileirparts.base.BaseActivity
import com.selvino.mobileir.mobileirparts.login.activitys.LoginActivity
import com.selvino.mobileir.mobileirparts.login.utils.SharePreferenceUtil
import com.selvino.mobileir.mobileirparts.presenter.RealTimeVideoPresenterImpl
import com.selvino.mobileir.mobileirparts.utils.replaceFragmentInActivity
import com.selvino.mobileir.mobileirparts.utils.OtherUtils
import com.selvino.mobileir.mobileirparts.view.RealTimeVideoFragment
import com.selvino.mobileir.mobileirparts.yun.OSSService

import java.util.Timer
import java.util.TimerTask

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class RealTimeVideoActivity : BaseActivity() {

    /**
     * Set by the first back press and cleared by a timer 2000 ms later; a press while it is true
     * ends the app.
     */
    private var mBackKeyPressed: kotlin.Boolean = false //记录是否有首次按键

    //阿里云消息推送
    private var mPushService: CloudPushService? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fetched on create so a later conflict intent can unbind the account; if it is null,
        // unBindAccount skips the call through the safe call.
        mPushService = PushServiceFactory.getCloudPushService()
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // APIs 12 to 18 only get View.GONE written to systemUiVisibility; API 11 and below keep
        // the default bars.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            val v = this.window.decorView

            v.systemUiVisibility = View.GONE
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            val decorView = window.decorView
            // Sticky immersive mode hides the navigation and status bars and shows them only
            // briefly after an edge swipe.
            val uiOptions = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            decorView.systemUiVisibility = uiOptions
            if (Build.VERSION.SDK_INT >= 21) window.statusBarColor = Color.TRANSPARENT
        }

        setContentView(R.layout.activity_real_time_video)
        if (Build.VERSION.SDK_INT >= 21){
            val window = this.window
            window.navigationBarColor = Color.TRANSPARENT
            changeStatusBarTextImgColor(true)
        }
        // Shows the video at once if both permissions are already held; otherwise it shows a
        // rationale dialog or the system request.
        showRealTimeWithPermissionCheck()
    }
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result to the dispatcher extension, which acts only on REQUEST_SHOWREALTIME,
        // so other request codes are ignored.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    fun showRealTime() {
        // Reuses a fragment the FragmentManager restored after recreation, so the container never
        // gets a second copy; a new presenter is still built on each call.
        var fragment: RealTimeVideoFragment? = supportFragmentManager.findFragmentById(R.id.realtime_frameLayout) as RealTimeVideoFragment?
        if (fragment == null) {
            fragment = RealTimeVideoFragment.newInstance()
            replaceFragmentInActivity(fragment, R.id.realtime_frameLayout)
        }
        RealTimeVideoPresenterImpl(fragment!!,this)
    }

    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    fun showRationaleForRealTime(request: PermissionRequest) {
        // Reached when the user has denied before; the dialog can't be dismissed, so Allow
        // re-requests through proceed and Deny reports denial through cancel.
        showRationaleDialog(R.string.permission_write_sd_rationale, request)
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    fun showDeniedForRealTime() {
        // Used when a request is refused but the system may still ask again.
        OtherUtils.showToastShort(R.string.permission_write_sd_denied, this)
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    fun showNeverAskForRealTime() {
        // Used when the system will no longer show the request, so only a toast explains the
        // refusal.
        OtherUtils.showToastShort(R.string.permission_write_sd_neverask, this)
    }


    private fun showRationaleDialog(messageResId: Int, request: PermissionRequest) {
        AlertDialog.Builder(this)
                .setPositiveButton(R.string.allow) { dialog, button -> request.proceed() }
                .setNegativeButton(R.string.deny) { dialog, button -> request.cancel() }
                .setCancelable(false)
                .setMessage(messageResId)
                .show()
    }

    /**
     * 处理返回键
     */
    override fun onBackPressed() {
        // Example: a press at 0 s shows the toast, a press at 1.5 s exits, but a press at 2.5 s
        // only shows the toast again.
        if (!mBackKeyPressed) {
            OtherUtils.showToastShort(R.string.click_double_exit, this)
            mBackKeyPressed = true

            // Each first press starts its own Timer, whose task runs on the timer's thread rather
            // than the UI thread.
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    mBackKeyPressed = false
                }
            }, 2000)
        } else {
            finish()
            // Ends the whole process after finishing, not only this activity.
            System.exit(0)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only the login-conflict push sets the extra; a new intent without it is no conflict.
        if (intent.getBooleanExtra("account_conflict", false)) {
            // Unbinding comes first, while the push service may still know the account; the local
            // credentials are wiped next whether or not the unbind succeeds.
            unBindAccount()
            SharePreferenceUtil.clean(MainApp.context!!)
            SharePreferenceUtil.setLoginEmailPassword(MainApp.context!!, "")
            SharePreferenceUtil.setLoginPhonePassword(MainApp.context!!, "")
            // OSSService is shut down only if an instance exists.
            if (OSSService.inst != null) {
                OSSService.inst.onDestroy()
            }
            showConflictDialog()
            // Resets the flag on this Intent object only.
            intent.putExtra("account_conflict", false)
        }
    }

    private fun unBindAccount() {

        // Both callbacks are empty, so the unbind result is never checked or reported.
        mPushService?.unbindAccount(object : CommonCallback {
            override fun onSuccess(s: String) {

            }

            override fun onFailed(errorCode: String, errorMsg: String) {

            }
        })
    }

    private fun showConflictDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.login_conflict)
        builder.setTitle(R.string.prompt)
        builder.setPositiveButton(R.string.sure, DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            // Opens login without finishing this activity, so it stays on the back stack; Cancel
            // leaves the user here while the stored login data is already cleared.
            val intent = Intent(this@RealTimeVideoActivity, LoginActivity::class.java)
            startActivity(intent)
        })
        builder.setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
        })
        builder.create().show()
    }

}
