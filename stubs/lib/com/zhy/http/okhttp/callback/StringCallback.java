package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/** Stand-in for the OkHttpUtils string callback: the body as text, or the failure. */
public abstract class StringCallback {
    /**
     * The library's StringCallback also has hooks such as onBefore, onAfter and
     * parseNetworkResponse; this stub has only these two abstract methods.
     */
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
