/*
 * Shows an AlertDialog with one numeric text field and OK and Cancel buttons, and hands the
 * trimmed text to an optional listener. The field is created once in init and reused by every
 * show(), so text typed before remains on the next showing until clearEdit() empties it. The
 * two-argument constructor passes an empty hint to the main one.
 */
package com.selvino.mobileir.mobileirparts.view.dialog

import android.app.AlertDialog
import android.content.Context
import android.text.InputType
import android.view.ViewGroup
import android.widget.EditText

import com.selvino.mobileir.mobileirparts.R

/**
 * @see AndroidStyleCommonDialog
 * android常用的对话框，见诸安卓自带的按钮对话框，一个输入框，点击ok或者cancel回调
 */

class AndroidStyleEditDialog(context: Context, title: String, contentHint: String) {
    private var mContext: Context = context
    private var mTitle: String = title
    private var mContentHint: String = contentHint
    private var mAlertDialog: AlertDialog? = null
    /**
     * The one EditText kept for this instance's lifetime and placed in each new dialog.
     */
    private var mEditText: EditText? = null
    private var androidStyleEditDialogListener: AndroidStyleEditDialogListener? = null

    fun setAndroidStyleEditDialogListener(androidStyleEditDialogListener: AndroidStyleEditDialogListener) {
        this.androidStyleEditDialogListener = androidStyleEditDialogListener
    }

    interface AndroidStyleEditDialogListener {
        /**
         * ok回调
         */
        fun onOkClick(editStr: String)

        /**
         * cancel回调
         */
        fun onCancelClick(editStr: String)
    }


    init {
        init()
    }

    /**
     * Delegates with an empty hint, and the init block still builds the field.
     */
    constructor(context: Context, title: String) : this(context, title, "") {

    }

    private fun init() {
        mEditText = EditText(mContext)
        // The flags allow digits, a decimal point and a sign, so input such as -12.5 can be
        // entered; the result is still handed on as text.
        mEditText?.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED)

    }

    fun show() {
        // The hint is set on every show, so changes to mContentHint take effect on the next
        // showing.
        mEditText?.hint = mContentHint
        // The kept EditText still sits in the previous dialog's layout after that one closed.
        (mEditText?.parent as? ViewGroup)?.removeView(mEditText)

        mAlertDialog = AlertDialog.Builder(mContext).setTitle(mTitle)
                .setView(mEditText)
                .setPositiveButton(mContext.getString(R.string.ok)
                ) { dialog, which ->
                    if (androidStyleEditDialogListener != null)
                        // Text is trimmed before it is passed on; for example " 3.5 " arrives as
                        // "3.5", and an empty field arrives as an empty string.
                        androidStyleEditDialogListener!!.onOkClick(mEditText!!.text.toString().trim())
                }
                .setNegativeButton(mContext.getString(R.string.cancel)
                ) { dialog, which ->
                    if (mAlertDialog != null)
                        mAlertDialog!!.dismiss()
                    if (androidStyleEditDialogListener != null)
                        // Cancel also reports the current trimmed text, after closing the dialog.
                        androidStyleEditDialogListener!!.onCancelClick(mEditText!!.text.toString().trim())
                }.show()
        if (mAlertDialog != null)
            // Outside touches are ignored, but the back key can still close the dialog without a
            // listener call.
            mAlertDialog!!.setCanceledOnTouchOutside(false)

    }


    fun dismiss() {
        if (mAlertDialog!!.isShowing)
            if (mAlertDialog != null)
                mAlertDialog!!.dismiss()
    }

    /**
     * The field is shared by every showing, so this is the only way to keep earlier input from
     * appearing again.
     */
    fun clearEdit() {
        if (mEditText != null)
            mEditText!!.setText("")
    }
}
