/*
 * A TextView whose constructor adds a black shadow with no offset, so the text looks outlined.
 */
package com.selvino.mobileir.mobileirparts.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带黑色描边（阴影）的文字，在红外画面上保持可读
 */
public class StrokeTextView extends TextView {

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 2 dp in pixels, so a screen density of 3 gives a 6 px blur.
        setShadowLayer(2 * getResources().getDisplayMetrics().density, 0, 0, Color.BLACK);
    }
}
