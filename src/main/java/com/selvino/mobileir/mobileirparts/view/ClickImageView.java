/*
 * ImageView that is clickable from construction and drops to half opacity while pressed.
 */
package com.selvino.mobileir.mobileirparts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按下时变暗的图片按钮
 */
public class ClickImageView extends ImageView {

    public ClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A clickable view receives the pressed state, so dimming works even without a click
        // listener.
        setClickable(true);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setAlpha(pressed ? 0.5f : 1f);
    }
}
