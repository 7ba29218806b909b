/*
 * Shows the live temperature image from a USB device, with an optional picture-in-picture view
 * from the phone camera, and acts as the view half of RealTimeVideoContract. The presenter drives
 * it through the overridden callbacks for frames, temperatures, detection boxes and loading state,
 * and most of those callbacks post their view changes to mHandler. User input flows back through
 * click and touch listeners into presenter calls. onCreate builds both surface views before any
 * layout exists, onViewCreated places them and wires the listeners, onResume binds the presenter's
 * video server and reapplies stored settings, and onPause unbinds it. Readings arrive in Celsius
 * and are converted for display through tempUnitIndex, while volatile flags for loading, USB,
 * recording and popups are shared between callbacks and listeners.
 */
package com.selvino.mobileir.mobileirparts.view

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PointF
import android.hardware.Camera
import android.media.MediaActionSound
import android.media.ThumbnailUtils
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.valvatec.modules.analyser.ManagerAnalyser
import com.valvatec.modules.analyser.enumeration.AnalyserType
import com.valvatec.modules.analyser.inter.AnalysersInterface
import com.valvatec.modules.coloredtape.view.ColoredTapeView
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.selvino.mobileir.mobileirparts.MainApp
import com.selvino.mobileir.mobileirparts.R
import com.selvino.mobileir.mobileirparts.album.activity.AlbumActivity
import com.selvino.mobileir.mobileirparts.analyser.AlalyzeTemperature
import com.selvino.mobileir.mobileirparts.analyser.activity.AnalyzeActivity
import com.selvino.mobileir.mobileirparts.analyser.adapter.AnalyserInfoListAdapter
import com.selvino.mobileir.mobileirparts.animation.GuideAlphaAnimation
import com.selvino.mobileir.mobileirparts.camera.VisCameraSurfaceView
import com.selvino.mobileir.mobileirparts.contract.RealTimeVideoContract
import com.selvino.mobileir.mobileirparts.engine.model.ParamLine
import com.selvino.mobileir.mobileirparts.home.view.AnalyserIfrCameraShow
import com.selvino.mobileir.mobileirparts.inter.IVideoPictureSwitch
import com.selvino.mobileir.mobileirparts.jni.MeasureParam
import com.selvino.mobileir.mobileirparts.login.activitys.LoginActivity
import com.selvino.mobileir.mobileirparts.login.utils.SharePreferenceUtil
import com.selvino.mobileir.mobileirparts.manager.AppSettingsManager
import com.selvino.mobileir.mobileirparts.sensechoose.activity.SenseActivity
import com.selvino.mobileir.mobileirparts.server.PraseVideoServer
import com.selvino.mobileir.mobileirparts.setting.HelpInfoActivity01
import com.selvino.mobileir.mobileirparts.setting.PersonalInfoActivity
import com.selvino.mobileir.mobileirparts.setting.SettingAboutActivity
import com.selvino.mobileir.mobileirparts.setting.SettingMainActivity
import com.selvino.mobileir.mobileirparts.setting.view.CenterTextView
import com.selvino.mobileir.mobileirparts.utils.BaseDataTypeConvertUtils
import com.selvino.mobileir.mobileirparts.utils.BitmapUtils
import com.selvino.mobileir.mobileirparts.utils.ConvertUnitUtils
import com.selvino.mobileir.mobileirparts.utils.DataUtils
import com.selvino.mobileir.mobileirparts.utils.FileUtils
import com.selvino.mobileir.mobileirparts.utils.OtherUtils
import com.selvino.mobileir.mobileirparts.utils.RxBus
import com.selvino.mobileir.mobileirparts.utils.ScreenUtils
import com.selvino.mobileir.mobileirparts.utils.StringUtils
import com.selvino.mobileir.mobileirparts.utils.judgeNotchUtils
import com.selvino.mobileir.mobileirparts.view.popup.AdjustPrecentPopup
import com.selvino.mobileir.mobileirparts.view.switchcolorview.MainRightLayout
import com.selvino.mobileir.mobileirparts.view.switchcolorview.ModeSwitchView
import com.selvino.mobileir.mobileirparts.view.widget.IrSurfaceView
import com.selvino.mobileir.mobileirparts.view.widget.RoundImageView
import com.selvino.mobileir.mobileirparts.yun.NetWorkStateUtils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import kotlin.jvm.JvmField

import okhttp3.Call

import org.json.JSONObject

class RealTimeVideoFragment : Fragment(), RealTimeVideoContract.View,
        NavigationView.OnNavigationItemSelectedListener {
    private val TAG = "RealTimeFragment"
    /**
     * Handler built around this fragment. It receives REAL_TIME_REFRESH_VIDEO from
     * RecordCountTimerTask and message 0 from TimingShutterTask, both sent from Timer threads, and
     * it runs every block the callbacks post. onDestroyView empties its queue.
     */
    @SuppressLint("HandlerLeak")
    internal val mHandler = RealTimeVideoFragmentHandler(this)

    /**
     * Read from SharePreferenceUtil on every onResume, after being forced to false when no network
     * is connected. The drawer header click dereferences it, so that click relies on onResume
     * having run first.
     */
    private var registerState: Boolean? = null
    /**
     * Codes returned by getDirection for where a touch landed on a draggable surface view. They
     * only need to differ from each other and from 0, which dragDirection holds between gestures;
     * delDrag acts only on CENTER.
     */
    private val TOP = 21
    private val LEFT = 22
    private val BOTTOM = 23
    private val RIGHT = 24
    private val LEFT_TOP = 17
    private val RIGHT_TOP = 18
    private val LEFT_BOTTOM = 19
    private val RIGHT_BOTTOM = 20
    private val CENTER = 25

    /**
     * Timestamps of ACTION_DOWN and ACTION_UP on either surface view. A gap under 150 ms counts as
     * a tap and swaps which view is large.
     */
    private var currentTime01: Long = 0
    private var currentTime02: Long = 0

    /**
     * Set at ACTION_DOWN from getDirection and reset to 0 at ACTION_UP.
     */
    private var dragDirection: Int = 0
    /**
     * Raw screen coordinates of the previous touch event. Each ACTION_MOVE takes its delta against
     * them and then overwrites them, so the movement stays incremental.
     */
    protected var lastX: Int = 0
    protected var lastY: Int = 0

    /**
     * Working bounds of the surface view being dragged. They are copied from the view at
     * ACTION_DOWN, moved and clamped by center, and applied through View.layout; after a tap they
     * also become the margins of the view that takes the small slot.
     */
    private var oriLeft: Int = 0
    private var oriRight: Int = 0
    private var oriTop: Int = 0
    private var oriBottom: Int = 0
    /**
     * Overhang allowed past each edge by center's clamping. It is never reassigned here, so a
     * dragged view stays within 0..mZoomOutWidth and 0..mZoomOutHeight.
     */
    private var offset: Int = 0

    /**
     * Detection results from drawBodyRect and drawCameraRect. They are mirrored into MainApp and
     * passed to ifrSurfaceView.doDraw while the ifr view is the large one, and onResume clears
     * both.
     */
    private var isBodyFound: Boolean = false
    private var isCameraFound: Boolean = false
    /**
     * Mirrors whether the presenter's palette popup is open. Every path that closes the popup also
     * resets btn_palette to the filter icon and clears this flag, which keeps the toggle in
     * setListener in step.
     */
    @Volatile
    private var isPalettePopShow: Boolean = false

    /**
     * Checked by usbDetach to stop the count timers and restore the recording UI; after that it
     * takes the value returned by presenter.stopVideoRecord.
     */
    @Volatile
    internal var isRecording: Boolean = false

    /**
     * Alarm switches, reloaded from AppSettingsManager on every changeIrViewSize.
     * isHighLowAlarmOpen is their OR and gates the alarm and cursor-mark work in updateTemp.
     */
    @Volatile
    private var isLowAlarmOpen: Boolean = false
    @Volatile
    private var isHighAlarmOpen: Boolean = false
    @Volatile
    private var isHighLowAlarmOpen: Boolean = false
    /**
     * Loaded with SHUTTER_CLICK in onViewCreated so the sound is ready before the first capture.
     */
    internal lateinit var mMediaActionSound: MediaActionSound
    /**
     * Capture outcomes reported by the presenter through takeIfrSucc and takeVisSucc; both start
     * true.
     */
    @Volatile
    internal var isTakeIfrSucc = true
    @Volatile
    internal var isTakeVisSucc = true
    /**
     * Display unit from settings: 0 Celsius, 1 Kelvin, 2 Fahrenheit. Loaded in setTemperatureUnit
     * and read by every method that formats or converts a temperature.
     */
    private var tempUnitIndex: Int = 0

    /**
     * Last size handed to changeIrViewSize. It also sizes video_framelayout and is passed to
     * HighLowCursorMarkShow when that view is first created.
     */
    private var w: Int = 0
    private var h: Int = 0

    /**
     * Base image size used for the high/low cursor mark. Tripled to 270 x 360, it sizes the
     * analyser area set up on the first changeIrViewSize.
     */
    private val ifrWidth = 90
    private val ifrHeight = 120

    /**
     * Whether the center-point reading (point and get_temp) is shown. Its click listener mirrors
     * it to MainApp, and it is forced false whenever loading or disconnection hides those views.
     */
    @Volatile
    internal var isCenterTempShow = false

    /**
     * True while the vis camera view is on screen in either picture-in-picture mode; home_pip
     * toggles it and closePip clears it.
     */
    internal var isVisOpen = false
    /**
     * Becomes true on the first changeIrViewSize, so the analyser view and ManagerAnalyser are
     * wired together only once.
     */
    private var isFirst = false

    /**
     * While true, manual dimming refuses to lock and shows isotherm_tip instead.
     */
    private var isAddIsotherm = false

    /**
     * While true, the back key or a touch on the small ifr view hides viewpager_layout and clears
     * the flag.
     */
    private var isOpenMore = false

    //定时快门
    private var mTimer: Timer? = null
    /**
     * Created in initSurfaceView only when the display-frame-time switch is on. The task then
     * sends message 0 every mTimingShutterTime ms after a first delay of the same length, and
     * onDestroy cancels the timer.
     */
    private var mTimingShutterTask: TimingShutterTask? = null
    private var mTimingShutterTime = 1000L

    //前后摄像头切换
    @Volatile
    private var isFontBackSwitch = false

    /**
     * Manual lock of the colored tape range. While true, updateTemp stops pushing the live min and
     * max into ColoredTapeView.
     */
    @Volatile
    private var isLock = false
    /**
     * Connection state last reported by changeIrViewSize, showHandling or usbDetach. It decides
     * whether home_pip becomes clickable and whether the watermark logo can show.
     */
    @Volatile
    private var isUsbConnecteds = false

    /**
     * Set in dismissHandling and cleared in showHandling(Boolean). drawIr drops frames while it is
     * false, and updateTemp waits for it before the first colored tape update.
     */
    @Volatile
    private var isLoadIfrSucc = false
    /**
     * Set once ifrSurfaceView reports its surface created; picture-in-picture toggling and
     * closePip do nothing before that.
     */
    private var isIfrSurfaceViewLoadSucc = false
    /**
     * Becomes true the first time updateTemp sees isLoadIfrSucc; from then on the tape range is
     * updated without checking isLoadIfrSucc again.
     */
    @Volatile
    private var isFirstLoadColorTape = false

    /**
     * Latest frame maximum and minimum in the display unit, kept for manual dimming, which
     * converts them back to Celsius. maxY16T and minY16T hold the raw values reported alongside
     * them.
     */
    private var maxTemp = 0.0f
    private var minTemp = 0.0f
    private var maxY16T: Short = 0
    private var minY16T: Short = 0

    /**
     * Header block that is resized on notch screens so it starts below the status bar.
     */
    private var mMine: RelativeLayout? = null


    /**
     * Profile data parsed from the user-info response; the JSON objects are kept from the last
     * parse.
     */
    private var mPortrait: String? = null
    private var mUserName: String? = null
    private var dataJson: JSONObject? = null
    private var jsonObject: JSONObject? = null

    private var headerLayout: View? = null

    /**
     * Message code that RecordCountTimerTask sends to mHandler.
     */
    internal val REAL_TIME_REFRESH_VIDEO = 1

    /**
     * True when the ifr view fills the large slot. drawIr then draws full frames with detection
     * flags; otherwise it draws a frame scaled by widthRate without them.
     */
    @Volatile
    private var isIfrPipShowMode = true


    /**
     * Drawer toggle with its own indicator. onResume swaps its icon between nav_menu01 and
     * nav_menu depending on login state.
     */
    private var toggle: ActionBarDrawerToggle? = null

    /**
     * Scale factor handed to BitmapUtils.scaleBitmap for frames drawn while the ifr view is the
     * small one.
     */
    private var widthRate = 1.0f / 3.0f

    private lateinit var mManagerAnalyser: ManagerAnalyser
    /**
     * Must be supplied before the fragment is shown, because onResume, onPause and the listeners
     * call it without a check.
     */
    override lateinit var presenter: RealTimeVideoContract.Presenter

    private var LoginToken: String? = null

    /**
     * Surface sizes set in initSurfaceView. The large slot is the screen width by 4/3 of that
     * width, and the small slot is a quarter of that width at the same 3:4 ratio. A 1080 px wide
     * screen gives 1080 x 1440 and 270 x 360.
     */
    private var mZoomInWidth: Int = 0
    private var mZoomInHeight: Int = 0
    internal var mZoomOutHeight: Int = 0
    private var mZoomOutWidth: Int = 0

    /**
     * Rows shown by mAnalyserInfoListAdapter. updateAnalyserTemperature clears and refills the
     * list, then notifies the adapter on the handler.
     */
    private val mAnalyserList = mutableListOf<AlalyzeTemperature>()
    private lateinit var mAnalyserInfoListAdapter: AnalyserInfoListAdapter
    /**
     * Range limit for ColoredTapeView, -20 to 120 in Celsius. setTemperatureUnit resets both
     * values before converting, so repeated calls never convert twice.
     */
    private var calRangeMinTemp = -20f
    private var calRangeMaxTemp = 120f

    /**
     * Alpha animation on video_surface_flash, built in onViewCreated.
     */
    internal lateinit var mFlashAnimation: GuideAlphaAnimation

    /**
     * Counts drawn frames, but only while the display-frame-time switch is on.
     */
    internal var mFrameIndex = 0

    /**
     * Overlay of max/min cursor marks. It is created on the first changeIrViewSize with an alarm
     * enabled and reused afterwards, even if the size changes.
     */
    private var mHighLowCursorMarkShow: HighLowCursorMarkShow? = null
    /**
     * Brightness and contrast as percentages, loaded in onResume. getBrightnessValue and
     * getContrastValue turn them into the values sent to the presenter.
     */
    internal var mBrightnessProgress = 50
    internal var mContrastProgress = 50
    /**
     * Recording count timer and its task. When a recording is in progress, usbDetach cancels both
     * and sets them to null.
     */
    internal var mRecordCountTimer: Timer? = null
    internal var mRecordCountTimerTask: RecordCountTimerTask? = null

    /**
     * Both surface views are created in initSurfaceView during onCreate, so they exist before the
     * layout. changeVideoMode moves them in and out of ifr_vis_framelayout.
     */
    internal lateinit var visSurfaceView: VisCameraSurfaceView
    /**
     * Outcome of the last alarm comparison in updateTemp. A side whose alarm is switched off keeps
     * its previous value.
     */
    var isLowAlarm = false
    var isHighAlarm = false
    internal lateinit var ifrSurfaceView: IrSurfaceView

    var mModeSwitchView: ModeSwitchView? = null
    /**
     * Latest video thumbnail, held in a field so the block posted by showLastVideo can read it.
     */
    private var videoBitmap: Bitmap? = null
    /**
     * 实时视频模式
     */
    private val MODE_ONLY_IR = 0
    /** 实时视频画中画可画模式1 -- Ifr out, Vis in */
    private val MODE_IR_OUT_VIS_IN = 1
    /** 实时视频画中画可画模式2 -- Vis out, Ifr in */
    private val MODE_VIS_OUT_IR_IN = 2
    /**
     * Current picture-in-picture layout, one of the three MODE_ values; changeVideoMode rebuilds
     * the surface stack from it.
     */
    private var mCurrentMode = MODE_ONLY_IR

    /**
     * Shared layout params for the large and small slots; whichever surface view plays a role
     * receives that same object.
     */
    private lateinit var outSurfaceLayoutParams: FrameLayout.LayoutParams
    private lateinit var inSurfaceLayoutParams: FrameLayout.LayoutParams

    /**
     * Five boxes of four coordinates each. drawBodyRect or drawCameraRect rewrites them, and every
     * doDraw call receives them.
     */
    private val fpaintArray = Array(5) { FloatArray(4){0.0f} }
    /**
     * Set just before activity!!.recreate() on a language change, so that onDestroy skips starting
     * PraseVideoServer.
     */
    var isChangeLanguage = false

    /**
     * Rebuilt in every onResume from the stored percentages and dropped in onPause.
     */
    internal var adjustPrecentPopup: AdjustPrecentPopup? = null

    /**
     * Analysers taken from ManagerAnalyser, refreshed in threadRefresh and read by
     * updateAnalyserTemperature.
     */
    private lateinit var analysersInterfaceList: ArrayList<AnalysersInterface>

    /**
     * Opens the activity that matches the drawer item, and the about screen also receives the USB
     * state. The drawer closes and true is returned for any id, including unmatched ones.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        val id = item.itemId


        if (id == R.id.mine_album) {
            val intents = Intent(activity, AlbumActivity::class.java)
            startActivity(intents)
        } else if (id == R.id.mine_help) {
            val intents = Intent(activity, HelpInfoActivity01::class.java)
            startActivity(intents)
        } else if (id == R.id.mine_about) {
            val intents = Intent(activity, SettingAboutActivity::class.java)
            intents.putExtra("isUsbConnected", isUsbConnecteds)
            startActivity(intents)
        } else if (id == R.id.mine_set) {
            val intents = Intent(activity, SettingMainActivity::class.java)
            startActivity(intents)
        }

        val drawer = view!!.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Stores the type in the companion's mPhotoVideoType, so the choice outlives this instance.
     * The switch image is updated only when the switch view exists.
     */
    private fun setMode(type:Int) {
        mPhotoVideoType = type
        mModeSwitchView?.let {
            it.setModeImgView(mPhotoVideoType)
        }
    }

    override fun isActive(): Boolean {
        return isAdded

    }

    /**
     * Throws a NullPointerException when called while no view exists.
     */
    fun requireView(): View = view!!


    /**
     * The surface views are built here, before onCreateView, so later lifecycle steps can attach
     * them. The RxBus registration is undone in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d(TAG, "fragment onCreate()")

        initSurfaceView()

        RxBus.get().register(this)
    }

    /**
     * Computes both slot sizes from the screen width and needs an attached activity; it is called
     * only from onCreate.
     */
    fun initSurfaceView() {
        mZoomOutWidth = ScreenUtils.getScreenWidth(activity!!)
        mZoomOutHeight = (mZoomOutWidth*4/3.0f).toInt()

        mZoomInWidth = (mZoomOutWidth / 4.0f).toInt()
        mZoomInHeight = (mZoomInWidth * 4 / 3.0f).toInt()

        ifrSurfaceView = IrSurfaceView(activity!!)
        visSurfaceView = VisCameraSurfaceView(activity!!);

        outSurfaceLayoutParams = FrameLayout.LayoutParams(mZoomOutWidth, mZoomOutHeight, Gravity.CENTER)
        inSurfaceLayoutParams = FrameLayout.LayoutParams(mZoomInWidth, mZoomInHeight, Gravity.BOTTOM or Gravity.LEFT)

        // The periodic message runs only when the display-frame-time switch was on when the
        // fragment was created.
        if (AppSettingsManager.getDisplayFrameTimeSwitch(activity!!)) {
            mTimer = Timer()
            mTimingShutterTask = TimingShutterTask()
            mTimer!!.schedule(mTimingShutterTask, mTimingShutterTime, mTimingShutterTime)
        }
        // Restores the camera choice saved by the front/back switch listener.
        isFontBackSwitch = AppSettingsManager.getFontBackSwitch(activity!!)
    }

    /**
     * Enters full screen. Below API 30 the window flags are set as well; from API 30 the decor
     * flags are replaced with sticky immersive ones.
     */
    private fun hideStatusBar() {
        activity!!.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE)
        if (Build.VERSION.SDK_INT < 30){
            activity!!.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN)
            activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        }else{
            val window = activity!!.window
            val decorView = window.decorView
            val option = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            decorView.systemUiVisibility = option
        }

    }

    /**
     * Keeps the status bar visible with dark icons while the layout extends under it; onResume
     * uses this for notch screens.
     */
    private fun showStatusBar() {
        activity!!.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
    }

    override fun onResume() {
        Log.d(TAG, "fragment onResume()")
        // Three cases get different decor handling: API 12 to 18, API 19 and up without a notch
        // (full screen), and notch screens, where the status bar stays and the background turns
        // light gray.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            val v = this.activity!!.window.decorView
            v.systemUiVisibility = View.GONE
        } else if (Build.VERSION.SDK_INT >= 19 && !judgeNotchUtils.hasNotchScreen(activity)) {
            hideStatusBar()
        } else {
            showStatusBar()
            activity!!.window.decorView.setBackgroundResource(R.color.light_gray)
        }
        // Paired with unBindVideoServer in onPause.
        presenter.bindDealVideoServer()

        // Detection state starts over on every resume, both here and in MainApp.
        isCameraFound = false
        isBodyFound = false
        MainApp.setisCameraFounds(isCameraFound)
        MainApp.setisBodyFounds(isBodyFound)
        MainApp.setisCenterTempShow(false)
        // Scene types 1 and 2 hide the palette, adjust and center-temp buttons and show cameraWW
        // with a search prompt: searchOUT01 for type 1 and searchOUT02 for type 2. Any other type
        // shows the buttons and hides every search prompt.
        if (MainApp.getSenceType() != 1 &&
                MainApp.getSenceType() != 2){
            view!!.findViewById<FrameLayout>(R.id.cameraWW).visibility=View.GONE
            view!!.findViewById<RelativeLayout>(R.id.btn_palette01).visibility=View.VISIBLE
            view!!.findViewById<ImageView>(R.id.btn_adjust).visibility=View.VISIBLE
            view!!.findViewById<ImageView>(R.id.center_temp).visibility=View.VISIBLE
            view!!.findViewById<RelativeLayout>(R.id.searchIN).visibility=View.GONE
            view!!.findViewById<RelativeLayout>(R.id.searchOUT01).visibility=View.GONE
            view!!.findViewById<RelativeLayout>(R.id.searchOUT02).visibility=View.GONE

        } else {
            view!!.findViewById<RelativeLayout>(R.id.btn_palette01).visibility=View.GONE
            view!!.findViewById<ImageView>(R.id.btn_adjust).visibility=View.GONE
            view!!.findViewById<ImageView>(R.id.center_temp).visibility=View.GONE
            view!!.findViewById<FrameLayout>(R.id.cameraWW).visibility=View.VISIBLE
            view!!.findViewById<RelativeLayout>(R.id.searchIN).visibility=View.GONE
            presenter.canclePalettePop()
            if (MainApp.getSenceType() == 1){
                view!!.findViewById<RelativeLayout>(R.id.searchOUT01).visibility=View.VISIBLE
                view!!.findViewById<RelativeLayout>(R.id.searchOUT02).visibility=View.GONE
            } else {
                view!!.findViewById<RelativeLayout>(R.id.searchOUT02).visibility=View.VISIBLE
                view!!.findViewById<RelativeLayout>(R.id.searchOUT01).visibility=View.GONE
            }

        }


        // Reapplies the stored photo/video type and drops any picture-in-picture layout left over.
        setMode(mPhotoVideoType)
        closePip()
        // The album button shows the last saved file. Paths ending in jpg get a picture thumbnail,
        // and everything else gets a video thumbnail.
        val path = DataUtils.getDataBaseLastFilePath(activity)
        if (StringUtils.isNotEmpty(path)) {
            if (path.endsWith("jpg")) {
                showLastPic(path)
                Log.d(TAG, "showLastPic :$path")
            } else {
                showLastVideo(path)
                Log.d(TAG, "showLastVideo :$path")
            }
        }
        setTemperatureUnit()
        mBrightnessProgress = AppSettingsManager.getBrightnessPrecent(activity!!)
        mContrastProgress = AppSettingsManager.getContrastPrecent(activity!!)


        // The popup is built from the stored percentages, and the presenter gets the converted
        // values; 50 percent gives brightness 127 and contrast 200.
        adjustPrecentPopup = AdjustPrecentPopup(activity!!, mBrightnessProgress, mContrastProgress)

        presenter.setBrightness(getBrightnessValue(mBrightnessProgress))
        presenter.setContrast(getContrastValue(mContrastProgress))
        presenter.initPalettePop()
        // Without a network the stored login state is forced to false, so the drawer shows the
        // logged-out header.
        if (!NetWorkStateUtils.isNetworkConnected(MainApp.getContext()!!)){
            SharePreferenceUtil.setRegisterState(MainApp.getContext()!!, false)
        }
        registerState = SharePreferenceUtil.getRegisterState(MainApp.getContext()!!)
        // When logged in, the profile is fetched and the nav_menu01 indicator is used. Otherwise
        // the header texts and image return to their defaults.
        if (registerState!!) {
            getUserInfo()
            if (toggle != null) {
                toggle!!.setHomeAsUpIndicator(R.drawable.nav_menu01)
            }
        } else {
            if (view!!.findViewById<TextView>(R.id.mine_info) != null) {
                view!!.findViewById<TextView>(R.id.mine_info).setText(R.string.personal_info)
            }
            if (view!!.findViewById<TextView>(R.id.mine_login) != null) {
                view!!.findViewById<TextView>(R.id.mine_login).setText(R.string.longing_now)
            }

            if (view!!.findViewById<RoundImageView>(R.id.mine_person) != null) {
                view!!.findViewById<RoundImageView>(R.id.mine_person).setImageResource(R.drawable.camera_menu_head_in)
            }

            if (toggle != null) {
                toggle!!.setHomeAsUpIndicator(R.drawable.nav_menu)
            }
        }
        // The watermark logo needs both its setting and a connected device.
        if (AppSettingsManager.getWatermarkSwitch(activity!!) && isUsbConnecteds){
            view!!.findViewById<ImageView>(R.id.logo_imageview).visibility=View.VISIBLE
        } else {
            view!!.findViewById<ImageView>(R.id.logo_imageview).visibility=View.GONE
        }
        // super.onResume runs only after the fragment has restored its own state.
        super.onResume()
    }

    /**
     * Looks up the platform's status_bar_height dimension and returns 0 when it is missing.
     */
    fun getStatusBarHeight(): Int {
        var result = 0
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    /**
     * Posts the stored token to the user-info endpoint and parses the response into the header.
     * Failures are ignored, so the header stays as onResume set it.
     */
    private fun getUserInfo() {
        LoginToken = SharePreferenceUtil.getToken(MainApp.getContext()!!)
        OkHttpUtils
                .post()
                .url(com.selvino.mobileir.mobileirparts.Constants.SERVER_URL + "/v1/user/getinfo")
                .addParams("token", LoginToken)
                .build()
                .execute(object : StringCallback() {
                    override fun onResponse(response: String, id: Int) {
                        Log.d("userinfo", "onResponse$response")
                        parseJSONWithUserInfo(response)

                    }

                    override fun onError(call: Call, e: Exception, id: Int) {
                    }
                })
    }

    /**
     * A missing key or a malformed response throws into the catch, where it is only printed, and
     * the rest of the header stays unchanged. Each empty field falls back to a default: the head
     * image, app_name or personal_info.
     */
    private fun parseJSONWithUserInfo(response: String) {
        try {
            jsonObject = JSONObject(response)
            dataJson = jsonObject!!.getJSONObject("data")
            if (dataJson == null) {
                return
            }
            // The nickname goes into PersonalInfoActivity's static field, and the header then
            // reads it from there.
            PersonalInfoActivity.mNickname = dataJson!!.getString("nickname")
            mPortrait = dataJson!!.getString("portrait")
            mUserName = dataJson!!.getString("username")
            if (mPortrait != "") {
                val get_personInfo_URL = com.selvino.mobileir.mobileirparts.Constants.SERVER_URL + "/files/get/" + mPortrait!!
                Glide.with(activity!!)
                        .load(get_personInfo_URL)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(view!!.findViewById<RoundImageView>(R.id.mine_person))
            } else {
                view!!.findViewById<RoundImageView>(R.id.mine_person).setImageResource(R.drawable.camera_menu_head_in)
            }
            if (PersonalInfoActivity.mNickname != "") {
                view!!.findViewById<TextView>(R.id.mine_login).text = PersonalInfoActivity.mNickname
            } else {
                view!!.findViewById<TextView>(R.id.mine_login).setText(R.string.app_name)
            }
            if (mUserName != "") {
                view!!.findViewById<TextView>(R.id.mine_info).text = mUserName
            } else {
                view!!.findViewById<TextView>(R.id.mine_info).setText(R.string.personal_info)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Creates a fresh manager; its analyser list is read again on every threadRefresh.
     */
    private fun initAnalyserManager() {
        Log.d(TAG, "fragment initAnalyserManager()")
        mManagerAnalyser = ManagerAnalyser()
        analysersInterfaceList = mManagerAnalyser.allAnalyser
    }

    /**
     * Unbinds the video server, drops the adjust popup for onResume to rebuild, and closes an open
     * palette popup.
     */
    override fun onPause() {
        Log.d(TAG, "fragment onPause()")
        /** 告诉Presenter去取消注册 */
        presenter.unBindVideoServer()

        if (adjustPrecentPopup != null) {
            adjustPrecentPopup = null
        }
        if (isPalettePopShow) {
            view!!.findViewById<ImageView>(R.id.btn_palette).setImageResource(R.drawable.filter)

            presenter.dismissPalettePop()
        }

        super.onPause()
    }

    /**
     * Unless the fragment is being recreated for a language change, starts PraseVideoServer with
     * status 0. RxBus and the shutter timer are released before super.onDestroy.
     */
    override fun onDestroy() {
        Log.d(TAG, "fragment onDestroy()")
        if (!isChangeLanguage) {
            val intent = Intent(activity, PraseVideoServer::class.java)
            intent.putExtra("status", 0)
            //开启我们的服务
            activity!!.startService(intent)
            isChangeLanguage = false
        }

        RxBus.get().unregister(this)
        mTimer?.cancel()
        super.onDestroy()
    }

    /**
     * removeCallbacksAndMessages(null) removes every pending message and posted block, whatever
     * its target.
     */
    override fun onDestroyView() {
        Log.d(TAG, "fragment onDestroyView()")
        // what is still queued for this view would find it gone
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        Log.d(TAG, "fragment onCreateView()")

        return inflater.inflate(R.layout.fragment_real_time_video, container, false)
    }
    /**
     * Attaches the surfaces, analyser list, listeners and drawer once the layout exists.
     * changeVideoMode and setListener both dereference view, so they cannot run earlier.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d(TAG, "fragment onViewCreated()")

        super.onViewCreated(view, savedInstanceState)
        // On notch screens video_framelayout is pushed below the status bar. changeIrViewSize
        // later changes only its width and height, so the margin stays.
        if (judgeNotchUtils.hasNotchScreen(activity)) {
            val mRelativeParams2 = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120)
            mRelativeParams2.topMargin = getStatusBarHeight()
            view.findViewById<FrameLayout>(R.id.video_framelayout).layoutParams = mRelativeParams2

        }
        changeVideoMode(mCurrentMode)
        initAnalyserManager()
        activity!!.window
                .decorView
                .systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        // Preloading the shutter click avoids a delay on the first capture sound.
        mMediaActionSound = MediaActionSound()
        mMediaActionSound.load(MediaActionSound.SHUTTER_CLICK)

        val flashView = view.findViewById<View>(R.id.video_surface_flash)
        mFlashAnimation = GuideAlphaAnimation(flashView)

        mAnalyserInfoListAdapter = AnalyserInfoListAdapter(activity!!, mAnalyserList)
        view.findViewById<ListView>(R.id.guide_activity_analyser_listView).adapter = mAnalyserInfoListAdapter

        // The analyser list only displays readings and takes no touches.
        view.findViewById<ListView>(R.id.guide_activity_analyser_listView).isPressed = false
        view.findViewById<ListView>(R.id.guide_activity_analyser_listView).isEnabled = false
        setListener()
        // setBackListen makes the root view focusable and requests focus, so its key listener
        // receives the back key.
        setBackListen()

        val mDrawerLayout = view.findViewById<DrawerLayout>(R.id.drawer_layout)
        // The default drawer indicator is disabled in favour of a custom icon. Tapping the icon
        // closes an open palette popup before opening the drawer.
        toggle = ActionBarDrawerToggle(
                activity, mDrawerLayout, view.findViewById<Toolbar>(R.id.toolbar), 0, 0
        )


        view.findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle!!)
        toggle!!.syncState()
        toggle!!.isDrawerIndicatorEnabled = false
        toggle!!.setHomeAsUpIndicator(R.drawable.nav_menu)
        toggle!!.setToolbarNavigationClickListener {
            Log.d(TAG, "toggle.setToolbarNavigationClickListener start")
            if (isPalettePopShow) {
                view.findViewById<ImageView>(R.id.btn_palette).setImageResource(R.drawable.filter)

                presenter.dismissPalettePop()
                isPalettePopShow = false
            }
            view.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        }

        val navigationView = view.findViewById<NavigationView>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)
        val resource = context?.resources
        val csl = resource!!.getColorStateList(R.color.black)
        view.findViewById<NavigationView>(R.id.nav_view).itemTextColor = csl
        view.findViewById<NavigationView>(R.id.nav_view).itemIconTintList = csl

        // The header is inflated in code. On notch screens its mine block gets a 420 px height and
        // a status-bar top margin. Tapping the header opens the profile when logged in and the
        // login screen otherwise.
        headerLayout = view.findViewById<NavigationView>(R.id.nav_view)?.inflateHeaderView(R.layout.nav_header_main)
        if (judgeNotchUtils.hasNotchScreen(activity)) {
            mMine = headerLayout?.findViewById<RelativeLayout>(R.id.mine)

            val mRelativeParams2 = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 420)
            mRelativeParams2.topMargin = getStatusBarHeight()
            mMine?.layoutParams = mRelativeParams2
        }
        headerLayout?.setOnClickListener {
            if (registerState!!) {
                val intent = Intent(activity, PersonalInfoActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(activity, LoginActivity::class.java)
                startActivity(intent)
            }
        }
        // The switch view's id comes from the mobileirpin R class. setModeType stores the chosen
        // type, and touchListen sets guide_photo_video to the video or picture icon.
        mModeSwitchView = view.findViewById(com.selvino.mobileir.mobileirpin.R.id.picture_video_swicth)
        mModeSwitchView?.updateLayout(mPhotoVideoType)
        Log.d(TAG, "mPhotoVideoType==$mPhotoVideoType")
        mModeSwitchView?.setiVideoPictureSwitch(object : IVideoPictureSwitch {
            override fun setModeType(modeType: Int) {
                setMode(modeType)
            }

            override fun touchListen() {
                if(mPhotoVideoType == TYPE_VIDEO){
                    view.findViewById<ImageView>(R.id.guide_photo_video).setImageResource(R.drawable.video)
                }else{
                    view.findViewById<ImageView>(R.id.guide_photo_video).setImageResource(R.drawable.picture)
                }
            }
        })

    }

    /**
     * Removes both surfaces and re-adds them for the mode. In a FrameLayout the later child draws
     * on top, and the z-order flags put the small SurfaceView above the large one. In IR-only mode
     * the vis view stays detached. IR out/vis in puts ifr large and vis small at bottom-left; vis
     * out/IR in is the reverse and also hides the logo.
     */
    fun changeVideoMode(currentMode: Int) {
        view!!.findViewById<FrameLayout>(R.id.ifr_vis_framelayout).removeView(ifrSurfaceView)
        view!!.findViewById<FrameLayout>(R.id.ifr_vis_framelayout).removeView(visSurfaceView)
        if (currentMode == MODE_ONLY_IR) {
            view!!.findViewById<FrameLayout>(R.id.ifr_vis_framelayout).addView(ifrSurfaceView)
            ifrSurfaceView.layoutParams = outSurfaceLayoutParams
            view!!.findViewById<ImageView>(R.id.home_pip).setImageResource(R.drawable.pip)

            if (isUsbConnecteds) {
                view!!.findViewById<ImageView>(R.id.home_pip).isClickable = true
                if (AppSettingsManager.getWatermarkSwitch(activity!!)) {
                    view!!.findViewById<ImageView>(R.id.logo_imageview).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<ImageView>(R.id.logo_imageview).visibility = View.GONE
                }
            }
        } else if (currentMode == MODE_IR_OUT_VIS_IN) {
            if (isUsbConnecteds) {
                view!!.findViewById<ImageView>(R.id.home_pip).isClickable = true
                if (AppSettingsManager.getWatermarkSwitch(activity!!)) {
                    view!!.findViewById<ImageView>(R.id.logo_imageview).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<ImageView>(R.id.logo_imageview).visibility = View.GONE
                }
            }
            ifrSurfaceView.setZOrderOnTop(false)
            visSurfaceView.setZOrderOnTop(true)
            ifrSurfaceView.setZOrderMediaOverlay(false)
            visSurfaceView.setZOrderMediaOverlay(true)
            view!!.findViewById<FrameLayout>(R.id.ifr_vis_framelayout).addView(ifrSurfaceView)
            view!!.findViewById<FrameLayout>(R.id.ifr_vis_framelayout).addView(visSurfaceView)
            visSurfaceView.layoutParams = inSurfaceLayoutParams
            ifrSurfaceView.layoutParams = outSurfaceLayoutParams
        } else if (currentMode == MODE_VIS_OUT_IR_IN) {
            view!!.findViewById<ImageView>(R.id.logo_imageview).visibility = View.GONE
            if (isUsbConnecteds) {
                view!!.findViewById<ImageView>(R.id.home_pip).isClickable = true
            }
            ifrSurfaceView.setZOrderOnTop(true)
            visSurfaceView.setZOrderOnTop(false)
            ifrSurfaceView.setZOrderMediaOverlay(true)
            visSurfaceView.setZOrderMediaOverlay(false)
            view!!.findViewById<FrameLayout>(R.id.ifr_vis_framelayout).addView(visSurfaceView)
            view!!.findViewById<FrameLayout>(R.id.ifr_vis_framelayout).addView(ifrSurfaceView)
            visSurfaceView.layoutParams = outSurfaceLayoutParams
            ifrSurfaceView.layoutParams = inSurfaceLayoutParams
        }
    }

    /**
     * Only CENTER moves the view; edge and corner directions leave the bounds as they were. Both
     * ACTION_MOVE and ACTION_UP reapply the bounds with layout, and ACTION_MOVE advances lastX and
     * lastY so the next delta is measured from here.
     */
    protected fun delDrag(v: View, event: MotionEvent, action: Int) {
        when (action) {
            MotionEvent.ACTION_MOVE -> {

                val dx = event.rawX.toInt() - lastX
                val dy = event.rawY.toInt() - lastY

                when (dragDirection) {
                    // 左
                    LEFT, LEFT_TOP, LEFT_BOTTOM -> {
                    }
                    // 右
                    RIGHT, RIGHT_TOP, RIGHT_BOTTOM -> {
                    }
                    // 下
                    BOTTOM -> {
                    }
                    // 上
                    TOP -> {
                    }
                    // 中间
                    CENTER -> {
                        center(v, dx, dy)
                    }
                    else -> {
                    }
                }
                v.layout(oriLeft, oriTop, oriRight, oriBottom)
                lastX = event.rawX.toInt()
                lastY = event.rawY.toInt()

            }
            MotionEvent.ACTION_UP -> {
                v.layout(oriLeft, oriTop, oriRight, oriBottom)
            }


            else -> {
            }
        }
    }

    /**
     * Shifts all four bounds by the delta, then clamps each edge while keeping the view's size.
     * With a 1080 px large slot and a 270 px wide view, left 800 plus dx 50 gives right 1120,
     * which is clamped to 1080, putting left at 810.
     */
    private fun center(v: View, dx: Int, dy: Int) {

        oriLeft += dx
        oriTop += dy
        oriRight += dx
        oriBottom += dy


        // 限制在可拖动范围内
        if (oriLeft < -offset) {
            Log.e("DragViewTAG", "DragSurfaceView.center: 左侧越界, left=$oriLeft, offset=$offset")
            oriLeft = -offset
            oriRight = oriLeft + v.width
        }

        if (oriRight > mZoomOutWidth + offset) {
            Log.e("DragViewTAG",
                    "DragSurfaceView.center: 右侧越界, right=$oriRight, screenWidth=$mZoomOutWidth, offset=$offset")
            oriRight = mZoomOutWidth + offset
            oriLeft = oriRight - v.width
        }

        if (oriTop < -offset) {
            Log.e("DragViewTAG", "DragSurfaceView.center: 顶部越界, top=$oriTop, offset=$offset")
            oriTop = -offset
            oriBottom = oriTop + v.height
        }

        if (oriBottom > mZoomOutHeight + offset) {
            Log.e("DragViewTAG",
                    "DragSurfaceView.center: 底部越界, bottom=$oriBottom, screenHeight=$mZoomOutHeight, offset=$offset")
            oriBottom = mZoomOutHeight + offset
            oriTop = oriBottom - v.height
        }
    }

    /**
     * x and y are relative to the view. A 40 px band along each edge names a side, and corners are
     * tested first. For a 270 x 360 view, a touch at x 250, y 10 is 20 px from the right and 10
     * from the top, so RIGHT_TOP; a touch at x 100, y 100 is CENTER.
     */
    protected fun getDirection(v: View, x: Int, y: Int): Int {
        val left = v.left
        val right = v.right
        val bottom = v.bottom
        val top = v.top
        if (x < 40 && y < 40) {
            return LEFT_TOP
        }
        if (y < 40 && right - left - x < 40) {
            return RIGHT_TOP
        }
        if (x < 40 && bottom - top - y < 40) {
            return LEFT_BOTTOM
        }
        return if (right - left - x < 40 && bottom - top - y < 40) {
            RIGHT_BOTTOM
        } else if (x < 40) {
            LEFT
        } else if (y < 40) {
            TOP
        } else if (right - left - x < 40) {
            RIGHT
        } else if (bottom - top - y < 40) {
            BOTTOM
        } else {
            CENTER
        }
    }

    /**
     * The back key is consumed only on ACTION_UP while the more panel is open; otherwise it passes
     * on.
     */
    private fun setBackListen() {
        view?.isFocusableInTouchMode = true
        view?.requestFocus()
        view?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_UP && isOpenMore) {
                    view!!.findViewById<FrameLayout>(R.id.viewpager_layout).visibility = View.GONE
                    isOpenMore = false
                    return true
                }
                return false
            }
        })
    }

    /**
     * Resets the tape range to -20 to 120 Celsius, converts it to the chosen unit, and pushes the
     * unit and range to ColoredTapeView before asking the presenter to refresh the palette. An
     * index outside 0 to 2 leaves an empty unit string and the Celsius range.
     */
    private fun setTemperatureUnit() {
        calRangeMinTemp = -20f
        calRangeMaxTemp = 120f
        tempUnitIndex = AppSettingsManager.getTempUnitIndex(activity!!)
        var unitStr = ""
        when (tempUnitIndex) {
            0 -> unitStr = resources.getString(R.string.temperature_unit_centigrade)
            1 -> {
                unitStr = resources.getString(R.string.temperature_unit_kelvin)
                calRangeMinTemp = ConvertUnitUtils.c2k(calRangeMinTemp).toFloat()
                calRangeMaxTemp = ConvertUnitUtils.c2k(calRangeMaxTemp).toFloat()
            }

            2 -> {
                unitStr = resources.getString(R.string.temperature_unit_fahrenheit)
                calRangeMinTemp = ConvertUnitUtils.c2f(calRangeMinTemp).toFloat()
                calRangeMaxTemp = ConvertUnitUtils.c2f(calRangeMaxTemp).toFloat()
            }
        }
        view!!.findViewById<ColoredTapeView>(R.id.colored_tape_view).setTemperatureRangeLimit(calRangeMinTemp, calRangeMaxTemp)
        view!!.findViewById<TextView>(R.id.temperatureunit).text = "($unitStr)"
        view!!.findViewById<ColoredTapeView>(R.id.colored_tape_view).setUnit(unitStr)
        view!!.findViewById<TextView>(R.id.temp_title).setText(R.string.object_temp)

        if (adjustPrecentPopup != null) {
            adjustPrecentPopup!!.setBrightnessText()
        }
        if (adjustPrecentPopup != null) {
            adjustPrecentPopup!!.setContrastText()
        }
        presenter.notifyPalette()
    }


    /**
     * One subscriber serves two tags. Position 0 handles a USB detach, and 1 marks a language
     * change and recreates the activity; null and other values are only logged.
     */
    @Subscribe(tags = [Tag("RXBUS_DETTCH_USB"), Tag("RXBUS_CHANGE_LAUNAGE")])
    fun rxBusNotify(position: Int?) {
        if (position == 0) {
            usbDetach()

        } else if (position == 1) {
            isChangeLanguage = true

            activity!!.recreate()
        }
        Log.d(TAG, "TAGS position = $position")
    }

    /**
     * Resets the scene type to 0. If recording, it cancels the count timer, clears the recording
     * labels, restores the controls hidden during recording and stops the recording through the
     * presenter. Afterwards it shows the disconnected screen, closes the popups and disables every
     * capture control.
     */
    fun usbDetach() {
        MainApp.setSenceType(0)

        // Both timer fields must be set whenever isRecording is true.
        if (isRecording) {
            mRecordCountTimer!!.cancel()
            mRecordCountTimer = null
            // 停止计时任务
            mRecordCountTimerTask!!.cancel()
            mRecordCountTimerTask = null;

            view!!.findViewById<TextView>(R.id.record_tv).text = ""
            view!!.findViewById<StrokeTextView>(R.id.record_tv1).text = ""
            recordingTimes = 0
            view!!.findViewById<ImageView>(R.id.guide_photo_video).setImageResource(R.drawable.video)

            if (view!!.findViewById<RelativeLayout>(R.id.record_layout).visibility == View.VISIBLE) {
                Log.d(TAG, "recorder end modify UI")
                view!!.findViewById<ImageView>(R.id.font_back_switch_iv).visibility = View.VISIBLE
                view!!.findViewById<RelativeLayout>(R.id.guide_album01).visibility = View.VISIBLE
                view!!.findViewById<FrameLayout>(R.id.cameraWW).visibility = View.GONE
                view!!.findViewById<RelativeLayout>(R.id.btn_palette01).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.center_temp).visibility = View.VISIBLE
                view!!.findViewById<RelativeLayout>(R.id.sence01).visibility = View.VISIBLE
                view!!.findViewById<RelativeLayout>(R.id.pip01).visibility = View.VISIBLE
                view!!.findViewById<ModeSwitchView>(R.id.picture_video_swicth).visibility = View.VISIBLE
                view!!.findViewById<RelativeLayout>(R.id.record_layout).visibility = View.GONE

                view!!.findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
                view!!.findViewById<RelativeLayout>(R.id.topbar).visibility = View.VISIBLE

                view!!.findViewById<ImageView>(R.id.guide_photo_video).setClickable(true)
                view!!.findViewById<ImageView>(R.id.btn_palette).setClickable(true)
                view!!.findViewById<ImageView>(R.id.home_pip).setClickable(true)
                view!!.findViewById<ImageView>(R.id.sence).setClickable(true)
                view!!.findViewById<ImageView>(R.id.btn_adjust).setClickable(true)
                view!!.findViewById<ModeSwitchView>(R.id.picture_video_swicth).setClickable(true)

            }
            // isRecording takes whatever the presenter returns here.
            isRecording = presenter.stopVideoRecord()

        }
        view!!.findViewById<FrameLayout>(R.id.ifr_vis_framelayout).visibility = View.INVISIBLE
        view!!.findViewById<AnalyserIfrCameraShow>(R.id.analyser_ifr_camera_show).visibility = View.INVISIBLE
        view!!.findViewById<ImageView>(R.id.loading_imageview).setImageResource(R.drawable.camera_phone)
        view!!.findViewById<ImageView>(R.id.loading_imageview).visibility = View.VISIBLE
        view!!.findViewById<RelativeLayout>(R.id.attch_usb_text).visibility = View.VISIBLE
        view!!.findViewById<ImageView>(R.id.center_temp).visibility = View.GONE
        view!!.findViewById<FrameLayout>(R.id.cameraWW).visibility = View.GONE
        view!!.findViewById<FrameLayout>(R.id.viewpager_layout).visibility = View.GONE
        if (adjustPrecentPopup != null) {
            adjustPrecentPopup!!.dismiss()
        }
        view!!.findViewById<ImageView>(R.id.btn_adjust).setImageResource(R.drawable.spread)

        if (isPalettePopShow) {
            view!!.findViewById<ImageView>(R.id.btn_palette).setImageResource(R.drawable.filter)

            presenter.dismissPalettePop()
            isPalettePopShow = false
        }
        view!!.findViewById<ImageView>(R.id.guide_photo_video).setClickable(false)
        view!!.findViewById<ImageView>(R.id.btn_palette).setClickable(false)
        view!!.findViewById<ImageView>(R.id.home_pip).setClickable(false)
        view!!.findViewById<ImageView>(R.id.sence).setClickable(false)
        view!!.findViewById<ImageView>(R.id.btn_adjust).setClickable(false)
        view!!.findViewById<ModeSwitchView>(R.id.picture_video_swicth).setClickable(false)
        view!!.findViewById<LinearLayout>(R.id.load_layout).visibility = View.INVISIBLE
        view!!.findViewById<RelativeLayout>(R.id.get_temp).visibility = View.INVISIBLE
        view!!.findViewById<ImageView>(R.id.point).visibility = View.INVISIBLE
        view!!.findViewById<FrameLayout>(R.id.high_low_cursor_mark_show).visibility = View.INVISIBLE
        view!!.findViewById<ImageView>(R.id.center_temp).visibility = View.INVISIBLE
        view!!.findViewById<ImageView>(R.id.center_temp).setImageResource(R.drawable.point_normal)
        isCenterTempShow = false
        view!!.findViewById<ImageView>(R.id.font_back_switch_iv).visibility = View.INVISIBLE
        view!!.findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
        view!!.findViewById<RelativeLayout>(R.id.topbar).visibility = View.VISIBLE
        view!!.findViewById<ImageView>(R.id.logo_imageview).visibility = View.INVISIBLE
        isUsbConnecteds = false
        closePip()
    }

    /**
     * When the vis view is the large one, it first goes back to IR out/vis in and restores
     * isIfrPipShowMode, then drops to IR only. It does nothing before the ifr surface exists or
     * when the vis view is already closed.
     */
    private fun closePip() {
        if (isIfrSurfaceViewLoadSucc && isVisOpen) {
            isVisOpen = false
            if (mCurrentMode == MODE_VIS_OUT_IR_IN) {
                mCurrentMode = MODE_IR_OUT_VIS_IN
                changeVideoMode(mCurrentMode)
                isIfrPipShowMode = true
            }
            mCurrentMode = MODE_ONLY_IR
            changeVideoMode(mCurrentMode)
            view!!.findViewById<ImageView>(R.id.home_pip).setImageResource(R.drawable.pip)
        }
    }

    /**
     * Inverse of the display conversion, so values read from the display go back to Celsius; index
     * 0 returns the input unchanged.
     */
    private fun convertTemp2C(temp: Float): Float {
        var temp = temp
        if (tempUnitIndex == 1) {
            temp = ConvertUnitUtils.k2c(temp).toFloat()
        } else if (tempUnitIndex == 2) {
            temp = ConvertUnitUtils.f2c(temp).toFloat()
        }
        return temp
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setListener() {

        // When locked: unlock, restore the auto icon, and send the current display range back to
        // the presenter in Celsius with the flag true. When unlocked: lock, unless an isotherm is
        // active.
        view!!.findViewById<ImageView>(R.id.manual_dimming).setOnClickListener {
            if ((view!!.findViewById<ColoredTapeView>(R.id.colored_tape_view)).isLock()) {
                isLock = false
                view!!.findViewById<ImageView>(R.id.manual_dimming).setImageResource(R.drawable.color_auto)
                view!!.findViewById<ColoredTapeView>(R.id.colored_tape_view).setLock(false)

                presenter.sendDimming(convertTemp2C(maxTemp), convertTemp2C(minTemp), true)
            } else {
                if (isAddIsotherm) {
                    Toast.makeText(activity!!, R.string.isotherm_tip, Toast.LENGTH_SHORT).show()
                } else {
                    isLock = true
                    view!!.findViewById<ImageView>(R.id.manual_dimming).setImageResource(R.drawable.color_m)
                    view!!.findViewById<ColoredTapeView>(R.id.colored_tape_view).setLock(true)
                }
            }
        }

        // Handled by a listener class constructed with this fragment.
        view!!.findViewById<ImageView>(R.id.btn_adjust).setOnClickListener(AdjustClickListener(this))

        //前后摄像头切换
        view!!.findViewById<ImageView>(R.id.font_back_switch_iv).setOnClickListener(View.OnClickListener {
            // A fast second tap is ignored. Switching to the back camera turns vertical flip off,
            // and the front camera turns it on. changeVideoMode re-adds the vis view only while
            // its preview is running, and the choice is persisted.
            if (!OtherUtils.isNotFastDoubleClick(view!!.findViewById<ImageView>(R.id.font_back_switch_iv))) {
                return@OnClickListener
            }
            isFontBackSwitch = !isFontBackSwitch
            if (isFontBackSwitch) {
                MainApp.setisFlipy(false)
                MainApp.setVisCameraId(Camera.CameraInfo.CAMERA_FACING_BACK)
                view!!.findViewById<ImageView>(R.id.font_back_switch_iv).setImageResource(R.drawable.mirror)

                if (visSurfaceView.isPreview) {
                    changeVideoMode(mCurrentMode)
                }
            } else {
                MainApp.setisFlipy(true);
                MainApp.setVisCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT)
                view!!.findViewById<ImageView>(R.id.font_back_switch_iv).setImageResource(R.drawable.mirror01)

                if (visSurfaceView.isPreview) {
                    changeVideoMode(mCurrentMode)
                }
            }
            AppSettingsManager.putFontBackSwitch(activity!!, isFontBackSwitch)
        })

        view!!.findViewById<ImageView>(R.id.guide_album).setOnClickListener {
            // Opens AnalyzeActivity on the first guide file's name, or shows album_none when no
            // such file exists.
            val firstGuideFile = DataUtils.getFirstGuideFile(activity)
            if (firstGuideFile != null) {
                val intent = Intent(activity, AnalyzeActivity::class.java)
                intent.putExtra("ifr_name", firstGuideFile.name)
                startActivity(intent)
            } else {
                Toast.makeText(activity!!, R.string.album_none, Toast.LENGTH_SHORT).show()
            }
        }

        view!!.findViewById<ImageView>(R.id.sence).setOnClickListener {
            // Opening the scene chooser also closes the palette popup.
            startActivity(Intent(activity, SenseActivity::class.java))
            if (isPalettePopShow) {
                view!!.findViewById<ImageView>(R.id.btn_palette).setImageResource(R.drawable.filter)

                presenter.dismissPalettePop()
                isPalettePopShow = false
            }
        }

        view!!.findViewById<ImageView>(R.id.btn_palette).setOnClickListener {

            // Toggles the palette popup through the presenter, swapping the filter/filter01 icon
            // together with the flag.
            if (isPalettePopShow) {
                view!!.findViewById<ImageView>(R.id.btn_palette).setImageResource(R.drawable.filter)

                presenter.dismissPalettePop()
                isPalettePopShow = false
            } else {
                view!!.findViewById<ImageView>(R.id.btn_palette).setImageResource(R.drawable.filter01)

                presenter.paletteAction()
                isPalettePopShow = true
            }

        }

        //热点测温
        view!!.findViewById<ImageView>(R.id.center_temp).setOnClickListener {
            // Toggles the center reading and its point marker and swaps the icon; the new state
            // goes to MainApp.
            if (isCenterTempShow) {
                view!!.findViewById<ImageView>(R.id.center_temp).setImageResource(R.drawable.point_normal)

                view!!.findViewById<ImageView>(R.id.point).visibility = View.GONE
                view!!.findViewById<RelativeLayout>(R.id.get_temp).visibility = View.GONE
                isCenterTempShow = false
            } else {
                view!!.findViewById<ImageView>(R.id.center_temp).setImageResource(R.drawable.coretemp)

                view!!.findViewById<ImageView>(R.id.point).visibility = View.VISIBLE
                view!!.findViewById<RelativeLayout>(R.id.get_temp).visibility = View.VISIBLE
                isCenterTempShow = true
            }
            MainApp.setisCenterTempShow(isCenterTempShow)
        }

        // Capture clicks are handled by a listener class constructed with this fragment.
        view!!.findViewById<ImageView>(R.id.guide_photo_video).setOnClickListener(PhotoVideoClickListener(this))


        // Preview success is ignored, and captured vis picture bytes go straight to
        // presenter.takeVisPic.
        visSurfaceView.setCamOpenOverCallback(object : VisCameraSurfaceView.CamOpenOverCallback {
            override fun onPreviewSucc() {
            }

            override fun onTakeVisPicSucc(data: ByteArray) {
                presenter.takeVisPic(data)
            }
        })
        view!!.findViewById<ImageView>(R.id.home_pip).setOnClickListener {
            // Debounced, and ignored until the ifr surface exists. Closing follows the same
            // two-step path as closePip; opening always starts in IR out/vis in with the pip01
            // icon.
            if (!OtherUtils.isNotFastDoubleClick(view!!.findViewById<ImageView>(R.id.home_pip))) {
                return@setOnClickListener
            }

            if (!isIfrSurfaceViewLoadSucc) {
                return@setOnClickListener
            }
            if (isVisOpen) {
                isVisOpen = false
                if (mCurrentMode == MODE_VIS_OUT_IR_IN) {
                    mCurrentMode = MODE_IR_OUT_VIS_IN
                    changeVideoMode(mCurrentMode)
                    isIfrPipShowMode = true
                }
                mCurrentMode = MODE_ONLY_IR
                changeVideoMode(mCurrentMode)

                view!!.findViewById<ImageView>(R.id.home_pip).setImageResource(R.drawable.pip)

            } else {
                isVisOpen = true
                mCurrentMode = MODE_IR_OUT_VIS_IN
                changeVideoMode(mCurrentMode)

                view!!.findViewById<ImageView>(R.id.home_pip).setImageResource(R.drawable.pip01)
            }
        }
        ifrSurfaceView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {

                // Touches on the large ifr view (wider than mZoomOutWidth minus 40, so above 1040
                // px on a 1080 px slot) are consumed without dragging. Only the small view can be
                // dragged or tapped, and touches that get past this check also close the more
                // panel and the palette popup.
                if (ifrSurfaceView.width > mZoomOutWidth - 40) {
                    return true
                }
                if (isOpenMore) {
                    view!!.findViewById<FrameLayout>(R.id.viewpager_layout).visibility = View.GONE
                    isOpenMore = false
                }
                if (isPalettePopShow) {
                    view!!.findViewById<ImageView>(R.id.btn_palette).setImageResource(R.drawable.filter)

                    presenter.dismissPalettePop()
                    isPalettePopShow = false
                }
                val action = event.action
                // ACTION_DOWN records the start time, the current bounds, the raw position and the
                // touched direction for delDrag.
                if (action == MotionEvent.ACTION_DOWN) {
                    currentTime01 = System.currentTimeMillis()
                    oriLeft = v.left
                    oriRight = v.right
                    oriTop = v.top
                    oriBottom = v.bottom
                    lastX = event.rawX.toInt()
                    lastY = event.rawY.toInt()
                    dragDirection = getDirection(v, event.x.toInt(), event.y.toInt())
                }


                delDrag(v, event, action)
                // A press shorter than 150 ms is a tap. IR out/vis in is selected at once, and one
                // second later the surfaces are rebuilt and the vis view is moved into the small
                // slot at the ifr view's last position. Returning false leaves the tap unconsumed.
                if (action == MotionEvent.ACTION_UP) {
                    dragDirection = 0
                    currentTime02 = System.currentTimeMillis()
                    if (currentTime02 - currentTime01 < 150) {
                        mCurrentMode = MODE_IR_OUT_VIS_IN
                        mHandler.postDelayed({
                            changeVideoMode(mCurrentMode)
                            isIfrPipShowMode = true

                            val filterParams = FrameLayout.LayoutParams(mZoomInWidth,
                                    mZoomInHeight)
                            filterParams.leftMargin = oriLeft
                            filterParams.topMargin = oriTop
                            visSurfaceView.layoutParams = filterParams
                        }, 1000)
                        return false

                    }
                }

                return true
            }
        })
        visSurfaceView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Uses the same size check, drag and tap handling as the ifr listener, mirrored. A
                // tap makes the vis view large and puts the ifr view small at the vis view's last
                // position, with isIfrPipShowMode false, so drawIr draws scaled frames without
                // detection flags.
                if (visSurfaceView.width > mZoomOutWidth - 40) {
                    return true
                }
                val action = event.action
                if (action == MotionEvent.ACTION_DOWN) {
                    currentTime01 = System.currentTimeMillis()
                    oriLeft = v.left
                    oriRight = v.right
                    oriTop = v.top
                    oriBottom = v.bottom
                    lastX = event.rawX.toInt()
                    lastY = event.rawY.toInt()
                    dragDirection = getDirection(v, event.x.toInt(), event.y.toInt())
                }


                delDrag(v, event, action)
                if (action == MotionEvent.ACTION_UP) {
                    dragDirection = 0
                    currentTime02 = System.currentTimeMillis()
                    if (currentTime02 - currentTime01 < 150) {

                        mCurrentMode = MODE_VIS_OUT_IR_IN
                        mHandler.postDelayed({
                            changeVideoMode(mCurrentMode)
                            isIfrPipShowMode = false

                            val filterParams = FrameLayout.LayoutParams(mZoomInWidth,
                                    mZoomInHeight)
                            filterParams.leftMargin = oriLeft
                            filterParams.topMargin = oriTop

                            ifrSurfaceView.layoutParams = filterParams
                        }, 1000)
                        return false
                    }

                }

                return true
            }
        })

        // Enables picture-in-picture once the ifr surface exists.
        ifrSurfaceView.setIfrCamOpenOverCallback(object : IrSurfaceView.IfrCamOpenOverCallback {

            override fun onSurfaceCreated() {
                isIfrSurfaceViewLoadSucc = true
            }


        })
    }

    /**
     * Both properties look the view up on every access and throw when no view exists.
     */
    override val bottomBarView: View get() {
        return view!!.findViewById<MainRightLayout>(R.id.realtime_bottom_bar);
    }

    override val coloredTapeView: ColoredTapeView get() {

        return view!!.findViewById<ColoredTapeView>(R.id.colored_tape_view);
    }

    /**
     * Decodes a 127 x 128 bitmap on the calling thread. On the handler it then rounds the corners
     * twice, sets the result on guide_album and recycles the decoded source; a null decode leaves
     * the thumbnail as it was.
     */
    override fun showLastPic(path: String?) {
        if (path == null) {
            return
        }

        val bitmap = FileUtils.getBitmapFromPath(path, 127, 128)
        mHandler.post() {
            if (bitmap != null) {
                val mMakeRoundCornerBitmap = BitmapUtils.makeRoundCorner(bitmap)
                val mMakeRoundCornerBitmap2 = BitmapUtils.makeRoundCorner(mMakeRoundCornerBitmap)
                view!!.findViewById<ImageView>(R.id.guide_album).setImageBitmap(mMakeRoundCornerBitmap2)
                bitmap.recycle()
            }
        }
    }

    /**
     * Builds a micro video thumbnail and crops it to 127 x 128 with the input recycled. On the
     * handler it then rounds the result twice for guide_album and recycles the first rounded copy.
     */
    override fun showLastVideo(path: String?) {
        if (path == null) {
            return
        }

        videoBitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND)
        videoBitmap = ThumbnailUtils.extractThumbnail(videoBitmap, 127, 128,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
        mHandler.post(){
            if (videoBitmap != null) {
                val mMakeRoundCornerBitmap = BitmapUtils.makeRoundCorner(videoBitmap!!)
                view!!.findViewById<ImageView>(R.id.guide_album).setImageBitmap(BitmapUtils.makeRoundCorner(mMakeRoundCornerBitmap))
                mMakeRoundCornerBitmap?.recycle()
            }
        }
    }

    override fun updateBrightnessBar(percent: Int) {

    }

    override fun updateContrastBar(percent: Int) {

    }

    override fun takeIfrSucc(isTakeIfrSucc: Boolean) {
        this.isTakeIfrSucc = isTakeIfrSucc
    }

    override fun takeVisSucc(isTakeVisSucc: Boolean) {
        this.isTakeVisSucc = isTakeVisSucc
    }

    /**
     * The device reports its version in tenths: 12 becomes "1.2" in MainApp.
     */
    override fun updateParamLine(paramLine: ParamLine) {
        val version = (paramLine.fixedParamLine.usbDeviceVersion / 10.0f).toString()
        MainApp.setDeviceVersion(version)
    }

    override fun dismissPaletteView() {

    }

    override fun showPaletteView() {

    }

    override fun drawY16Image(y16Array: ShortArray) {

    }

    /**
     * Converts the center reading to the display unit, formats it with float2StrWithOneDecimal and
     * drops the last two characters, so a string such as "36.5" shows as "36" plus the unit.
     * Strings of two characters or fewer are shown whole, and the shown text, prefixed with ≈, is
     * stored in MainApp.
     */
    @SuppressLint("SetTextI18n")
    override fun updateCenter(x: Short, y16: Short, temp: Float, avgB: Short) {
        var temp = temp
        var unitStr = getResources().getString(R.string.temperature_unit_centigrade)
        if (tempUnitIndex == 1) {
            temp = ConvertUnitUtils.c2k(temp).toFloat()
            unitStr = getResources().getString(R.string.temperature_unit_kelvin)
        } else if (tempUnitIndex == 2) {
            temp = ConvertUnitUtils.c2f(temp).toFloat()
            unitStr = getResources().getString(R.string.temperature_unit_fahrenheit)
        }
        val aboutTempStr = BaseDataTypeConvertUtils.float2StrWithOneDecimal(temp)
        val strLength = aboutTempStr.length


        if (strLength > 2) {
            val str_about = aboutTempStr.subSequence(0, strLength - 2)
            view!!.findViewById<StrokeTextView>(com.selvino.mobileir.mobileirparts.R.id.about_temp).text = "" + str_about + unitStr
        } else {
            view!!.findViewById<StrokeTextView>(com.selvino.mobileir.mobileirparts.R.id.about_temp).text = "" + aboutTempStr + unitStr
        }
        val str_about_temp = "≈" + view!!.findViewById<StrokeTextView>(com.selvino.mobileir.mobileirparts.R.id.about_temp).getText().toString()
        MainApp.setCenterTemperature(str_about_temp);
    }

    override fun recoderData(paramLine: ParamLine) {

    }


    /**
     * Stores the frame max and min in the display unit, with the raw values beside them. An index
     * outside 0 to 2 keeps the previous pair.
     */
    override fun updateTemp(maxX: Int, maxY: Int, maxTemp: Float, maxY16T: Short, minX: Int, minY: Int, minTemp: Float, minY16T: Short) {
        when (tempUnitIndex) {
            0 -> {
                this.maxTemp = maxTemp
                this.minTemp = minTemp
            }
            1 -> {
                this.maxTemp = ConvertUnitUtils.c2k(maxTemp).toFloat()
                this.minTemp = ConvertUnitUtils.c2k(minTemp).toFloat()
            }
            2 -> {
                this.maxTemp = ConvertUnitUtils.c2f(maxTemp).toFloat()
                this.minTemp = ConvertUnitUtils.c2f(minTemp).toFloat()
            }
            else -> {
            }
        }
        this.maxY16T = maxY16T
        this.minY16T = minY16T
        // The tape range follows the live min and max unless locked, but only from the first frame
        // after loading has finished; before that the tape is left untouched.
        if (isFirstLoadColorTape) {
            if (!isLock) {
                view!!.findViewById<ColoredTapeView>(R.id.colored_tape_view).setLowHight(this.minTemp, this.maxTemp)
            }
        } else {
            if (isLoadIfrSucc) {
                if (!isLock) {
                    view!!.findViewById<ColoredTapeView>(R.id.colored_tape_view).setLowHight(this.minTemp, this.maxTemp)
                }
                isFirstLoadColorTape = true;
            }
        }
        val el_max_temp_str = BaseDataTypeConvertUtils.float2StrWithOneDecimal(this.maxTemp)
        val el_min_temp_str = BaseDataTypeConvertUtils.float2StrWithOneDecimal(this.minTemp)
        // Alarms compare display-unit values against the stored thresholds: max above the high
        // value, min below the low value. The cursor overlay then gets both positions, their texts
        // and both alarm states.
        if (isHighLowAlarmOpen) {
            if (isHighAlarmOpen) {
                isHighAlarm = this.maxTemp > AppSettingsManager.getTempAlarmHighValue(activity!!)
            }
            if (isLowAlarmOpen) {

                isLowAlarm = this.minTemp < AppSettingsManager.getTempAlarmLowValue(activity!!)
            }
            if (mHighLowCursorMarkShow != null) {
                mHighLowCursorMarkShow!!.setMarkInfo(PointF(maxX.toFloat(), maxY.toFloat()),
                        PointF(minX.toFloat(), minY.toFloat()),
                        el_max_temp_str, el_min_temp_str, isHighAlarm,
                        isLowAlarm)
            }
        }


    }

    /**
     * Runs only when at least one analyser exists: it reloads the list, has the presenter compute
     * their temperatures, then rebuilds the rows.
     */
    override fun threadRefresh() {
        if (mManagerAnalyser.allAnalyserNums > 0) {
            analysersInterfaceList = mManagerAnalyser.allAnalyser
            presenter.calcVideoAnalyserTemperature(analysersInterfaceList, true)
            updateAnalyserTemperature()
        }
    }

    /**
     * Builds one row per analyser in display units. The ++ and -- markers are chosen from the raw
     * Celsius values: above 125.99999 shows ++ and below -25 shows --, so 130 gives "++" in any
     * unit. Point analysers show only the max line, others show max, min and average, and the
     * adapter is notified on the handler.
     */
    fun updateAnalyserTemperature() {
        mAnalyserList.clear()
        var tempMax: Float
        var tempMin: Float
        var tempAvg: Float
        for (ai in analysersInterfaceList) {
            val mAn = ai.analyserEntity
            val mAnalyserInfo = AlalyzeTemperature()
            mAnalyserInfo.alayzeName = ai.title
            tempMax = mAn.tempMax
            tempMin = mAn.tempMin
            tempAvg = mAn.tempAvg
            if (tempUnitIndex == 1) {
                tempMax = ConvertUnitUtils.c2k(tempMax).toFloat()
                tempMin = ConvertUnitUtils.c2k(tempMin).toFloat()
                tempAvg = ConvertUnitUtils.c2k(tempAvg).toFloat()
            } else if (tempUnitIndex == 2) {
                tempMax = ConvertUnitUtils.c2f(tempMax).toFloat()
                tempMin = ConvertUnitUtils.c2f(tempMin).toFloat()
                tempAvg = ConvertUnitUtils.c2f(tempAvg).toFloat()
            }
            val type = mAn.analyserType
            mAnalyserInfo.setType(type.type)
            if (mAn.analyserType == AnalyserType.POINT) {
                var pointStr = resources.getString(R.string.point_t) + ":"

                if (mAn.tempMax > 125.99999f) {
                    pointStr += "++"
                } else if (mAn.tempMax < -25) {
                    pointStr += "--"
                } else {
                    pointStr += BaseDataTypeConvertUtils.float2StrWithOneDecimal(tempMax)
                }
                mAnalyserInfo.maxAlalyzeTemperature = pointStr
            } else {
                var maxStr = resources.getString(R.string.max) + ":"
                if (mAn.tempMax > 125.99999f) {
                    maxStr += "++"
                } else if (mAn.tempMax < -25) {
                    maxStr += "--"
                } else {
                    maxStr += BaseDataTypeConvertUtils.float2StrWithOneDecimal(tempMax)
                }

                var minStr = resources.getString(R.string.min) + ":"
                if (mAn.tempMin > 125.99999f) {
                    minStr += "++"
                } else if (mAn.tempMin < -25) {
                    minStr += "--"
                } else {
                    minStr += BaseDataTypeConvertUtils.float2StrWithOneDecimal(tempMin)
                }

                var avgStr = resources.getString(R.string.avg) + ":"
                if (mAn.tempAvg > 125.99999f) {
                    avgStr += "++"
                } else if (mAn.tempAvg < -25) {
                    avgStr += "--"
                } else {
                    avgStr += BaseDataTypeConvertUtils.float2StrWithOneDecimal(tempAvg)
                }
                mAnalyserInfo.maxAlalyzeTemperature = maxStr
                mAnalyserInfo.minAlalyzeTemperature = minStr
                mAnalyserInfo.avgAlalyzeTemperature = avgStr
            }
            mAnalyserList.add(mAnalyserInfo)

        }
        mHandler.post(){
            mAnalyserInfoListAdapter.notifyDataSetChanged()
        }
    }


    /**
     * Sizes video_framelayout to w × h and switches the controls for the connection state. When
     * connected it enables the controls and shows the ifr area, with cameraWW or center_temp
     * chosen by scene type. When disconnected it hides readings, disables controls and closes
     * picture-in-picture. Either way the alarm switches are reloaded and the cursor overlay is
     * attached or removed.
     */
    override fun changeIrViewSize(w: Int, h: Int, isUsbConnected: Boolean) {
        this.w = w
        this.h = h

        view!!.findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
        view!!.findViewById<RelativeLayout>(R.id.topbar).visibility = View.VISIBLE

        if (isUsbConnected) {
            isUsbConnecteds = true
            if (MainApp.getSenceType() != 1 &&
                    MainApp.getSenceType() != 2){
                view!!.findViewById<FrameLayout>(R.id.cameraWW).visibility = View.GONE
                view!!.findViewById<ImageView>(R.id.center_temp).visibility = View.VISIBLE
            } else {
                view!!.findViewById<FrameLayout>(R.id.cameraWW).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.center_temp).visibility = View.GONE
            }
            view!!.findViewById<ImageView>(R.id.font_back_switch_iv).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.logo_imageview).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.guide_photo_video).setClickable(true)
            view!!.findViewById<ImageView>(R.id.btn_palette).setClickable(true)
            view!!.findViewById<ModeSwitchView>(R.id.picture_video_swicth).setClickable(true)
            view!!.findViewById<ImageView>(R.id.home_pip).setClickable(true)
            view!!.findViewById<ImageView>(R.id.sence).setClickable(true)
            view!!.findViewById<ImageView>(R.id.btn_adjust).setClickable(true)
            view!!.findViewById<FrameLayout>(R.id.ifr_vis_framelayout).visibility = View.VISIBLE

            view!!.findViewById<AnalyserIfrCameraShow>(R.id.analyser_ifr_camera_show).visibility = View.VISIBLE
        } else {
            isUsbConnecteds = false
            view!!.findViewById<FrameLayout>(R.id.high_low_cursor_mark_show).visibility = View.INVISIBLE
            view!!.findViewById<ImageView>(R.id.center_temp).visibility = View.INVISIBLE
            view!!.findViewById<ImageView>(R.id.center_temp).setImageResource(R.drawable.point_normal)
            isCenterTempShow = false

            view!!.findViewById<RelativeLayout>(R.id.get_temp).visibility = View.INVISIBLE
            view!!.findViewById<ImageView>(R.id.point).visibility = View.INVISIBLE

            view!!.findViewById<ImageView>(R.id.font_back_switch_iv).visibility = View.INVISIBLE

            view!!.findViewById<ImageView>(R.id.guide_photo_video).setClickable(false)
            view!!.findViewById<ImageView>(R.id.btn_palette).setClickable(false)
            view!!.findViewById<ImageView>(R.id.home_pip).setClickable(false)
            view!!.findViewById<ImageView>(R.id.sence).setClickable(false)
            view!!.findViewById<ImageView>(R.id.btn_adjust).setClickable(false)
            view!!.findViewById<ModeSwitchView>(R.id.picture_video_swicth).setClickable(false)
            view!!.findViewById<ImageView>(R.id.logo_imageview).visibility = View.GONE
            closePip()

            view!!.findViewById<FrameLayout>(R.id.ifr_vis_framelayout).visibility = View.INVISIBLE
            view!!.findViewById<AnalyserIfrCameraShow>(R.id.analyser_ifr_camera_show).visibility = View.INVISIBLE
            if (mManagerAnalyser.allAnalyserNums > 0) {
                view!!.findViewById<LinearLayout>(R.id.guide_activity_moved_linear_layout).visibility = View.GONE
            }
        }
        isHighAlarmOpen = AppSettingsManager.getAlarmHighSwitch(activity!!)
        isLowAlarmOpen = AppSettingsManager.getAlarmLowSwitch(activity!!)
        isHighLowAlarmOpen = isHighAlarmOpen || isLowAlarmOpen
        if (isHighLowAlarmOpen) {
            if (mHighLowCursorMarkShow == null) {
                mHighLowCursorMarkShow = HighLowCursorMarkShow(context, 0, ifrWidth, ifrHeight, w, h)
            }
            if (mHighLowCursorMarkShow != null) {
                // A view can have only one parent, so the overlay is detached before it is added
                // to high_low_cursor_mark_show again.
                val viewParent = mHighLowCursorMarkShow?.getParent()
                if (viewParent != null) {
                    (viewParent as ViewGroup).removeView(mHighLowCursorMarkShow)
                }
                view!!.findViewById<FrameLayout>(R.id.high_low_cursor_mark_show).addView(mHighLowCursorMarkShow)
            }
        } else {
            if (mHighLowCursorMarkShow != null) {
                view!!.findViewById<FrameLayout>(R.id.high_low_cursor_mark_show).removeView(mHighLowCursorMarkShow)
            }
        }

        // Only width and height change, so any top margin set in onViewCreated is kept.
        val params = view!!.findViewById<FrameLayout>(R.id.video_framelayout).layoutParams
        params.width = w
        params.height = h
        view!!.findViewById<FrameLayout>(R.id.video_framelayout).layoutParams = params
        // The analyser view and the manager are linked on the first call only, with a 270 x 360
        // area.
        if (!isFirst) {
            isFirst = true
            view!!.findViewById<AnalyserIfrCameraShow>(R.id.analyser_ifr_camera_show).initAnalyser(mManagerAnalyser, intArrayOf((ifrWidth * 3.0f).toInt(), (ifrHeight * 3.0f).toInt()))
            mManagerAnalyser.setContainViewInfo(activity!!, com.selvino.mobileir.mobileirparts.analyser.activity.AnalyserRemoveListener(),
                    (ifrWidth * 3.0f).toInt(), (ifrHeight * 3.0f).toInt(), view!!.findViewById<AnalyserIfrCameraShow>(R.id.analyser_ifr_camera_show))
        }


    }

    /**
     * Both methods pass straight through to ifrSurfaceView.
     */
    override fun scaleIr(scale: Float) {
        ifrSurfaceView.scale(scale, 0f, 0f)
    }

    override fun lockIrImage(isLock: Boolean) {
        ifrSurfaceView.setIsLockImage(isLock)
    }

    /**
     * Frames are counted for the frame-time display, dropped until loading has finished, and drawn
     * on the handler. While ifr is large they are drawn full size with the detection flags;
     * otherwise they are scaled by widthRate and drawn without them.
     */
    override fun drawIr(irBitmap: Bitmap, shutterFlag: Int) {
        if (AppSettingsManager.getDisplayFrameTimeSwitch(activity!!)) {
            mFrameIndex++
        }
        if (isLoadIfrSucc) {
            mHandler.post(){
                if (isIfrPipShowMode) {
                    ifrSurfaceView.doDraw(irBitmap, shutterFlag, isCameraFound, isBodyFound,fpaintArray)
                } else {
                    ifrSurfaceView.doDraw(BitmapUtils.scaleBitmap(irBitmap, widthRate), shutterFlag, false, false,fpaintArray)
                }
            }
        }
    }

    /**
     * Reads five boxes of four values from palettePoint, which needs at least 20 entries, and
     * scales them to screen pixels by mZoomOutWidth / 90 in integer maths, so 45 becomes 540 on a
     * 1080 px screen. A body counts as found when palettePoint[0] is positive and a box has a
     * nonzero first or third value; the prompt then switches to searchIN with night_search_in.
     * Otherwise searchOUT02 returns and the flag clears.
     */
    override fun drawBodyRect(palettePoint: IntArray) {
        for (i in 0..4) {
            fpaintArray[i][0] = (mZoomOutWidth * palettePoint[4 * i + 0] / 90).toFloat()
            fpaintArray[i][1] = (mZoomOutWidth * palettePoint[4 * i + 1] / 90).toFloat()
            fpaintArray[i][2] = (mZoomOutWidth * palettePoint[4 * i + 2] / 90).toFloat()
            fpaintArray[i][3] = (mZoomOutWidth * palettePoint[4 * i + 3] / 90).toFloat()
        }
        if (palettePoint.isNotEmpty() && palettePoint[0] > 0) {
            for (i in 0..4) {
                if ((palettePoint[4 * i + 0] != 0) || ((palettePoint[4 * i + 2] != 0))) {
                    mHandler.post(){
                        if (view!!.findViewById<RelativeLayout>(R.id.searchOUT01) != null){
                            view!!.findViewById<RelativeLayout>(R.id.searchOUT01).visibility=View.GONE
                            view!!.findViewById<RelativeLayout>(R.id.searchOUT02).visibility=View.GONE
                            view!!.findViewById<RelativeLayout>(R.id.searchIN).visibility=View.VISIBLE
                            view!!.findViewById<CenterTextView>(R.id.search_in).setText(R.string.night_search_in)
                        }
                    }
                    isBodyFound = true
                    MainApp.setisBodyFounds(isBodyFound)
                }
            }
            return
        }
        mHandler.post(){
            if (view!!.findViewById<RelativeLayout>(R.id.searchOUT02) != null) {
                view!!.findViewById<RelativeLayout>(R.id.searchOUT02).visibility = View.VISIBLE
                view!!.findViewById<RelativeLayout>(R.id.searchOUT01).visibility = View.GONE
                view!!.findViewById<RelativeLayout>(R.id.searchIN).visibility = View.GONE
            }
        }
        isBodyFound = false
        MainApp.setisBodyFounds(isBodyFound)
    }

    /**
     * Scales the boxes as drawBodyRect does. A camera counts as found when palettePoint[0] is not
     * -1 and a box has a nonzero first or third value, and searchIN then shows camera_search_in.
     * If palettePoint[0] is not -1 but every box is zero, the method returns with isCameraFound
     * unchanged. Otherwise searchOUT01 returns and the flag clears.
     */
    override fun drawCameraRect(palettePoint: IntArray) {
        for (i in 0..4) {
            fpaintArray[i][0] = (mZoomOutWidth * palettePoint[4 * i + 0] / 90).toFloat()
            fpaintArray[i][1] = (mZoomOutWidth * palettePoint[4 * i + 1] / 90).toFloat()
            fpaintArray[i][2] = (mZoomOutWidth * palettePoint[4 * i + 2] / 90).toFloat()
            fpaintArray[i][3] = (mZoomOutWidth * palettePoint[4 * i + 3] / 90).toFloat()
        }
        if (palettePoint.isNotEmpty() && palettePoint[0] != -1) {
            for (i in 0..4) {
                if ((palettePoint[4 * i + 0] != 0) || ((palettePoint[4 * i + 2] != 0))) {
                    mHandler.post(){
                        if (view!!.findViewById<RelativeLayout>(R.id.searchOUT01) != null){
                            view!!.findViewById<RelativeLayout>(R.id.searchOUT01).visibility=View.GONE
                            view!!.findViewById<RelativeLayout>(R.id.searchOUT02).visibility=View.GONE
                            view!!.findViewById<RelativeLayout>(R.id.searchIN).visibility=View.VISIBLE
                            view!!.findViewById<CenterTextView>(R.id.search_in).setText(R.string.camera_search_in)
                        }
                    }
                    isCameraFound = true
                    MainApp.setisCameraFounds(isCameraFound)
                }
            }
            return
        }
        mHandler.post(){
            if (view!!.findViewById<RelativeLayout>(R.id.searchOUT01) != null) {
                view!!.findViewById<RelativeLayout>(R.id.searchOUT01).visibility = View.VISIBLE
                view!!.findViewById<RelativeLayout>(R.id.searchOUT02).visibility = View.GONE
                view!!.findViewById<RelativeLayout>(R.id.searchIN).visibility = View.GONE
            }
        }
        isCameraFound = false
        MainApp.setisCameraFounds(isCameraFound)
    }

    override fun updateMeasureParam(measureParam: MeasureParam) {

    }

    /**
     * Enters the loading state: hides readings, disables controls and stops frame drawing. A
     * connected device shows the guide logo and load_layout, while no device shows the phone image
     * and the attach prompt; picture-in-picture is closed either way.
     */
    override fun showHandling(isUsbConnected: Boolean) {
        mHandler.post(){
            view!!.findViewById<ImageView>(R.id.center_temp).visibility = View.INVISIBLE
            view!!.findViewById<ImageView>(R.id.center_temp).setImageResource(R.drawable.point_normal)
            isCenterTempShow = false

            view!!.findViewById<ImageView>(R.id.font_back_switch_iv).visibility = View.INVISIBLE
            view!!.findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
            view!!.findViewById<RelativeLayout>(R.id.topbar).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.guide_photo_video).setClickable(false)
            view!!.findViewById<ImageView>(R.id.btn_palette).setClickable(false)
            view!!.findViewById<ImageView>(R.id.home_pip).setClickable(false)
            view!!.findViewById<ImageView>(R.id.sence).setClickable(false)
            view!!.findViewById<ImageView>(R.id.btn_adjust).setClickable(false)
            view!!.findViewById<ModeSwitchView>(R.id.picture_video_swicth).setClickable(false)
            view!!.findViewById<RelativeLayout>(R.id.get_temp).visibility = View.INVISIBLE
            view!!.findViewById<ImageView>(R.id.point).visibility = View.INVISIBLE

            isLoadIfrSucc = false
            if (isUsbConnected) {
                isUsbConnecteds = true
                view!!.findViewById<ImageView>(R.id.loading_imageview).setImageResource(R.drawable.guide_logo)
                view!!.findViewById<ImageView>(R.id.loading_imageview).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.load_layout).visibility = View.VISIBLE
                view!!.findViewById<RelativeLayout>(R.id.attch_usb_text).visibility = View.INVISIBLE
                view!!.findViewById<ImageView>(R.id.home_pip).setClickable(false)
                if (AppSettingsManager.getWatermarkSwitch(activity!!)) {
                    view!!.findViewById<ImageView>(R.id.logo_imageview).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<ImageView>(R.id.logo_imageview).visibility = View.GONE
                }
            } else {
                isUsbConnecteds = false
                view!!.findViewById<ImageView>(R.id.loading_imageview).setImageResource(R.drawable.camera_phone)
                view!!.findViewById<ImageView>(R.id.loading_imageview).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.load_layout).visibility = View.INVISIBLE
                view!!.findViewById<RelativeLayout>(R.id.attch_usb_text).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.logo_imageview).visibility = View.GONE
                view!!.findViewById<FrameLayout>(R.id.cameraWW).visibility = View.GONE
                view!!.findViewById<ImageView>(R.id.center_temp).visibility = View.GONE
            }
            closePip()

        }
    }

    /**
     * Loading has finished, so frames are drawn again. home_pip stays unclickable here, and
     * showHandling() enables it.
     */
    override fun dismissHandling() {
        mHandler.post() {
            isLoadIfrSucc = true
            view!!.findViewById<ImageView>(R.id.loading_imageview).visibility = View.INVISIBLE
            view!!.findViewById<ImageView>(R.id.home_pip).setClickable(false)
            view!!.findViewById<LinearLayout>(R.id.load_layout).visibility = View.GONE

        }
    }


    /**
     * Re-enables the controls after loading, choosing cameraWW or center_temp by scene type as
     * onResume does.
     */
    override fun showHandling() {
        mHandler.post(){
            if (MainApp.getSenceType() != 1 &&
                    MainApp.getSenceType() != 2){
                view!!.findViewById<FrameLayout>(R.id.cameraWW).visibility = View.GONE
                view!!.findViewById<ImageView>(R.id.center_temp).visibility = View.VISIBLE
            } else {
                view!!.findViewById<FrameLayout>(R.id.cameraWW).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.center_temp).visibility = View.GONE
            }
            view!!.findViewById<ImageView>(R.id.font_back_switch_iv).visibility = View.VISIBLE

            view!!.findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
            view!!.findViewById<RelativeLayout>(R.id.topbar).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.guide_photo_video).setClickable(true)
            view!!.findViewById<ImageView>(R.id.btn_palette).setClickable(true)
            view!!.findViewById<ModeSwitchView>(R.id.picture_video_swicth).setClickable(true)
            view!!.findViewById<ImageView>(R.id.home_pip).setClickable(true)
            view!!.findViewById<ImageView>(R.id.sence).setClickable(true)
            view!!.findViewById<ImageView>(R.id.btn_adjust).setClickable(true)
        }
    }


    /**
     * Runs on the Timer thread, so it only sends REAL_TIME_REFRESH_VIDEO to mHandler.
     */
    inner class RecordCountTimerTask : TimerTask() {

        override fun run() {
            mHandler.sendEmptyMessage(REAL_TIME_REFRESH_VIDEO)
        }

    }

    /**
     * 获得亮度值	0~255
     */
    fun getBrightnessValue(precent: Int): Int {
        // Percent times 2.55, truncated: 50 gives 127 because 127.5 is cut, and 100 gives 255.
        return (precent * 2.55f).toInt()
    }

    /**
     * 获得对比度值	0~400
     */
    fun getContrastValue(precent: Int): Int {
        // Percent times 4, truncated: 50 gives 200 and 100 gives 400.
        return (precent * 4.0f).toInt()
    }
    /**
     * mPhotoVideoType lives in the companion, so the photo/video choice is shared by all instances
     * and survives the fragment being recreated.
     */
    companion object {
        @JvmField
        val TYPE_PHOTO = 1
        @JvmField
        val TYPE_VIDEO = 2
        var mPhotoVideoType = TYPE_PHOTO
        fun newInstance(): RealTimeVideoFragment {
            return RealTimeVideoFragment()
        }
    }
    @Volatile
    internal var recordingTimes: Long = 0

    /**
     * Runs on mTimer's thread and only sends message 0 to mHandler.
     */
    inner class TimingShutterTask : TimerTask() {

        override fun run() {
            mHandler.sendEmptyMessage(0)
        }

    }

}
