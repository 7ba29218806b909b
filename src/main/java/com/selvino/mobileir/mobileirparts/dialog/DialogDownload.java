/*
 * Progress dialog preset with the localized downloading string, so callers pass only a context.
 */
package com.selvino.mobileir.mobileirparts.dialog;

import android.content.Context;

import com.selvino.mobileir.mobileirparts.R;

/**
 * 下载中提示框
 */
public class DialogDownload extends DialogCircleProgress {

    public DialogDownload(Context context) {
        super(context, context.getString(R.string.downloading));
    }
}
