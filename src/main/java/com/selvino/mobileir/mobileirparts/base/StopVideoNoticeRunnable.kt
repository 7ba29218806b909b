/*
 * Posted once a recording is saved: it announces the MP4 to the media scanner, shows a success
 * toast and reports the path back to the real-time object.
 */
package com.selvino.mobileir.mobileirparts.base

import com.selvino.mobileir.mobileirparts.R
import com.selvino.mobileir.mobileirparts.utils.MediaUtils
import com.selvino.mobileir.mobileirparts.utils.OtherUtils

class StopVideoNoticeRunnable(private val owner: StopVideoRunnable, private val mp4Path: String) : Runnable {
    override fun run() {
        //通知系统图库
        MediaUtils.noticeMediaScanner(owner.realTime.ctx, mp4Path)
        OtherUtils.showToastShort(R.string.take_video_succ, owner.realTime.ctx)
        owner.realTime.takeIfrVideoSucc(mp4Path)
    }
}
