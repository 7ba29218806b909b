/*
 * Builds a confirmation dialog from a layout the caller supplies and reports its two buttons to a
 * listener. The constructor only stores the title, layout and context. show creates and displays a
 * new AlertDialog, inflates the layout into its window, sets the width from a dimension resource
 * and binds the title and buttons by their ids. After that, setTitle and dismiss act on that
 * dialog.
 */
package com.selvino.mobileir.mobileirparts.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selvino.mobileir.mobileirparts.R;

public class DialogAbandonChange {
    private AlertDialog alertDialog;//承载dialog视图

    private String title;//弹出框提示信息
    private Context context;

    private int layout;//整体布局


    private TextView titleTextView;//内容标题

    private TextView cancelBtn;
    private TextView okBtn;

    public DialogAbandonChange(String title, int layout,  Context context) {
        this.title = title;
        this.context = context;
        this.layout = layout;
    }


    public interface DialogNormalClickListener {
        /**
         * 确认按钮点击事件
         */
        public void onDialogNormalOkBtnClick();

        /**
         * 取消按钮点击事件
         */
        public void onDialogNormalCancelBtnClick();
    }


    /**
     * 显示dialog
     *
     * @param dialogNormalClickListener 点击接口
     */
    public void show(final DialogAbandonChange.DialogNormalClickListener dialogNormalClickListener) {
        // A new AlertDialog is created on every call, and each call replaces the reference that
        // dismiss acts on.
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();
        window.setWindowAnimations(R.style.dialog_animation_style);//添加动画性
        window.setContentView(LayoutInflater.from(context).inflate(layout, null));//内容
        // AlertDialog sets this flag when it has no text field of its own; clearing it lets inputs
        // in the inflated layout raise the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        p.width = context.getResources().getDimensionPixelOffset(R.dimen.dialog_width);
        window.setAttributes(p);

        titleTextView = (TextView) window.findViewById(R.id.tv_title_dialog_normal);
        cancelBtn = (TextView) window.findViewById(R.id.btn_cancel_dialog_normal);
        okBtn = (TextView) window.findViewById(R.id.btn_ok_dialog_normal);

        //给控件装载数据
            titleTextView.setText(""+title);


        //取消按钮点击
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it can still read the dialog's views.
                dialogNormalClickListener.onDialogNormalCancelBtnClick();
                //取消功能默认关闭
                dismiss();
            }
        });
        //确定按钮点击
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike cancel, OK leaves the dialog open, so the listener must call dismiss
                // itself if the dialog should close.
                dialogNormalClickListener.onDialogNormalOkBtnClick();
            }
        });
    }

    /**
     * 提示框消失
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
     * titleTextView is only assigned in show, so setTitle needs show to have run first.
     */
    public void setTitle(String title) {
        this.title = title;
        titleTextView.setText(""+title);

    }

}
