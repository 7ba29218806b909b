/*
 * Binds one AndroidStyleCommonDialog to a block: OK runs the block and then dismisses, and Cancel
 * only dismisses.
 */
package com.selvino.mobileir.mobileirparts.view

import com.selvino.mobileir.mobileirparts.view.dialog.AndroidStyleCommonDialog

/**
 * 通用确认窗口的按钮事件：确认时执行代码块，两个按钮都关闭窗口
 */
internal class CommonDialogListener(private val dialog: AndroidStyleCommonDialog, private val action: () -> Unit) :
    AndroidStyleCommonDialog.AndroidStyleCommonDialogListener {

    override fun onOkClick() {
        // The block runs before dismiss, so if it throws the dialog stays open.
        action()
        dialog.dismiss()
    }

    override fun onCancelClick() {
        dialog.dismiss()
    }
}
