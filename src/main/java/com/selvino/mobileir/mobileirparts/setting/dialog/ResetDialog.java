/*
 * Shows a bottom-sheet dialog that confirms a factory reset and, on confirmation, wipes stored
 * settings and restarts the app. showResetFactoryDialog builds and shows the dialog, and the
 * library then calls bindView, which wires both buttons to onClick. The confirm path clears
 * preferences, stops the OSS service if one exists, and leaves the current screen. It then resets
 * app settings, stores a language index taken from the device locale, posts a bus event and
 * relaunches the package's launch activity.
 */
package com.selvino.mobileir.mobileirparts.setting.dialog;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.selvino.mobileir.mobileirparts.Constants;
import com.selvino.mobileir.mobileirparts.MainApp;
import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.base.BaseActivity;
import com.selvino.mobileir.mobileirparts.login.utils.SharePreferenceUtil;
import com.selvino.mobileir.mobileirparts.manager.AppSettingsManager;
import com.selvino.mobileir.mobileirparts.setting.SettingMainActivity;
import com.selvino.mobileir.mobileirparts.utils.OtherUtils;
import com.selvino.mobileir.mobileirparts.utils.RxBus;
import com.selvino.mobileir.mobileirparts.yun.OSSService;

import java.util.Locale;

import me.shaohui.bottomdialog.BottomDialog;

public class ResetDialog implements View.OnClickListener, BottomDialog.ViewListener {

    private TextView cancleText,okText;
    private BottomDialog mDialog;
    /** 上下文对象 */
    private Context mContext;

    /**
     * The context must be a FragmentActivity, because showResetFactoryDialog needs its fragment
     * manager, and a BaseActivity, because confirming finishes it.
     */
    public ResetDialog(Context context) {
        this.mContext = context;
    }

    public void  showResetFactoryDialog() {
        // A new BottomDialog is created on each call and replaces the previous reference in
        // mDialog.
        mDialog = BottomDialog.create(((FragmentActivity) mContext).getSupportFragmentManager());
        mDialog.setLayoutRes(R.layout.dialog_button_reset_facroty)
                .setDimAmount(0.6f)
                .setCancelOutside(true)
                .show();
        // bindView is the only place the buttons get click listeners, so without this listener
        // neither button would respond.
        mDialog.setViewListener(this);
    }

    @Override
    public void bindView(View v) {
        cancleText = (TextView)v.findViewById(R.id.dialog_cancle_button);
        cancleText.setOnClickListener(this);

        okText = (TextView)v.findViewById(R.id.dialog_ok_button);
        okText.setOnClickListener(this);
    }
    /**
     * 重启APP页面
     * */
    private void restartApplication(){
        // The launch intent comes from the package manager for this app's own package name. With
        // FLAG_ACTIVITY_CLEAR_TOP, activities above an existing instance of that activity in the
        // task are cleared.
        final Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_cancle_button: {
                mDialog.dismiss();
            }
            break;
            case R.id.dialog_ok_button: {
               // Confirm order: dismiss, toast, clear stored data, stop OSS, close this screen,
               // open settings, reset app settings, store the language index and post the event,
               // then relaunch.
               mDialog.dismiss();
               OtherUtils.Companion.showToastShort(R.string.reset_factory_succ,mContext);
               //清楚保存数据
                SharePreferenceUtil.clean(MainApp.getContext());
                SharePreferenceUtil.setLoginEmailPassword(MainApp.getContext(),"");
                SharePreferenceUtil.setLoginPhonePassword(MainApp.getContext(), "");
                // The OSS singleton may not exist yet, so it is only torn down when present.
                if(OSSService.inst!= null) {
                    OSSService.inst.onDestroy();
                }
               ((BaseActivity)mContext).finish();
               Intent intent = new Intent(mContext, SettingMainActivity.class);
               mContext.startActivity(intent);
               //系统语言不支持的情况下，默认为英文
               AppSettingsManager.Companion.resetSharePrefrence(mContext);
               // Only the language code is compared, so every Chinese locale, whatever its region,
               // gets index 0. The bus gets the language-change value, which the live screen
               // answers by recreating itself (0 there means a detached camera).
               if (getCurrentLanguage().equals("zh")){
                   AppSettingsManager.Companion.putLanguageIndex(MainApp.getContext(),0);
                   RxBus.get().post(Constants.RXBUS_CHANGE_LAUNAGE,Constants.RXBUS_CHANGE_LAUNAGE_VALUE);
               }else{
                   // Any language code other than "zh", for example "de" or "en", stores index 1.
                   AppSettingsManager.Companion.putLanguageIndex(MainApp.getContext(),1);
                   RxBus.get().post(Constants.RXBUS_CHANGE_LAUNAGE,Constants.RXBUS_CHANGE_LAUNAGE_VALUE);
               }
                restartApplication();
            }
            break;
        }
    }
    /**
     * 获取当前系统语言
     */
    private String getCurrentLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
