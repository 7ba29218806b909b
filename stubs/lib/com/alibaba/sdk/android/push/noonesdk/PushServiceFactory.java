/*
 * Stand-in for the Aliyun push SDK (com.alibaba.sdk.android.push), which no registry serves:
 * only the members the app calls. There is no push server here; pushes are intents sent to the
 * app's AliyunMessageIntentService subclass.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {

    private static LocalPushService service;

    /** Gives this install a device id, kept across starts. */
    public static synchronized void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
        String id = sp.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_id", id).apply();
        }
        service = new LocalPushService(id);
    }

    public static synchronized CloudPushService getCloudPushService() {
        if (service == null) {
            throw new IllegalStateException("PushServiceFactory.init() not called");
        }
        return service;
    }

    /** The account this install has bound, or null: the push service's record that the server stand-in reads. */
    public static synchronized String getBoundAccount() {
        return service == null ? null : service.account;
    }

    private static class LocalPushService implements CloudPushService {
        private final String deviceId;
        private String account;

        LocalPushService(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void register(Context context, CommonCallback callback) {
            // The callback runs at once on the calling thread with the locally stored id, unlike
            // the Aliyun SDK, which reports only after registering with its server.
            callback.onSuccess(deviceId);
        }

        public void bindAccount(String account, CommonCallback callback) {
            if (account == null || account.isEmpty()) {
                callback.onFailed("ACCOUNT_EMPTY", "account is empty");
                return;
            }
            this.account = account;
            callback.onSuccess(account);
        }

        public void unbindAccount(CommonCallback callback) {
            if (account == null) {
                callback.onFailed("NO_ACCOUNT", "no account bound");
                return;
            }
            account = null;
            callback.onSuccess(deviceId);
        }
    }
}
