/*
 * Reads and writes text in a private SharedPreferences file named net_cache. A missing key reads
 * as an empty string, and putString saves with apply, which writes in the background and does not
 * wait.
 */
package com.selvino.mobileir.mobileirparts.login.utils;

import android.content.Context;

/**
 * 缓存网络返回的文本，键为请求地址
 */
public class CacheUtils {
    private static final String CACHE = "net_cache";

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(CACHE, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(CACHE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
