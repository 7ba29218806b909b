/*
 * Holds the Application subclass that acts as the process-wide holder for startup setup and shared
 * state. The constructor publishes the instance, and onCreate sets up push registration, the
 * notification channel, the StrictMode VM policy and the shared image loader, in that order. The
 * companion object keeps the device, camera and display settings as static fields, reachable from
 * Java through plain get/set functions. getDaoSession opens the database lazily and caches one
 * session for the process.
 */
package com.selvino.mobileir.mobileirparts

import android.app.ActivityManager
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.StrictMode
import android.util.Log

import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.alibaba.sdk.android.push.register.GcmRegister
import com.alibaba.sdk.android.push.register.HuaWeiRegister
import com.alibaba.sdk.android.push.register.MiPushRegister
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.QueueProcessingType
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder
import com.nostra13.universalimageloader.core.download.BaseImageDownloader
import com.selvino.mobileir.mobileirparts.db.DaoMaster
import com.selvino.mobileir.mobileirparts.db.DaoSession
import com.selvino.mobileir.mobileirparts.db.dbhelper.MySqlLiteOpenHelper
import com.selvino.mobileir.mobileirparts.utils.FileUtils

import java.io.IOException

class MainApp : Application() {

    val TAG = "MainApp"

    /**
     * Nothing here assigns this; onTerminate stops the service only if some other code has set it.
     */
    var mServerIntent: Intent? = null

    /**
     * Assigned at the start of onCreate, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    /**
     * Filled in by initCloudChannel; the forced unwraps there are only valid after the factory
     * call returns a service.
     */
    private var pushService: CloudPushService? = null

    // register the singleton as soon as the application object is constructed
    init {
        instance = this
    }

    override fun onCreate() {
        super.onCreate()

        context = this
        // Push setup runs first, before the image loader exists, so it must not depend on images.
        val applicationContext = this.applicationContext

        // for aliyun push
        initCloudChannel(applicationContext)

        Log.d(TAG, "Application onCreate()")

        // reset the VM policy to an empty one
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())
        }

        // Initialize universal image loader...
        val config = ImageLoaderConfiguration.Builder(context)
            .threadPoolSize(3)
            .threadPriority(Thread.NORM_PRIORITY - 1)
            .tasksProcessingOrder(QueueProcessingType.FIFO)
            .denyCacheImageMultipleSizesInMemory()
            .memoryCache(WeakMemoryCache())
            .memoryCacheSize(4 * 1024 * 1024)
            .memoryCacheSizePercentage(13)
            .denyCacheImageMultipleSizesInMemory()
            .imageDownloader(BaseImageDownloader(context))
            .imageDecoder(BaseImageDecoder(true))
            .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
            .build()

        // Must run before any image is loaded through the shared ImageLoader, which refuses work
        // until init has been called once.
        ImageLoader.getInstance().init(config)

        Log.d(TAG, "Application onCreate() end")

    }

    /**
     * Initialises the push SDK, starts its asynchronous registration, creates the notification
     * channel on Android 8.0 and later, and then registers the vendor-specific channels.
     */
    private fun initCloudChannel(applicationContext: Context) {
        PushServiceFactory.init(applicationContext)
        pushService = PushServiceFactory.getCloudPushService()

        Log.i("push---->:" + getCurrentProcessName(), "deviceId    " + pushService!!.deviceId)
        // Registration completes later on a callback; both outcomes are only logged, so a failure
        // does not stop startup and is not retried here.
        pushService!!.register(applicationContext, object : CommonCallback {
            override fun onSuccess(response: String) {
                Log.i("push---->" + getCurrentProcessName(), "init cloudchannel success")
            }

            override fun onFailed(errorCode: String, errorMessage: String) {
                Log.i(
                    "push---->" + getCurrentProcessName(),
                    "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage
                )
            }
        })
        // Notification channels exist only from API 26, so older devices skip this and post
        // notifications without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // setup notification
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Notifications meant for this channel must use NOTIFICATION_CHANNEL_ID. Re-creating a
            // channel with an existing id on later launches does not override settings the user
            // has changed.
            val channel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                "notification channel",
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.setDescription("notification description")
            channel.enableLights(true)
            channel.setLightColor(Color.RED)
            channel.enableVibration(true)
            channel.setBypassDnd(true)
            // The first value is a delay and the rest alternate between on and off times in
            // milliseconds: wait 100, vibrate 200, pause 300, vibrate 400, and so on.
            channel.setVibrationPattern(longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400))

            manager.createNotificationChannel(channel)
        }

        //小米通道
        MiPushRegister.register(applicationContext, "", "")
        //华为通道
        HuaWeiRegister.register(applicationContext)
        //GCM/FCM 通道，这里的参数 senderId 可以传空字符串""
        GcmRegister.register(applicationContext, senderId, "")
    }

    /**
     * Scans the running processes for this pid and returns its name, or an empty string when no
     * entry matches. If several entries match, the last one wins.
     */
    private fun getCurrentProcessName(): String {
        val pid = android.os.Process.myPid()
        var processName = ""
        val manager = applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (process in manager.runningAppProcesses) {
            if (process.pid == pid) {
                processName = process.processName
            }
        }
        return processName
    }

    override fun onTerminate() {
        Log.d(TAG, "onTerminate")
        // Android calls onTerminate only in emulated environments, so on real devices this stop
        // never runs.
        mServerIntent?.let { stopService(it) }
        super.onTerminate()
    }

    /**
     * The first call opens the writable database, which may create or upgrade it on disk, and
     * wraps it in a session. Later calls return that same session, because it is stored in the
     * companion object.
     */
    fun getDaoSession(): DaoSession? {
        if (null == mDaoSession) {
            val helper =
                MySqlLiteOpenHelper(this, "guideir_mobileir_db", null)
            val db = helper.writableDatabase
            val daoMaster = DaoMaster(db)
            mDaoSession = daoMaster.newSession()
        }
        return mDaoSession
    }

    companion object {

        /**
         * Set in the constructor and never cleared, so it stays non-null for the life of the
         * process once the app object exists.
         */
        private var instance: MainApp? = null

        private const val NOTIFICATION_CHANNEL_ID = "8.0up"
        private const val senderId: String = ""

        val mainApp: MainApp?
            get() = instance

        /**
         * Java and Kotlin callers both use getIsSaveXData/setIsSaveXData.
         */
        private var isSaveXData = false
        @JvmStatic fun getIsSaveXData() = isSaveXData
        @JvmStatic fun setIsSaveXData(save: Boolean) { isSaveXData = save }
        /**
         * Default values of the shared settings; the rotation type starts at 1 while the other
         * numbers start at 0.
         */
        private var cameraId: Int = 0
        private var sence: Int = 0
        private var rotateDegreeType: Int = 1
        private var mDaoSession: DaoSession? = null
        private var isInnerMobileDevice: Boolean = false
        private var isInnerMozuDevice: Boolean = false
        private var deviceSN: String = ""
        fun getDeviceSN() = deviceSN
        fun setDeviceSN(sn: String) { deviceSN = sn }

        private var centerTemperature: String = ""
        fun getCenterTemperature() = centerTemperature
        fun setCenterTemperature(temp: String) { centerTemperature = temp }

        private var deviceVersion: String = ""
        fun getDeviceVersion() = deviceVersion
        fun setDeviceVersion(version: String) { deviceVersion = version }

        private var isCenterTempShow: Boolean = false
        fun isCenterTempShow() = isCenterTempShow
        fun setisCenterTempShow(show: Boolean) { isCenterTempShow = show }

        private var isCameraFounds: Boolean = false
        fun isCameraFounds() = isCameraFounds
        fun setisCameraFounds(found: Boolean) { isCameraFounds = found }
        private var isBodyFounds: Boolean = false
        fun isBodyFounds() = isBodyFounds
        fun setisBodyFounds(found: Boolean) { isBodyFounds = found }

        /**
         * The explicit get/set functions already take the JVM names getVisCameraId and
         * setVisCameraId, so the property accessors below are renamed with JvmName to avoid a
         * signature clash. Both read and write the same cameraId field.
         */
        fun getVisCameraId() = cameraId
        fun setVisCameraId(id: Int) { cameraId = id }
        var visCameraId: Int
            @JvmName("visCameraIdValue") get() = cameraId
            @JvmName("visCameraIdValue")
            set(cameraId) {
                this.cameraId = cameraId
            }

        /**
         * The same pairing of functions and a renamed property is used here, writing the single
         * sence field.
         */
        fun getSenceType() = sence
        fun setSenceType(type: Int) { sence = type }
        var senceType: Int
            @JvmName("senceTypeValue") get() = sence
            @JvmName("senceTypeValue")
            set(type) {
                sence = type
            }

        /**
         * The same pattern again; the functions and the property share rotateDegreeType.
         */
        fun getRotateDegree() = rotateDegreeType
        fun setRotateDegree(degree: Int) { rotateDegreeType = degree }
        var rotateDegree: Int
            @JvmName("rotateDegreeValue") get() = rotateDegreeType
            @JvmName("rotateDegreeValue")
            set(degree) {
                rotateDegreeType = degree
            }

        /**
         * setisFlipy and direct assignment to this property have the same effect.
         */
        var isFlipy: Boolean = false
        fun setisFlipy(flipy: Boolean) { isFlipy = flipy }

        /**
         * Reads the whole asset into memory on every access just to return its byte length, and
         * passes any IOException on to the caller.
         */
        @get:Throws(IOException::class)
        val curveLen: Int
            get() {
                return FileUtils.inputStream2ByteArray(instance!!.assets.open("curve-20_150_s_1.raw"))!!.size
            }

        /**
         * Exposed read-only; its value is whatever isInnerMobileDevice holds, false by default.
         */
        val innerMobileDevice: Boolean
            get() = isInnerMobileDevice

        val innerMozuDevice: Boolean
            get() = isInnerMozuDevice

        /**
         * Returns the Application itself as a Context, which is safe to keep for the whole
         * process; null only before the constructor has run.
         */
        @JvmStatic
        fun getContext() : Context? {
            return instance
        }

        /**
         * Renamed with JvmName so it does not clash on the JVM with the getContext function above,
         * which returns the same instance.
         */
        val context: Context?
            @JvmName("contextValue") get() = instance
    }
}
