/*
 * Turns Aliyun push callbacks into logcat entries and, for one message title, into a screen
 * launch. The SDK invokes these overrides itself. Only onMessage does more than log: it compares
 * the message title with Constants.ACCOUNT_CONFLICT and, on a match, starts RealTimeVideoActivity
 * with a true boolean extra stored under that same constant as key.
 */
package com.selvino.mobileir.mobileirparts.server;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.selvino.mobileir.mobileirparts.Constants;
import com.selvino.mobileir.mobileirparts.home.activity.RealTimeVideoActivity;

import java.util.Map;

/**
 * Receives callbacks from the Aliyun push SDK. Every override writes to logcat; a message titled
 * account_conflict (the same account logged in on another device) also brings up the live screen,
 * which logs this device out.
 */
public class MyMessageIntentService extends AliyunMessageIntentService {
    private static final String TAG = "MyMessageIntentService";

    @Override
    protected void onNotification(Context context, String title, String summary,
                                  Map<String, String> extraMap) {
        // Only the title and summary are logged here; extraMap is received but not printed.
        Log.i("MyMessageReceiver", "收到一条推送通知 ： " + title + ", summary:" + summary);
    }

    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        Log.i("MyMessageReceiver",
                "收到一条推送消息 ： " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
        // The constant is the receiver of equals, so a message whose title is null simply fails
        // the comparison instead of throwing.
        if (Constants.ACCOUNT_CONFLICT.equals(cPushMessage.getTitle())) {
            Intent intent = new Intent(context, RealTimeVideoActivity.class);
            // The context handed to a service callback is not an Activity, and Android refuses to
            // start an activity from such a context unless FLAG_ACTIVITY_NEW_TASK is set.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The same constant serves both as the push title to match and as the extra key, so
            // the receiving activity must read a boolean under Constants.ACCOUNT_CONFLICT.
            intent.putExtra(Constants.ACCOUNT_CONFLICT, true);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Log.i("MyMessageReceiver", "onNotificationOpened ：  : " + title + " : " + summary + " : " + extraMap);
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        Log.i("MyMessageReceiver", "onNotificationClickedWithNoAction ：  : " + title + " : " + summary + " : " + extraMap);
    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        Log.i("MyMessageReceiver", "onNotificationRemoved ： " + messageId);
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.i("MyMessageReceiver", "onNotificationReceivedInApp ：  : " + title + " : " + summary + "  " + extraMap + " : " + openType + " : " + openActivity + " : " + openUrl);
    }
}
