/*
 * Shows a share dialog built from a layout the caller supplies and forwards taps on its four share
 * options to a listener. show creates a new AlertDialog, inflates the layout, stretches the window
 * to the screen width given by ScreenUtils and anchors it to the bottom. It then binds the title
 * and the four option views by id, and dismiss and setTitle act on that dialog.
 */
package com.selvino.mobileir.mobileirparts.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.utils.ScreenUtils;

public class DialogShare {
    private AlertDialog alertDialog;//承载dialog视图
    private String title;//弹出框提示信息
    private Context context;
    private int layout;//整体布局

    private TextView titleTextView;//内容标题
    private LinearLayout shareWXpyq;
    private LinearLayout shareWX;
    private LinearLayout shareQq;
    private LinearLayout shareMore;

    public DialogShare(String title, int layout, Context context) {
        this.title = title;
        this.context = context;
        this.layout = layout;
    }


    public interface DialogNormalClickListener {
        void onDialogNormalshareWXpyqBtnClick();
        void onDialogNormalshareQqBtnClick();
        void onDialogNormalshareWXBtnClick();
        void onDialogNormalshareMoreBtnClick();
    }

    public void show(final DialogNormalClickListener dialogNormalClickListener) {
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.show();
        // Unlike DialogAbandonChange, a touch outside closes this dialog, and it closes without
        // telling the listener.
        alertDialog.setCanceledOnTouchOutside(true);
        Window window = alertDialog.getWindow();
        window.setWindowAnimations(R.style.dialog_animation_style);//添加动画性
        window.setContentView(LayoutInflater.from(context).inflate(layout, null));//内容
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        // Uses the full screen width instead of a fixed dimension; together with Gravity.BOTTOM
        // this makes the dialog span the bottom edge.
        p.width= ScreenUtils.Companion.getScreenWidth(context);
        window.setAttributes(p);
        window.setGravity(Gravity.BOTTOM);
        titleTextView = (TextView) window.findViewById(R.id.shareto);
        shareWXpyq = (LinearLayout) window.findViewById(R.id.sharewxpyq);
        shareWX = (LinearLayout) window.findViewById(R.id.sharewx);
        shareQq = (LinearLayout) window.findViewById(R.id.shareqq);
        shareMore = (LinearLayout) window.findViewById(R.id.sharemore);

        //给控件装载数据
        titleTextView.setText(""+title);

        //分享到朋友圈点击
        shareWXpyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // None of the four handlers dismisses the dialog, so the listener decides whether
                // to close it after starting a share.
                dialogNormalClickListener.onDialogNormalshareWXpyqBtnClick();
            }
        });

        shareQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogNormalClickListener.onDialogNormalshareQqBtnClick();
            }
        });

        shareWX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogNormalClickListener.onDialogNormalshareWXBtnClick();
            }
        });

        shareMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogNormalClickListener.onDialogNormalshareMoreBtnClick();
            }
        });
    }

    /**
     * Does nothing when show has not run yet or the dialog is already closed.
     */
    public void dismiss() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    public String getTitle() {
        return title;
    }

    /**
     * Needs show to have run first, since titleTextView is only found there; a null title is shown
     * as the text null.
     */
    public void setTitle(String title) {
        this.title = title;
        titleTextView.setText(""+title);

    }

}
