/*
 * Shows saved thermal pictures from the local gallery in a pager and lets the user recolour,
 * analyse, share or delete the one on screen. Loading goes through NativeCore in a fixed order:
 * openFile, then reads of EXIF, the raw Y16 frame, parameters, two curves with a table, and
 * analysers, then closeFile. ImageTimeCalcTempUtils turns those arrays into overall and
 * per-analyser temperatures. Palette choices render the Y16 frame into bitmaps with one of ten
 * 256-entry colour tables, the tenth read from a custom .raw file whose path updateUi builds from
 * the file name. saveAll writes the JPEG and every native block back into the same file.
 */
package com.selvino.mobileir.mobileirparts.analyser.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.valvatec.modules.analyser.ManagerAnalyser
import com.valvatec.modules.analyser.bean.AnalyserBean
import com.valvatec.modules.analyser.inter.AnalysersInterface
import com.valvatec.modules.coloredtape.Isotherm
import com.nostra13.universalimageloader.core.ImageLoader
import com.selvino.mobileir.mobileirparts.MainApp
import com.selvino.mobileir.mobileirparts.R
import com.selvino.mobileir.mobileirparts.album.activity.AlbumActivity
import com.selvino.mobileir.mobileirparts.album.activity.VisImageActivity
import com.selvino.mobileir.mobileirparts.album.adapter.ImagePagerAdapter
import com.selvino.mobileir.mobileirparts.analyser.adapter.PaletteModel
import com.selvino.mobileir.mobileirparts.analyser.helper.DrawBitmapMarkHelper
import com.selvino.mobileir.mobileirparts.analyser.popupwindow.PalettePopupWindow
import com.selvino.mobileir.mobileirparts.base.BaseActivity
import com.selvino.mobileir.mobileirparts.db.GuideFile
import com.selvino.mobileir.mobileirparts.db.dbhelper.GuideFileHelper
import com.selvino.mobileir.mobileirparts.dialog.DialogAbandonChange
import com.selvino.mobileir.mobileirparts.dialog.DialogCircleProgress
import com.selvino.mobileir.mobileirparts.dialog.DialogShare
import com.selvino.mobileir.mobileirparts.home.view.AnalyserIfrCameraShow
import com.selvino.mobileir.mobileirparts.jni.Analyser
import com.selvino.mobileir.mobileirparts.jni.EqualLine
import com.selvino.mobileir.mobileirparts.jni.ExifParameter
import com.selvino.mobileir.mobileirparts.jni.ImageMeasure
import com.selvino.mobileir.mobileirparts.jni.ImageParam
import com.selvino.mobileir.mobileirparts.jni.ImageReturnParam
import com.selvino.mobileir.mobileirparts.jni.MeasureParam
import com.selvino.mobileir.mobileirparts.jni.NativeCore
import com.selvino.mobileir.mobileirparts.login.utils.MD5Utils
import com.selvino.mobileir.mobileirparts.login.utils.SharePreferenceUtil
import com.selvino.mobileir.mobileirparts.thread.RunSingleThread
import com.selvino.mobileir.mobileirparts.utils.BaseDataTypeConvertUtils
import com.selvino.mobileir.mobileirparts.utils.ConvertAnalyserUtil
import com.selvino.mobileir.mobileirparts.utils.FileUtils
import com.selvino.mobileir.mobileirparts.utils.ImageFileCache
import com.selvino.mobileir.mobileirparts.utils.ImageTimeCalcTempUtils
import com.selvino.mobileir.mobileirparts.utils.IrUtils
import com.selvino.mobileir.mobileirparts.utils.SDCardUtils
import com.selvino.mobileir.mobileirparts.utils.ScreenUtils
import com.selvino.mobileir.mobileirparts.utils.StringUtils
import com.selvino.mobileir.mobileirparts.utils.judgeNotchUtils
import com.selvino.mobileir.mobileirparts.view.HighLowCursorMarkShow
import com.selvino.mobileir.mobileirparts.view.popup.CustomPalettePopupWindow
import com.selvino.mobileir.mobileirparts.view.popup.InfoPopup
import com.selvino.mobileir.mobileirparts.yun.NetWorkStateUtils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback

import java.io.File

import okhttp3.Call

/**
 * Also the click target for the buttons of the cloud delete dialog, which are dispatched in
 * onClick by view id.
 */
class AnalyzeActivity : BaseActivity(), View.OnClickListener {


    /**
     * Index into localDbFileList of the picture on screen; getCurrentGuideFile, delect and
     * onResume all read it.
     */
    private var currentSelectPage: Int = 0
    /**
     * Absolute path of the open picture, set by initAnalyze and reused by saveAll as the place to
     * rewrite the file.
     */
    private lateinit var filePath: String
    /**
     * Set only by initAnalyze, so initHighLowView and saveAll need initAnalyze to have run first.
     */
    private lateinit var guideFile: GuideFile
    /**
     * Path of the custom palette .raw file for the current picture, rebuilt by updateUi; its
     * existence decides whether the tenth palette is a real table.
     */
    private var path: String = ""
    /**
     * First 19 characters of the full file name; used as the custom palette file name and handed
     * to the custom palette editor.
     */
    private var ifrRawName: String = ""
    private lateinit var mDrawBitmapMarkHelper: DrawBitmapMarkHelper
    internal var ifrFile: File? = null
    private lateinit var mBitmapSave: Bitmap
    /**
     * Companion visible-light image; updateUi derives it from the thermal path and the vis button
     * only opens it when it exists.
     */
    private var visFile: File? = null
    private var palettlePath: String? = null

    private var currentGuideFile: GuideFile? = null
    /**
     * Gallery records shown by the pager; deletion removes entries from this same list before
     * handing it back to the adapter.
     */
    private var localDbFileList: MutableList<GuideFile>? = ArrayList()
    internal var shareDialog: DialogShare? = null
    private var mViewPager: ViewPager? = null
    private var delectDialog: DialogAbandonChange? = null
    private var mImagePagerAdapter: ImagePagerAdapter? = null
    private val TAG = "AnalyzeActivity"
    internal lateinit var mContext: Context
    /**
     * The Y16 frame is 90 by 120 samples; every display bitmap is 3 times that, 270 by 360 pixels.
     */
    private val mY16Width = 90
    private val mY16Height = 120
    /**
     * Table of jwbLength shorts cut from the end of the combined curve block in initImageInfo.
     */
    private lateinit var mJwbShortArray: ShortArray
    private var mExifParameter = ExifParameter()
    /**
     * Overall extremes of the frame in degrees, filled by initImageInfo and shown by the high/low
     * marker.
     */
    private var maxTemp: Float = 0.toFloat()
    private var minTemp: Float = 0.toFloat()
    private var mImageReturnParam = ImageReturnParam()
    private var mImageParam = ImageParam()
    private var mMeasureParam = MeasureParam()
    /**
     * Raw frame, 90 * 120 = 10800 shorts, filled by getFileY16Info and rendered by every
     * imageY16ToBitmap call.
     */
    private lateinit var mY16Arrays: ShortArray
    /**
     * False when the file stores a manual mapping; then the dimming Y16 bounds below limit the
     * colour range of every render.
     */
    @Volatile private var isAutoMapping = true

    /* 手动属性 */
    private var dimmingMaxT: Float = 0.toFloat()
    /**
     * Manual mapping bounds in degrees, read as tenths from the file and written back as tenths by
     * saveAll.
     */
    private var dimmingMinT: Float = 0.toFloat()
    /**
     * Raw Y16 values at the overall extremes.
     */
    private var maxY16: Short = 0
    private var minY16: Short= 0
    /**
     * Y16 bounds passed to imageY16ToBitmap; computed from dimmingMaxT and dimmingMinT only for
     * manual mapping.
     */
    private var dimmingMaxY16: Short = 0
    private var dimmingMinY16: Short = 0


    /**
     * Raw bytes of the two curves and the table, kept so saveAll can write exactly what was read.
     */
    private lateinit var mTwoCurveAndJwTabByteArray: ByteArray
    private lateinit var mTwoCurveAndJwTabShortArray: ShortArray
    /**
     * Built by initImageInfo over the arrays above; calcAnalysersTemp and initHighLowView read its
     * results.
     */
    private lateinit var mImageTimeCalcTempUtils: ImageTimeCalcTempUtils

    private var screenWidth: Int = 0
    private lateinit var mCustomPalettePopupWindow: CustomPalettePopupWindow
    private lateinit var mPalettePopupWindow: PalettePopupWindow

    private lateinit var mPaletteNameArr: Array<String>
    private lateinit var mNativeCore: NativeCore // 初始化c lib
    private lateinit var mBitmap: Bitmap // 显示彩色图的bitmap
    private lateinit var mCustomBitmap: Bitmap // 自定义的bitmap
    private lateinit var mCustomPaletteBitmap: Bitmap

    private var imgVisIv: ImageView? = null
    private var imgAnalyzeIv: ImageView? = null

    private var back: ImageView? = null
    private var shareIv: ImageView? = null
    private var delectIv: ImageView? = null
    private var infoIv: ImageView? = null
    private var navCamera: TextView? = null
    private var fileName: TextView? = null
    private var dialog: Dialog? = null
    private var LoginToken: String? = null
    private var MD5: String? = null
    private var checkBox: CheckBox? = null
    private var infoPopup: InfoPopup? = null
    private lateinit var mPaletteArrayArray: Array<IntArray>
    private lateinit var mPaletteBitmapArray: Array<Bitmap>
    /**
     * Set once a custom palette has been changed; both branches of updatePaletteModelList build
     * the same ten entries.
     */
    private var isShowTenPalettePopup = false
    private lateinit var mHighLowCursorMarkShow: HighLowCursorMarkShow
    /**
     * Background thread started by initAnalyze; saveAll quits it before rewriting the file.
     */
    private lateinit var mRunInOtherHandler: RunSingleThread
    /**
     * Tracks whether the palette list popup is up, so the pager, the analyze button, the image
     * touch and onPause can dismiss it.
     */
    private var isPalettePopupWindowShowing = false

    // 文件删除进度条
    private var delectFileDp: DialogCircleProgress? = null

    /**
     * Palette in use: 0 to 8 are the built-in tables, 9 is the custom table.
     */
    private var currentPaletteIndex: Int = 0
    /**
     * Each curve holds 1700 shorts, matching the slices copied out of the combined block.
     */
    private var mCurrCurveShortArray: ShortArray = ShortArray(1700)
    private var mNearCurveShortArray: ShortArray = ShortArray(1700)
    /**
     * Colour table for the current palette; 256 entries, one per rendered level.
     */
    private var paletteArray = IntArray(256)
    private var customPaletteArray = IntArray(256)
    private var filePaletteName: String? = null

    private var registerState: Boolean = false
    /**
     * Guards onWindowFocusChanged so the analysers are read once per picture; page changes and
     * deletion clear it to load the next picture.
     */
    private var isFirstLoad: Boolean = false

    private val equalLine: EqualLine = EqualLine()

    private val mIsotherm: Isotherm = Isotherm()
    private var paletteModelList: ArrayList<PaletteModel> = ArrayList()
    /**
     * Twenty integers parsed from the record's comma-separated paletteArrayListPoint and passed to
     * the mark drawing in saveAll.
     */
    private var paletteCameraPoint: IntArray = IntArray(20)

    private var mAnalysersInterfaceList: ArrayList<AnalysersInterface>? = null
    private lateinit var mManagerAnalyser: ManagerAnalyser

    /**
     * Looks up the system dimension by name; a device without it yields id 0 and this returns 0.
     */
    private val navBarHeight: Int
        get() {
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
        }

    /**
     * Order matters: initView creates the views and delete dialog, initAnalyserManager needs the
     * analyser view, init loads the list and NativeCore, setListener wires them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.parseColor("#000000")
        }
        mContext = this
        // On a notch screen the status bar stays visible in black instead of being hidden.
        if (judgeNotchUtils.hasNotchScreen(this)) {//如果支持刘海
            changeStatusBarTextImgColor(false)
            window.statusBarColor = Color.BLACK
        } else {
            hideStatusBar()
        }
        initView()
        initAnalyserManager()
        init()
        setListener()
    }

    fun initView() {
        back = findViewById(R.id.image_back)
        infoIv = findViewById(R.id.info_tv)
        shareIv = findViewById(R.id.img_share)

        imgVisIv = findViewById(R.id.img_vis)
        imgAnalyzeIv = findViewById(R.id.img_analyze)

        delectIv = findViewById(R.id.img_delect)
        mViewPager = findViewById(R.id.image_viewpager)
        navCamera = findViewById(R.id.nav_camera)
        fileName = findViewById(R.id.file_name)

        // Built here after mContext was set in onCreate, since the dialog takes the context.
        delectDialog = DialogAbandonChange(resources.getString(R.string.sure2delete), R.layout.dialog_delete, mContext)
        screenWidth = ScreenUtils.getScreenWidth(this)
        val frameLayout = findViewById<FrameLayout>(R.id.frame_layout)
        val SurfaceParams = frameLayout.layoutParams
        SurfaceParams.width = screenWidth
        // Height is 4/3 of the width; a 1080 px screen gives 1080 / 3.0 * 4 = 1440 px.
        SurfaceParams.height = (screenWidth / 3.0f * 4).toInt()
        frameLayout.layoutParams = SurfaceParams


        val fraLayout = findViewById<FrameLayout>(R.id.analyze_image_frame_layout)
        val fraLayoutParams = fraLayout.layoutParams as FrameLayout.LayoutParams
        fraLayoutParams.width = screenWidth
        fraLayoutParams.height = (screenWidth / 3.0f * 4).toInt()
        fraLayoutParams.gravity = Gravity.CENTER
        fraLayout.layoutParams = fraLayoutParams

    }

    /**
     * 初始化 分析工具类
     */
    private fun initAnalyserManager() {
        // The manager owns the analyser list that is drawn, measured and saved with the picture.
        mManagerAnalyser = ManagerAnalyser()
        val mAnalyserCameraShow = findViewById<View>(R.id.analyser_show) as AnalyserIfrCameraShow
        // The analyser view works in bitmap coordinates, 270 by 360, the size of the rendered
        // frame.
        mAnalyserCameraShow.initAnalyser(mManagerAnalyser,
                intArrayOf((mY16Width * 3.0f).toInt(), (mY16Height * 3.0f).toInt()))
        // Hands the manager a callback that reruns calcAnalysersTemp over every analyser.
        mManagerAnalyser.setContainViewInfo(mContext, AnalyserRemoveListener(Runnable { calcAnalysersTemp() }),
                (mY16Width * 3.0f).toInt(), (mY16Height * 3.0f).toInt(),
                findViewById<View>(R.id.analyser_show) as AnalyserIfrCameraShow)

        // Keeps the manager's own list; clearing allAnalyser later also empties this reference.
        mAnalysersInterfaceList = mManagerAnalyser.allAnalyser
    }

    private fun init() {
        // The pager must sit in a RelativeLayout; the cast throws otherwise.
        var layoutParams = mViewPager?.layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = ScreenUtils.getScreenWidth(mContext)
        // Integer arithmetic: a 1081 px width gives 1081 * 4 / 3 = 1441.
        layoutParams.height = layoutParams.width * 4 / 3

        mViewPager?.layoutParams = layoutParams
        localDbFileList = GuideFileHelper.getInstance().allDescByTime
        mImagePagerAdapter = ImagePagerAdapter(this, localDbFileList)
        mViewPager?.adapter = mImagePagerAdapter
        // The caller must pass ifr_name; assigning a missing extra to a non-null String throws.
        var ifrName: String = intent.getStringExtra("ifr_name")
        // Picks the page whose record name matches; if none matches the first page is kept.
        getCurrentSelectPage(ifrName)
        mNativeCore = NativeCore()
        shareDialog = DialogShare(resources.getString(R.string.shareto), R.layout.dialog_share, mContext)
    }

    /**
     * Opens the current picture natively, loads bitmaps, parameters and the high/low marker, then
     * closes it; any open result other than 2 deletes the file and its record and finishes the
     * activity.
     */
    private fun initAnalyze() {
        var filePathStr: String = SDCardUtils.getGuideFilePath(currentGuideFile!!, 0, mContext)
        ifrFile = File(filePathStr)
        filePath = ifrFile!!.absolutePath
        // Same record as currentGuideFile, looked up again by currentSelectPage.
        guideFile = getCurrentGuideFile()!!
        Log.d(TAG, "filePath==" + filePath)
        var openResult: Long = mNativeCore.openFile(filePath)
        if (openResult == 2L) {
            // 初始化读取退板里面的信息，到bitmap中
            initBitmapAndPaletteArray()
            initImageInfo()
            initHighLowView()

            // Everything needed has been copied into fields, so the native file is closed right
            // away.
            mNativeCore.closeFile()
        } else {
            Toast.makeText(applicationContext, R.string.open_pic_failed, Toast.LENGTH_SHORT).show()
            // The unreadable file is removed from storage, the database and the pager before
            // finishing.
            SDCardUtils.deleteFile(guideFile, this)
            GuideFileHelper.getInstance().deleteFile(guideFile)
            notifyDataChanged()
            finish()
        }
        mDrawBitmapMarkHelper = DrawBitmapMarkHelper(mContext)
        // 开启后台线程
        mRunInOtherHandler = RunSingleThread()
        mRunInOtherHandler.start()
    }

    /**
     * Draws the high and/or low temperature cursor chosen by the record: highlowType 1 shows high,
     * 2 low, 3 both; 0, null or any other value shows none.
     */
    private fun initHighLowView() {
        // Old markers are removed first so repeated calls never stack them.
        findViewById<FrameLayout>(R.id.analyser_high_low_cursor_mark_show).removeAllViews()
        var isNeedShowHighLowCursor = false
        var isHighTemp = false
        var isLowTemp = false

        val highlowType = guideFile.highlowType
        if (highlowType != null && highlowType == 0) {
        } else if (highlowType == 1) {
            isHighTemp = true
            isLowTemp = false
            isNeedShowHighLowCursor = true
        } else if (highlowType == 2) {
            isHighTemp = false
            isLowTemp = true
            isNeedShowHighLowCursor = true
        } else if (highlowType == 3) {
            isHighTemp = true
            isLowTemp = true
            isNeedShowHighLowCursor = true
        }
        if (isNeedShowHighLowCursor) {
            var image_height = mImageReturnParam.imageMeasure.image_height
            var image_width = mImageReturnParam.imageMeasure.image_width
            // The marker maps image coordinates to the 4:3 display area of screenWidth by
            // screenWidth * 4 / 3.
            mHighLowCursorMarkShow = HighLowCursorMarkShow(this,
                    0, image_width, image_height, screenWidth, (screenWidth / 3.0f * 4).toInt())
            // Needs initImageInfo to have run calcOverallTemperatureAndPoint, or these points are
            // not set.
            val minTempPoint: PointF = mImageTimeCalcTempUtils.overallMinTemperaturePoint
            val maxTempPoint: PointF = mImageTimeCalcTempUtils.overallMaxTemperaturePoint
            // Values are shown with one decimal, for example 36.54 as 36.5.
            var highTempStr = BaseDataTypeConvertUtils.float2StrWithOneDecimal(maxTemp)
            var lowTempStr = BaseDataTypeConvertUtils.float2StrWithOneDecimal(minTemp)

            mHighLowCursorMarkShow.setMarkInfo(maxTempPoint, minTempPoint, highTempStr, lowTempStr, isHighTemp, isLowTemp)
            val highLowMarkShowLayout = findViewById<View>(R.id.analyser_high_low_cursor_mark_show) as FrameLayout
            highLowMarkShowLayout.addView(mHighLowCursorMarkShow)
        }
    }

    /**
     * 初始化 显示的 空的bitmap 和对应的颜色列表
     * 10 个颜色列表
     */
    private fun initBitmapAndPaletteArray() {
        mBitmap = Bitmap.createBitmap((mY16Width * 3.0f).toInt(), (mY16Height * 3.0f).toInt(), Bitmap.Config.ARGB_8888)
        mBitmapSave = Bitmap.createBitmap((mY16Width * 3.0f).toInt(), (mY16Height * 3.0f).toInt(), Bitmap.Config.ARGB_8888)
        // One preview bitmap per built-in palette, nine in all, used by updatePaletteModelList.
        mPaletteBitmapArray = Array(9, {
            Bitmap.createBitmap((mY16Width * 3.0f).toInt(), (mY16Height * 3.0f).toInt(), Bitmap.Config.ARGB_8888)
        })
        mY16Arrays = ShortArray(mY16Width * mY16Height)

        mPaletteArrayArray = arrayOf(IrUtils.palette2Array(mContext, R.raw.palette0),
                IrUtils.palette2Array(mContext, R.raw.palette1),
                IrUtils.palette2Array(mContext, R.raw.palette2),
                IrUtils.palette2Array(mContext, R.raw.palette3),
                IrUtils.palette2Array(mContext, R.raw.palette4),
                IrUtils.palette2Array(mContext, R.raw.palette5),
                IrUtils.palette2Array(mContext, R.raw.palette6),
                IrUtils.palette2Array(mContext, R.raw.palette7),
                IrUtils.palette2Array(mContext, R.raw.palette8),
                IrUtils.palette2Array(path))

        // Names are indexed like the tables, so index 9 names the custom palette.
        mPaletteNameArr = resources.getStringArray(R.array.palette_name)


    }

    /**
     * 将 imageMeasure 转化为 mMeasureParam
     *
     */
    fun convertImageMeasureToMeasureParam(imageMeasure: ImageMeasure) {
        mMeasureParam.realTimeTs = imageMeasure.realTimeTs
        mMeasureParam.realTimeTfpa = imageMeasure.realTimeTfpa
        mMeasureParam.realTimeTlen = imageMeasure.realTimeTlen
        mMeasureParam.lastShutterTs = imageMeasure.lastShutterTs
        mMeasureParam.lastShutterTfpa = imageMeasure.lastShutterTfpa
        mMeasureParam.lastShutterTlen = imageMeasure.lastShutterTlen
        mMeasureParam.changRTfpgIndex = imageMeasure.changRTfpgIndex
        mMeasureParam.emiss = imageMeasure.emiss
        mMeasureParam.hum = imageMeasure.hum
        mMeasureParam.distance = imageMeasure.distance
        mMeasureParam.reflectT = imageMeasure.reflectT
        mMeasureParam.ks = imageMeasure.ks
        mMeasureParam.k0 = imageMeasure.k0
        mMeasureParam.k1 = imageMeasure.k1
        mMeasureParam.k2 = imageMeasure.k2
        mMeasureParam.k3 = imageMeasure.k3
        mMeasureParam.k4 = imageMeasure.k4
        mMeasureParam.k5 = imageMeasure.k5
        mMeasureParam.b = imageMeasure.b
        mMeasureParam.kf = imageMeasure.kf
        mMeasureParam.tref = imageMeasure.tref
        mMeasureParam.jwbLength = imageMeasure.jwbLength
        mMeasureParam.avgB = imageMeasure.avgB
        mMeasureParam.kj = imageMeasure.kj
    }


    /**
     * Reads all blocks of the native file, which must already be open, then derives temperatures
     * and the mapping state from them.
     */
    fun initImageInfo() {
        Log.d(TAG, "initImageInfo")
        mNativeCore.getFileExifInfo(mExifParameter)
        mNativeCore.getFileY16Info(mY16Arrays)
        mNativeCore.getFileParamInfo(mImageReturnParam)
        var jwbLength = mImageReturnParam.imageMeasure.jwbLength
        // 新建jwb 的长度
        mJwbShortArray = ShortArray(jwbLength.toInt())
        // 两条曲线（各 1700）加上 jwb 表的长度
        val twoCurveAndJwLength = 3400 + jwbLength
        mTwoCurveAndJwTabByteArray = ByteArray(twoCurveAndJwLength * 2)
        mTwoCurveAndJwTabShortArray = ShortArray(twoCurveAndJwLength)
        mNativeCore.getFileTwoCurveAndJwTabInfo(mTwoCurveAndJwTabByteArray)
        // The native side turns the byte block into shorts; the three copies below then split it
        // by offset.
        mNativeCore.convertByteArr2ShortArr(mTwoCurveAndJwTabByteArray, mTwoCurveAndJwTabShortArray)
        // Shorts 0 to 1699 are the current curve, 1700 to 3399 the near curve, 3400 onward the
        // table.
        System.arraycopy(mTwoCurveAndJwTabShortArray, 0, mCurrCurveShortArray, 0, 1700)
        System.arraycopy(mTwoCurveAndJwTabShortArray, 1700, mNearCurveShortArray, 0, 1700)
        System.arraycopy(mTwoCurveAndJwTabShortArray, 3400, mJwbShortArray, 0, jwbLength.toInt())
        mImageParam = mImageReturnParam.imageParam
        convertImageMeasureToMeasureParam(mImageReturnParam.imageMeasure)
        // The palette saved in the file decides the starting colours.
        currentPaletteIndex = mImageParam.palette_index
        // Indexes 0 to 9 pick a table; a larger index keeps the previous paletteArray.
        if (currentPaletteIndex <= 9)
            paletteArray = mPaletteArrayArray[currentPaletteIndex]
        mCustomBitmap = ImageFileCache.getBitmap(mContext, R.drawable.custom_pic)
        mCustomPaletteBitmap = Bitmap.createBitmap((mY16Width * 3.0f).toInt(), (mY16Height * 3.0f).toInt(), Bitmap.Config.ARGB_8888)
        // Shares the arrays and the measure parameter with this class, so later changes to them
        // affect its results.
        mImageTimeCalcTempUtils = ImageTimeCalcTempUtils(mY16Arrays, mCurrCurveShortArray, mNearCurveShortArray, mJwbShortArray, jwbLength.toInt(), mMeasureParam, mNativeCore)
        mImageTimeCalcTempUtils.calcOverallTemperatureAndPoint()
        maxTemp = mImageTimeCalcTempUtils.overallMaxTemperature
        minTemp = mImageTimeCalcTempUtils.overallMinTemperature
        maxY16 = mImageTimeCalcTempUtils.overallMaxY16
        minY16 = mImageTimeCalcTempUtils.overallMinY16



        // Only a stored value of 1 switches to manual mapping; 0 or any other value means
        // automatic.
        isAutoMapping = mImageParam.manual_mapping != 1
        if (!isAutoMapping) {
            // a manual mapping keeps its saved range (0.1 degrees) and its Y16 values
            dimmingMaxT = mImageParam.tmax_mapping / 10f
            dimmingMinT = mImageParam.tmin_mapping / 10f
            // The native call turns a temperature into a Y16 on the current curve, and avgB shifts
            // it to the frame's offset; for example tmax_mapping 356 gives 35.6 degrees before
            // conversion.
            dimmingMaxY16 = (mNativeCore.imageGetY16(mCurrCurveShortArray, 1700, dimmingMaxT, mMeasureParam) + mMeasureParam.avgB).toShort()
            dimmingMinY16 = (mNativeCore.imageGetY16(mCurrCurveShortArray, 1700, dimmingMinT, mMeasureParam) + mMeasureParam.avgB).toShort()
        }
    }

    /**
     * 计算每个分析对象的最高、最低、平均温度，并刷新显示
     */
    private fun calcAnalysersTemp() {
        for (analyser in mManagerAnalyser.allAnalyser) {
            mImageTimeCalcTempUtils.calcVideoAnalyserTemperature(analyser)
            val analyserEntity = analyser.analyserEntity
            analyserEntity.tempMax = mImageTimeCalcTempUtils.analyserMaxTemp
            analyserEntity.tempMin = mImageTimeCalcTempUtils.analyserMinTemp
            analyserEntity.tempAvg = mImageTimeCalcTempUtils.analyserAvgTemp
            analyserEntity.maxTempPoint = mImageTimeCalcTempUtils.analyserMaxPointF
            analyserEntity.minTempPoint = mImageTimeCalcTempUtils.analyserMinPointF
            // Pushes the new values back to the analyser, which is given true as its second
            // argument.
            analyser.setAnalyserEntity(analyserEntity, true)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Log.d(TAG, "onAttachedToWindow()")
    }

    /**
     * Runs its body once per picture: reopens the file, reloads bitmaps and parameters, reads the
     * stored analysers and adds them to the manager.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        Log.d(TAG, "onWindowFocusChanged()")

        if (!isFirstLoad) {
            isFirstLoad = true

            // 读取当前图片 的分析器
            val analysersList = ArrayList<Analyser>()
            // The open result is not checked here, unlike in initAnalyze.
            mNativeCore.openFile(SDCardUtils.getGuideFilePath(currentGuideFile!!, 0, mContext))
            initBitmapAndPaletteArray()
            initImageInfo()
            // The list is filled by the native reader, then converted to beans the manager
            // understands.
            mNativeCore.getFileAnalysersInfo(analysersList)
            mNativeCore.closeFile()

            for (analyser in analysersList) {
                var analyserBean: AnalyserBean = ConvertAnalyserUtil.convertAnalyser2AnalyserBean(analyser)
                mManagerAnalyser.addAnalyser(analyserBean)
            }
        }
    }

    /**
     * Rebuilds the ten entries for the palette popup, rendering each built-in table with the
     * current mapping and marking the entry equal to currentPaletteIndex as selected.
     */
    private fun updatePaletteModelList() {
        paletteModelList.clear()
        // Checked on each rebuild, so a palette file created by the editor shows up next time.
        val hasCustomPalette = File(path).exists()
        if (isShowTenPalettePopup) {

            val mPaletteBitmapArrayLength = mPaletteBitmapArray.size
            for (i in 0 until mPaletteBitmapArrayLength) {
                mNativeCore.imageY16ToBitmap(mY16Arrays, 3.0f, mPaletteBitmapArray[i],
                        equalLine, dimmingMaxY16, dimmingMinY16, isAutoMapping, mPaletteArrayArray[i])
                Log.d(TAG, "isShowTenPalettePopup i==" + i + "currentPaletteIndex==" + currentPaletteIndex)
                if (i == currentPaletteIndex)
                    paletteModelList.add(PaletteModel(mPaletteNameArr[i], mPaletteBitmapArray[i], true, false))
                else
                    paletteModelList.add(PaletteModel(mPaletteNameArr[i], mPaletteBitmapArray[i], false, false))
            }

            // With a custom file the tenth preview uses its table; without one it uses the current
            // paletteArray.
            if (hasCustomPalette) {
                customPaletteArray = IrUtils.palette2Array(path)
                mNativeCore.imageY16ToBitmap(mY16Arrays, 3.0f, mCustomPaletteBitmap, equalLine, dimmingMaxY16, dimmingMinY16, isAutoMapping, customPaletteArray)
            } else
                mNativeCore.imageY16ToBitmap(mY16Arrays, 3.0f, mCustomPaletteBitmap, equalLine, dimmingMaxY16, dimmingMinY16, isAutoMapping, paletteArray)
            // For the tenth entry: index 9 with a file shows the rendered preview selected; index
            // 9 without a file shows the placeholder mCustomBitmap selected; otherwise the same
            // images unselected.
            if (currentPaletteIndex == 9 && hasCustomPalette) {
                paletteModelList.add(PaletteModel(mPaletteNameArr[9], mCustomPaletteBitmap, true, hasCustomPalette))
            } else if (currentPaletteIndex == 9) {
                paletteModelList.add(PaletteModel(mPaletteNameArr[9], mCustomBitmap, true, hasCustomPalette))
            } else {
                if (hasCustomPalette)
                    paletteModelList.add(PaletteModel(mPaletteNameArr[9], mCustomPaletteBitmap, false, hasCustomPalette))
                else
                    paletteModelList.add(PaletteModel(mPaletteNameArr[9], mCustomBitmap, false, hasCustomPalette))
            }
        } else {
            val mPaletteBitmapArrayLength = mPaletteBitmapArray.size
            for (i in 0 until mPaletteBitmapArrayLength) {
                mNativeCore.imageY16ToBitmap(mY16Arrays, 3.0f, mPaletteBitmapArray[i],
                        equalLine, dimmingMaxY16, dimmingMinY16, isAutoMapping, mPaletteArrayArray[i])
                if (i == currentPaletteIndex)
                    paletteModelList.add(PaletteModel(mPaletteNameArr[i], mPaletteBitmapArray[i], true, false))
                else
                    paletteModelList.add(PaletteModel(mPaletteNameArr[i], mPaletteBitmapArray[i], false, false))
            }
            if (hasCustomPalette) {
                customPaletteArray = IrUtils.palette2Array(path)
                mNativeCore.imageY16ToBitmap(mY16Arrays, 3.0f, mCustomPaletteBitmap, equalLine, dimmingMaxY16, dimmingMinY16, isAutoMapping, customPaletteArray)
            } else
                mNativeCore.imageY16ToBitmap(mY16Arrays, 3.0f, mCustomPaletteBitmap, equalLine, dimmingMaxY16, dimmingMinY16, isAutoMapping, paletteArray)
            if (currentPaletteIndex == 9 && hasCustomPalette) {
                paletteModelList.add(PaletteModel(mPaletteNameArr[9], mCustomPaletteBitmap, true, hasCustomPalette))
            } else if (currentPaletteIndex == 9) {
                paletteModelList.add(PaletteModel(mPaletteNameArr[9], mCustomBitmap, true, hasCustomPalette))
            } else {
                if (hasCustomPalette)
                    paletteModelList.add(PaletteModel(mPaletteNameArr[9], mCustomPaletteBitmap, false, hasCustomPalette))
                else
                    paletteModelList.add(PaletteModel(mPaletteNameArr[9], mCustomBitmap, false, hasCustomPalette))
            }
        }

    }

    /**
     * Builds both popups, renders the current palette to the main image and wires the listeners;
     * called again whenever the custom palette changes.
     */
    private fun initPalette() {
        updatePaletteModelList()
        mCustomPalettePopupWindow = CustomPalettePopupWindow(mContext, mNativeCore, path, mY16Arrays, ifrRawName)
        mPalettePopupWindow = PalettePopupWindow(mContext, paletteModelList)
        // Measured up front so the popup has a size before it is first shown.
        mPalettePopupWindow.contentView.measure(0, 0)
        mPalettePopupWindow.setCurrentPalette(currentPaletteIndex)
        // 显示保存的伪彩色图片
        if (currentPaletteIndex == mPaletteArrayArray.size) {
            mNativeCore.imageY16ToBitmap(mY16Arrays, 3.0f, mBitmap, equalLine, dimmingMaxY16, dimmingMinY16, isAutoMapping, paletteArray)
        } else {

            mNativeCore.imageY16ToBitmap(mY16Arrays, 3.0f, mBitmap, equalLine, dimmingMaxY16, dimmingMinY16, isAutoMapping, mPaletteArrayArray[currentPaletteIndex])
        }
        val analyze_Image_View = findViewById<View>(R.id.analyze_image) as ImageView
        analyze_Image_View.setImageBitmap(mBitmap)

        // Positions 0 to 8 apply a built-in table; position 9 applies the custom table if its file
        // exists, otherwise opens the custom palette editor.
        mPalettePopupWindow.setPaletteListener(object : PalettePopupWindow.PaletteListener {
            override fun onItemClick(position: Int) {
                findViewById<FrameLayout>(R.id.frame_layout).visibility = View.VISIBLE
                findViewById<ViewPager>(R.id.image_viewpager).visibility = View.GONE
                val isExistCustom = File(path).exists()
                // With ten tables the range is 0 to 8.
                if (position >= 0 && position < mPaletteArrayArray.size - 1) {
                    currentPaletteIndex = position
                    mNativeCore.imageY16ToBitmap(mY16Arrays, 3.0f, mBitmap, equalLine, dimmingMaxY16,
                            dimmingMinY16, isAutoMapping, mPaletteArrayArray[currentPaletteIndex])
                    val analyzeImageView = findViewById<View>(R.id.analyze_image) as ImageView
                    analyzeImageView.setImageBitmap(mBitmap)
                    findViewById<FrameLayout>(R.id.frame_layout).visibility = View.VISIBLE
                    mPalettePopupWindow.setCurrentPalette(currentPaletteIndex)
                    // Writes the new palette into the file before the pager images are refreshed,
                    // so the refresh shows the new colours.
                    saveAll()
                    notifyDataChanged()
                } else if (position == mPaletteArrayArray.size - 1) {
                    if (isExistCustom) {
                        Log.d(TAG, "onItemClick== isExistCustom=" + isExistCustom)
                        currentPaletteIndex = position
                        mNativeCore.imageY16ToBitmap(mY16Arrays, 3.0f, mBitmap, equalLine, dimmingMaxY16,
                                dimmingMinY16, isAutoMapping, mPaletteArrayArray[currentPaletteIndex])
                        val analyzeImageView = findViewById<View>(R.id.analyze_image) as ImageView
                        analyzeImageView.setImageBitmap(mBitmap)
                        findViewById<FrameLayout>(R.id.frame_layout).visibility = View.VISIBLE
                        mPalettePopupWindow.setCurrentPalette(currentPaletteIndex)
                        saveAll()
                        notifyDataChanged()
                    } else {
                        Log.d(TAG, "currentPaletteIndex = 9")
                        currentPaletteIndex = 9
                        mCustomPalettePopupWindow.setMapping(equalLine, dimmingMaxY16, dimmingMinY16, isAutoMapping)
                        mCustomPalettePopupWindow.showAtLocation(findViewById<ImageView>(R.id.info_tv), Gravity.CENTER,
                                0, 0)
                        // The editor gets the current mapping before being shown so its preview
                        // matches the main image.
                        mCustomPalettePopupWindow.reset()
                    }
                }
            }

            override fun onPaletteCustomImage(position: Int) {
                Log.d(TAG, "initPalette== onPaletteCustomImage")
                currentPaletteIndex = 9
                mCustomPalettePopupWindow.setMapping(equalLine, dimmingMaxY16, dimmingMinY16, isAutoMapping)
                mCustomPalettePopupWindow.showAtLocation(findViewById<ImageView>(R.id.info_tv),
                        Gravity.CENTER, 0, 0)
                mCustomPalettePopupWindow.reset()
            }
        })
        // When the editor confirms, the frame is rendered with the edited table; only if the table
        // really changed is everything reloaded, the popup reopened at index 9 and the file saved.
        mCustomPalettePopupWindow.setListener(object : CustomPalettePopupWindow.CustomPaletteChangedListener {
            override fun onCustomPaletteChanged() {
                Log.d(TAG, "onCustomPaletteChanged")
                paletteArray = mCustomPalettePopupWindow.getPaletteArray()
                mNativeCore.imageY16ToBitmap(mY16Arrays, 3.0f, mBitmapSave, equalLine, dimmingMaxY16, dimmingMinY16,
                        isAutoMapping, paletteArray)
                mCustomPalettePopupWindow.dismiss()
                if (mCustomPalettePopupWindow.isChangedPalette()) {
                    isShowTenPalettePopup = true
                    mCustomPaletteBitmap = mBitmapSave
                    mPalettePopupWindow.dismiss()

                    // Re-reads the picture, which reloads mPaletteArrayArray and with it the new
                    // custom table from path.
                    initAnalyze()
                    // initAnalyze finishes the activity when the file cannot be opened, so nothing
                    // more is done then.
                    if (isFinishing) return
                    currentPaletteIndex = 9
                    initPalette()
                    mPalettePopupWindow.setCurrentPalette(9)
                    val analyzeImageView = findViewById<View>(R.id.analyze_image) as ImageView
                    analyzeImageView.setImageBitmap(mCustomPaletteBitmap)
                    mPalettePopupWindow.showAtLocation(findViewById<LinearLayout>(R.id.bottom_layout), Gravity.BOTTOM or Gravity.RIGHT, screenWidth,
                            resources.getDimensionPixelSize(R.dimen.top_bar_height) * 5 / 4)

                    saveAll()
                    notifyDataChanged()
                }


            }
        })
    }

    /**
     * Sends the file through the system chooser: type 0 as an image, type 1 as a video; any other
     * type or a null record does nothing.
     */
    internal fun share() {
        val type = currentGuideFile?.type
        if (type != null && type == 0) {
            // A file URI of the thermal file itself, so shared pictures carry the embedded data.
            val uri = Uri.fromFile(ifrFile)
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "image/*"
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            startActivity(Intent.createChooser(intent, mContext.getString(R.string.share_to)))
        } else if (type != null && type == 1) {
            val uri = Uri.fromFile(ifrFile)
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "video/*"
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            startActivity(Intent.createChooser(intent, mContext.getString(R.string.share_to)))
        }
    }


    /**
     * Same as share but the intent names a fixed component of another installed app; a missing app
     * makes the start fail.
     */
    internal fun shareWXpy() {
        val type = currentGuideFile?.type
        if (type != null && type == 0) {
            val uri = Uri.fromFile(ifrFile)
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.type = "image/*"
            val comp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI")
            intent.component = comp
            startActivity(Intent.createChooser(intent, mContext.getString(R.string.share_picture)))
        } else if (type != null && type == 1) {
            val uri = Uri.fromFile(ifrFile)
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "video/*"
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            val comp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI")
            intent.component = comp
            startActivity(Intent.createChooser(intent, mContext.getString(R.string.share_video)))
        }
    }

    /**
     * Same pattern as shareWXpy with a different fixed component.
     */
    internal fun shareQQ() {
        val type = currentGuideFile?.type
        if (type != null && type == 0) {
            val uri = Uri.fromFile(ifrFile)
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.type = "image/*"
            val comp = ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity")
            intent.component = comp
            startActivity(Intent.createChooser(intent, mContext.getString(R.string.share_picture)))
        } else if (type != null && type == 1) {
            val uri = Uri.fromFile(ifrFile)
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "video/*"
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            val comp = ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity")
            intent.component = comp
            startActivity(Intent.createChooser(intent, mContext.getString(R.string.share_video)))
        }
    }


    /**
     * Same pattern as shareWXpy with another activity of the same app.
     */
    internal fun shareWXpyq() {
        val type = currentGuideFile?.type
        if (type != null && type == 0) {

            val uri = Uri.fromFile(ifrFile)
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.type = "image/*"
            val comp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI")
            intent.component = comp
            startActivity(Intent.createChooser(intent, mContext.getString(R.string.share_picture)))
        } else if (type != null && type == 1) {

            val uri = Uri.fromFile(ifrFile)
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "video/*"
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            val comp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI")
            intent.component = comp
            startActivity(Intent.createChooser(intent, mContext.getString(R.string.share_video)))
        }
    }

    /**
     * Wires all buttons, the pager and the image touch; it runs after init so the views and
     * dialogs already exist.
     */
    private fun setListener() {
        back?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@AnalyzeActivity.finish()
            }
        })


        infoIv?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                infoPopup?.showAtLocation(infoIv, Gravity.CENTER, 0, 0)
            }
        })
        navCamera?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                val intent = Intent(mContext, AlbumActivity::class.java)
                startActivity(intent)
                finish()
            }
        })
        shareIv?.setOnClickListener(ShareButtonListener(this))
        imgVisIv?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                // visFile is set by updateUi, which onResume runs before the user can tap.
                if (visFile!!.exists()) {
                    val visPath = visFile!!.absolutePath
                    val intent = Intent()

                    intent.setClass(mContext, VisImageActivity::class.java)
                    intent.putExtra("VIS_PATH", visPath)
                    startActivity(intent)

                }
            }
        })


        delectIv?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {

                delectIv?.setImageResource(R.drawable.delect_normal01)
                // A registered user with a network connection gets the dialog that can also delete
                // the cloud copy; otherwise only the local confirmation is shown.
                registerState = SharePreferenceUtil.getRegisterState(MainApp.getContext()!!)
                if (registerState && NetWorkStateUtils.isNetworkConnected(mContext)) {
                    deleteYunSynch()

                } else {
                    localDelect()
                }
            }
        })

        mViewPager?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            // Any swipe closes the palette popup and re-enables the buttons disabled while it was
            // open.
            override fun onPageScrollStateChanged(arg0: Int) {
                if (isPalettePopupWindowShowing) {
                    isPalettePopupWindowShowing = false
                    imgAnalyzeIv?.setImageResource(R.drawable.pic_filter_normal)
                    clickAnalyzeFalse()
                    mPalettePopupWindow.dismiss()
                }
            }

            override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {
            }

            // Moving to another picture refreshes the record, info popup and file paths, then
            // reloads that picture's analysers.
            override fun onPageSelected(position: Int) {
                currentSelectPage = position
                currentGuideFile = getCurrentGuideFile()
                mImagePagerAdapter?.setCurrentPosition(currentSelectPage)
                infoPopup?.showInfo(currentGuideFile!!)

                updateUi()
                // the analysers of the picture now shown are loaded, so saveAll writes back its own
                mManagerAnalyser.allAnalyser.clear()
                findViewById<FrameLayout>(R.id.analyser_show).removeAllViews()
                isFirstLoad = false
                onWindowFocusChanged(hasWindowFocus())
            }
        })
        // Toggles the palette popup; opening it reloads the picture and palettes and disables vis,
        // delete and share until it closes.
        imgAnalyzeIv?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(arg0: View) {
                findViewById<FrameLayout>(R.id.frame_layout).visibility = View.GONE
                findViewById<ViewPager>(R.id.image_viewpager).visibility = View.VISIBLE
                if (isPalettePopupWindowShowing) {
                    isPalettePopupWindowShowing = false
                    imgAnalyzeIv?.setImageResource(R.drawable.pic_filter_normal)
                    clickAnalyzeFalse()
                    mPalettePopupWindow.dismiss()
                } else {

                    imgAnalyzeIv?.setImageResource(R.drawable.pic_filter)
                    clickAnalyzeTrue()
                    findViewById<FrameLayout>(R.id.frame_layout).visibility = View.GONE
                    findViewById<ViewPager>(R.id.image_viewpager).visibility = View.VISIBLE
                    initAnalyze()
                    if (isFinishing) return
                    initPalette()
                    mPalettePopupWindow.updateData(paletteModelList)
                    if (!isPalettePopupWindowShowing) {
                        isPalettePopupWindowShowing = true
                        mPalettePopupWindow.showAtLocation(findViewById<LinearLayout>(R.id.bottom_layout), Gravity.BOTTOM or Gravity.END, 0,
                                resources.getDimensionPixelSize(R.dimen.top_bar_height) * 5 / 4)
                    }
                }
            }

        })

        val tempConView = findViewById<View>(R.id.analyze_image)
        // Returning false leaves the event unconsumed, so the view still handles it after the
        // popup is closed.
        tempConView.setOnTouchListener(@SuppressLint("ClickableViewAccessibility")
        object : View.OnTouchListener {
            override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
                imgAnalyzeIv?.setImageResource(R.drawable.pic_filter_normal)
                clickAnalyzeFalse()
                findViewById<FrameLayout>(R.id.frame_layout).visibility = View.GONE
                findViewById<ViewPager>(R.id.image_viewpager).visibility = View.VISIBLE
                if (isPalettePopupWindowShowing) {
                    isPalettePopupWindowShowing = false
                    mPalettePopupWindow.dismiss()
                }
                return false
            }
        })
    }

    /**
     * Local delete behind a confirmation dialog; cancelling only restores the icon.
     */
    private fun localDelect() {
        delectDialog?.show(object : DialogAbandonChange.DialogNormalClickListener {
            override fun onDialogNormalOkBtnClick() {
                delectDialog?.dismiss()
                findViewById<ImageView>(R.id.img_delect).setImageResource(R.drawable.delect)
                delect()
            }


            override fun onDialogNormalCancelBtnClick() {
                findViewById<ImageView>(R.id.img_delect).setImageResource(R.drawable.delect)
            }
        })
    }

    private fun deleteYunSynch() {

        showDeleteYunSynchDiag()
    }

    /**
     * The cancel and OK buttons both route to this activity's onClick; the checkbox decides
     * whether the cloud copy is deleted too.
     */
    private fun showDeleteYunSynchDiag() {
        dialog = Dialog(mContext, R.style.My_Theme_Dialog_Alert)
        val inflater = LayoutInflater.from(mContext)
        val NoticeView = inflater.inflate(R.layout.dialog_yun_synch_delete_layout, null)
        NoticeView.findViewById<View>(R.id.dialog_cancle_button).setOnClickListener(this)
        NoticeView.findViewById<View>(R.id.delete_ok_button).setOnClickListener(this)
        checkBox = NoticeView.findViewById<View>(R.id.checkbox) as CheckBox
        dialog!!.setContentView(NoticeView)
        // Without a window the dialog is left unshown.
        val dialogWindow = dialog!!.window ?: return
        dialogWindow.setGravity(Gravity.CENTER)
        val lp = dialogWindow.attributes
        val dimensId = R.dimen.dialog_width
        val width = resources.getDimensionPixelOffset(dimensId)

        lp.width = width
        dialogWindow.attributes = lp
        dialog!!.show()
    }

    /**
     * Deletes the picture at currentSelectPage from storage, its custom palette .raw, its database
     * record and the list; the pager then shows the next record at the same index.
     */
    private fun delect() {
        if (localDbFileList != null && localDbFileList!!.size > currentSelectPage) {
            val guideFile = localDbFileList!![currentSelectPage]
            SDCardUtils.deleteFile(guideFile, mContext)
            val type = guideFile.type

            if (type != null && type == 0) {
                // Type 0 gets prefix IMG and type 1 prefix VID; the resulting name locates the
                // palette file and is hashed for the server request.
                filePaletteName = String.format("IMG%s", guideFile.name)
            } else if (type != null && type == 1) {
                filePaletteName = String.format("VID%s", guideFile.name)
            }
            palettlePath = SDCardUtils.getCustomPalettePath(1, mContext) + filePaletteName + ".raw"
            val palettleFile = File(palettlePath!!)
            if (palettleFile.exists()) {
                palettleFile.delete()
            }
            GuideFileHelper.getInstance().deleteFile(guideFile)
            // Removing at the same index makes the following record take its place: deleting page
            // 2 of 5 leaves page 2 showing the old page 3.
            localDbFileList?.removeAt(currentSelectPage)
            // Hash kept in a field for deletelocalAndyunfile, which runs right after this.
            MD5 = MD5Utils.md5(filePaletteName)
        }
        // An empty gallery leaves nothing to show, so the activity closes.
        if (localDbFileList != null && localDbFileList!!.size == 0) {
            finish()
        } else {
            mImagePagerAdapter?.setDelete()
            mImagePagerAdapter?.setData(localDbFileList)
            currentGuideFile = getCurrentGuideFile()
            updateUi()
            // the picture now shown may be another one: its own analysers are loaded
            mManagerAnalyser.allAnalyser.clear()
            findViewById<FrameLayout>(R.id.analyser_show).removeAllViews()
            isFirstLoad = false
            onWindowFocusChanged(hasWindowFocus())
        }
    }

    /**
     * Scans the whole list, so if two records share the name the last one wins.
     */
    private fun getCurrentSelectPage(ifrName: String) {
        val size = localDbFileList!!.size
        for (i in 0 until size) {
            val name = localDbFileList?.get(i)?.name
            if (name == ifrName) {
                currentSelectPage = i
            }
        }
    }

    /**
     * Returns null when the list is null or the index is past its end.
     */
    private fun getCurrentGuideFile(): GuideFile? {
        if (localDbFileList != null) {
            if (localDbFileList!!.size > currentSelectPage) {
                return localDbFileList!![currentSelectPage]
            }
        }
        return null
    }

    /**
     * Derives every path and label from the current record; it must run before initAnalyze,
     * initBitmapAndPaletteArray or the vis button use ifrFile, visFile or path.
     */
    private fun updateUi() {
        val filePathStr = SDCardUtils.getGuideFilePath(currentGuideFile!!, 0, mContext)
        ifrFile = File(filePathStr)

        val visPath = StringUtils.getVisPathByIfrPath(ifrFile!!.absolutePath)
        visFile = File(visPath)

        val ifrName = SDCardUtils.getGuideFullFileName(currentGuideFile!!, 0)
        Log.d(TAG, "ifrName==" + ifrName)
        // Needs a full name of at least 19 characters, or subSequence throws.
        ifrRawName = ifrName.subSequence(0, 19).toString()
        path = SDCardUtils.getCustomPalettePath(1, mContext) + ifrRawName + ".raw"
        // Characters 8 to 9 and 10 to 11 of the name are shown as month and day.
        val month = ifrName.substring(8, 10)
        val day = ifrName.substring(10, 12)
        fileName?.text = month + "月" + day + "日"
        infoPopup?.setGuideFile(currentGuideFile!!)
        val type = currentGuideFile?.type
        // Videos hide both the visible-light button and the analyze button.
        if (type != null && type == 1) {//视频
            imgVisIv?.visibility = View.GONE
            imgAnalyzeIv?.visibility = View.GONE
        } else {
            if (visFile!!.exists()) {
                imgVisIv?.visibility = View.VISIBLE
            } else {
                imgVisIv?.visibility = View.GONE
            }
            imgAnalyzeIv?.visibility = View.VISIBLE
        }

    }

    /**
     * Clears the image loader's memory cache so the rewritten file is decoded again instead of
     * served from memory.
     */
    private fun notifyDataChanged() {
        ImageLoader.getInstance().clearMemoryCache()
        mImagePagerAdapter?.setDelete()
        mImagePagerAdapter?.notifyDataSetChanged()
    }

    /**
     * Handles the buttons of the cloud delete dialog; a checked box deletes local and cloud
     * copies, an unchecked one only the local copy.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.delete_ok_button -> {
                delectIv?.setImageResource(R.drawable.delect_normal)
                dialog?.dismiss()
                if (checkBox!!.isChecked) {
                    deletelocalAndyunfile()
                } else
                    delect()
            }
            R.id.dialog_cancle_button -> {
                delectIv?.setImageResource(R.drawable.delect_normal)
                dialog?.dismiss()
            }
        }
    }

    /**
     * Runs the local delete first because it sets MD5, then posts the session token and that hash
     * to the server; a response closes the progress dialog if one is showing.
     */
    private fun deletelocalAndyunfile() {


        delect()
        // The progress dialog is shown only when one exists and is not already up.
        if (delectFileDp != null && !delectFileDp!!.isShowing) {
            delectFileDp!!.show()
        }
        LoginToken = SharePreferenceUtil.getToken(MainApp.getContext()!!)
        OkHttpUtils.post()
                .url(com.selvino.mobileir.mobileirparts.Constants.SERVER_URL + "/v1/gallery/deletefile")
                .addParams("token", LoginToken)
                .addParams("hash", MD5)
                .build()
                .execute(object : StringCallback() {
                    override fun onResponse(s: String, i: Int) {
                        if (delectFileDp != null && delectFileDp!!.isShowing) {
                            delectFileDp!!.cancel()
                        }
                    }

                    override fun onError(call: Call, e: Exception, i: Int) {}
                })
    }

    /**
     * The current record must exist here, since InfoPopup and updateUi receive it unchecked.
     */
    override fun onResume() {
        Log.d(TAG, "onResume()")
        currentGuideFile = getCurrentGuideFile()
        infoPopup = InfoPopup(mContext, currentGuideFile!!)
        updateUi()
        // Moves the pager to the page chosen from the ifr_name extra or by the latest selection.
        mViewPager?.currentItem = currentSelectPage
        super.onResume()
    }

    /**
     * Disables vis, delete and share while the palette popup is open; clickAnalyzeFalse undoes it.
     */
    private fun clickAnalyzeTrue() {
        imgVisIv?.isClickable = false
        delectIv?.isClickable = false
        shareIv?.isClickable = false
    }

    private fun clickAnalyzeFalse() {
        imgVisIv?.isClickable = true
        delectIv?.isClickable = true
        shareIv?.isClickable = true
    }

    /**
     * Saves the palette in the database and rewrites the picture: the marked bitmap becomes a new
     * JPEG at filePath, then the native blocks are appended again.
     */
    private fun saveAll() {
        guideFile.setPalette(currentPaletteIndex)
        GuideFileHelper.getInstance().updateFile(guideFile)

        // The background thread is stopped before the file it may use is deleted.
        mRunInOtherHandler.quit(true)

        mNativeCore.closeFile()
        val file = File(filePath)
        if (file.exists())
            file.delete()
        // Needs at least 20 comma-separated integers; fewer throw an index error and a non-number
        // throws NumberFormatException.
        val paletteArrayListPoint: String = guideFile.paletteArrayListPoint
        val split = paletteArrayListPoint.split(",")
        for (i in 0..19) {
            paletteCameraPoint[i] = Integer.parseInt(split[i])
        }

        // 读取当前图片 的分析器
        val mViewPagerLayout = findViewById<View>(R.id.image_viewpager) as ViewPager
        val mAnalyserCameraShow = findViewById<View>(R.id.analyser_show) as AnalyserIfrCameraShow
        val highLowCursorMarkShowLayout = findViewById<View>(R.id.analyser_high_low_cursor_mark_show) as FrameLayout
        val type: Int = guideFile.highlowType
        // Draws the analysers and high/low marks onto the palette bitmap; the result is what
        // becomes the visible JPEG.
        var drawBitmap = mDrawBitmapMarkHelper.drawMarkOnIrBitmap(mBitmap, mManagerAnalyser.allAnalyser, highLowCursorMarkShowLayout, mAnalyserCameraShow, highLowCursorMarkShowLayout, type, paletteCameraPoint, true)

        FileUtils.saveBitmap2JpegFile(drawBitmap, filePath)

        mImageParam.palette_index = currentPaletteIndex
        // Temperatures are stored in tenths as integers, so 36.5 becomes 365.
        mImageParam.iso_hightemperature = (mIsotherm.highTemperature * 10).toInt()
        mImageParam.iso_lowtemperature = (mIsotherm.lowTemperature * 10).toInt()
        mImageParam.iso_color = mIsotherm.color
        mImageParam.iso_othercolor = mIsotherm.otherColor

        // A manual mapping saves its bounds in tenths too, the same unit initImageInfo divides by
        // 10 when reading.
        if (isAutoMapping) {
            // 自动映射
            mImageParam.manual_mapping = 0
        } else {
            mImageParam.manual_mapping = 1
            mImageParam.tmax_mapping = (dimmingMaxT * 10).toInt()
            mImageParam.tmin_mapping = (dimmingMinT * 10).toInt()
        }

        // Only a return of 1 reopens the file to add the parameter, frame, curve and analyser
        // blocks; any other return leaves just the JPEG.
        val ret = mNativeCore.saveFileWithExifInfo(filePath, mExifParameter)
        if (ret == 1L) {

            mNativeCore.openFile(filePath)
            mNativeCore.createFileParamInfo(mImageParam, mImageReturnParam.imageMeasure)
            mNativeCore.setFileY16Info(mY16Arrays)
            // Writes the same bytes that initImageInfo read, so the curves and table are
            // unchanged.
            mNativeCore.setFileTwoCurveAndJwTabInfo(mTwoCurveAndJwTabByteArray)
            var analysersList = ConvertAnalyserUtil.convertAnalyserInterface2Analysers(mManagerAnalyser.allAnalyser)
            mNativeCore.setFileAnalysersInfo(analysersList)
            mNativeCore.closeFile()
        }
    }

    /**
     * Back finishes the activity and then still passes the key to the base handler.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The popup is dismissed and the native file closed so nothing stays open while the activity
     * is not in front.
     */
    override fun onPause() {
        Log.d(TAG, "onPause()")
        if (isPalettePopupWindowShowing) {
            isPalettePopupWindowShowing = false
            mPalettePopupWindow.dismiss()
        }
        mNativeCore.closeFile()
        super.onPause()
    }
}
