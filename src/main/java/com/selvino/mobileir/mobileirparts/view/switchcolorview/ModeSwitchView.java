/*
 * Builds a horizontal row of two tappable labels, photo and video, and colours the selected one
 * yellow and the other white. Tapping a label highlights it and, if a listener is set, reports the
 * type through setModeType and then touchListen. No field stores the current mode; only the label
 * colours show it.
 */
package com.selvino.mobileir.mobileirparts.view.switchcolorview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.inter.IVideoPictureSwitch;

/**
 * 拍照/录像模式切换：点击一项即切换到该模式，当前模式高亮
 */
public class ModeSwitchView extends LinearLayout {
    /**
     * These are the values passed to setModeImgView and IVideoPictureSwitch.setModeType.
     */
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VIDEO = 2;
    private final TextView photoView;
    private final TextView videoView;
    private IVideoPictureSwitch iVideoPictureSwitch;

    public ModeSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Both labels must exist before setModeImgView runs, because it colours each of them.
        photoView = addMode(R.string.mode_photo, TYPE_PHOTO);
        videoView = addMode(R.string.mode_video, TYPE_VIDEO);
        setModeImgView(TYPE_PHOTO);
    }

    private TextView addMode(int textId, final int type) {
        TextView textView = new TextView(getContext());
        textView.setText(textId);
        // This gives 12 dp of horizontal padding and half that vertically. At density 2 that is 24
        // px and 12 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isClickable() here reads the ModeSwitchView's own flag, so setClickable(false)
                // on the row turns off both labels.
                if (!isClickable()) {
                    return;
                }
                // The highlight changes even when no listener is set.
                setModeImgView(type);
                if (iVideoPictureSwitch != null) {
                    iVideoPictureSwitch.setModeType(type);
                    iVideoPictureSwitch.touchListen();
                }
            }
        });
        addView(textView);
        return textView;
    }

    /** 高亮当前模式 */
    public void setModeImgView(int type) {
        photoView.setTextColor(type == TYPE_PHOTO ? Color.YELLOW : Color.WHITE);
        videoView.setTextColor(type == TYPE_VIDEO ? Color.YELLOW : Color.WHITE);
    }

    /**
     * This has the same effect as setModeImgView. Callers use it to sync the row when the mode
     * changes elsewhere.
     */
    public void updateLayout(int type) {
        setModeImgView(type);
    }

    public void setiVideoPictureSwitch(IVideoPictureSwitch iVideoPictureSwitch) {
        this.iVideoPictureSwitch = iVideoPictureSwitch;
    }
}
