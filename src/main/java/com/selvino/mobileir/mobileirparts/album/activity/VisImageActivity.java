/*
 * Shows one image file, whose path arrives in the Constants.VIS_PATH intent extra, in a zoomable
 * PhotoView. The image container is sized to the full screen width, with a height of four thirds
 * of that width. The back icon and the back key both finish the activity. The window setup matches
 * the album screen: it keeps the status bar on notch screens and hides it elsewhere.
 */
package com.selvino.mobileir.mobileirparts.album.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bm.library.PhotoView;
import com.selvino.mobileir.mobileirparts.Constants;
import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.base.BaseActivity;
import com.selvino.mobileir.mobileirparts.utils.ImageFileCache;
import com.selvino.mobileir.mobileirparts.utils.ScreenUtils;
import com.selvino.mobileir.mobileirparts.utils.judgeNotchUtils;

import org.jetbrains.annotations.Nullable;

public class VisImageActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vis_image);
        // black color for bottom navigation bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        }
        // Notch screens keep the status bar, others hide it
        if (judgeNotchUtils.hasNotchScreen(this)) {
            // Set status bar color and style
            changeStatusBarTextImgColor(true);

            View decorView = getWindow().getDecorView();
            decorView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Init status bar once after the first layout
                    initStatusBar();
                    getWindow().getDecorView().removeOnLayoutChangeListener(this);
                }
            });

        } else {
            hideStatusBar();
        }
        ImageView backImageView=findViewById(R.id.vis_image_back);
        PhotoView photoView=findViewById(R.id.img_vis_iv);
        LinearLayout imgVis_layout=findViewById(R.id.img_vis_layout);
        // Turns on the PhotoView's touch zoom for this view.
        photoView.enable();
        // The cast requires the container to sit in a RelativeLayout; any other parent throws
        // ClassCastException here.
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) imgVis_layout.getLayoutParams();
        params.width= ScreenUtils.Companion.getScreenWidth(this);
        // Integer math, multiplying before dividing: a 1080 pixel width gives 1080 * 4 / 3 = 1440
        // pixels of height.
        params.height=params.width*4/3;
        imgVis_layout.setLayoutParams(params);
        Intent intent=getIntent();
        String visPath=intent.getStringExtra(Constants.VIS_PATH);
        // The bitmap is loaded through ImageFileCache from the extra's path, with 500 and 500 as
        // its size arguments.
        photoView.setImageBitmap(ImageFileCache.Companion.getImage(visPath,500,500));
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on key down instead of waiting for the key up, and still passes the event to
        // super and returns its result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
