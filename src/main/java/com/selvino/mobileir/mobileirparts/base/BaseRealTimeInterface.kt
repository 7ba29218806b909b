/*
 * Contract that a live infrared screen implements so the real-time layer can drive it. Through it
 * that layer shows or hides a busy state, draws frames, rectangles and raw Y16 data, and resizes
 * or scales the image. It also passes parameter, centre and max/min temperature updates.
 * lockIrImage stops frame callbacks from redrawing the image, and isActive reports whether the
 * screen is not covered by dialogs.
 */
package com.selvino.mobileir.mobileirparts.base

import android.graphics.Bitmap
import com.selvino.mobileir.mobileirparts.engine.model.ParamLine
import com.selvino.mobileir.mobileirparts.jni.MeasureParam
import java.io.IOException

//在线模式 实时界面接口
interface BaseRealTimeInterface {

    fun showHandling()

    fun showHandling(isUsbConnected: Boolean)

    fun dismissHandling()

    fun drawIr(irBitmap: Bitmap, shutterFlag: Int)

    fun drawBodyRect(palettePoint: IntArray)

    fun drawCameraRect(palettePoint: IntArray)

    fun drawY16Image(y16Array: ShortArray)

    /**
     * Declares IOException, so Kotlin callers see that writing the parameter line can fail.
     */
    @Throws(IOException::class)
    fun recoderData(paramLine: ParamLine)


    fun changeIrViewSize(w: Int, h: Int, isUsbConnected: Boolean)

    fun scaleIr(scale: Float)

    fun updateParamLine(paramLine: ParamLine)

    fun updateMeasureParam(measureParam: MeasureParam)


    fun updateCenter(x: Short, y16: Short, temp: Float, avgB: Short)

    /**
     * 锁定ir图像，防止 接收ir图像帧线程 持续回调刷新图像 导致UI问题，
     *
     * @param isLock 是否锁定 ir图像
     */
    //屏蔽bitmap图像的刷新
    fun lockIrImage(isLock: Boolean)


    /**
     * 获取 当前实时界面 该页面是否处于活跃状态，不是被各种对话框弹窗覆盖着
     *
     * @return 是否活跃
     */
    fun isActive(): Boolean

    fun threadRefresh()

    fun updateTemp(maxX: Int,
                   maxY: Int,
                   maxTemp: Float,
                   maxY16T: Short,

                   minX: Int,
                   minY: Int,
                   minTemp: Float,
                   minY16T: Short)
}
