/*
 * Stand-in for the Aliyun push SDK (com.alibaba.sdk.android.push), which no registry serves:
 * only the members the app calls. There is no push server here; pushes are intents sent to the
 * app's AliyunMessageIntentService subclass.
 */
package com.alibaba.sdk.android.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands each push intent it is started with to the callback its kind names:
 * ACTION_RECEIVE with EXTRA_TYPE "message", "notification" or "inapp"; ACTION_OPENED (with
 * EXTRA_NO_ACTION true: clicked with no action); ACTION_REMOVED.
 */
public abstract class AliyunMessageIntentService extends Service {
    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String ACTION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    public static final String ACTION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_MESSAGE_ID = "messageId";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUMMARY = "summary";
    public static final String EXTRA_CONTENT = "content";
    /** A Bundle of strings. */
    public static final String EXTRA_MAP = "extraMap";
    public static final String EXTRA_NO_ACTION = "noAction";
    public static final String EXTRA_OPEN_TYPE = "openType";
    public static final String EXTRA_OPEN_ACTIVITY = "openActivity";
    public static final String EXTRA_OPEN_URL = "openUrl";

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onMessage(Context context, CPushMessage cPushMessage);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationRemoved(Context context, String messageId);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handle(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void handle(Intent intent) {
        String title = intent.getStringExtra(EXTRA_TITLE);
        String summary = intent.getStringExtra(EXTRA_SUMMARY);
        Map<String, String> map = new HashMap<>();
        Bundle b = intent.getBundleExtra(EXTRA_MAP);
        if (b != null) {
            for (String k : b.keySet()) map.put(k, b.getString(k));
        }
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            String type = intent.getStringExtra(EXTRA_TYPE);
            if ("message".equals(type)) {
                onMessage(this, new CPushMessage(intent.getStringExtra(EXTRA_MESSAGE_ID), title, intent.getStringExtra(EXTRA_CONTENT)));
            } else if ("inapp".equals(type)) {
                onNotificationReceivedInApp(this, title, summary, map, intent.getIntExtra(EXTRA_OPEN_TYPE, 0),
                        intent.getStringExtra(EXTRA_OPEN_ACTIVITY), intent.getStringExtra(EXTRA_OPEN_URL));
            } else {
                onNotification(this, title, summary, map);
            }
        } else if (ACTION_OPENED.equals(intent.getAction())) {
            if (intent.getBooleanExtra(EXTRA_NO_ACTION, false)) {
                // map.toString() gives the extras in Java map form, such as "{key=value}", whereas
                // the Aliyun SDK passes this extraMap argument as a JSON string.
                onNotificationClickedWithNoAction(this, title, summary, map.toString());
            } else {
                onNotificationOpened(this, title, summary, map.toString());
            }
        } else if (ACTION_REMOVED.equals(intent.getAction())) {
            onNotificationRemoved(this, intent.getStringExtra(EXTRA_MESSAGE_ID));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
