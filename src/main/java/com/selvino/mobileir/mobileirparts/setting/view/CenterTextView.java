/*
 * TextView that sets centre gravity after the superclass constructor, so a gravity given in the
 * layout XML is replaced by centre.
 */
package com.selvino.mobileir.mobileirparts.setting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 文字居中显示的 TextView
 */
public class CenterTextView extends TextView {

    public CenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }
}
