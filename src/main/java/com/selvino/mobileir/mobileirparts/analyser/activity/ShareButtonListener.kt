/*
 * Handles taps on the share button of AnalyzeActivity: when the activity holds a file that exists
 * on disk, it opens the share dialog with a ShareDialogOptionListener bound to this listener.
 */
package com.selvino.mobileir.mobileirparts.analyser.activity

import android.view.View
import com.selvino.mobileir.mobileirparts.R
import com.selvino.mobileir.mobileirparts.utils.OtherUtils

/**
 * ================================================
 * 描    述：分享按钮监听
 * <p>
 * ================================================
 */

class ShareButtonListener(val activity: AnalyzeActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        view.let {
            val file = activity.ifrFile
            // A null file does nothing; only a file that is missing on disk shows the
            // select-resource toast.
            if (file != null) {
                if (file.exists()) {
                    activity.shareDialog?.show(ShareDialogOptionListener(this))
                } else {
                    OtherUtils.showToastShort(R.string.select_resource, activity.mContext!!)
                }
            }
        }
    }
}
