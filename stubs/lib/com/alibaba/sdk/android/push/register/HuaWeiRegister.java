/*
 * Stand-in for the Aliyun push SDK (com.alibaba.sdk.android.push), which no registry serves:
 * only the members the app calls. There is no push server here; pushes are intents sent to the
 * app's AliyunMessageIntentService subclass.
 */
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

/** A vendor push channel; no vendor service is on this host, so nothing is registered. */
public class HuaWeiRegister {
    public static void register(Context context) {
        Log.i("HuaWeiRegister", "no vendor push channel on this host");
    }
}
