/*
 * Declares the view and presenter interfaces for the real-time video screen. The presenter takes
 * commands for service binding, frame fetching, brightness and contrast, palette handling,
 * recording, capture, dimming, isotherm setup and analyser temperatures. The view exposes its
 * bottom bar and colored tape, and receives bar values, capture results and the latest saved
 * picture or video path.
 */
package com.selvino.mobileir.mobileirparts.contract

import android.view.ViewGroup
import com.valvatec.modules.analyser.inter.AnalysersInterface
import com.valvatec.modules.coloredtape.Isotherm
import com.valvatec.modules.coloredtape.view.ColoredTapeView
import com.selvino.mobileir.mobileirparts.base.BasePresenter
import com.selvino.mobileir.mobileirparts.base.BaseRealTimeInterface
import com.selvino.mobileir.mobileirparts.base.BaseView
import com.selvino.mobileir.mobileirparts.jni.EqualLine

interface RealTimeVideoContract {

    /**
     * Also extends BaseRealTimeInterface, so an implementation must satisfy both that and a
     * BaseView typed to this contract's Presenter.
     */
    interface View : BaseView<Presenter>, BaseRealTimeInterface {

        val bottomBarView: android.view.View
        val coloredTapeView: ColoredTapeView

        fun updateContrastBar(contrast: Int)

        fun updateBrightnessBar(brightness: Int)

        fun showLastPic(path: String?)

        fun showLastVideo(path: String?)

        fun takeIfrSucc(result: Boolean)

        fun takeVisSucc(result: Boolean)

        fun showPaletteView()

        fun dismissPaletteView()
    }

    interface Presenter : BasePresenter {

        val shutting: Boolean

        /**
         * 绑定视频数据处理服务
         */
        fun bindDealVideoServer()

        /**
         * 取消绑定视频数据处理服务
         */
        fun unBindVideoServer()

        /**
         * 获取一帧数据处理显示
         */
        fun getOnceFrame()

        /**
         * 无快门矫正
         */
        fun updateWithoutNucShutterB()

        fun setBrightness(brightness: Int)

        fun setContrast(contrast: Int)

        fun paletteAction()

        fun canclePalettePop()

        /**
         * 初始化调色板Pop
         */
        fun initPalettePop()

        fun dismissPalettePop()

        /**
         * Both recording calls report success as a Boolean return value rather than through a view
         * callback.
         */
        fun stopVideoRecord(): Boolean

        fun startVideoRecord(): Boolean

        /**
         * 单次拍照
         */
        fun takeVisPic(rgbData: ByteArray)

        fun takeIfrPic(analyserTempView: android.view.View, analyserManagerView: android.view.View,
                       highLowCursorMarkShow: ViewGroup,
                       highLowType: Int)

        fun notifyPalette()

        fun sendDimming(maxTemperature:Float, minTemperature:Float, isAutoDimming:Boolean)

        fun setEqualLine(line: EqualLine, isotherm: Isotherm)

        /**
         * 计算视频分析温度
         */
        fun calcVideoAnalyserTemperature(listAnalyser:ArrayList<AnalysersInterface>,isCampareNow:Boolean)

        fun getY16ByTemp(temp:Float):Short
    }
}
