/*
 * A RelativeLayout subclass that adds nothing beyond the two-argument constructor used for XML
 * inflation.
 */
package com.selvino.mobileir.mobileirparts.view.switchcolorview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 实时画面的底部按钮栏，色板弹窗以它为锚点
 */
public class MainRightLayout extends RelativeLayout {

    public MainRightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
