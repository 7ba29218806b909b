/*
 * Routes the share dialog's button taps to share methods on the AnalyzeActivity, reached through
 * the ShareButtonListener that created this listener. The WeChat and QQ buttons first check that
 * the app is available. If it is, they dismiss the dialog and then share; if not, they leave the
 * dialog open and show an install toast. The "more" button has no check: it dismisses the dialog
 * and calls share().
 */
package com.selvino.mobileir.mobileirparts.analyser.activity

import com.selvino.mobileir.mobileirparts.R
import com.selvino.mobileir.mobileirparts.dialog.DialogShare
import com.selvino.mobileir.mobileirparts.utils.AvailableUtils
import com.selvino.mobileir.mobileirparts.utils.OtherUtils

/**
 * ================================================
 * 描    述：分享弹出框点击事件
 * <p>
 * ================================================
 */
class ShareDialogOptionListener(listener: ShareButtonListener) : DialogShare.DialogNormalClickListener {
    /**
     * Kept only to reach the activity, which is read again on every tap rather than cached here.
     */
    private val mListener = listener
    override fun onDialogNormalshareWXpyqBtnClick() {
        val activity = mListener.activity
        if (AvailableUtils.isWeixinAvailable(activity.mContext)) {
            activity.shareDialog?.dismiss()
            activity.shareWXpyq()
        } else {
            OtherUtils.showToastShort(R.string.install_wx, activity.mContext!!)
        }
    }

    override fun onDialogNormalshareWXBtnClick() {
        val activity = mListener.activity
        if (AvailableUtils.isWeixinAvailable(activity.mContext)) {
            activity.shareDialog?.dismiss()
            activity.shareWXpy()
        } else {
            OtherUtils.showToastShort(R.string.install_wx, activity.mContext!!)
        }
    }

    override fun onDialogNormalshareQqBtnClick() {
        val activity = mListener.activity
        // Same pattern as the other share buttons, but checked with isQQAvailable.
        if (AvailableUtils.isQQAvailable(activity.mContext)) {
            activity.shareDialog?.dismiss()
            activity.shareQQ()
        } else {
            OtherUtils.showToastShort(R.string.install_qq, activity.mContext!!)
        }
    }

    override fun onDialogNormalshareMoreBtnClick() {
        val activity = mListener.activity
        activity.shareDialog?.dismiss()
        activity.share()
    }
}
