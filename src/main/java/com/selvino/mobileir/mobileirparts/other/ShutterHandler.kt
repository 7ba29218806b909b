/*
 * Drives a shutter motor through the ShutterControl callbacks: on demand, from a periodic timer,
 * or when the lens temperature drifts from a stored baseline. Every path ends in shutter(), which
 * closes the shutter, records the temperatures at that moment, optionally runs a NUC, and reopens
 * it. Shutters that include a NUC share a 30 second window kept in nucTime, and each one that
 * passes it resets both baselines. Callers feed current temperatures through
 * updateKeyParam2Control, which also starts or stops the timer to match the auto flag.
 */
package com.selvino.mobileir.mobileirparts.other

import android.util.Log
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs

/**
 * Shutter control for devices that use a shutter motor.
 */
class ShutterHandler(shutterControl: ShutterHandler.ShutterControl?) {
    private var isNUC = true

    //当前定时器的执行时间
    private var mTimingShutterTime: Long = 60 * 1000
    private var mTimingShutterTask: TimingShutterTask? = null

    private var mTimer: Timer? = null
    @Volatile
    private var isAutoShutterStart = false

    /**
     * 快门基准温度
     */
    @Volatile
    internal var baseRealTimeLenT = 0F

    /**
     * 非NUC快门基准温度
     */
    @Volatile
    internal var baseNoNucRealTimeLenT = 0F

    private var currRealTimeFpaT = 0f
    private var currRealTimeLenT = 0f
    private var currRealTimeShutterT = 0f

    /**
     * Time in ms of the last shutter allowed by checkIsNucTime; 0 lets the next check pass at
     * once.
     */
    private var nucTime:Long = 0

    /**
     * 控制动作时的温度
     */
    @Volatile
    private var shutterRealTimeFpaT = 0f
    @Volatile
    private var shutterRealTimeLenT = 0f
    @Volatile
    private var shutterRealTimeShutterT = 0f

    @Volatile
    private var isShuttering:Boolean = false
    @Volatile
    private var isPauseShutter:Boolean = false

    interface ShutterControl{
        fun shutterBegin()
        fun shutterStop()
        fun shutterOff()
        fun shutterOn()
        fun nuc()
        fun shutterEnd(isNuc: Boolean)
    }

    private var shutterControl: ShutterControl? = shutterControl

    companion object {
        const val TAG = "ShutterControl"
        //nuc + 快门 大概需要耗时2000ms
        const val NUC_TIME_MS = 2000L
        //合上快门操作耗时
        const val SHUTTER_OPE_TIME_MS = 390L
        const val UPDATE_B_TIME_MS = 120L
    }

    /**
     * 开启定时器
     */
    private fun start() {
        mTimer = Timer()
        mTimingShutterTask = TimingShutterTask()
        if (mTimer != null) {
            mTimer!!.schedule(mTimingShutterTask, mTimingShutterTime, mTimingShutterTime)
        }
        isAutoShutterStart = true
    }

    /**
     * 关闭定时器
     */
    fun stop() {
        if (mTimingShutterTask != null) {
            mTimingShutterTask!!.cancel()
            mTimingShutterTask = null
        }
        if (mTimer != null) {
            mTimer!!.cancel()
            mTimer = null
        }
        isAutoShutterStart = false
        nucTime = 0
    }

    fun start(isAutoShutter: Boolean, timingShutterTime: Int, realTimeLenT: Float) {
        if (!isAutoShutter) {
            return
        }
        // Only 1 to 199 seconds are accepted, so 30 becomes a 30000 ms period while 0 or 250 keeps
        // the previous one, 60 s by default; the first timed run comes one full period after
        // scheduling.
        if (timingShutterTime > 0 && timingShutterTime < 200) {
            mTimingShutterTime = timingShutterTime * 1000L
        }
        Log.d(TAG, "init start timer shutter")
        start()
        baseRealTimeLenT = realTimeLenT
        baseNoNucRealTimeLenT = realTimeLenT
        currRealTimeLenT = realTimeLenT
    }

    /**
     * 各种参数更新到控制器
     */
    fun updateKeyParam2Control(isAutoShutter: Boolean, timingShutterTime: Int, fpaTDelta: Int, noNucfpaTDelta: Int, realTimeFpaT: Float, realTimeLenT: Float, realTimeShutterT: Float) {

        //---------------更新基础参数-------------------
        currRealTimeFpaT = realTimeFpaT
        currRealTimeShutterT = realTimeShutterT
        currRealTimeLenT = realTimeLenT
        //---------------timer控制阀门---------------------

        val timerFun = { Thread(Runnable {

            // checkIsNucTime stamps nucTime when it returns true, so it is asked only once the
            // delta check has passed, and a stable temperature leaves the window to other shutters.
            if (fpaTDelta > 0) {
                // Drift is counted in hundredths and truncated: lens 30.25 against base 30.00
                // gives 25, which fires when fpaTDelta is 20 or less, while 30.199 gives only 19.
                if (abs((((realTimeLenT - baseRealTimeLenT)) * 100).toInt()) >= fpaTDelta && checkIsNucTime()) {

                    Log.d(TAG, "NUC SHUTTER")

                    // Both baselines take the triggering reading, so the non-NUC test below sees
                    // zero drift in this pass unless another thread moves baseNoNucRealTimeLenT;
                    // shutter() then blocks this thread, and the extra sleep keeps it busy about 2
                    // s more.
                    baseRealTimeLenT = realTimeLenT
                    //非校准温度更新基准
                    baseNoNucRealTimeLenT = realTimeLenT
                    //打快门
                    shutter()
                    //重置计时器
                    reStartTimingShutter()
                    //打完快门等待后再接受noNucPvalue
                    Thread.sleep(NUC_TIME_MS)
                }
            }

            //若非校准温度温差超过设定值，则打非nuc快门
            if (noNucfpaTDelta > 0) {
                // Not limited by the 30 s window, so it can fire on any update whose drift reaches
                // the threshold.
                if (abs((((realTimeLenT - baseNoNucRealTimeLenT)) * 100).toInt()) >= noNucfpaTDelta) {

                    Log.d(TAG, "NO NUC SHUTTER  baseNoNucRealTimeLenT=" + baseNoNucRealTimeLenT)

                    baseNoNucRealTimeLenT = realTimeLenT
                    //打快门
                    setIsNuc(false)
                    shutter()
                    setIsNuc(true)
                }
            }

        }).start() }

        // Timer state follows the auto flag: turning it off stops the timer without a drift check,
        // turning it on starts the timer and checks, staying on just checks, and with both off
        // nothing happens.
        if (isAutoShutterStart && !isAutoShutter) {
            stop()
        } else if (!isAutoShutterStart && isAutoShutter){
            //当前定时器未开启，开启定时器
            start()
            timerFun()
        }else if( isAutoShutterStart && isAutoShutter ){
            timerFun()
        }

    }

    /**
     * 重置nuc定时器时间，下一次检查时允许打nuc快门
     */
    fun setNucTimeReset(){
        nucTime =0
    }


    /**
     * 设置nuc状态,若为true,则标志每次快门的时候打nuc快门；若false，不打nuc快门
     * 但快门本身的合上断开还是要做
     * @param isNuc
     */
    internal fun setIsNuc(isNuc: Boolean) {
        this.isNUC = isNuc
    }

    /**
     * 根据nuc定时器时间判断是否需要打nuc快门
     * 距上次超过30秒才允许打
     * @return
     */
    internal fun checkIsNucTime(): Boolean {
        val time = System.currentTimeMillis()
        // With nucTime 0 this passes at once; a pass at time t then blocks every caller until more
        // than 30000 ms later.
        if (time - nucTime > 30 * 1000) {
            nucTime = time
            return true
        }
        return false
    }

    /**
     * 打快门（合上、可选nuc、再打开）
     */
    @Synchronized
    internal fun shutter() {
        if (isShuttering) {
            return
        }
        if (isPauseShutter){
            return
        }
        try {

            //正在准备打快门
            isShuttering = true
            Log.d(TAG, "do shutter off")
            //发出打快门指令

            shutterControl?.shutterBegin()

            // After shutterOff the motor gets 200 ms to close before the current temperatures are
            // copied into the readings returned by shutterTs, shutterTfpa and shutterTlen.
            shutterControl?.shutterOff()

            //等待电机移动快门的机械时间
            Thread.sleep(200)

            //关上快门，在快门关闭时保存快门时的温度
            shutterRealTimeFpaT = currRealTimeFpaT
            shutterRealTimeShutterT = currRealTimeShutterT
            shutterRealTimeLenT = currRealTimeLenT

            //是否需要打nuc快门
            if (isNUC) {
                // A NUC adds 100 ms before and 2000 ms after the nuc() call, so a full NUC shutter
                // takes about 2.3 s against about 0.21 s without.
                Log.d(TAG, "do nuc")

                Thread.sleep(100)
                shutterControl?.nuc()
                Thread.sleep(NUC_TIME_MS)

            }

            //发出复位指令
            shutterControl?.shutterOn()

            Thread.sleep(10)
            //快门结束回调
            shutterControl?.shutterEnd(isNUC)
            //快门结束
            Log.d(TAG, "do shutter on")

            isShuttering = false
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

    }

    /**
     * 手动快门
     */
    fun manualShutter(realTimeLenT: Float) {
        // Skipped entirely inside the 30 s window; otherwise the shutter runs on its own thread
        // while the timer restarts at once, so the next timed shutter is a full period away.
        if (checkIsNucTime()) {
            Log.d(TAG, "manualShutter real_time")
            baseRealTimeLenT = realTimeLenT
            baseNoNucRealTimeLenT = realTimeLenT
            Thread(Runnable {
                shutter()
            }).start()
            reStartTimingShutter()
        }
    }

    fun manualShutterWithoutNuc() {
        Thread(Runnable {
            Log.d(TAG, "manualShutterWithoutNuc real_time")
            setIsNuc(false)
            shutter()
            setIsNuc(true)
        }).start()
    }

    /**
     * 重置打快门定时器
     */
    internal fun reStartTimingShutter() {
        // A cancelled Timer cannot be scheduled again, so both timer and task are replaced; when
        // auto mode is off nothing is created.
        if (isAutoShutterStart) {
            if (mTimingShutterTask != null) {
                mTimingShutterTask!!.cancel()
            }
            if (mTimer != null) {
                mTimer!!.cancel()
            }
            mTimer = Timer()
            mTimingShutterTask = TimingShutterTask()
            if (mTimer != null)
                mTimer!!.schedule(mTimingShutterTask, mTimingShutterTime, mTimingShutterTime)
        }
    }

    fun setPauseShutter(pause:Boolean){
        isPauseShutter = pause
    }

    /**
     * 添加计时器，定时打快门
     */
    inner class TimingShutterTask : TimerTask() {
        /**
         * Runs on the Timer thread, which shutter() blocks for its full length; inside the 30 s
         * window the tick is skipped.
         */
        override fun run() {
            if (checkIsNucTime()) {
                Log.d(TAG, "time 1000 ms")
                baseRealTimeLenT = currRealTimeLenT
                baseNoNucRealTimeLenT = currRealTimeLenT
                shutter()
            }
        }
    }

    fun getIsRunning(): Boolean {
        return isAutoShutterStart
    }

    /**
     * Readings copied when the shutter last closed, 0 before any shutter.
     */
    val shutterTs:Float
        get() {
            return shutterRealTimeShutterT
        }

    val shutterTfpa:Float
        get() {
            return shutterRealTimeFpaT
        }

    val shutterTlen:Float
        get() {

            return shutterRealTimeLenT
        }
}
