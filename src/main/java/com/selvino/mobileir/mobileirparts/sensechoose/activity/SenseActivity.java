/*
 * Lets the user choose one of three scene modes, default, camera or night, stored as 0, 1 and 2 in
 * MainApp's scene type. onCreate sets up the window bars, binds the views, highlights the tile for
 * the current type and then wires the click handlers. Each tile click repaints the selection,
 * saves its number, opens RealTimeVideoActivity with ACCOUNT_CONFLICT false and finishes this
 * screen, so Back does not return to it. The back arrow only finishes the screen.
 */
package com.selvino.mobileir.mobileirparts.sensechoose.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvino.mobileir.mobileirparts.Constants;
import com.selvino.mobileir.mobileirparts.MainApp;
import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.base.BaseActivity;
import com.selvino.mobileir.mobileirparts.home.activity.RealTimeVideoActivity;
import com.selvino.mobileir.mobileirparts.utils.judgeNotchUtils;

public class SenseActivity extends BaseActivity {
    private RelativeLayout defaultChoose,camera,night;
    private ImageView backClickImageView;
    private ImageView pic_default,camera01,night01;
    private TextView text_default,text_camera01,text_night01;
    /**
     * Copy of MainApp's scene type taken in onCreate; used only to choose the initial highlight.
     */
    private int senceType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sense);
        // setNavigationBarColor exists only from API 21, so older devices keep their default
        // navigation bar.
        if(Build.VERSION.SDK_INT >= 21){
            getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        }
        // On notched screens the status bar stays visible with its text colour changed, and
        // initStatusBar waits until the decor view has been laid out. The listener removes itself
        // so this setup runs once rather than on every later layout.
        if (judgeNotchUtils.hasNotchScreen(this)){
            changeStatusBarTextImgColor(true);
            getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    initStatusBar();
                    getWindow().getDecorView().removeOnLayoutChangeListener(this);
                }
            });
        }else {
            // Screens without a notch hide the status bar entirely.
            hideStatusBar();
        }
        backClickImageView=(ImageView) findViewById(R.id.album_back);
        defaultChoose = (RelativeLayout) findViewById(R.id.default_choose);
        camera=(RelativeLayout) findViewById(R.id.camera);
        night=(RelativeLayout) findViewById(R.id.night);
        pic_default=(ImageView) findViewById(R.id.pic_default);
        camera01=(ImageView) findViewById(R.id.camera01);
        night01=(ImageView) findViewById(R.id.night01);
        text_default=(TextView) findViewById(R.id.text_pic_default);
        text_camera01=(TextView) findViewById(R.id.text_camera01);
        text_night01=(TextView) findViewById(R.id.text_night01);
        senceType= MainApp.Companion.getSenceType();
        // For 0 or any other value no choose method runs, so the default tile keeps the appearance
        // the layout gives it.
        if(senceType == 1){
            chooseCamera();
        }else if(senceType == 2){
            chooseNight();
        }
        setListener();
    }

    private void setListener(){
        backClickImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        defaultChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseDefault();
                Intent intent = new Intent();
                intent.setClass(SenseActivity.this,RealTimeVideoActivity.class);
                intent.putExtra(Constants.ACCOUNT_CONFLICT, false);
                // The type is written to MainApp before startActivity, so the value is already set
                // when the next activity is created.
                MainApp.Companion.setSenceType(0);
                startActivity(intent);
                finish();
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseCamera();
                Intent intent = new Intent();
                intent.setClass(SenseActivity.this,RealTimeVideoActivity.class);
                intent.putExtra(Constants.ACCOUNT_CONFLICT, false);
                MainApp.Companion.setSenceType(1);
                startActivity(intent);
                finish();
            }
        });
        night.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseNight();
                Intent intent = new Intent();
                intent.setClass(SenseActivity.this,RealTimeVideoActivity.class);
                intent.putExtra(Constants.ACCOUNT_CONFLICT, false);
                MainApp.Companion.setSenceType(2);
                startActivity(intent);
                finish();
            }
        });
    }

    private void chooseDefault() {
        // Each choose method sets all three tiles every time, giving the selected tile the
        // mi_yellow background, white text and the plainly named drawable. The others get
        // sence_color, sence_default_color and their 01 drawable, so switching from any earlier
        // state leaves no stale highlight.
        defaultChoose.setBackgroundResource(R.color.mi_yellow);
        camera.setBackgroundResource(R.color.sence_color);
        night.setBackgroundResource(R.color.sence_color);
        camera01.setImageResource(R.drawable.camera01);
        night01.setImageResource(R.drawable.night01);
        pic_default.setImageResource(R.drawable.default_choose);
        text_default.setTextColor(getResources().getColor(R.color.white));
        text_night01.setTextColor(getResources().getColor(R.color.sence_default_color));
        text_camera01.setTextColor(getResources().getColor(R.color.sence_default_color));
    }
    private void chooseCamera() {
        defaultChoose.setBackgroundResource(R.color.sence_color);
        camera.setBackgroundResource(R.color.mi_yellow);
        night.setBackgroundResource(R.color.sence_color);
        camera01.setImageResource(R.drawable.camera);
        night01.setImageResource(R.drawable.night01);
        pic_default.setImageResource(R.drawable.default_choose01);
        text_default.setTextColor(getResources().getColor(R.color.sence_default_color));
        text_night01.setTextColor(getResources().getColor(R.color.sence_default_color));
        text_camera01.setTextColor(getResources().getColor(R.color.white));
    }
    private void chooseNight() {
        defaultChoose.setBackgroundResource(R.color.sence_color);
        camera.setBackgroundResource(R.color.sence_color);
        night.setBackgroundResource(R.color.mi_yellow);
        camera01.setImageResource(R.drawable.camera01);
        night01.setImageResource(R.drawable.night);
        pic_default.setImageResource(R.drawable.default_choose01);
        text_default.setTextColor(getResources().getColor(R.color.sence_default_color));
        text_night01.setTextColor(getResources().getColor(R.color.white));
        text_camera01.setTextColor(getResources().getColor(R.color.sence_default_color));
    }



}
