package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the OkHttpUtils library (com.zhy.http.okhttp), which no registry serves: the members
 * the app calls, handing the HTTP work on to okhttp3. Callbacks run on the main thread.
 */
public class OkHttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static OkHttpRequestBuilder get() {
        return new OkHttpRequestBuilder(false);
    }

    public static OkHttpRequestBuilder post() {
        return new OkHttpRequestBuilder(true);
    }

    public static OkHttpClient getOkHttpClient() {
        return CLIENT;
    }

    /** Runs the given code on the main thread, where the callers' callbacks expect to be. */
    public static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
