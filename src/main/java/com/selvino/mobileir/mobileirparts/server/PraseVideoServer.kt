/*
 * Runs an Android Service that drives a USB infrared camera and turns its raw stream into images
 * and measurement data. When a client binds or sends a start command, a worker thread opens the
 * device and loads the calibration data. That data is a gear temperature table, one K matrix per
 * gear and one 1700-entry curve per gear, read either from the device or from assets. The thread
 * then sets up NativeCore and starts RawEngine, which reads through readIrUsbDevice. Each frame
 * then passes through handleFrameAfter, which renders into mBitmap, fills mY16Array and reports to
 * the PraseVideoInterface listener. On every 25th frame it also re-selects the gear and drives
 * ShutterHandler, whose callbacks send shutter commands back over the same USB manager.
 * mThreadState prevents a second start, and stopRaw returns it to the ready state.
 */
package com.selvino.mobileir.mobileirparts.server

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log
import com.selvino.mobileir.mobileirparts.MainApp
import com.selvino.mobileir.mobileirparts.R
import com.selvino.mobileir.mobileirparts.engine.RawEngine
import com.selvino.mobileir.mobileirparts.engine.model.DetectorRegister
import com.selvino.mobileir.mobileirparts.engine.model.FixedParamLine
import com.selvino.mobileir.mobileirparts.engine.model.ParamLine
import com.selvino.mobileir.mobileirparts.enumeration.Palette
import com.selvino.mobileir.mobileirparts.jni.NativeCore
import com.selvino.mobileir.mobileirparts.manager.USBIrDeviceManager
import com.selvino.mobileir.mobileirparts.other.ShutterHandler
import com.selvino.mobileir.mobileirparts.protocol.UsbIrDeviceCommand
import com.selvino.mobileir.mobileirparts.utils.ByteUtils
import com.selvino.mobileir.mobileirparts.utils.IrUtils
import com.selvino.mobileir.mobileirparts.utils.OtherUtils
import com.selvino.mobileir.mobileirparts.utils.SDCardUtils
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

class PraseVideoServer : Service() {
    /**
     * The three thread states: READY (0) means no stream and allows a new start, STARTING is set
     * synchronously by startThreadPraseData, and STARTED is set only after the START_X command
     * succeeds.
     */
    private val THREAD_STARTING: Int = 1
    private val THREAD_STARTED: Int = 2
    private val THREAD_READY: Int = 0
    private var mThreadState: Int = THREAD_READY

    /**
     * True only after the SHUTTER_OFF probe write returns a non-negative count; exposed through
     * usbStatus and cleared by stopRaw or a failed probe.
     */
    @Volatile
    private var isFindUsb: Boolean = false
    /**
     * Set true by ShutterHandler's shutterBegin and false by shutterEnd.
     */
    @Volatile
    private var isShuttering: Boolean = false
    /**
     * Stays false until the first 25th frame after a (re)start; that tick does a manual shutter
     * and starts ShutterHandler, and later ticks only update its control parameters.
     */
    @Volatile
    private var isInitParam: Boolean = false
    @Volatile
    private var isBindInit: Boolean = false


    private var mUSBIrDeviceManager: USBIrDeviceManager? = null
    private var mRawEngine: RawEngine? = null
    private var mNativeCore: NativeCore = NativeCore()

    /**
     * Single listener for frame, point, recorder and shutter callbacks; every call site checks it
     * for null, so frames are still processed with no listener set.
     */
    private var mPraseVideoInterface: PraseVideoInterface? = null

    /**
     * Display palette of 256 colours, replaced by changePalette and used only when
     * MainApp.senceType is neither 1 nor 2.
     */
    private var mPaletteArray: IntArray = IntArray(256)
    /**
     * Reloaded from a raw resource on every frame while senceType is 1 or 2.
     */
    private var mScenePaletteArray: IntArray = IntArray(256)
    private var mCurrPaletteIndex: Int = 0
    private var mDefaultScale: Float = 1f
    private var mBitmap: Bitmap? = null
    /**
     * Counts frames up to 25 and then resets to 0, so the periodic block in handleFrameAfter runs
     * once per 25 frames.
     */
    private var mFrameCount: Int = 0

    private var mDetectorRegister: DetectorRegister = DetectorRegister()
    private var mFixedParamLine: FixedParamLine = FixedParamLine()
    /**
     * Throwaway buffer for clearRead, which discards its contents.
     */
    private val mOnePageBuff: ByteArray = ByteArray(2048)

    private var mShutterHandler: ShutterHandler? = null

    /**
     * Gear thresholds, compared in changeR with realtimeFpaTemp * 100; the search there assumes
     * ascending order, as in the built-in table 599, 1372, 2210, 3052.
     */
    private var mJwtTabArrShort: ShortArray? = null
    /**
     * All gear curves back to back, 1700 shorts per gear, so gear i starts at i * 1700.
     */
    private var mAllCurveShortArray: ShortArray? = null
    /**
     * Number of gears; 0 or less from the device makes initDeviceParam fail.
     */
    private var mJwbNumber: Short = 0
    /**
     * Index of the gear currently applied; -1 means none yet, which makes the next changeR apply
     * whatever index it computes.
     */
    private var mCurrChangeRIndex: Int = -1
    /**
     * K matrices of every gear back to back, mSrcW * mSrcH = 11040 shorts each, so gear 2 starts
     * at 22080.
     */
    private var mAllKArray: ShortArray? = null
    private var mPointArray: IntArray = IntArray(20)

    /**
     * Raw frame size is 120 x 92. The last mRefH rows are not part of the image, so Y16 holds 120
     * * 90 = 10800 values.
     */
    private var mSrcW: Int = 120
    private var mSrcH: Int = 92
    private var mRefH: Int = 2

    /**
     * Runs in declaration order, before the properties below, so the bitmap and NativeCore use a
     * scale of 3 rather than the initial 1.
     */
    init {
        mDefaultScale = 3f
    }

    /**
     * Sized from mSrcW and mSrcH, which are initialised above, giving 11040 shorts, the size of
     * one gear's K matrix; changeR and initDeviceParam overwrite it.
     */
    private var mCurrKArray: ShortArray = ShortArray(mSrcW * mSrcH)
    private var mY16Array: ShortArray = ShortArray(mSrcW * (mSrcH - mRefH))
    /**
     * Receive buffer for the bulk K and curve transfers; no single read adds more than its 16384
     * bytes.
     */
    private val mOnePageMaxBuff: ByteArray = ByteArray(16384)



    override fun onCreate() {
        Log.d(TAG, "server onCreate")
        super.onCreate()
        // The manager must exist before register and before any USB read or write; the wrappers
        // below return null while it is absent.
        mUSBIrDeviceManager = USBIrDeviceManager(this)
        register()
        initRawEngine()
        // Fills the current K with 8192 everywhere as a starting value until a gear's real K
        // matrix is copied in.
        for (i in 0 until mSrcW * mSrcH) {
            mCurrKArray[i] = 8192
        }
        changePalette(Palette.IRON_RED)
        initShutterHandler()
    }

    /**
     * Starts the stream only when no worker is starting or running, so a second bind reuses the
     * running stream. Each bind returns a new LocalBinder that exposes this service instance.
     */
    override fun onBind(intent: Intent?): IBinder {
        isBindInit = false
        Log.d(TAG, "server  onBind isStratRawSuccess = $mThreadState")
        if (mThreadState == THREAD_READY) {
            startThreadPraseData()
        }

        return LocalBinder()
    }

    override fun onUnbind(intent: Intent): Boolean {
        Log.d(TAG, "onUnbind")
        isBindInit = false
        return super.onUnbind(intent)
    }

    override fun onRebind(intent: Intent) {
        Log.d(TAG, "onRebind")
        super.onRebind(intent)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A missing "status" extra counts as 1 (start). A null intent, as Android passes when it
        // restarts a sticky service, leaves status null, so neither branch below runs.
        val status =  if (intent != null) {intent.getIntExtra("status", 1)} else {null}
        Log.d(TAG, "onStartCommand status = $status")
        // From API 26 a foreground service needs a notification on a channel; the channel is
        // created (repeat calls are harmless) and notification id 1 is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val chan = NotificationChannel("access_log_channel", "channel_1",
                    NotificationManager.IMPORTANCE_DEFAULT)

            manager.createNotificationChannel(chan)
            val builder = Notification.Builder(this)
            val notification = builder.setChannelId("access_log_channel").build()
            startForeground(1,notification)
        }

        // Status 0 stops the stream and resets the gear to -1, so the next start re-applies a K
        // matrix and re-sends the change-R command.
        if (status != null && status == 0) {
            Log.d(TAG, "onStartCommand Constants.SERVER_STOP")
            stopRaw()
            mThreadState = THREAD_READY
            mCurrChangeRIndex = -1
        } else if (status != null && status == 1) {
            if (mThreadState == THREAD_READY) {
                Log.d(TAG, "startThreadPraseData")
                startThreadPraseData()
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        // The stream is stopped while the device is still open so STOP_X can reach it, and only
        // then is the device closed and the manager unregistered.
        stopRaw()
        closeIrUsbDevice()
        unregister()
        super.onDestroy()
    }


    fun setPraseVideoInterface(praseVideoInterface: PraseVideoInterface) {
        this.mPraseVideoInterface = praseVideoInterface
    }

    fun setBindInit() {
        isBindInit = false
    }


    /**
     * 初始化RawEngine
     */
    fun initRawEngine() {
        // Cleared so the first 25th-frame tick after this starts ShutterHandler again.
        isInitParam = false
        mRawEngine = RawEngine.Builder(object : RawEngine.RawInterface {
            // RawEngine pulls its raw bytes through this wrapper; a null result means there is no
            // USB manager.
            override fun read(data: ByteArray): Int? {
                return readIrUsbDevice(data)
            }

            override fun handleFrameBefore() {
            }

            @Throws(IOException::class)
            override fun handleFrameAfter(paramLine: ParamLine, frame: ShortArray) {

                // The latest parameter line replaces the fields returned by the fixedParamLine and
                // detectorRegister getters, so callers see the values of the most recent frame.
                mFixedParamLine = paramLine.fixedParamLine
                mDetectorRegister = mFixedParamLine.detectorRegister
                // Scene 1 renders with palette7 and reports the native point result through
                // callBackPalettePoint. Scene 2 renders with palette0 and reports through
                // callBackPaletteBodyPoint. Any other value renders with the user palette and
                // reports no points.
                if (MainApp.senceType == 1) {
                    mScenePaletteArray = IrUtils.palette2Array(MainApp.context!!, R.raw.palette7)
                    mPointArray = mNativeCore.convertXTohoughCamImagePoints(frame, mBitmap, mScenePaletteArray,
                            MainApp.isFlipy, MainApp.rotateDegree
                    )
                    if (null != mPraseVideoInterface) {
                        mPraseVideoInterface!!.callBackPalettePoint(mPointArray)
                    }
                } else if (MainApp.senceType == 2) {
                    mScenePaletteArray = IrUtils.palette2Array(MainApp.context!!, R.raw.palette0)
                    mPointArray = mNativeCore.convertXTohoughCamImageBodySigns(frame, mBitmap, mScenePaletteArray,
                            MainApp.isFlipy, MainApp.rotateDegree
                    )
                    if (null != mPraseVideoInterface) {
                        mPraseVideoInterface!!.callBackPaletteBodyPoint(mPointArray)
                    }

                } else {
                    mNativeCore.convertXToImage(frame, mBitmap, mPaletteArray, MainApp.isFlipy, MainApp.rotateDegree)
                }
                // mY16Array is reused, so every listener callback receives the same array and its
                // contents change on the next frame.
                mNativeCore.getCurrentY16(mY16Array)
                // A frame with shutterFlag 1 goes to NativeCore.updateB. Such frames never reach
                // callBackBitmap, which requires shutterFlag 0.
                if (mFixedParamLine.shutterFlag == 1) {
                    mNativeCore.updateB(frame)
                }

                if (null != mPraseVideoInterface) {
                    mPraseVideoInterface!!.callBackRecorderData(paramLine)
                }


                // Worked example: on frames 25, 50 and so on, the counter reaches a multiple of
                // 25, is reset, and the full data, gear and shutter steps below run.
                mFrameCount++
                if (mFrameCount % 25 == 0) {
                    mFrameCount = 0
                    if (null != mPraseVideoInterface) {
                        mPraseVideoInterface!!.callBackParseFinish(paramLine, frame, mY16Array)
                    }
                    if (null != mPraseVideoInterface) {
                        mPraseVideoInterface!!.callBackInitFinish()
                    }
                    // The gear is re-checked before shutter handling, so a gear change, which
                    // itself calls manualShutter, is in place before the control parameters are
                    // updated.
                    changeR(paramLine)
                    if (!isInitParam) {
                        isInitParam = true
                        // The first tick calibrates at once with a manual shutter and then starts
                        // timed shuttering at the device's timingShutterTime. Later ticks pass the
                        // latest temperatures and deltas to updateKeyParam2Control.
                        mShutterHandler?.manualShutter(paramLine.fixedParamLine.realtimeLenTemp)
                        mShutterHandler?.start(true, paramLine.customParamLine.timingShutterTime, paramLine.fixedParamLine.realtimeLenTemp)
                        Log.d(TAG, "mShutterHandler start")
                    } else {
                        mShutterHandler?.updateKeyParam2Control(true, paramLine.customParamLine.timingShutterTime,
                                paramLine.customParamLine.shutterFPATempDelta,
                                paramLine.customParamLine.shutterWithoutNucFPATempDelta,
                                paramLine.fixedParamLine.realtimeFpaTemp,
                                paramLine.fixedParamLine.realtimeLenTemp,
                                paramLine.fixedParamLine.realtimeShutterTemp
                        )
                    }
                }

                //8.返回圖像
                if (null != mBitmap && mFixedParamLine.shutterFlag == 0) {
                    // Skipped on frames where the shutter is closed, so clients only ever receive
                    // scene images.
                    if (null != mPraseVideoInterface) {
                        mPraseVideoInterface!!.callBackBitmap(mY16Array, mBitmap)
                    }
                }

            }

        })
                .setFrequency(25)
                .setRawHeadWidth(mSrcW)
                .setRawHeadHeight(1)
                .setRawWidth(mSrcW)
                .setRawHeight(mSrcH)
                .build()

    }

    /**
     * Picks the gear for the current FPA temperature and applies it if it differs from the current
     * one. With the built-in table and a current gear of 1, lineTemp 1400 lies between 1372 and
     * 2210 and is only 28 above 1372, so it stays at 1. At 1450 it is 78 above and moves to 2.
     * Coming down from gear 2 into that range, it keeps 2 while within 50 below 1372. Values at or
     * below the first entry give 0, and values at or above the last give mJwbNumber - 1.
     */
    private fun changeR(paramLine: ParamLine) {
        val lineTemp = paramLine.fixedParamLine.realtimeFpaTemp * 100
        var index = 0
        if (lineTemp <= mJwtTabArrShort!![0]) {
            index = 0
        } else if (lineTemp >= mJwtTabArrShort!![mJwbNumber - 1]) {
            index = mJwbNumber - 1
        } else {
            for (i in 1 until mJwbNumber) {
                if (lineTemp < mJwtTabArrShort!![i]) {
                    // 相邻档位之间留50的回差,避免来回切换
                    if (mCurrChangeRIndex == i - 1) {
                        index = if (lineTemp - mJwtTabArrShort!![i - 1] < 50) i - 1 else i
                    } else if (mCurrChangeRIndex == i + 1) {
                        index = if (mJwtTabArrShort!![i] - lineTemp < 50) i + 1 else i
                    } else {
                        index = i
                    }
                    break
                }
            }
        }

        // On a change, the gear's 11040-short slice starting at index * 11040 becomes the current
        // K. NativeCore and the device are told about the new gear, and a manual shutter
        // recalibrates for it.
        if (mCurrChangeRIndex != index) {
            System.arraycopy(mAllKArray, index * mSrcW * mSrcH, mCurrKArray, 0, mSrcW * mSrcH)
            mNativeCore.setCurrentK(mCurrKArray)
            mCurrChangeRIndex = index
            writeIrUsbDevice(UsbIrDeviceCommand.getChangeRCmd(mCurrChangeRIndex))
            mShutterHandler?.manualShutter(paramLine.fixedParamLine.realtimeLenTemp)
            Log.d(TAG, "ChangeR mCurrChangeRIndex = $mCurrChangeRIndex")
        }

    }


    /**
     * 开启解析线程。
     */
    fun startThreadPraseData() {
        // Cleared so shuttering restarts on the first 25th-frame tick of this run.
        isInitParam = false
        // Set before the thread starts, so a bind right after a start finds it and starts no second one.
        mThreadState = THREAD_STARTING
        // Opening the device, probing it, loading parameters and starting the stream all run on a
        // new thread. Every failure sets the state back to READY, so a later bind or start command
        // can retry.
        Thread(Runnable {
            //1.设置参数
            mCurrChangeRIndex = -1
            //2.打开设备
            openIrUsbDevice()
            //3.关闭快门,检测设备
            val usbRes = writeIrUsbDevice(UsbIrDeviceCommand.SHUTTER_OFF)
            // The probe accepts a count of 0 or more, while START_X below needs a count above 0.
            Log.d(TAG, "usbRes = $usbRes")
            if (usbRes != null && usbRes >= 0) {
                isFindUsb = true
                //4.获取参数
                val res = initDeviceParam()
                if (res == 0) {
                    //5.初始化成像数据
                    mNativeCore.start(mSrcW, mSrcH, mRefH, mDefaultScale)
                    // Hands NativeCore the gear table and all curves, with 1700 as the length of
                    // each curve.
                    mNativeCore.realTimeMeasureInit(mJwtTabArrShort!!, mJwbNumber.toInt(), mAllCurveShortArray!!,
                            mJwbNumber.toInt(), 1700
                    )
                    // Width is (92 - 2) * 3 = 270 and height is 120 * 3 = 360, so the image is
                    // laid out with the source rows and columns swapped.
                    mBitmap = Bitmap.createBitmap(
                            ((mSrcH - mRefH) * mDefaultScale).toInt(), (mSrcW * mDefaultScale).toInt(),
                            Bitmap.Config.ARGB_8888
                    )
                    //6.清空设备输入流
                    clearRead()
                    //7.开启Raw
                    val res1 = writeIrUsbDevice(UsbIrDeviceCommand.START_X)
                    // RawEngine starts and the state becomes STARTED only after the device
                    // acknowledges START_X.
                    if (res1 != null && res1 > 0) {
                        Log.d(TAG, "startRaw succ")
                        //8.开启解析线程
                        mRawEngine?.start()
                        mThreadState = THREAD_STARTED
                    } else {
                        mThreadState = THREAD_READY
                        Log.d(TAG, "startRaw fail")
                    }
                } else {
                    mThreadState = THREAD_READY
                    Log.d(TAG, "get device initparam failed")
                }
            } else {
                isFindUsb = false
                mThreadState = THREAD_READY
                Log.d(TAG, "usb device find failed")
            }

        }).start()
    }

    /**
     * Fills the gear table, all K matrices, the current K and all curves. Returns 0 on success and
     * -1 on failure, in which case the fields already assigned keep their new contents.
     */
    private fun initDeviceParam(): Int {
        //1.停止Raw
        writeIrUsbDevice(UsbIrDeviceCommand.STOP_X)
        // STOP_X is sent twice with a 100 ms pause, and then pending input is drained, before any
        // parameter request.
        OtherUtils.sleep(100L)
        //2.停止Raw
        writeIrUsbDevice(UsbIrDeviceCommand.STOP_X)
        //3.清空设备输入流
        clearRead()
        // Built-in module: four fixed gears loaded from assets. Each K asset must be exactly W*H*2
        // = 22080 bytes to fill kAll (88320). Each curve asset needs at least 3400 bytes.
        if (MainApp.innerMozuDevice) {
            // The four gear thresholds are fixed here and must match the four asset names loaded
            // below.
            mJwbNumber = 4
            mJwtTabArrShort = ShortArray(mJwbNumber.toInt())
            mJwtTabArrShort!![0] = 599
            mJwtTabArrShort!![1] = 1372
            mJwtTabArrShort!![2] = 2210
            mJwtTabArrShort!![3] = 3052
            //读取K矩陣
            mAllKArray = ShortArray(mJwbNumber * mSrcH * mSrcW)
            // Each asset is read whole; kAll is sized for four gears, so four 22080-byte files
            // fill it exactly.
            val k0 = readMeasureCurve(this, "k/599.raw", true)!!
            val k1 = readMeasureCurve(this, "k/1372.raw", true)!!
            val k2 = readMeasureCurve(this, "k/2210.raw", true)!!
            val k3 = readMeasureCurve(this, "k/3052.raw", true)!!
            val kAll = ByteArray(mJwbNumber * mSrcH * mSrcW * 2)
            System.arraycopy(k0, 0, kAll, 0, k0.size)
            System.arraycopy(k1, 0, kAll, k0.size, k1.size)
            System.arraycopy(k2, 0, kAll, k0.size + k1.size, k2.size)
            System.arraycopy(k3, 0, kAll, k0.size + k1.size + k2.size, k3.size)
            mNativeCore.convertByteArr2ShortArr(kAll, mAllKArray!!)
            // Gear 0 becomes the current K until changeR selects another one.
            System.arraycopy(mAllKArray!!, 0, mCurrKArray, 0, mSrcW * mSrcH)

            //读取变参曲线
            mAllCurveShortArray = ShortArray(mJwbNumber * 1700)
            // Only the first 3400 bytes (1700 shorts) of each curve asset are copied, giving 13600
            // bytes for four gears.
            val curve0 = readMeasureCurve(this, "curve/599.raw", true)!!
            val curve1 = readMeasureCurve(this, "curve/1372.raw", true)!!
            val curve2 = readMeasureCurve(this, "curve/2210.raw", true)!!
            val curve3 = readMeasureCurve(this, "curve/3052.raw", true)!!
            val curveAll = ByteArray(mJwbNumber * 1700 * 2)
            System.arraycopy(curve0, 0, curveAll, 0, 3400)
            System.arraycopy(curve1, 0, curveAll, 3400, 3400)
            System.arraycopy(curve2, 0, curveAll, 6800, 3400)
            System.arraycopy(curve3, 0, curveAll, 10200, 3400)
            mNativeCore.convertByteArr2ShortArr(curveAll, mAllCurveShortArray!!)
        } else {
            // Device path: gear count, table, serial number, K data and curves are requested in
            // that order, and each request must succeed before the next is sent.
            val start = System.currentTimeMillis()
            mJwbNumber = getJwTabNum()
            if (mJwbNumber <= 0) {
                Log.d(TAG, "mJwbNumber = NULL")
                return -1
            }
            Log.d(TAG, "mJwbNumber = $mJwbNumber")

            //同步机芯参数
            mJwtTabArrShort = ShortArray(mJwbNumber.toInt())
            val jwtTabArray = getJwTab(mJwbNumber.toInt()) ?: return -1
            mNativeCore.convertByteArr2ShortArr(jwtTabArray, mJwtTabArrShort!!)
            for (i in 0 until mJwbNumber) {
                Log.d(TAG, "mJwbNumber $i = " + mJwtTabArrShort!![i])
            }
            //同步序列号
            val srcArrayByte = getDeviceSn() ?: return -1
            // The serial bytes are converted as ASCII and stored app-wide through MainApp.
            MainApp.setDeviceSN(ByteUtils.bytesToAsciiString(srcArrayByte))
            //同步K
            mAllKArray = ShortArray(mJwbNumber * mSrcH * mSrcW)
            val allKArray = getAllKData(mJwbNumber.toInt()) ?: return -1
            mNativeCore.convertByteArr2ShortArr(allKArray, mAllKArray!!)
            // As in the built-in path, gear 0's K matrix is the starting current K.
            System.arraycopy(mAllKArray!!, 0, mCurrKArray, 0, mSrcW * mSrcH)

            //解析自动变参曲线
            mAllCurveShortArray = ShortArray(mJwbNumber * 1700)
            val curve = getAllCurveData(mJwbNumber.toInt()) ?: return -1
            mNativeCore.convertByteArr2ShortArr(curve, mAllCurveShortArray!!)
            val end = System.currentTimeMillis()
            Log.d(TAG, "TIMES =  " + (end - start))
        }
        return 0
    }

    /**
     * 切换颜色板,如果切换为用户自定义,则读取SDCARD下的自定义颜色板
     * @param palette Palette
     */
    fun changePalette(palette: Palette) {
        // Each palette maps to its own raw resource, and CUSTOM reads palette.raw from the custom
        // palette directory. The when expression has to stay exhaustive, so a new Palette value
        // needs a branch here.
        mCurrPaletteIndex = palette.index
        mPaletteArray = when (palette) {
            Palette.WHITE_HOT -> IrUtils.palette2Array(this, R.raw.palette0)
            Palette.FULGURITE -> IrUtils.palette2Array(this, R.raw.palette1)
            Palette.IRON_RED -> IrUtils.palette2Array(this, R.raw.palette2)
            Palette.HOT_IRON -> IrUtils.palette2Array(this, R.raw.palette3)
            Palette.MEDICAL -> IrUtils.palette2Array(this, R.raw.palette4)
            Palette.ARCTIC -> IrUtils.palette2Array(this, R.raw.palette5)
            Palette.RAINBOW1 -> IrUtils.palette2Array(this, R.raw.palette6)
            Palette.RAINBOW2 -> IrUtils.palette2Array(this, R.raw.palette7)
            Palette.BLACK_HOT -> IrUtils.palette2Array(this, R.raw.palette8)
            Palette.CUSTOM -> IrUtils.palette2Array(SDCardUtils.getCustomPalettePath(1, this) + "palette.raw")
        }
    }

    /**
     * 获取背景curve
     * @return curve
     */
    fun getAllArray(): ShortArray? {
        // Returns the curves of all gears (1700 shorts each); null until initDeviceParam has
        // loaded them.
        return mAllCurveShortArray
    }

    /**
     * 获取颜色数组
     * @return IntArray
     */
    fun getCurrPalette(): IntArray {
        return mPaletteArray
    }


    val currPaletteIndex: Int get() {
        return mCurrPaletteIndex
    }


    /**
     * 获取矫正系数
     */
    val detectorRegister: DetectorRegister get() {
        // Returns the register of the most recent frame, or a default instance before the first
        // frame.
        return mDetectorRegister
    }

    val fixedParamLine: FixedParamLine get() {
        return mFixedParamLine
    }

    /**
     * usb设备状态
     * @return  True 连接正常， False 连接失败
     */
    val usbStatus: Boolean get() {
        // Reflects only the last probe; stopRaw also sets it to false.
        return isFindUsb
    }


    /**
     * 获取当前R的档位
     * @return
     */
    fun getCurrentChangeR(): Short {
        // -1 until changeR has applied a gear after a start.
        return mCurrChangeRIndex.toShort()
    }


    /**
     * 获取RawEngine
     * @return RawEngine
     */
    val rawEngine: RawEngine? get() {
        return mRawEngine
    }

    val nativeCore: NativeCore? get() {
        return mNativeCore
    }

    val shutterHandler: ShutterHandler? get() {
        return mShutterHandler
    }


    fun getJwTabShortArr(): ShortArray? {
        return mJwtTabArrShort
    }


    val jwTabLength: Short? get() {
        return mJwbNumber
    }

    /**
     * Layout is the current gear's curve in [0, 1700), then a neighbour's curve in [1700, 3400),
     * then the gear table. The neighbour is gear 1 when the current gear is 0, otherwise the
     * previous gear. With 4 gears at gear 2, it copies from offsets 3400 and 1700 and returns 3404
     * shorts. Requires a gear to have been chosen (index 0 or more), and at least two gears when
     * the index is 0.
     */
    val twoCurveAndJwbShortArray: ShortArray get() {
        val curvesAndTab = ShortArray(mJwbNumber + 1700 * 2)
        System.arraycopy(mAllCurveShortArray, mCurrChangeRIndex * 1700, curvesAndTab, 0, 1700)
        if (mCurrChangeRIndex == 0) {
            System.arraycopy(mAllCurveShortArray, 1 * 1700, curvesAndTab, 1700, 1700)
        } else {
            System.arraycopy(mAllCurveShortArray, (mCurrChangeRIndex - 1) * 1700, curvesAndTab, 1700, 1700)
        }
        System.arraycopy(mJwtTabArrShort, 0, curvesAndTab, 1700 * 2, mJwbNumber.toInt())
        return curvesAndTab
    }

    //初始化快门回调
    private fun initShutterHandler() {
        // Begin and end only update isShuttering and notify the listener. The on, off, stop and
        // NUC callbacks each send one USB command.
        mShutterHandler = ShutterHandler(object : ShutterHandler.ShutterControl {
            override fun shutterBegin() {
                isShuttering = true
                if (null != mPraseVideoInterface) {
                    mPraseVideoInterface!!.beforeShutter()
                }
            }

            override fun shutterEnd(isNuc: Boolean) {
                isShuttering = false
                if (null != mPraseVideoInterface) {
                    mPraseVideoInterface!!.endShutter(isNuc)
                }
            }

            override fun shutterOn() {
                writeIrUsbDevice(UsbIrDeviceCommand.SHUTTER_ON)
            }

            override fun shutterOff() {
                writeIrUsbDevice(UsbIrDeviceCommand.SHUTTER_OFF)
            }

            override fun shutterStop() {
                writeIrUsbDevice(UsbIrDeviceCommand.SHUTTER_STOP)
            }

            override fun nuc() {
                writeIrUsbDevice(UsbIrDeviceCommand.DO_NUC)
            }
        })
    }


    fun register() {
        if (null != mUSBIrDeviceManager) {
            mUSBIrDeviceManager!!.register()
        }
    }

    fun unregister() {
        if (null != mUSBIrDeviceManager) {
            mUSBIrDeviceManager!!.unregister()
        }
    }

    fun openIrUsbDevice() {
        Log.d(TAG, "openIrUsbDevice")
        if (null != mUSBIrDeviceManager) {
            mUSBIrDeviceManager!!.openIrUsbDevice()
        }
    }

    fun closeIrUsbDevice() {
        Log.d(TAG, "closeIrUsbDevice")
        if (null != mUSBIrDeviceManager) {
            mUSBIrDeviceManager!!.closeIrUsbDevice()
        }
    }

    /**
     * Returns the manager's write result, or null when there is no manager; callers treat null the
     * same as a failed write.
     */
    fun writeIrUsbDevice(byteArray: ByteArray): Int? {
        if (null != mUSBIrDeviceManager) {
            return mUSBIrDeviceManager!!.writeIrUsbDevice(byteArray)
        }
        return null
    }

    fun readIrUsbDevice(byteArray: ByteArray): Int? {
        if (null != mUSBIrDeviceManager) {
            return mUSBIrDeviceManager!!.readIrUsbDevice(byteArray)
        }
        return null
    }

    /**
     * Ceiling division by the 51200-byte chunk size: for 4 gears, 4 * 11040 * 2 = 88320 bytes
     * needs 2 chunks.
     */
    private fun calcLargeReadCount(totalLen: Int): Int {
        return totalLen / 51200 + (if (totalLen % 51200 != 0) 1 else 0)
    }

    /**
     * Sends the count request and reads into a 32-byte buffer, retrying up to 10 more times while
     * a read fails. Only a reply of exactly 2 bytes is accepted, and its first short is the count.
     * Anything else returns 0, which initDeviceParam treats as failure.
     */
    private fun getJwTabNum(): Short {
        writeIrUsbDevice(UsbIrDeviceCommand.getJwTabNumCmd())
        val buffer = ByteArray(32)
        val arr = ShortArray(16)
        var usbRes = readIrUsbDevice(buffer)
        var loop = 0
        while (loop < 10 && (usbRes == null || usbRes < 0)) {
            usbRes = readIrUsbDevice(buffer)
            loop++
            Log.d(TAG, "get jpm num failed next")
        }

        Log.d(TAG, "get jpm num succ succ len = $usbRes")
        return if (usbRes != null && usbRes == 2) {
            mNativeCore.convertByteArr2ShortArr(buffer, arr)
            arr[0]
        } else {
            Log.d(TAG, "get jpm num failed")
            0.toShort()
        }
    }

    /**
     * A length of 0 returns null without sending any command.
     */
    fun getJwTab(jwTabLength: Int): ByteArray? {
        if (jwTabLength == 0) {
            return null
        }
        val cmd = UsbIrDeviceCommand.getJwTabCmd(jwTabLength)
        writeIrUsbDevice(cmd)
        val buffer = ByteArray(jwTabLength * 2)
        var usbRes: Int? = readIrUsbDevice(buffer)
        var loop = 0
        // Retries up to 10 times until a positive count arrives, else gives null; the table is 2
        // bytes per entry.
        while (usbRes == null || usbRes <= 0) {
            if (loop++ >= 10) return null
            usbRes = readIrUsbDevice(buffer)
        }
        return buffer
    }

    fun getDeviceSn(): ByteArray? {
        val cmd = UsbIrDeviceCommand.getDeviceSN()
        writeIrUsbDevice(cmd)
        val buffer = ByteArray(14)
        var usbRes: Int? = readIrUsbDevice(buffer)
        var loop = 0
        // The serial reply is read into a 14-byte buffer, again retried up to 10 times.
        while (usbRes == null || usbRes <= 0) {
            if (loop++ >= 10) return null
            usbRes = readIrUsbDevice(buffer)
        }
        return buffer
    }

    /**
     * Reads all K data in 51200-byte chunks. Chunk i requests 51201 bytes starting at page
     * START_PAGE_K + i * 25. Only the first 51200 bytes of each chunk are kept, and the joined
     * result is cut to totalLen. For 4 gears, two chunks fill 102400 bytes and 88320 of them are
     * returned.
     */
    private fun getAllKData(jwTabLength: Int): ByteArray? {
        val totalLen = jwTabLength * mSrcW * mSrcH * 2
        val cmdTimes = calcLargeReadCount(totalLen)
        val kArray = ByteArray(totalLen)
        val kTempLast = ByteArray(cmdTimes * 51200)
        Log.d(TAG, "cmdTims = $cmdTimes")
        for (i in 0 until cmdTimes) {
            var page: Short = UsbIrDeviceCommand.START_PAGE_K
            if (i > 0) {
                page = (page + i * 25).toShort()
            }
            val cmdRdDisk = UsbIrDeviceCommand.getKDiskDataCmd(page, 51201)
            //写数据读取指令
            writeIrUsbDevice(cmdRdDisk)

            val kTemp = ByteArray(51201)
            var usbRes: Int? = null
            var receivedIndex = 0
            var loop = 0
            // Failed, empty or null reads are retried; 10 of them in a row give null. The loop
            // ends once at least 51201 bytes have arrived. Each read adds at most 16384 bytes, the
            // size of mOnePageMaxBuff.
            while (receivedIndex < 51201) {
                //准备接收图像参数数据
                usbRes = readIrUsbDevice(mOnePageMaxBuff)
                if (usbRes == null || usbRes <= 0) {
                    if (loop++ >= 10) return null
                    continue
                }
                loop = 0
                Log.d(TAG, "K LEN = $usbRes")
                //保存图像参数数据
                System.arraycopy(mOnePageMaxBuff, 0, kTemp, receivedIndex, usbRes)

                receivedIndex += usbRes
                Log.d(TAG, "K receverIndex = $receivedIndex")
            }


            // The extra requested byte is dropped here, so the chunks join without gaps.
            System.arraycopy(kTemp, 0, kTempLast, i * 51200, 51200)
        }
        System.arraycopy(kTempLast, 0, kArray, 0, totalLen)
        return kArray
    }

    private fun getAllCurveData(jwTabLength: Int): ByteArray? {
        val totalLen = jwTabLength * 1700 * 2
        val curveArray = ByteArray(totalLen)


        // Unlike K, the curves come from one request of totalLen bytes, which is 13600 for 4
        // gears.
        val cmdRdDisk = UsbIrDeviceCommand.getDiskDataCmd(UsbIrDeviceCommand.START_PAGE_CURVE, 0.toShort(), totalLen)
        //写数据读取指令
        writeIrUsbDevice(cmdRdDisk)

        var receivedIndex = 0
        var usbRes: Int? = null
        var loop = 0
        // As with K, failed reads are retried until totalLen bytes have been collected, and 10
        // in a row give null.
        while (receivedIndex < totalLen) {
            //准备接收图像参数数据
            usbRes = readIrUsbDevice(mOnePageMaxBuff)
            if (usbRes == null || usbRes <= 0) {
                if (loop++ >= 10) return null
                continue
            }
            loop = 0
            Log.d(TAG, "curve LEN = $usbRes")
            //保存图像参数数据
            System.arraycopy(mOnePageMaxBuff, 0, curveArray, receivedIndex, usbRes)
            receivedIndex += usbRes
            Log.d(TAG, "curve receverIndex = $receivedIndex")
        }

        return curveArray
    }


    /**
     * 清空设备接收数据流，停止Raw前后请调用
     */
    private fun clearRead() {
        // Starts at 0 so the loop runs at least once, and ends only when a read returns exactly
        // -1. Null and any other count, including 0, keep it reading.
        var usbRes: Int? = 0
        while (usbRes == null || usbRes != -1) {
            usbRes = readIrUsbDevice(mOnePageBuff)
            Log.d(TAG, "CLEAR READ")
        }
    }

    /**
     * 停止解析线程
     */
    fun stopRaw() {
        // Does nothing in READY, but does run while a start is still in progress (STARTING).
        Log.d(TAG, "ready stopRaw")
        if (mThreadState == THREAD_READY) {
            return
        }
        Log.d(TAG, "stopRaw")
        //1.停止Raw
        val usbRes = writeIrUsbDevice(UsbIrDeviceCommand.STOP_X)
        // The result of STOP_X is only logged, and the shutdown goes ahead whether or not the
        // device acknowledged it.
        if (usbRes != null && usbRes > 0) {
            Log.d(TAG, "stopRaw succ")
        } else {
            Log.d(TAG, "stopRaw fail")
        }
        //2.停止快门线程
        if (mShutterHandler?.getIsRunning()!!) {
            // ShutterHandler is stopped only if it is running, but its NUC timing is reset either
            // way.
            mShutterHandler?.stop()
        }
        mShutterHandler?.setNucTimeReset()
        //3.停止解析线程
        mRawEngine?.stop()
        // RawEngine stops before NativeCore, so the frame callback stops using the native state
        // before it is stopped.
        mNativeCore.stop()

        //4.状态重置回初始状态
        mThreadState = THREAD_READY
        isFindUsb = false
    }

    /**
     * A null or empty path returns null. If opening or reading throws IOException, the fixed asset
     * "curve-20_150_s_1.raw" is read instead, and null is returned only if that fails too.
     */
    private fun readMeasureCurve(context: Context, curveFilePath: String?, isAssets: Boolean): ByteArray? {
        if (curveFilePath == null || "" == curveFilePath) {
            return null
        }
        var curveRAW: ByteArray? = null
        try {
            var inputStream: InputStream?
            inputStream = if (isAssets) {
                context.assets.open(curveFilePath)
            } else {
                val curveF = File(curveFilePath)
                FileInputStream(curveF)
            }
            curveRAW = readMeasureCurve(inputStream)
        } catch (e: IOException) {
            e.printStackTrace()
            try {
                val inputStream = context.assets.open("curve-20_150_s_1.raw")
                curveRAW = readMeasureCurve(inputStream)
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
        }

        return curveRAW
    }

    /**
     * Sizes the array from available() and fills it with a single read call; on an exception it
     * tries the same once more. A null stream gives null.
     */
    private fun readMeasureCurve(inputStream: InputStream?): ByteArray? {
        var curveRAW: ByteArray? = null
        if (inputStream != null) {
            try {
                curveRAW = ByteArray(inputStream.available())
                inputStream.read(curveRAW)
            } catch (e: Exception) {
                e.printStackTrace()
                if (inputStream != null) {
                    try {
                        curveRAW = ByteArray(inputStream.available())
                        inputStream.read(curveRAW)
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }

                }
            }

        }
        return curveRAW
    }


    /**
     * 接收回调
     */
    interface PraseVideoInterface {
        /**
         * 初始化完成
         */
        fun callBackInitFinish()

        /**
         * 回调录像数据
         */
        @Throws(IOException::class)
        fun callBackRecorderData(paramLine: ParamLine)

        /**
         * 回调原始数据
         * @param paramLine ParamLine expand data
         * @param rawArray Short[] D[]
         * @param y16Array Short[] Y[]
         */
        fun callBackParseFinish(paramLine: ParamLine, rawArray: ShortArray, y16Array: ShortArray)

        /**
         * 回调图像
         * @param y16Array Short[] Y[]
         * @param praseBitmap Bitmap
         */
        @Throws(IOException::class)
        fun callBackBitmap(y16Array: ShortArray, praseBitmap: Bitmap?)

        /**
         * Receives the NativeCore point result for scene type 1 on each frame.
         */
        fun callBackPalettePoint(palettePoint: IntArray)

        /**
         * Receives the NativeCore body-sign result for scene type 2 on each frame.
         */
        fun callBackPaletteBodyPoint(palettePoint: IntArray)

        /**
         * 快门开始
         */
        fun beforeShutter()

        /**
         * 快门结束
         * @param isNuc Boolean True：NUC事件， False：矫正事件
         */
        fun endShutter(isNuc: Boolean)
    }

    /**
     * Gives clients bound within the same process a direct reference to this service, through
     * which they set the listener and read state.
     */
    inner class LocalBinder : Binder() {

        val service: PraseVideoServer get() {
            return this@PraseVideoServer
        }

    }

    companion object {
        private const val TAG = "PraseVideoServer"
    }
}
