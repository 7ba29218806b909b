/*
 * Finishes a recording: converts the raw .h264 file at videoPrefix into an MP4, deletes the raw
 * file and stores a GuideFile record for the video. It then posts the notice runnable and clears
 * isRecording.
 */
package com.selvino.mobileir.mobileirparts.base

import com.selvino.mobileir.mobileirparts.db.GuideFile
import com.selvino.mobileir.mobileirparts.db.dbhelper.GuideFileHelper
import com.selvino.mobileir.mobileirparts.manager.AppSettingsManager
import com.selvino.mobileir.mobileirparts.utils.SDCardUtils

//停止视频录制
class StopVideoRunnable(val realTime: BaseRealTimeImpl) : Runnable {

    override fun run() {
        //写入文件
        val path = realTime.videoPrefix + ".mp4"
        FFmpegEditor.toMp4(realTime.videoPrefix + ".h264", path)
        SDCardUtils.deleteFilebyPath(realTime.videoPrefix + ".h264", realTime.ctx)

        val file = GuideFile()
        file.name = realTime.videoFileName
        // For example, points [3, 7] become "3,7," with a trailing comma.
        file.setPaletteArrayListPoint(realTime.paletteCameraPoint.joinToString(",", postfix = ","))
        file.shottime = realTime.videoTimeMillis
        file.type = 1

        file.storage_type = 1

        file.palette = realTime.mPraseVideoServer!!.currPaletteIndex
        file.highlowType = realTime.mHighLowType

        if (AppSettingsManager.getWatermarkSwitch(realTime.ctx)) {
            file.logoType = 1
        } else {
            file.logoType = 0
        }

        file.emiss = AppSettingsManager.getEmissValue(realTime.ctx)

        GuideFileHelper.getInstance().insertFile(file)

        // The notice goes through mHandler, so the toast and scanner calls run on that handler's
        // thread; isRecording is cleared only after the record is stored.
        realTime.mHandler.post(StopVideoNoticeRunnable(this, path))
        realTime.isRecording = false
    }
}
