/*
 * Connects a bound PraseVideoServer service to a screen behind BaseRealTimeInterface and turns
 * each parsed infrared frame into temperatures, UI updates and saved files. After
 * bindDealVideoServer, PraseVideoServiceConn takes the NativeCore, RawEngine and ShutterHandler
 * from the service and registers this object for frame callbacks, so most members need that
 * connection first. For every frame, callBackParseFinish refreshes the shared mMeasureParam and
 * computes the center, max/min and analyser temperatures. callBackBitmap then draws the frame and,
 * when startTakePic or startRecY16 has armed it, writes picture or raw Y16/Y8 files. Shutter
 * callbacks lock the image and recalibrate kj in calcMeasureKj, and work from the parse thread
 * reaches the UI through runnables posted to mHandler.
 */
package com.selvino.mobileir.mobileirparts.base

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Handler
import android.os.IBinder
import android.text.format.Time
import android.util.Log
import android.view.View
import android.view.ViewGroup

import com.valvatec.modules.analyser.inter.AnalysersInterface
import com.valvatec.modules.coloredtape.Isotherm
import com.selvino.mobileir.mobileirparts.Constants
import com.selvino.mobileir.mobileirparts.MainApp
import com.selvino.mobileir.mobileirparts.R
import com.selvino.mobileir.mobileirparts.analyser.helper.DrawBitmapMarkHelper
import com.selvino.mobileir.mobileirparts.db.GuideFile
import com.selvino.mobileir.mobileirparts.db.dbhelper.GuideFileHelper
import com.selvino.mobileir.mobileirparts.engine.RawEngine
import com.selvino.mobileir.mobileirparts.engine.model.DetectorRegister
import com.selvino.mobileir.mobileirparts.engine.model.FixedParamLine
import com.selvino.mobileir.mobileirparts.engine.model.ParamLine
import com.selvino.mobileir.mobileirparts.enumeration.Palette
import com.selvino.mobileir.mobileirparts.inter.USBIrDeviceInterface
import com.selvino.mobileir.mobileirparts.jni.EqualLine
import com.selvino.mobileir.mobileirparts.jni.ExifParameter
import com.selvino.mobileir.mobileirparts.jni.ImageMeasure
import com.selvino.mobileir.mobileirparts.jni.ImageParam
import com.selvino.mobileir.mobileirparts.jni.MaxMin
import com.selvino.mobileir.mobileirparts.jni.MeasureParam
import com.selvino.mobileir.mobileirparts.jni.NativeCore
import com.selvino.mobileir.mobileirparts.manager.AppFilePathManager
import com.selvino.mobileir.mobileirparts.manager.AppSettingsManager
import com.selvino.mobileir.mobileirparts.other.ShutterHandler
import com.selvino.mobileir.mobileirparts.server.PraseVideoServer
import com.selvino.mobileir.mobileirparts.utils.BaseDataTypeConvertUtils
import com.selvino.mobileir.mobileirparts.utils.ByteUtils
import com.selvino.mobileir.mobileirparts.utils.ConvertAnalyserUtil
import com.selvino.mobileir.mobileirparts.utils.DensityUtils
import com.selvino.mobileir.mobileirparts.utils.FileUtils
import com.selvino.mobileir.mobileirparts.utils.GuideDateUtils
import com.selvino.mobileir.mobileirparts.utils.IrUtils
import com.selvino.mobileir.mobileirparts.utils.MediaUtils
import com.selvino.mobileir.mobileirparts.utils.OtherUtils
import com.selvino.mobileir.mobileirparts.utils.SDCardUtils
import com.selvino.mobileir.mobileirparts.utils.ScreenUtils
import com.selvino.mobileir.mobileirparts.utils.StringUtils

import java.io.File
import java.io.IOException
import java.util.ArrayList

open class BaseRealTimeImpl(val baseRealTimeInterface: BaseRealTimeInterface, val ctx: Context) : USBIrDeviceInterface, PraseVideoServer.PraseVideoInterface {
    /**
     * Set in onServiceConnected; members that use it with !! throw before the service is
     * connected.
     */
    private var mNativeCore: NativeCore? = null
    /**
     * Created with the constructing thread's Looper, so every runnable posted here runs on that
     * thread rather than on the parse thread, including UI updates and picture saving.
     */
    internal var mHandler = Handler()
    private var mShutterHandler: ShutterHandler? = null
    private var mRawEngine: RawEngine? = null
    private var mDetectorRegister: DetectorRegister? = null//探测器参数
    private var mFixedParamLine: FixedParamLine? = null//附加参数，（快门的预览或者等待）
    /**
     * Temperature parameters shared by every conversion between Y16 and temperature.
     * callBackParseFinish refreshes them each frame and calcMeasureKj adjusts kj. Temperatures
     * inside are stored in hundredths of a degree.
     */
    private var mMeasureParam = MeasureParam()
    var mAnalyserTempView: View? = null//分析的指标项icon
    var mAnalyserManagerView: View? = null//分析的指标项
    private lateinit var mDrawBitmapMarkHelper: DrawBitmapMarkHelper//画分析指标项Helper文件

    /** 需要保存的图像的路径，分析的文字等路径  */
    private var mPicPath = ""
    /**
     * Path returned by startTakePic; callBackBitmap copies it into mPicPath when it starts saving,
     * so each path is saved at most once.
     */
    private var mIfrPicPath = ""
    private var picFileName = ""
    private var picTimeMillis: Long = 0
    internal var videoFileName = ""
    internal var videoPrefix = ""
    internal var videoTimeMillis: Long = 0
    internal var mPraseVideoServer: PraseVideoServer? = null//处理数据实现类
    private var mPraseVideoServiceConn = PraseVideoServiceConn()//服务连接类
    /**
     * The sensor frame is 120 columns by 92 rows, of which mRefH rows are reference lines. The
     * image area is 120 x 90 = 10800 pixels, which sizes both arrays below.
     */
    private var mSrcW = 120
    private var mSrcH = 92
    private var mRefH = 2
    /**
     * Factor from sensor pixels to the scaled image: video is encoded at 90*3 = 270 by 120*3 =
     * 360, and analyser points are divided by 3 to find their sensor pixel.
     */
    private var mDefaultScale = 3f
    private var mY8Array = ByteArray(mSrcW * (mSrcH - mRefH))//录制中间Y8数组
    /**
     * Snapshot of the latest frame for picture saving; callBackBitmap copies it again before
     * posting, so later frames cannot change a picture that is in progress.
     */
    private var mY16Array = ShortArray(mSrcW * (mSrcH - mRefH))//最终处理完后的Y16数组

    /**
     * Volatile because startTakePic sets it from the UI side while other threads read it and clear
     * it.
     */
    @Volatile
    private var isPicTaking = false
    @Volatile
    internal var isRecording = false

    /**
     * BIND_AUTO_CREATE starts the service if needed. The connection arrives asynchronously in
     * PraseVideoServiceConn.onServiceConnected, which is where the native core and helpers become
     * available.
     */
    fun bindDealVideoServer() {
        Log.d(TAG, "bindDealVideoServer")
        val intent = Intent(ctx, PraseVideoServer::class.java)
        ctx.bindService(intent, mPraseVideoServiceConn, Context.BIND_AUTO_CREATE)
    }

    /**
     * Must follow a successful bindDealVideoServer with the same connection object; Android throws
     * IllegalArgumentException when unbinding a connection that is not bound.
     */
    fun unBindVideoServer() {
        ctx.unbindService(mPraseVideoServiceConn)
    }

    /**
     * Runs when a shutter cycle begins. isShuttering makes the posted UI update skip the center
     * reading, and the native recorder is told about the shutter while a video runs. A calculation
     * row is logged before the shutter frames arrive.
     */
    override fun beforeShutter() {
        isShuttering = true
        if (isRecording) {
            mNativeCore?.setIsRecordingShutterBegin()
        }
        if (baseRealTimeInterface.isActive()) {
            baseRealTimeInterface.lockIrImage(true)
        }
        writeJtongWenpiao()
    }

    /**
     * Mirrors beforeShutter. The NUC flag is kept so the next writeJtongWenpiao row reports it.
     * calcMeasureKj must run once per shutter because each call shifts the shutter history fields.
     */
    override fun endShutter(isNUc: Boolean) {
        isShuttering = false
        if (isRecording) {
            mNativeCore?.setIsRecordingShutterEnd()
        }
        if (baseRealTimeInterface.isActive()) {
            baseRealTimeInterface.lockIrImage(false)
        }

        this.isNucing = isNUc
        calcMeasureKj(isNUc)
    }


    /**
     * Dismissing before showing resets any handling indicator already on screen; nothing is shown
     * while the screen is not active.
     */
    override fun callBackInitFinish() {
        if (baseRealTimeInterface.isActive()) {
            baseRealTimeInterface.dismissHandling()
            baseRealTimeInterface.showHandling()
        }
    }

    /**
     * The 20 palette point values last reported by either palette callback; both callbacks
     * overwrite the same array, so the later one wins. The values are drawn onto saved pictures
     * and stored with each picture record.
     */
    internal val paletteCameraPoint = IntArray(20)
    /**
     * palettePoint must hold at least 20 entries, or the copy throws
     * ArrayIndexOutOfBoundsException.
     */
    override fun callBackPalettePoint(palettePoint: IntArray) {
        baseRealTimeInterface.drawCameraRect(palettePoint)
        var i = 0
        while (i < 20) {
            paletteCameraPoint[i] = palettePoint[i]
            i++
        }
    }

    override fun callBackPaletteBodyPoint(palettePoint: IntArray) {
        baseRealTimeInterface.drawBodyRect(palettePoint)
        var i = 0
        while (i < 20) {
            paletteCameraPoint[i] = palettePoint[i]
            i++
        }
    }

    @Throws(IOException::class)
    override fun callBackRecorderData(paramLine: ParamLine) {
        baseRealTimeInterface.recoderData(paramLine)
    }

    /**
     * Shutter history for calcMeasureKj: the average background value and the lens temperature in
     * degrees at the last and the one-before-last accepted shutter.
     */
    var lastAvgShutter: Short = 0
    var lastLastAvgShutter: Short = 0
    var lastLastShutterTLen: Float = 0.toFloat()
    var lastShutterTLen: Float = 0.toFloat()
    /**
     * y16_k0 and y16_k1 are the Y16 values for the shutter temperature at the previous and the
     * current shutter; y16_T1 is the background change between the last two accepted shutters.
     */
    var y16_k1: Short = 0
    var y16_k0: Short = 0
    var y16_T1: Short = 0
    /**
     * Minimum change of lens temperature, in degrees, before a shutter is used to recompute kj. It
     * starts at 0.15, becomes TFPA_DELTA after a used shutter and TFPA_DELTA_EXCEPTION after a
     * skipped one.
     */
    var tfpaDelta = 0.15f
    val TFPA_DELTA = 0.18f//不同点分析变化大于0.18度，就直接采集一组数据
    val TFPA_DELTA_EXCEPTION = 0.3f
    val last_y16_T1_default: Short = -32768
    var last_y16_T1 = last_y16_T1_default
    private var isNucing = false

    /**
     * While Y16 recording is on, appends one text row to mCurrCalcPath through a string resource.
     * The row holds the shutter history, the current center value and temperature, the shutter and
     * NUC flags and the kj term. Temperatures stored in hundredths are divided by 100, so
     * realTimeTlen 3250 becomes 32.5. isNucing is cleared afterwards so that a NUC shows in one
     * row only. Called from beforeShutter and once per parsed frame.
     */
    fun writeJtongWenpiao() {
        if (isStartRecY16) {
            val lastAvgBShutter = lastAvgShutter
            val currAvgB = 0
            val tlen2 = lastLastShutterTLen
            val tlen1 = lastShutterTLen
            val tlen0 = mMeasureParam.realTimeTlen / 100.0f
            val realtimeFpaTemp = mMeasureParam.realTimeTfpa / 100.0f
            val kj = mMeasureParam.kj
            val index = mMeasureParam.changRTfpgIndex
            val lastShutterTFPA = mMeasureParam.lastShutterTlen/100.0f
            // The kj term is kj * (tlen0 - lastShutterTFPA); for example, kj 12500 with 33.0 -
            // 32.5 gives 6250.0.
            val temp = String.format(ctx.resources.getString(R.string.expert_gather_jingtong_data_content), y16_k0.toString(), tlen2.toString(), currAvgB.toString(), y16_k1.toString(), tlen1.toString(), lastShutterTFPA.toString(), y16_T1.toString(), lastAvgBShutter.toString(),
                    mCenterY16.toString(), tlen0.toString(), realtimeFpaTemp.toString(), mCenterTemp, (if (isShuttering) 1 else 0).toString(), (if (isNucing) 1 else 0).toString(), (kj * (tlen0 - lastShutterTFPA)).toString(), kj.toString(), index.toString())
            FileUtils.writeFile(mCurrCalcPath!!, temp, true)
            isNucing = false
        }
    }

    /**
     * Recomputes kj from the last two shutters. The lens temperature change since the last
     * accepted shutter is taken first, then y16_k1 moves to y16_k0 and a fresh value is read for
     * the current shutter temperature. After a NUC only the baselines move. Otherwise, when the
     * change exceeds tfpaDelta, kj = (background change - shutter Y16 change) / temperature change
     * * 100. For example, background 1000 then 1300 gives y16_T1 = 300; with y16_k1 - y16_k0 = 50
     * and a 2.0 degree change, kj = 250 / 2 * 100 = 12500.
     */
    fun calcMeasureKj(isNUC: Boolean) {//只能在快门结束后进行计算，只执行一次
        val deltaOfEnvironmentTemp = mMeasureParam.realTimeTlen / 100f - lastShutterTLen
        y16_k0 = y16_k1
        y16_k1 = mNativeCore!!.getY16ByShutterTemp(mMeasureParam.realTimeTs)
        if (isNUC) {
            lastLastAvgShutter = lastAvgShutter
            lastAvgShutter = mNativeCore!!.avgB
            lastLastShutterTLen = lastShutterTLen
            lastShutterTLen = mMeasureParam.realTimeTlen / 100.0f
        } else {
            if (Math.abs(deltaOfEnvironmentTemp) > tfpaDelta) {
                // With no previous shutter Y16, the current one is zeroed too, so the first
                // difference y16_k1 - y16_k0 is 0.
                if (y16_k0.toInt() == 0) {
                    y16_k1 = y16_k0
                }
                lastLastAvgShutter = lastAvgShutter
                lastAvgShutter = mNativeCore!!.avgB
                // On the first accepted shutter both averages become equal, which makes y16_T1
                // zero.
                if (lastLastAvgShutter.toInt() == 0) {
                    lastLastAvgShutter = lastAvgShutter
                }
                y16_T1 = (lastAvgShutter - lastLastAvgShutter).toShort()
                val kj = (y16_T1 - (y16_k1 - y16_k0)) / deltaOfEnvironmentTemp * 100
                // lastKj keeps the value in use before this shutter, whether or not it is replaced
                // below.
                lastKj = mMeasureParam.kj//只记最后一次
                val tmp = kj.toInt()
                // kj is replaced only when its magnitude lies strictly between 10000 and 100000.
                // Otherwise the previous kj stays, while the threshold and baselines below still
                // advance.
                if (Math.abs(tmp) > 10000 && Math.abs(tmp) < 100000)
                    mMeasureParam.kj = tmp
                Log.d("NativeCore", "mMeasureParam.kj = " + mMeasureParam.kj)
                tfpaDelta = TFPA_DELTA
                last_y16_T1 = y16_T1
                lastLastShutterTLen = lastShutterTLen
                lastShutterTLen = mMeasureParam.realTimeTlen / 100.0f
            } else {
                // Smaller changes leave the history as it was, apart from y16_k0 and y16_k1, and
                // raise the threshold to 0.3 for the next shutter.
                tfpaDelta = TFPA_DELTA_EXCEPTION
            }
        }
    }

    var lastKj = 0

    /**
     * Builds the picture header from the latest frame results. Max/min temperatures and the manual
     * dimming range are multiplied by 10 and truncated, so 36.57 becomes 365. Time.month is
     * zero-based, hence the +1. Needs a connected service for the palette index.
     */
    val imageParam: ImageParam
        get() {
            val retValue = ImageParam()
            retValue.camera = "ZX01A"
            val t = Time("GMT+8")
            t.setToNow()
            retValue.year = t.year
            retValue.month = t.month + 1
            retValue.day = t.monthDay
            retValue.minute = t.minute
            retValue.hour = t.hour
            retValue.second = t.second
            retValue.tmax = (maxTemp * 10).toInt()
            retValue.tmin = (minTemp * 10).toInt()
            retValue.tmax_pos_x = maxX
            retValue.tmax_pos_y = maxY
            retValue.tmin_pos_x = minX
            retValue.tmin_pos_y = minY
            retValue.palette_index = mPraseVideoServer!!.currPaletteIndex
            retValue.temp_max = -200//device should -20.0 to 150c
            retValue.temp_min = 1500
            retValue.important_level = 0//default record nomal point
            // Isotherm fields are filled only when setEqualLineMode has supplied one; otherwise
            // the type is None.
            if (mIsotherm == null) {
                retValue.iso_type = Isotherm.IsothermType.None.value
            } else {
                val iso = mIsotherm
                retValue.iso_color = iso!!.color
                retValue.iso_othercolor = iso.otherColor
                retValue.iso_type = iso.isothermType.value
                retValue.iso_hightemperature = (iso.highTemperature * 10).toInt()
                retValue.iso_lowtemperature = (iso.lowTemperature * 10).toInt()
            }

            // manual_mapping 1 marks a header whose mapping range comes from dimming().
            if (isAutoDimming) {
                retValue.manual_mapping = 0
            } else {
                retValue.manual_mapping = 1
                retValue.tmax_mapping = (dimmingMaxT * 10).toInt()
                retValue.tmin_mapping = (dimmingMinT * 10).toInt()
            }
            return retValue
        }

    //MeasureParam是测温的基础参数， 因为测温会走接口，就可以用他的参数
    private val imgMeasureParam: ImageMeasure
        get() {
            val imageMeasure = ImageMeasure()
            imageMeasure.image_width = mSrcW
            imageMeasure.image_height = mSrcH - mRefH
            imageMeasure.emiss = AppSettingsManager.getEmissValue(ctx).toShort()
            if (MainApp.innerMozuDevice) {
                //kj的初始值设定为1。0
                imageMeasure.realTimeTs = 3300
                imageMeasure.realTimeTfpa = 3300
                imageMeasure.realTimeTlen = 3300
                imageMeasure.lastShutterTs = 3300
                imageMeasure.lastShutterTfpa = 3300
                imageMeasure.lastShutterTlen = 3300
                imageMeasure.changRTfpgIndex = mMeasureParam.changRTfpgIndex
                imageMeasure.hum = mMeasureParam.hum
                imageMeasure.distance = mMeasureParam.distance
                imageMeasure.reflectT = mMeasureParam.reflectT
                imageMeasure.ks = 0
                imageMeasure.k0 = 0
                imageMeasure.k1 = 0
                imageMeasure.k2 = 0
                imageMeasure.k3 = 0
                imageMeasure.k4 = 0
                imageMeasure.k5 = 0
                imageMeasure.b = 0
                imageMeasure.kf = 10000
                imageMeasure.tref = 0
                imageMeasure.jwbLength = mMeasureParam.jwbLength
                imageMeasure.avgB = mMeasureParam.avgB
                imageMeasure.kj = 100000
            } else {
                imageMeasure.realTimeTs = mMeasureParam.realTimeTs
                imageMeasure.realTimeTfpa = mMeasureParam.realTimeTfpa
                imageMeasure.realTimeTlen = mMeasureParam.realTimeTlen
                imageMeasure.lastShutterTs = mMeasureParam.lastShutterTs
                imageMeasure.lastShutterTfpa = mMeasureParam.lastShutterTfpa
                imageMeasure.lastShutterTlen = mMeasureParam.lastShutterTlen
                imageMeasure.changRTfpgIndex = mMeasureParam.changRTfpgIndex
                imageMeasure.hum = mMeasureParam.hum
                imageMeasure.distance = mMeasureParam.distance
                imageMeasure.reflectT = mMeasureParam.reflectT
                imageMeasure.ks = mMeasureParam.ks
                imageMeasure.k0 = mMeasureParam.k0
                imageMeasure.k1 = mMeasureParam.k1
                imageMeasure.k2 = mMeasureParam.k2
                imageMeasure.k3 = mMeasureParam.k3
                imageMeasure.k4 = mMeasureParam.k4
                imageMeasure.k5 = mMeasureParam.k5
                imageMeasure.b = mMeasureParam.b
                imageMeasure.kf = mMeasureParam.kf
                imageMeasure.tref = mMeasureParam.tref
                imageMeasure.jwbLength = mMeasureParam.jwbLength
                imageMeasure.avgB = mMeasureParam.avgB
                imageMeasure.kj = mMeasureParam.kj//just set measure param,avgB realTime get
            }


            return imageMeasure
        }


    /**
     * Fills the native file that callBackBitmap opened with openFile. First come the curve and
     * table data from the service, converted into a byte array twice the length of the short
     * array. Analysers follow when set, then the header from imageParam and imgMeasureParam, and
     * the Y16 frame last. The caller closes the file afterwards.
     */
    fun saveData2Image(y16Array: ShortArray) {
        //saveFileInfo;saveFileAnalyser;
        val fileTwoCurveAndJwTabInfo = mPraseVideoServer!!.twoCurveAndJwbShortArray
        val twoCurveAndJwbShortArray = ByteArray(fileTwoCurveAndJwTabInfo.size * 2)

        mNativeCore?.convertShortArr2ByteArr(fileTwoCurveAndJwTabInfo, twoCurveAndJwbShortArray)

        mNativeCore!!.setFileTwoCurveAndJwTabInfo(twoCurveAndJwbShortArray)

        if (analysersInterfaceList != null) {
            val analysers = ConvertAnalyserUtil.convertAnalyserInterface2Analysers(analysersInterfaceList!!)
            mNativeCore!!.setFileAnalysersInfo(analysers)
        }
        //set param and measure param
        mNativeCore!!.createFileParamInfo(imageParam, imgMeasureParam)
        //use y16 we must setFileY16Info
        mNativeCore!!.setFileY16Info(y16Array)
    }

    /**
     * EXIF block written into each JPEG before the native data is appended. Resolution is 96 per
     * inch (unit 2), and DateTime is the current time formatted as yyyyMMdd_HHmmss.
     */
    fun structExif(): ExifParameter {
        val parameter = ExifParameter()
        parameter.ImageDescription = "ZX01A"//Description
        parameter.Make = "ExampleVendor"//Make/*MODEL*/
        parameter.Model = "ZX01A"//Model(device)/*MODEL*/
        parameter.XResolution = 96//X-Resolution
        parameter.YResolution = 96//Y-Resolution
        parameter.ResolutionUnit = 2//Image resolution in width direction(2=inches or 3=centimeter)
        parameter.Software = DensityUtils.getLocalVersionName(ctx)//software & firmware
        parameter.Copyright = "ExampleVendorCopyright"//copyright
        parameter.GPSInfo = 1//GPSInfoIFD
        parameter.GPSVersion = "1.1"//GPS tag version
        parameter.DateTime = GuideDateUtils.guideFormatDate("yyyyMMdd_HHmmss")//File change date and time
        parameter.GPSLatitudeRef = "n"//North or South Latitude   (uped on non real time)
        val GPSLatitude = 114//Latitude  (uped on non real time)
        val d = Math.abs(GPSLatitude)
        parameter.GPSLatitudeD = d     // 3 floats as degrees, minutes, seconds    (uped on non real time)
        parameter.GPSLatitudeM = ((d - d) * 60).toInt()
        parameter.GPSLatitudeS = ((parameter.GPSLatitudeM - parameter.GPSLatitudeM) * 60).toFloat()

        parameter.GPSLongitudeRef = "e"//East or West Longitude (uped on non real time)
        val GPSLongitude = 31//Longitude   (uped on non real time)
        val d1 = Math.abs(GPSLongitude)
        parameter.GPSLongitudeD = d1    // 3 floats (rational64u) as degrees, minutes, seconds  (uped on non real time)
        parameter.GPSLongitudeM = ((d1 - d1) * 60).toInt()
        parameter.GPSLongitudeS = (parameter.GPSLongitudeM - parameter.GPSLongitudeM) * 60

        parameter.GPSAltitudeRef = 0 //Altitude reference(uped on non real time)
        parameter.GPSAltitude = 0.0// Altitude(uped on non real time)

        return parameter
    }

    /**
     * Results of the latest frame, written on the parse thread by callBackParseFinish and
     * updateTemp and read when a picture header is built.
     */
    private var mCenterX: Short = 0
    private var mCenterY16: Short = 0
    private var mCenterTemp = 0f
    private var minTemp = 0f
    private var maxTemp = 0f
    private var maxY = 0
    private var maxX = 0
    private var minX = 0
    private var minY = 0

    @Throws(IOException::class)
    override fun callBackBitmap(y16Array: ShortArray, praseBitmap: Bitmap?) {
        // Called on the parse thread for each frame, after callBackParseFinish has produced the
        // arrays. The detector register and fixed param line are refreshed first because drawIr,
        // detectorRegister and configIndex read them.
        mDetectorRegister = mPraseVideoServer?.detectorRegister
        mFixedParamLine = mPraseVideoServer?.fixedParamLine
        if (isPicTaking) {
            // Equal paths mean an earlier frame has already started this request's save, so no
            // second save is queued.
            if (mPicPath == mIfrPicPath) {

            } else {
                mPicPath = mIfrPicPath
                if (praseBitmap == null) {

                } else {
                    // Copied now because the parse thread keeps overwriting mY16Array while the
                    // save waits on the handler thread.
                    val picY16Array = mY16Array.copyOf()
                    // Runs on the handler thread, since drawing the overlays reads the analyser
                    // and marker views.
                    mHandler.post(Runnable {
                        val newBitmap = mDrawBitmapMarkHelper.drawMarkOnIrBitmap(praseBitmap, analysersInterfaceList, mAnalyserTempView, mAnalyserManagerView, mHighLowCursorMarkShow, mHighLowType, paletteCameraPoint, false)
                        val isSaveFinish = FileUtils.saveBitmap2JpegFile(newBitmap, mPicPath)
                        newBitmap.recycle()
                        if (isSaveFinish) {
                            // A return of 1 marks success for both native calls. The data block is
                            // appended only after EXIF was written and the file was opened, and
                            // closeFile runs after any open attempt.
                            val saveFileWithExifInfoRet = mNativeCore?.saveFileWithExifInfo(mPicPath, structExif())
                            if (saveFileWithExifInfoRet != null && saveFileWithExifInfoRet == 1L) {
                                val openFileRet = mNativeCore?.openFile(mPicPath)
                                if (openFileRet != null && openFileRet == 1L) {
                                    saveData2Image(picY16Array)
                                }
                                mNativeCore?.closeFile()
                            }
                            // Record for the gallery database: type 0 is a picture and storage
                            // type 1 is the SD card, as the inline comments state.
                            val guideFile = GuideFile()
                            guideFile.setName(picFileName)
                            guideFile.setShottime(picTimeMillis)
                            guideFile.setType(0)//pic
                            guideFile.setStorage_type(1)//sd
                            guideFile.setPalette(mPraseVideoServer!!.currPaletteIndex)//palette index
                            if (AppSettingsManager.getWatermarkSwitch(ctx)) {
                                guideFile.setLogoType(1)
                            } else {
                                guideFile.setLogoType(0)
                            }
                            // For palette index 9, the custom palette file is copied beside the
                            // picture under the first 19 characters of its guide file name. The
                            // current hue, saturation and lum settings (default 100) are stored
                            // under keys ending in that name, so the picture keeps its custom
                            // palette after the palette changes. subSequence throws if the name is
                            // shorter than 19 characters.
                            if (guideFile.getPalette() != null && guideFile.getPalette() == 9) {
                                val customPalettePath = SDCardUtils.getCustomPalettePath(1/*SD卡**/, ctx)+
                                        "palette.raw"
                                val customArgb = IrUtils.palette2Array(customPalettePath)

                                val targetFileName = SDCardUtils.getGuideFullFileName(guideFile, 0).subSequence(0, 19).toString()
                                val targetPalettePath = (SDCardUtils.getCustomPalettePath(1, ctx)
                                        + targetFileName + ".raw")
                                val bytes = ByteUtils.intArray2ByteArray(customArgb)
                                FileUtils.saveFile(bytes, targetPalettePath, false)

                                val hue = AppSettingsManager.userSp.getIntValue(ctx, "hue", 100)
                                val saturation = AppSettingsManager.userSp.getIntValue(ctx, "saturation", 100)
                                val lum = AppSettingsManager.userSp.getIntValue(ctx, "lum", 100)

                                AppSettingsManager.userSp.putIntValue(ctx, "hue" + targetFileName, hue)
                                AppSettingsManager.userSp.putIntValue(ctx, "saturation" + targetFileName, saturation)
                                AppSettingsManager.userSp.putIntValue(ctx, "lum" + targetFileName, lum)
                            }
                            // Serialises the 20 palette points with a trailing comma; for example,
                            // 20 values become "1,2,...,20,".
                            val points = StringBuffer("")
                            for (i in 0..19) {
                                points.append(paletteCameraPoint[i])
                                points.append(",")
                            }

                            guideFile.setHighlowType(mHighLowType)
                            guideFile.setPaletteArrayListPoint(points.toString())
                            guideFile.setEmiss(AppSettingsManager.getEmissValue(ctx))

                            GuideFileHelper.getInstance().insertFile(guideFile)
                            Log.d(TAG, "xxxx insert database guidefile:" + guideFile.toString())
                            MediaUtils.noticeMediaScanner(ctx, mPicPath)
                            // Cleared only after the JPEG was written; subclasses are then
                            // notified on the handler thread through takeIfrPicSucc.
                            isPicTaking = false
                            takeIfrPicSucc()

                        }
                    })
                }
            }


        }
        if (baseRealTimeInterface.isActive()) {
            // Needs a non-null bitmap and a fixed param line; the shutter flag is passed so the
            // view can treat shutter frames apart.
            baseRealTimeInterface.drawIr(praseBitmap!!, mFixedParamLine?.shutterFlag!!)
        }
        //recorder存y16
        if (isStartRecY16) {
            // Each frame appends the full Y16 array as little-endian bytes to the .y16 file and
            // the 10800-byte Y8 frame to the .y8 file, so both files grow by one frame per
            // callback until stopRecY16.
            val bytesBig = BaseDataTypeConvertUtils.convertShortArr2LittleEndianByteArr(y16Array)
            FileUtils.appFile(bytesBig, mCurrY16Path!!)
            mNativeCore?.getCurrentY8(mY8Array)
            FileUtils.appFile(mY8Array, mCurrY8Path!!)
        }

    }

    /** 解析完成回调（在解析线程中） */
    override fun callBackParseFinish(paramLine: ParamLine, frame: ShortArray, y16Array: ShortArray) {
        // Keeps the first 10800 values, the image area, for the next picture save.
        System.arraycopy(y16Array, 0, mY16Array, 0, mY16Array.size)
        // The raw frame still contains the reference rows, so its center index is 120 * (2 + 45) +
        // 60 = 5700.
        mCenterX = frame[mSrcW * (mRefH + (mSrcH - mRefH) / 2) + mSrcW / 2]//center temp
        // The Y16 array is stored column by column with 90 values per column, so its center is 90
        // * 60 + 45 = 5445. Subtracting avgB gives the offset that realTimeGetTemp expects.
        var Y0 = y16Array[(mSrcH - mRefH) * (mSrcW / 2) + (mSrcH - mRefH) / 2]
        Y0 = (Y0 - mNativeCore!!.avgB).toShort()
        mCenterY16 = Y0
        mMeasureParam.ks = paramLine.customParamLine.ks.toShort()
        mMeasureParam.k0 = paramLine.customParamLine.k0.toShort()
        mMeasureParam.k1 = paramLine.customParamLine.k1.toShort()
        mMeasureParam.k2 = paramLine.customParamLine.k2.toShort()
        mMeasureParam.k3 = paramLine.customParamLine.k3.toShort()
        mMeasureParam.k4 = paramLine.customParamLine.k4.toShort()
        mMeasureParam.k5 = paramLine.customParamLine.k5.toShort()
        mMeasureParam.b = paramLine.customParamLine.b.toShort()
        mMeasureParam.kf = paramLine.customParamLine.kf.toShort()
        mMeasureParam.tref = paramLine.customParamLine.tref.toShort()
        val realTimeTsFloat = paramLine.fixedParamLine.realtimeShutterTemp
        // Temperatures are stored as hundredths in Short fields, so 31.25 degrees becomes 3125,
        // and the fields cover -327.68 to 327.67 degrees.
        mMeasureParam.realTimeTs = (realTimeTsFloat * 100).toInt().toShort()
        mMeasureParam.realTimeTfpa = (paramLine.fixedParamLine.realtimeFpaTemp * 100).toInt().toShort()
        mMeasureParam.realTimeTlen = (paramLine.fixedParamLine.realtimeLenTemp * 100).toInt().toShort()
        mMeasureParam.lastShutterTs = (mShutterHandler?.shutterTs!! * 100).toInt().toShort()
        mMeasureParam.lastShutterTfpa = (mShutterHandler?.shutterTfpa!! * 100).toInt().toShort()
        mMeasureParam.lastShutterTlen = (mShutterHandler!!.shutterTlen * 100).toInt().toShort()
        mMeasureParam.emiss = AppSettingsManager.getEmissValue(ctx).toShort()

        // Before the first shutter the shutter handler reports 0, so the real-time readings are
        // used in place of the last shutter values and their difference is zero.
        if (mMeasureParam.lastShutterTs.toInt() == 0)
            mMeasureParam.lastShutterTs = mMeasureParam.realTimeTs
        if (mMeasureParam.lastShutterTfpa.toInt() == 0)
            mMeasureParam.lastShutterTfpa = mMeasureParam.realTimeTfpa
        if (mMeasureParam.lastShutterTlen.toInt() == 0)
            mMeasureParam.lastShutterTlen = mMeasureParam.realTimeTlen

        mMeasureParam.changRTfpgIndex = mPraseVideoServer?.getCurrentChangeR()!!.toShort()
        mMeasureParam.jwbLength = mPraseVideoServer?.jwTabLength!!
        mMeasureParam.avgB = mNativeCore?.avgB!!

        // For innerMozuDevice the readings and coefficients are replaced by the same fixed
        // constants that imgMeasureParam writes into saved pictures.
        if (MainApp.innerMozuDevice) {
            mMeasureParam.realTimeTs = 3300
            mMeasureParam.realTimeTfpa = 3300
            mMeasureParam.realTimeTlen = 3300
            mMeasureParam.lastShutterTs = 3300
            mMeasureParam.lastShutterTfpa = 3300
            mMeasureParam.lastShutterTlen = 3300
            mMeasureParam.ks = 0
            mMeasureParam.k0 = 0
            mMeasureParam.k1 = 0
            mMeasureParam.k2 = 0
            mMeasureParam.k3 = 0
            mMeasureParam.k4 = 0
            mMeasureParam.k5 = 0
            mMeasureParam.b = 0
            mMeasureParam.kf = 10000
            mMeasureParam.tref = 0
        }
        // Computed only after every field above is set, because realTimeGetTemp reads
        // mMeasureParam.
        mCenterTemp = mNativeCore?.realTimeGetTemp(mCenterY16, mMeasureParam)!!
        updateTemp(y16Array)
        if (isOpenAnalyserMeasure && analysersInterfaceList != null) {
            updateAnalyserTemp(y16Array)
        }

        // UI work is posted to the handler thread, and each call checks isActive, so a screen that
        // stops being active receives nothing more. The center readout is left unchanged while a
        // shutter runs.
        mHandler.post(Runnable {
            if (baseRealTimeInterface.isActive()) {
                baseRealTimeInterface.updateParamLine(paramLine)
            }
            if (baseRealTimeInterface.isActive()) {
                baseRealTimeInterface.updateMeasureParam(mMeasureParam)
            }
            if (baseRealTimeInterface.isActive()&&!isShuttering) {
                baseRealTimeInterface.updateCenter(mCenterX, mCenterY16, mCenterTemp, mNativeCore?.avgB!!)
            }
            if (baseRealTimeInterface.isActive()) {
                baseRealTimeInterface.threadRefresh()
            }
        })
        // Logs one calculation row per frame while Y16 recording is on.
        writeJtongWenpiao()
    }

    /**
     * Set by startTakePic; read when overlays are drawn and when picture and video records are
     * stored.
     */
    var mHighLowCursorMarkShow: ViewGroup? = null
    var mHighLowType: Int = 0

    private var mEqualLine: EqualLine? = null
    private var mIsotherm: Isotherm? = null
    /**
     * The isotherm is kept for picture headers; the equal line reaches the native core only if the
     * core already exists.
     */
    fun setEqualLineMode(equalLine: EqualLine, isotherm: Isotherm) {
        mEqualLine = equalLine
        mIsotherm = isotherm
        if (mNativeCore != null) {
            mNativeCore!!.setEqualLineMode(equalLine)
        }
    }

    /**
     * Inverse of realTimeGetTemp: the native result is an offset from avgB, so adding avgB gives
     * an absolute Y16, narrowed to Short.
     */
    fun getY16(temp: Float): Short {
        return (mNativeCore?.realTimeGetY16(temp, mMeasureParam)!! + mNativeCore?.avgB!!).toShort()
    }

    private var maxmin: MaxMin? = null
    private var dimmingMaxT = 0f
    private var dimmingMinT = 0f
    private var isAutoDimming = true
    /**
     * Converts both temperature bounds to absolute Y16 values with the current mMeasureParam and
     * passes them to the native core. The temperatures are kept so that picture headers record the
     * manual range.
     */
    fun dimming(maxTemperature: Float, minTemperature: Float, isAutoDimming: Boolean) {
        this.isAutoDimming = isAutoDimming
        dimmingMaxT = maxTemperature
        dimmingMinT = minTemperature
        val y16Max = (mNativeCore?.realTimeGetY16(maxTemperature, mMeasureParam)!! + mNativeCore?.avgB!!)
        val y16Min = (mNativeCore?.realTimeGetY16(minTemperature, mMeasureParam)!! + mNativeCore?.avgB!!)
        maxmin = MaxMin(y16Max, y16Min)
        mNativeCore?.dimming(maxmin!!, isAutoDimming)
    }

    fun changePalette(palette: Palette) {
        mPraseVideoServer?.changePalette(palette)
    }

    fun getCurrPalette(): IntArray? {
        return mPraseVideoServer?.getCurrPalette()
    }

    fun getMeasureParam(): MeasureParam {
        return mMeasureParam
    }

    val srcWidth: Int get() = mSrcW

    val srcHeight: Int get() = mSrcH

    val srcRefLineHeight: Int get() = mRefH

    /**
     * Throws until the first callBackBitmap has read the register from the service.
     */
    val detectorRegister: DetectorRegister get() = mDetectorRegister!!

    val handler: Handler get() = mHandler

    fun getRawEngine(): RawEngine? {
        return mRawEngine
    }

    val nativeCore: NativeCore? get() = mNativeCore


    /**
     * Throws until a fixed param line has arrived with the first frame.
     */
    val configIndex: Int get() = mFixedParamLine?.configIndex!!

    //***********************************************************************************************
    //***********************************视频录制逻辑********************************************
    //***********************************************************************************************
    /** 开始录制 */
    private var isStartRecY16 = false
    private var mCurrY16Path: String? = null
    private var mCurrY8Path: String? = null
    private var mCurrCalcPath: String? = null

    /**
     * @Description 录制Y16内容
     */
    fun startRecY16() {
        // Arms raw recording: from the next frame, callBackBitmap appends Y16 and Y8 data and
        // writeJtongWenpiao appends rows. Each path takes its own System.currentTimeMillis
        // reading, so the names can differ by a millisecond. The Y8 and text files share the Y8
        // directory.
        isStartRecY16 = true
        mCurrY16Path = AppFilePathManager.getY16FileAbsPath(ctx) + System.currentTimeMillis() + ".y16"
        mCurrY8Path = AppFilePathManager.getY8FileAbsPath(ctx) + System.currentTimeMillis() + ".y8"
        mCurrCalcPath = AppFilePathManager.getY8FileAbsPath(ctx) + System.currentTimeMillis() + ".txt"
        // Existing files are removed because every later write appends.
        var file = File(mCurrY16Path)
        if (file.exists()) {
            file.delete()
        }
        file = File(mCurrY8Path)
        if (file.exists()) {
            file.delete()
        }
        file = File(mCurrCalcPath)
        if (file.exists()) {
            file.delete()
        }
    }

    fun stopRecY16() {
        // Stops further appends; the files stay and are announced to the media scanner.
        isStartRecY16 = false
        MediaUtils.noticeMediaScanner(ctx, mCurrY16Path)
        MediaUtils.noticeMediaScanner(ctx, mCurrY8Path)
        MediaUtils.noticeMediaScanner(ctx, mCurrCalcPath)
    }
    //***********************************************************************************************
    //***********************************拍照逻辑********************************************
    //***********************************************************************************************
    /**
     * @Description 拍摄红外照片
     */
    fun startTakePic(analyserTempView: View, analyserManagerView: View, highLowCursorMarkShow: ViewGroup, highLowType: Int): String {
        // Arms a picture for the next frame: the views and marker type are kept for the overlay,
        // and the file name comes from the current time. The returned path is where callBackBitmap
        // later writes the JPEG, asynchronously.
        this.mAnalyserTempView = analyserTempView
        this.mAnalyserManagerView = analyserManagerView
        this.mHighLowCursorMarkShow = highLowCursorMarkShow
        this.mHighLowType = highLowType
        isPicTaking = true
        picTimeMillis = System.currentTimeMillis()
        val picTime = GuideDateUtils.guideFormatDate("yyyyMMdd_HHmmss", picTimeMillis)
        picFileName = StringUtils.createFileName(picTime)
        mIfrPicPath = SDCardUtils.createGuideFile(1, picFileName, 1, ctx).absolutePath
        return mIfrPicPath
    }

    /**
     * Empty by default; subclasses may override.
     */
    open fun takeIfrPic(nativeCore: NativeCore?, bitmap: Bitmap, path: String, y16ScaleArray: ShortArray) {

    }

    /**
     * Called on the handler thread after a picture has been saved and recorded in the database.
     */
    open fun takeIfrPicSucc() {
    }

    //***********************************************************************************************
    //***********************************录制视频逻辑********************************************
    //***********************************************************************************************
    /**
     * @Description 开始录制
     */
    fun startVideo(): Boolean {
        // Only the first call starts a recording; later calls return true without restarting. The
        // native recorder gets the scaled size 270 by 360 and writes raw H.264 to the prefix path,
        // which StopVideoTask later converts.
        if (!isRecording) {
            isRecording = true
            videoTimeMillis = System.currentTimeMillis()
            val videoTime = GuideDateUtils.guideFormatDate("yyyyMMdd_HHmmss", videoTimeMillis)
            videoFileName = StringUtils.createFileName(videoTime)
            videoPrefix = SDCardUtils.createGuideFileNoSuffix(3, videoFileName, 1, ctx)
            mNativeCore?.startRecording(((mSrcH - mRefH) * mDefaultScale).toInt(), (mSrcW * mDefaultScale).toInt(), videoPrefix + ".h264")
        }

        return isRecording
    }

    /**
     * @Description 结束录制
     */
    fun stopVideo() {
        // Without a native core no recording was started, so there is nothing to stop or convert.
        if (mNativeCore == null) {
            isRecording = false
            return
        }
        // Polls every 10 ms until the native core returns 1, blocking the calling thread
        // meanwhile.
        var retInteger = mNativeCore?.stopRecording()
        while (retInteger == null||retInteger != 1) {
            OtherUtils.sleep(10)
            retInteger = mNativeCore?.stopRecording()
        }
        // isRecording stays true until StopVideoRunnable finishes, which blocks a new startVideo
        // during conversion.
        Thread(StopVideoRunnable(this)).start()
    }

    /**
     * Called on the conversion thread, not the handler thread, after the MP4 has been recorded in
     * the database.
     */
    open fun takeIfrVideoSucc(mp4Path: String) {

    }

    val recordState: Boolean get() = isRecording

    /**
     * @Description 检测快门状态
     */
    @Volatile
    var isShuttering = false
        private set
    fun getIsShuttering(): Boolean {
        return isShuttering
    }

    /**
     * @param isPause
     * @Description 设置暂停|开启快门
     */
    fun setPauseShutter(isPause: Boolean) {
        // Does nothing before the service is connected.
        if (mShutterHandler != null) {
            mShutterHandler!!.setPauseShutter(isPause)
        }
    }

    /**
     * Receives the service binder on the main thread. The binder is cast to
     * PraseVideoServer.LocalBinder, so the service must run in the same process.
     */
    inner class PraseVideoServiceConn : ServiceConnection {
        val baseRealTimeImpl get() = this@BaseRealTimeImpl

        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            mPraseVideoServer = (binder as PraseVideoServer.LocalBinder).service
            if (mPraseVideoServer != null) {
                mPraseVideoServer!!.setPraseVideoInterface(this@BaseRealTimeImpl)
            }
            if (mPraseVideoServer != null) {
                mPraseVideoServer!!.setBindInit()
            }
            // The components are taken after setBindInit, and mDrawBitmapMarkHelper is created
            // here, so a picture save before this point throws
            // UninitializedPropertyAccessException.
            mNativeCore = mPraseVideoServer?.nativeCore
            mRawEngine = mPraseVideoServer?.rawEngine
            mShutterHandler = mPraseVideoServer?.shutterHandler
            val screenWidth = ScreenUtils.getScreenWidth(ctx)
            // screenScale maps the 270-pixel scaled width to the screen: a 1080-pixel screen gives
            // 1080 / (3 * 90) = 4.0. The view height uses integer division: 1080 / 3 * 4 = 1440.
            val screenScale = screenWidth / (mDefaultScale * (mSrcH - 2))
            val irViewHeight = ScreenUtils.getScreenWidth(ctx) / 3 * 4
            mDrawBitmapMarkHelper = DrawBitmapMarkHelper(ctx)
            mHandler.post(object : Runnable {
                override fun run() {
                    baseRealTimeInterface.changeIrViewSize(screenWidth, irViewHeight, mPraseVideoServer?.usbStatus!!)
                    baseRealTimeInterface.scaleIr(screenScale)
                    baseRealTimeInterface.showHandling(mPraseVideoServer?.usbStatus!!)
                }
            })


        }

        override fun onServiceDisconnected(name: ComponentName) {
            // Only the server reference is cleared; the native core, engine and shutter handler
            // obtained earlier are kept.
            mPraseVideoServer = null
        }
    }

    /**
     * Returns null when the service is not connected.
     */
    override fun writeIrUsbDevice(byteArray: ByteArray): Int? {
        return mPraseVideoServer?.writeIrUsbDevice(byteArray)
    }

    override fun readIrUsbDevice(byteArray: ByteArray): Int? {
        return mPraseVideoServer?.readIrUsbDevice(byteArray)
    }

    /**
     * @Description 手动快门无NuC
     */
    fun updateWithoutNucShutterB() {
        mShutterHandler?.manualShutterWithoutNuc()
    }

    /**
     * @Description 图像亮度设置
     */
    fun setBrightness(value: Int) {
        mNativeCore?.setBright(value)
    }

    /**
     * @Description 图像对比设置
     */
    fun setContrast(value: Int) {
        if (mNativeCore != null) {
            mNativeCore!!.setContrast(value)
        }
    }

    fun getOnceFrame() {
        if (mNativeCore != null) {
            mNativeCore!!.getOnceFrame()
        }
    }

    fun updateTemp(y16Array: ShortArray) {
        // Finds the hottest and coldest pixel of the 120 x 90 image, converts both to temperatures
        // and posts them to the UI. Shutter frames (shutterFlag 1) are skipped, so the last values
        // stay.
        if (mFixedParamLine != null && mFixedParamLine?.shutterFlag == 1) {
            return
        }
        var maxIndex = 0
        var minIndex = 0
        var maxY16: Short = -32768
        var minY16: Short = 32767
        // Scans column by column, matching the array layout; strict comparisons keep the first
        // pixel on ties.
        for (i in 0 until mSrcW) {
            for (j in 0 until mSrcH - mRefH) {
                val pos = i * (mSrcH - mRefH) + j
                val temp = y16Array[pos]
                if (temp < minY16) {
                    minY16 = temp
                    minIndex = pos
                }
                if (temp > maxY16) {
                    maxY16 = temp
                    maxIndex = pos
                }
            }
        }

        maxY16 = y16Array[maxIndex]
        minY16 = y16Array[minIndex]
        maxTemp = mNativeCore?.realTimeGetTemp((maxY16 - mNativeCore?.avgB!!).toShort(), mMeasureParam)!!

        minTemp = mNativeCore?.realTimeGetTemp((minY16 - mNativeCore?.avgB!!).toShort(), mMeasureParam)!!

        // Turns the index back into coordinates: for 5445, X = 5445 % 90 = 45 and Y = 5445 / 90 =
        // 60.
        maxX = maxIndex % (mSrcH - mRefH)
        maxY = maxIndex / (mSrcH - mRefH)

        minX = minIndex % (mSrcH - mRefH)
        minY = minIndex / (mSrcH - mRefH)
        mHandler.post(Runnable {
            if (baseRealTimeInterface.isActive()) {
                baseRealTimeInterface.updateTemp(maxX, maxY, maxTemp, maxY16,
                        minX, minY, minTemp, minY16)
            }
        })
    }

    private var analysersInterfaceList: ArrayList<AnalysersInterface>? = null
    @Volatile
    private var isOpenAnalyserMeasure = false
    fun setVideoAnalyser(analysersInterfaceList: ArrayList<AnalysersInterface>, isOpenAnalyserMeasure: Boolean) {
        // Stores the list reference itself; callBackParseFinish updates analysers only when the
        // flag is true and a list is set.
        this.analysersInterfaceList = analysersInterfaceList
        this.isOpenAnalyserMeasure = isOpenAnalyserMeasure
    }

    /**
     * 更新指标项
     */
    fun updateAnalyserTemp(y16Array: ShortArray) {
        // For each analyser, scans its points for the max, min and average Y16, converts them to
        // temperatures and writes them into its entity. The display update follows 1000 ms later
        // on the handler thread. Shutter frames are skipped. Each analyser needs at least one
        // point, because the average divides by the point count.
        if (mFixedParamLine != null && mFixedParamLine?.shutterFlag == 1) {
            return
        }
        for (i in analysersInterfaceList!!.indices) {
            val pointF = analysersInterfaceList!![i].allPoints
            var maxF = PointF()
            var minF =PointF()
            var maxIndex = 0
            var minIndex = 0
            var maxY16: Short = -32768
            var minY16: Short = 32767
            var total: Long = 0
            for (j in pointF.indices) {
                val point = pointF[j]
                // 行号先取整，再加上列坐标
                val pos = (point.x / 3F + (point.y / 3.0f).toInt() * (mSrcH - mRefH)).toInt()
                val temp = y16Array[pos]
                total += temp
                // >= keeps the last point on ties for the maximum, while < keeps the first point
                // for the minimum.
                if (temp >= maxY16) {
                    maxY16 = temp
                    maxIndex = pos
                    maxF = point
                }
                if (temp < minY16) {
                    minY16 = temp
                    minIndex = pos
                    minF = point
                }

            }

            //记录当前指标项的最大、最小温度
            maxY16 = y16Array[maxIndex]
            val maxTemp = mNativeCore?.realTimeGetTemp((y16Array[maxIndex] - mNativeCore?.avgB!!).toShort(), mMeasureParam)!!

            val minTemp = mNativeCore?.realTimeGetTemp((y16Array[minIndex] - mNativeCore?.avgB!!).toShort(), mMeasureParam)!!
            // The sum is divided by the count in Long integer division before avgB is subtracted.
            val avgTemp = mNativeCore?.realTimeGetTemp(((total / pointF.size) - mNativeCore?.avgB!!).toShort(), mMeasureParam)!!
            val analyserEntity = analysersInterfaceList!!.get(i).analyserEntity
            analyserEntity.tempMax = maxTemp
            analyserEntity.tempMin = minTemp
            analyserEntity.tempAvg = avgTemp
            analyserEntity.maxTempPoint = maxF
            analyserEntity.minTempPoint = minF

            // One delayed task is posted per analyser per frame.
            mHandler.postDelayed(UpdateAnalyserTempTask(analysersInterfaceList!!.get(i), analyserEntity), 1000)
        }
    }

    /**
     * Converts the recorded H.264 at videoPrefix into an MP4 plus a JPEG thumbnail and records it.
     * isRecording is cleared on both outcomes, so startVideo can run again.
     */
    internal inner class StopVideoTask : Runnable {

        override fun run() {
            val mp4Path = videoPrefix + ".mp4"

            val h264Path = videoPrefix + ".h264"
            try {
                FFmpegEditor.toMp4(h264Path, mp4Path)
                FFmpegEditor.genVideoThumb(mp4Path, videoPrefix + ".jpg")
                Log.i("进来吗", " toMp4")
            } catch (e: Exception) {
                e.printStackTrace()
                Log.i("进来吗异常", " ")
                val curr = File(videoPrefix + ".mp4")
                if (curr.exists()) {
                    curr.delete()
                }
            }

            val videoFile = File(mp4Path)

            // On success the record is stored with the MP4 type and inner SD storage constants,
            // and the media scanner is told about both the MP4 and the kept H.264 before the
            // takeIfrVideoSucc hook runs.
            if (videoFile != null && videoFile.exists()) {
                Log.i("进来吗到底", " ")
                GuideFileHelper.getInstance().insertFile(GuideFile(videoFileName,
                        videoTimeMillis,
                        Constants.MEDIA_TYPE_VIDEO_MP4,
                        Constants.STORAGE_TYPE_INNER_SD,
                        mPraseVideoServer!!.currPaletteIndex
                        , AppSettingsManager.getEmissValue(ctx), AppSettingsManager.getWatermarkSwitch(ctx),mHighLowType))
                MediaUtils.noticeMediaScanner(ctx, videoPrefix + ".mp4")
                MediaUtils.noticeMediaScanner(ctx, videoPrefix + ".h264")
                isRecording = false

                takeIfrVideoSucc(mp4Path)
            } else {
                Log.i("进来吗其他位置", " ")
                // Without an MP4, the raw H.264 file is deleted as well.
                isRecording = false
                val h264File = File(h264Path)
                if (h264File.exists()) {
                    h264File.delete()
                }
            }

            Log.i("进来吗走完吗", " ")
            return

        }
    }

    companion object {
        private val TAG = "BaseRealTimeImpl"
    }

}
