/*
 * Acts as the presenter for the live infrared video screen. It registers itself on the view and
 * sizes its 8- and 16-bit frame buffers to the sensor image minus its reference lines. While a
 * palette chooser popup is shown, a background thread redraws every preview thumbnail about every
 * 40 ms from the current frame, and selecting an entry calls changePalette. The last entry is a
 * user-made palette read from a raw file and edited in a second popup, which gets its own copy of
 * the frame. Photo, video, isotherm, dimming and temperature requests are handed to the base class
 * helpers, and the visible-light photo is rotated and saved as a JPEG on a pool thread.
 */
package com.selvino.mobileir.mobileirparts.presenter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import com.valvatec.modules.analyser.inter.AnalysersInterface
import com.valvatec.modules.coloredtape.Isotherm
import com.selvino.mobileir.mobileirparts.MainApp
import com.selvino.mobileir.mobileirparts.R
import com.selvino.mobileir.mobileirparts.analyser.adapter.PaletteModel
import com.selvino.mobileir.mobileirparts.base.BaseRealTimeImpl
import com.selvino.mobileir.mobileirparts.contract.RealTimeVideoContract
import com.selvino.mobileir.mobileirparts.enumeration.Palette
import com.selvino.mobileir.mobileirparts.jni.EqualLine
import com.selvino.mobileir.mobileirparts.utils.ImageFileCache
import com.selvino.mobileir.mobileirparts.utils.IrUtils
import com.selvino.mobileir.mobileirparts.utils.OtherUtils
import com.selvino.mobileir.mobileirparts.utils.SDCardUtils
import com.selvino.mobileir.mobileirparts.utils.ScreenUtils
import com.selvino.mobileir.mobileirparts.utils.StringUtils
import com.selvino.mobileir.mobileirparts.utils.ThreadPool
import com.selvino.mobileir.mobileirparts.view.popup.RealTimeVideoCustomPalettePopupWindow
import com.selvino.mobileir.mobileirparts.view.popup.RealTimeVideoPalettePopup

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * 实时视频Presenter层具体实现
 *
 */
class RealTimeVideoPresenterImpl(private val realTimeVideoView: RealTimeVideoContract.View, ctx: Context) : BaseRealTimeImpl(realTimeVideoView, ctx), RealTimeVideoContract.Presenter {

    private val TAG = "RealTimeImpl"

    /**伪彩弹出窗口*/
    private var mPalettePopup: RealTimeVideoPalettePopup? = null
    /**当前选择的伪彩类型*/
    @Volatile
    private var currentPaletteIndex = 2
    /**当前伪彩popupWindow显示状态*/
    @Volatile
    private var isPalettePopShow = false
    /**popupWindow所有伪彩数据*/
    val mPaletteList = ArrayList<PaletteModel>()
    /**
     * Full path of the custom palette raw file, set once in init; whether this file exists decides
     * if the custom entry shows a live preview or the placeholder picture.
     */
    private var path = ""
    /**伪彩数据*/
    private var mPaletteArrayList = arrayListOf(IrUtils.palette2Array(ctx, R.raw.palette0), IrUtils.palette2Array(ctx, R.raw.palette1), IrUtils.palette2Array(ctx, R.raw.palette2)
            , IrUtils.palette2Array(ctx, R.raw.palette3), IrUtils.palette2Array(ctx, R.raw.palette4), IrUtils.palette2Array(ctx, R.raw.palette5)
            , IrUtils.palette2Array(ctx, R.raw.palette6), IrUtils.palette2Array(ctx, R.raw.palette7), IrUtils.palette2Array(ctx, R.raw.palette8))
    private var file: File
    /**
     * Table of 256 colours that the refresh loop reloads from the custom file on every pass while
     * isExistCustom is set.
     */
    var paletteArray = IntArray(256)
    /**
     * Placeholder picture shown for the custom entry while no custom file exists; mCustomBitmap01
     * below is the blank bitmap the refresh loop draws into once the file does exist.
     */
    private lateinit var mCustomBitmap: Bitmap
    private lateinit var mCustomBitmap01: Bitmap
    /**
     * Set only in initPalettePop when the file is found, and cleared only when the custom editor
     * closes without a file.
     */
    var isExistCustom = false

    /** 8位亮度矩阵*/
    private var mY8Array: ByteArray?
    private var y8Array: ByteArray?
    /** 16位亮度矩阵*/
    private var mY16Array: ShortArray?
    private var y16Array: ShortArray?
    /**拍照标记*/
    private var isTakeIfrSucc = false
    var isTakeVisSucc = false

    /** 伪彩弹出框偏移坐标*/
    private var mPalettePopupOffY = 0

    /**上次所保存的图片路径*/
    private var mLastPicPath: String? = null

    /**等温线*/
    private var mEqualLine: EqualLine? = null

    /**
     * Built in init with y8Array and y16Array, not with the buffers the refresh thread writes, so
     * the editor works on a still frame.
     */
    private var mRealTimeVideoCustomPalettePopupWindow: RealTimeVideoCustomPalettePopupWindow
    /**
     * Set when the custom editor is opened; the next refresh pass copies the current frame into
     * y8Array and y16Array on the main thread, hands them to the editor and clears the flag.
     */
    @Volatile
    var isUpdateY82CustomPalettePopupWindow = false

    /**
     * The buffers hold srcWidth * (srcHeight - srcRefLineHeight) pixels, e.g. 256 * (196 - 4) =
     * 49152, so the reference lines are left out of every frame.
     */
    init {
        Log.d(TAG, "init==")
        realTimeVideoView.presenter = this
        val size = srcWidth * (srcHeight - srcRefLineHeight)
        mY8Array = ByteArray(size)
        y8Array = ByteArray(size)
        mY16Array = ShortArray(size)
        y16Array = ShortArray(size)

        mEqualLine = EqualLine()
        mEqualLine?.type = 0

        mRealTimeVideoCustomPalettePopupWindow = RealTimeVideoCustomPalettePopupWindow(ctx, y8Array, y16Array, mEqualLine)

        path = SDCardUtils.getCustomPalettePath(1, ctx) + "palette.raw"
        file = File(path)
    }

    /*********************************************************************************弹出伪彩事件监听器******************************************************************************/
    /**
     * 初始化伪彩调色板
     */
    override fun initPalettePop() {
        // The refresh loop reads the list on its own thread: it is refilled under the same lock.
        synchronized(mPaletteList) {
            // The list is cleared first because initPalettePop is called again after a custom
            // palette is saved.
            mPaletteList.clear()
            if (file.exists()) {
                isExistCustom = true
            }
            val paletteNames = ctx.resources.getStringArray(R.array.palette_name)
            // The presets take every name except the last one, and the custom entry is read from
            // index 9. With ten names this gives presets at 0 to 8 plus the custom entry at 9,
            // which matches the nine tables in mPaletteArrayList.
            for (i in 0 until paletteNames.size - 1) {
                // Each thumbnail is (srcHeight - srcRefLineHeight) wide and srcWidth tall, so it
                // swaps width and height but has the same pixel count as a frame buffer.
                val mTmpBitmap = Bitmap.createBitmap(srcHeight - srcRefLineHeight, srcWidth, Bitmap.Config.ARGB_8888)
                if (i == currentPaletteIndex) {
                    mPaletteList.add(PaletteModel(paletteNames[i], mTmpBitmap, true, false))
                } else {
                    mPaletteList.add(PaletteModel(paletteNames[i], mTmpBitmap, false, false))
                }
            }
            mCustomBitmap = ImageFileCache.getBitmap(ctx, R.drawable.custom_pic)
            mCustomBitmap01 = Bitmap.createBitmap(srcHeight - srcRefLineHeight, srcWidth, Bitmap.Config.ARGB_8888)
            // Four cases for the custom entry: whether it is selected follows currentPaletteIndex
            // == 9, and whether the file exists picks the live bitmap or the placeholder.
            if (currentPaletteIndex == 9 && !isExistCustom) {
                mPaletteList.add(PaletteModel(paletteNames[9], mCustomBitmap, true, isExistCustom))
            } else if (currentPaletteIndex == 9 && isExistCustom) {
                mPaletteList.add(PaletteModel(paletteNames[9], mCustomBitmap01, true, isExistCustom))
            } else if (currentPaletteIndex != 9 && isExistCustom) {
                mPaletteList.add(PaletteModel(paletteNames[9], mCustomBitmap01, false, isExistCustom))
            } else {
                mPaletteList.add(PaletteModel(paletteNames[9], mCustomBitmap, false, isExistCustom))
            }
        }
        mPalettePopup = RealTimeVideoPalettePopup(ctx, mPaletteList)
        // Measuring with two zero (unspecified) specs gives a height before the popup is shown.
        // For example, a top bar of 150, a screen width of 1080 and a popup height of 400 give 150
        // + 360 * 4 - 400 = 1190, which puts the popup's bottom at the foot of a 3:4 preview area.
        mPalettePopup?.contentView?.measure(0, 0)
        val hei = mPalettePopup?.contentView?.measuredHeight
        mPalettePopupOffY = ctx.resources.getDimensionPixelSize(R.dimen.top_bar_height) + ScreenUtils.getScreenWidth(ctx) / 3 * 4 - hei!!
        mPalettePopup?.setListener(object : RealTimeVideoPalettePopup.ItemClickListener {
            // Opens the editor whether or not a custom file exists, and asks the refresh loop to
            // pass it a fresh frame.
            override fun onPaletteCustomImage(position: Int) {
                currentPaletteIndex = 9
                isUpdateY82CustomPalettePopupWindow = true
                mRealTimeVideoCustomPalettePopupWindow.showAtLocation(realTimeVideoView.coloredTapeView, Gravity.BOTTOM, 0, 0)
                mRealTimeVideoCustomPalettePopupWindow.reset()
            }

            override fun onLongItemClick(view: View?, position: Int) {

            }

            override fun onItemClick(view: View, position: Int) {
                // Positions before the last one are presets, mapped one by one to Palette values.
                // The last position is the custom entry.
                if (position >= 0 && position < mPaletteList.size - 1) {
                    realTimeVideoView.coloredTapeView.setCurrentIndex(position)
                    currentPaletteIndex = position
                    // Only the chosen preset is marked as selected, and the custom entry is
                    // cleared explicitly because this loop stops before it.
                    for (i in 0..(mPaletteList.size - 2)) {
                        if (i == currentPaletteIndex) {
                            mPaletteList[i].isSelect = true
                        } else {
                            mPaletteList[i].isSelect = false
                        }
                    }
                    mPaletteList[9].isSelect = false
                    when (position) {
                        0 -> {
                            changePalette(Palette.WHITE_HOT)
                        }
                        1 -> {
                            changePalette(Palette.FULGURITE)
                        }
                        2 -> {
                            changePalette(Palette.IRON_RED)
                        }
                        3 -> {
                            changePalette(Palette.HOT_IRON)
                        }
                        4 -> {
                            changePalette(Palette.MEDICAL)
                        }
                        5 -> {
                            changePalette(Palette.ARCTIC)
                        }
                        6 -> {
                            changePalette(Palette.RAINBOW1)
                        }
                        7 -> {
                            changePalette(Palette.RAINBOW2)
                        }
                        8 -> {
                            changePalette(Palette.BLACK_HOT)
                        }
                    }
                } else if (position == mPaletteList.size - 1) {
                    // If a custom file exists, it is applied directly; otherwise the editor is
                    // opened so that one can be made.
                    currentPaletteIndex = position
                    for (i in 0..(mPaletteList.size - 2)) {
                        mPaletteList[i].isSelect = false
                    }
                    mPaletteList[9].isSelect = true
                    if (isExistCustom) {
                        changePalette(Palette.CUSTOM)
                    } else {
                        isUpdateY82CustomPalettePopupWindow = true
                        mRealTimeVideoCustomPalettePopupWindow.showAtLocation(realTimeVideoView.coloredTapeView, Gravity.BOTTOM, 0, 0)
                        mRealTimeVideoCustomPalettePopupWindow.reset()
                    }
                }
            }

        })


        mRealTimeVideoCustomPalettePopupWindow.setListener(object : RealTimeVideoCustomPalettePopupWindow.CustomRealPaletteChangedListener {
            // When the editor has written the file, the popup is rebuilt so the custom entry
            // switches to its live bitmap. If there is no file, the palette falls back to
            // IRON_RED.
            override fun onCustomRealPaletteChanged() {
                if (file.exists()) {
                    mPalettePopup?.dismiss()
                    initPalettePop()
                    changePalette(Palette.CUSTOM)
                } else {
                    isExistCustom = false
                    changePalette(Palette.IRON_RED)
                }
                mRealTimeVideoCustomPalettePopupWindow.dismiss()
            }
        })

        mPalettePopup?.setOnDismissListener { Log.d(TAG, "Dismiss PalettePopup") }
        // isPalettePopShow stays set across a rebuild, so the new popup is shown again here.
        if (isPalettePopShow) {
            palettePopupShow()
        }
    }

    /**
     * 显示伪彩调色板
     */
    override fun paletteAction() {
        // The guard starts at most one refresh loop for each opening.
        if (!isPalettePopShow) {
            isPalettePopShow = true
            palettePopupShow()
        }
    }

    /**
     * 显示伪彩弹窗，并在弹窗显示期间循环刷新各伪彩预览图
     */
    private fun palettePopupShow() {
        mPalettePopup?.showAtLocation(realTimeVideoView.bottomBarView, Gravity.TOP or Gravity.START, 0, mPalettePopupOffY)
        // Because the loop holds the presenter's own lock, a second thread started by a rebuild
        // waits until the running loop ends.
        Thread(Runnable {
            synchronized(this) {
                while (isPalettePopShow) {
                    // Each pass reads the current frame into the live buffers and renders every
                    // preset with its own table. The custom entry is rendered from a table re-read
                    // from the file on every pass.
                    nativeCore?.getCurrentY8(mY8Array!!)
                    nativeCore?.getCurrentY16(mY16Array!!)
                    synchronized(mPaletteList) {
                        for (i in 0..(mPaletteList.size - 2)) {
                            nativeCore?.convertY8ToImageWithoutResize(mY8Array!!, mY16Array!!, mEqualLine!!, mPaletteList[i].bitmap, mPaletteArrayList[i])
                        }
                        if (isExistCustom) {
                            paletteArray = IrUtils.palette2Array(path)
                            nativeCore?.convertY8ToImageWithoutResize(mY8Array!!, mY16Array!!, mEqualLine!!, mPaletteList[9].bitmap, paletteArray)
                        }
                    }
                    // The adapter is not refreshed while the shutter is firing. The 40 ms sleep
                    // caps refreshes at about 25 a second.
                    if (!isShuttering) {
                        // Runs on the handler's thread, so the copy for the editor and the adapter
                        // refresh happen there and not on the render thread.
                        handler.post {
                            mPalettePopup?.adapter?.notifyDataSetChanged()
                            if (isUpdateY82CustomPalettePopupWindow) {
                                System.arraycopy(mY8Array, 0, y8Array, 0, y8Array!!.size)
                                System.arraycopy(mY16Array, 0, y16Array, 0, y16Array!!.size)
                                isUpdateY82CustomPalettePopupWindow = false
                                mRealTimeVideoCustomPalettePopupWindow.setData(y8Array, y16Array, mEqualLine)
                            }
                        }
                    }
                    OtherUtils.sleep(40)
                }
            }
        }).start()
    }


    override fun dismissPalettePop() {
        // Clearing the flag ends the refresh loop after its current pass.
        isPalettePopShow = false
        mPalettePopup?.dismiss()
    }

    /**
     * Unlike dismissPalettePop, this leaves isPalettePopShow unchanged and only drops the popup.
     * Until initPalettePop builds a new one, the refresh loop's notify calls reach nothing.
     */
    override fun canclePalettePop() {
        if (mPalettePopup != null) {
            if (mPalettePopup?.isShowing!!) {
                mPalettePopup?.dismiss()
            }
            mPalettePopup = null
        }
    }

    /*********************************************************************************拍照事件******************************************************************************/
    /**
     * 拍摄红外图
     * @param analyserTempView
     */
    override fun takeIfrPic(analyserTempView: View, analyserManagerView: View, highLowCursorMarkShow: ViewGroup, highLowType: Int) {
        // The returned path is kept for takeVisPic and takeIfrPicSucc, so this must run before
        // either of them.
        isTakeIfrSucc = false
        mLastPicPath = startTakePic(analyserTempView, analyserManagerView, highLowCursorMarkShow, highLowType)
    }

    /**
     * 拍摄可见光图
     * @param data
     */
    override fun takeVisPic(data: ByteArray) {
        isTakeVisSucc = false
        ThreadPool.instance.executeRunnable {
            // The visible-light file is named after the last infrared photo so the two images stay
            // paired.
            val fileName = StringUtils.getFileNameByFilePath(mLastPicPath!!)
            var visFile = SDCardUtils.createGuideFile(2, fileName, 1, ctx)

            var bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
            val matrix = Matrix()
            matrix.reset()
            // The image is first rotated by 90 degrees and flipped vertically when the camera id
            // is 1. When getRotateDegree returns 3, that transform is applied in a first pass and
            // the second pass turns the result by 180 degrees.
            matrix.postRotate(90f)
            if (MainApp.getVisCameraId() == 1) {
                matrix.postScale(1f, -1f)
            }
            if (MainApp.getRotateDegree() == 3) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                matrix.setRotate(180f)
            }
            val retBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            // The JPEG is written at quality 100, and success is reported to the view from the
            // pool thread.
            val bos = BufferedOutputStream(FileOutputStream(visFile))
            retBmp.compress(Bitmap.CompressFormat.JPEG, 100, bos)
            bos.flush()
            bos.close()
            bitmap.recycle()
            handler.post { Log.d(TAG, "takeVisPic: " + visFile.path) }
            isTakeVisSucc = true
            realTimeVideoView.takeVisSucc(isTakeVisSucc)
        }
    }

    /**
     * 开始视频录制
     * @return
     */
    override fun startVideoRecord(): Boolean {
        return startVideo()
    }

    /**
     * 停止视频录制
     * @return
     */
    override fun stopVideoRecord(): Boolean {
        // Blocks the caller, polling every 50 ms until the base class clears recordState, so it
        // returns false once it returns.
        stopVideo()
        while (recordState) {
            OtherUtils.sleep(50)
        }
        return recordState
    }

    /**
     * 通知UI显示视频停止
     * @param mp4Path 视频路径
     */
    override fun takeIfrVideoSucc(mp4Path: String) {
        realTimeVideoView.showLastVideo(mp4Path)
    }

    /**
     * 通知UI显示红外图
     */
    override fun takeIfrPicSucc() {
        // Shows the path stored by the last takeIfrPic call.
        realTimeVideoView.showLastPic(mLastPicPath)
        isTakeIfrSucc = true
        realTimeVideoView.takeIfrSucc(isTakeIfrSucc)
    }

    override fun notifyPalette() {
        // Relabels only the presets; the custom entry keeps its name.
        val paletteNames = ctx.resources.getStringArray(R.array.palette_name)
        for (i in 0..(mPaletteList.size - 2)) {
            mPaletteList[i].name = paletteNames[i]
        }
        mPalettePopup?.adapter?.notifyDataSetChanged()
    }


    /**
     * 设置视频分析对象
     * @param analysersInterfaceList
     * @param isOpenAnalyserMeasure
     */
    override fun calcVideoAnalyserTemperature(analysersInterfaceList: ArrayList<AnalysersInterface>, isOpenAnalyserMeasure: Boolean) {
        setVideoAnalyser(analysersInterfaceList, isOpenAnalyserMeasure)
    }

    override fun setEqualLine(equalLine: EqualLine, isotherm: Isotherm) {
        // Stored so that later preview renders use the new isotherm; the editor receives it only
        // on its next setData.
        mEqualLine = equalLine
        setEqualLineMode(equalLine, isotherm)
    }

    /**
     * 根据温度获取当前y16
     * @param temp 温度值
     * @return 返回当前y16值
     */
    override fun getY16ByTemp(temp: Float): Short {
        return getY16(temp)
    }

    override fun sendDimming(maxTemperature: Float, minTemperature: Float, isAutoDimming: Boolean) {
        dimming(maxTemperature, minTemperature, isAutoDimming)
    }

    /**
     * 是否正在打快门
     */
    override val shutting: Boolean
        get() = isShuttering

}
