/*
 * Wraps a platform AlertDialog with a title, a message and OK and Cancel buttons, and forwards the
 * button clicks to an optional listener. Set the listener before show(). Each show() builds a new
 * dialog, and dismiss() closes only the newest one.
 */
package com.selvino.mobileir.mobileirparts.view.dialog

import android.app.AlertDialog
import android.content.Context

import com.selvino.mobileir.mobileirparts.R

/**
 * android常用的对话框，使用安卓自带的按钮对话框，点击ok或者cancel回调
 */

class AndroidStyleCommonDialog(private val mContext: Context, private val mTitle: String, private val mContent: String) {
    /**
     * Holds the dialog from the latest show(); it stays null before the first show, so dismiss()
     * does nothing then.
     */
    private var mAlertDialog: AlertDialog? = null
    private var commonDialogListener: AndroidStyleCommonDialogListener? = null

    fun setCommonDialogListener(expertCommonDialogListener: AndroidStyleCommonDialogListener) {
        this.commonDialogListener = expertCommonDialogListener
    }

    interface AndroidStyleCommonDialogListener {
        /**
         * ok回调
         */
        fun onOkClick()

        /**
         * cancel回调
         */
        fun onCancelClick()
    }

    fun show() {
        this.mAlertDialog = AlertDialog.Builder(mContext).setTitle(mTitle).setMessage(mContent).setPositiveButton(mContext.getString(R.string.ok)
        ) { dialog, which ->
            if (commonDialogListener != null)
                // No dismiss call is needed here, because an AlertDialog button closes the dialog
                // itself after its handler returns.
                commonDialogListener!!.onOkClick()
        }
                .setNegativeButton(mContext.getString(R.string.cancel)
                ) { dialog, which ->
                    mAlertDialog!!.dismiss()
                    // Cancel closes the dialog first and then notifies the listener.
                    if (commonDialogListener != null)
                        commonDialogListener!!.onCancelClick()
                }.show()
        // Outside touches no longer close the dialog, but the back key still can, and then neither
        // listener method runs.
        mAlertDialog!!.setCanceledOnTouchOutside(false)

    }


    fun dismiss() {
        if (mAlertDialog != null && mAlertDialog!!.isShowing)
            mAlertDialog!!.dismiss()
    }
}
