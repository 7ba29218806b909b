/*
 * Builds request URLs only and sends nothing itself. Both methods join SERVER_URL, the shared
 * query prefix and an Action name. The account and device id are URL-encoded as UTF-8, while the
 * title and body constant are appended as they stand.
 */
package com.selvino.mobileir.mobileirparts.login.utils;

import com.selvino.mobileir.mobileirparts.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 阿里云移动推送 OpenAPI 请求地址：查询账号下的设备，向设备推送消息
 */
public class AliyunEMAS {
    /**
     * Shared query start; each method appends the Action value and its own parameters after it.
     */
    private static final String API = "/?Format=JSON&Version=2016-08-01&Action=";

    // 查询账号绑定的设备，返回 {"DeviceIds":{"DeviceId":[...]}}
    public static String QueryDevicesByAccount(String account) throws UnsupportedEncodingException {
        return Constants.SERVER_URL + API + "QueryDevicesByAccount&Account=" + URLEncoder.encode(account, "UTF-8");
    }

    // 通知该设备：账号已在其他设备登录
    public static String PushMessageToAndroid(String deviceId) throws UnsupportedEncodingException {
        // Title and Body both use the same constant.
        return Constants.SERVER_URL + API + "PushMessageToAndroid&Target=DEVICE&TargetValue="
                + URLEncoder.encode(deviceId, "UTF-8") + "&Title=" + Constants.ACCOUNT_CONFLICT
                + "&Body=" + Constants.ACCOUNT_CONFLICT;
    }
}
