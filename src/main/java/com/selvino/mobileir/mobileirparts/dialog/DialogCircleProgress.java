/*
 * Builds its content once, in the constructor, and this class offers no way to change the message
 * afterwards.
 */
package com.selvino.mobileir.mobileirparts.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.selvino.mobileir.mobileirparts.R;

/**
 * 转圈进度对话框，带一行提示文字
 */
public class DialogCircleProgress extends Dialog {

    public DialogCircleProgress(Context context, String message) {
        super(context);
        setContentView(R.layout.dialog_circle_progress);
        ((TextView) findViewById(R.id.dialog_circle_progress_text)).setText(message);
        // Touches outside do not close the dialog, but the back key still can.
        setCanceledOnTouchOutside(false);
    }
}
