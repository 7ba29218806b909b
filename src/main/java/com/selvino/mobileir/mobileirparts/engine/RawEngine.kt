/*
 * Turns a byte stream into fixed-size frames and hands each one on, split into a parameter-line
 * header and content. After the engine is built with Builder, start launches two threads.
 * ReceiveThread fills a reused buffer through RawInterface.read, feeds the bytes to UsbBuffer and
 * queues a copy of each frame that UsbBuffer completes. FrameTimerThread runs about every 40 ms
 * and calls handleFrame, which converts the header to shorts, parses it and passes the result to
 * handleFrameAfter. The header shorts are shared with getCurrParamLineArr under mLock, and stop
 * clears the running flags so that both loops end after their current pass.
 */
package com.selvino.mobileir.mobileirparts.engine

import android.util.Log
import com.selvino.mobileir.mobileirparts.MainApp
import com.selvino.mobileir.mobileirparts.engine.model.CustomParamLine
import com.selvino.mobileir.mobileirparts.engine.model.FixedParamLine
import com.selvino.mobileir.mobileirparts.engine.model.ParamLine
import com.selvino.mobileir.mobileirparts.jni.NativeCore
import com.selvino.mobileir.mobileirparts.utils.FileUtils
import java.io.IOException
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.locks.ReentrantLock

/**
 * 原始数据帧处理引擎。
 *
 * 拥有独立接收线程与定时器线程，内部维护帧队列，是对外提供原始数据服务的核心类
 *
 */
class RawEngine(builder: Builder) {

    companion object {
        private const val TAG = "RawEngine"
    }

    /**
     * Counts the debug saves in handleFrame while MainApp's save flag is set; it goes back to 0 on
     * the tenth call.
     */
    var savedFrameCount = 0

    /*********** 配置参数 */

    // RAW头的宽
    private var mRawHeadWidth: Int = 0
    // RAW头的高
    private var mRawHeadHeight: Int = 0

    // RAW数据的宽
    private var mRawWidth: Int = 0
    // RAW数据的高
    private var mRawHeight: Int = 0

    // 每个像素的字节数
    private var mPixelRawSize = 0

    // 频率
    private var mFrequency = 0

    /** 频率的时间间隔, 单位ms */
    private var mFrequencyTime = 0

    private var mRawInterface: RawInterface
    private var mReceiveThread: ReceiveThread? = null
    private var mFrameTimerThread: FrameTimerThread? = null
    private var mUsbBuffer: UsbBuffer? = null
    /**
     * A single ParamLine instance is reused for every frame, so the object passed to
     * handleFrameAfter is rewritten when the next frame is parsed.
     */
    private val mParamLineParser: ParamLineParser = ParamLineParser(ParamLine(FixedParamLine(), CustomParamLine()))
    /**
     * Guards mRawHeadShortArray, which the timer thread writes and the threads calling
     * getCurrParamLineArr read.
     */
    private val mLock = ReentrantLock()

    /** 是否只解析头, 为true时不解析RAW内容数据 */
    private var isOnlyParseHead = false

    private val mNativeCore: NativeCore = NativeCore()

    /*********** 数据组 */
    private val mFrameQueue = ConcurrentLinkedQueue<ByteArray>()

    /**
     * Reused on every read and touched only by the receive thread, so one read brings in at most
     * 16384 bytes.
     */
    private val mBuffer = ByteArray(16384)

    // RAW头数据
    private var mRawHeadByteArray: ByteArray

    // RAW头数据解析出的ShortArray
    private var mRawHeadShortArray: ShortArray
    /**
     * The same array is returned on each getCurrParamLineArr call, so a later call overwrites what
     * an earlier caller holds.
     */
    private var mRawHeadCopyShortArray: ShortArray

    // RAW数据
    private var mRawContentByteArray: ByteArray

    // RAW数据解析出的ShortArray
    private var mRawContentShortArray: ShortArray
    private var mRawContentAfterRotateShortArray: ShortArray

    // 合起来的RAW数据
    private var mRawByteArray: ByteArray

    // 处理合起来的RAW数据
    private var mHandleRawByteArray: ByteArray
    private var mBuffIndex = 0

    init {
        mRawInterface = builder.rawInterface
        mPixelRawSize = builder.pixelRawSize
        mRawHeadWidth = builder.rawHeadWidth
        mRawHeadHeight = builder.rawHeadHeight
        mRawWidth = builder.rawWidth
        mRawHeight = builder.rawHeight
        mFrequency = builder.frequency
        isOnlyParseHead = builder.isOnlyParseHead
        // Builder clamps frequency to 1..1000, so this never divides by zero; the default of 25
        // gives 40.
        mFrequencyTime = 1000 / mFrequency

        // With the defaults, the header is 120 * 1 * 2 = 240 bytes (120 shorts) and the content is
        // 120 * 90 * 2 = 21600 bytes (10800 shorts).
        mRawHeadByteArray = ByteArray(mRawHeadWidth * mRawHeadHeight * mPixelRawSize)
        mRawHeadShortArray = ShortArray(mRawHeadWidth * mRawHeadHeight)
        mRawHeadCopyShortArray = ShortArray(mRawHeadWidth * mRawHeadHeight)

        mRawContentByteArray = ByteArray(mRawWidth * mRawHeight * mPixelRawSize)
        mRawContentShortArray = ShortArray(mRawWidth * mRawHeight)
        mRawContentAfterRotateShortArray = ShortArray(mRawWidth * mRawHeight)

        // A frame is laid out as the header bytes followed by the content bytes, 21840 bytes with
        // the defaults; handleFrame splits it at the header size.
        mRawByteArray = ByteArray(mRawHeadByteArray.size + mRawContentByteArray.size)
        // Only the first allocation; handleFrame replaces it with each array it polls from the
        // queue.
        mHandleRawByteArray = ByteArray(mRawByteArray.size)
    }

    /**
     * 代理所实现的接口
     */
    interface RawInterface {
        /**
         * Returns the number of bytes placed in data; the receive loop logs an error for null or a
         * count below 1.
         */
        fun read(data: ByteArray): Int?

        /**
         * 处理帧之前
         */
        fun handleFrameBefore()

        /**
         * 处理帧之后
         *
         * @param paramLine 参数行
         * @param frame     X帧
         */
        @Throws(IOException::class)
        fun handleFrameAfter(paramLine: ParamLine, frame: ShortArray)
    }

    // 启动
    fun start() {
        Log.d(TAG, "START")
        // Drops frames left over from a previous run so that a restart does not handle stale data.
        while (!mFrameQueue.isEmpty()) {
            mFrameQueue.poll()
        }
        // Uses height plus header rows, because each frame from UsbBuffer carries the header in
        // its first rows (120 x 91 by default).
        mUsbBuffer =
            UsbBuffer(mRawWidth, mRawHeight + mRawHeadHeight, 8)
        mUsbBuffer?.setFrameMark(43605)
        mReceiveThread = ReceiveThread()
        // The flag starts false and run checks it first, so it must be set before start or the
        // loop ends at once.
        mReceiveThread?.setIsRunning(true)
        mReceiveThread?.start()
        Log.d(TAG, "ReceiveThread start")
        mFrameTimerThread = FrameTimerThread()
        mFrameTimerThread?.setIsRunning(true)
        mFrameTimerThread?.start()
        Log.d(TAG, "FrameTimerThread start")
    }

    // 停止
    fun stop() {
        // Clearing the buffer first makes the receive loop's safe calls skip writing, so no more
        // frames are queued while the thread winds down; the threads are not joined.
        mUsbBuffer = null
        mReceiveThread?.setIsRunning(false)
        Log.d(TAG, "ReceiveThread stop")
        mReceiveThread = null
        mFrameTimerThread?.setIsRunning(false)
        Log.d(TAG, "FrameTimerThread stop")
        mFrameTimerThread = null
    }

    class Builder(rawInterface: RawInterface) {
        internal var rawInterface: RawInterface = rawInterface
        /**
         * Has no setter, so every engine uses 2 bytes per pixel.
         */
        internal val pixelRawSize = 2
        internal var rawHeadWidth = 120
        internal var rawHeadHeight = 1
        internal var rawWidth = 120
        internal var rawHeight = 90
        internal var frequency = 25
        internal var isOnlyParseHead = false

        fun setOnlyParseHead(isOnlyParseHead: Boolean): Builder {
            this.isOnlyParseHead = isOnlyParseHead
            return this
        }

        fun setRawHeadWidth(rawHeadWidth: Int): Builder {
            if (rawHeadWidth <= 0) {
                throw IllegalArgumentException("rawHeadWidth <= 0, pls check")
            }
            this.rawHeadWidth = rawHeadWidth
            return this
        }

        fun setRawHeadHeight(rawHeadHeight: Int): Builder {
            if (rawHeadHeight <= 0) {
                throw IllegalArgumentException("rawHeadHeight <= 0, pls check")
            }
            this.rawHeadHeight = rawHeadHeight
            return this
        }

        fun setRawWidth(rawWidth: Int): Builder {
            if (rawWidth <= 0) {
                throw IllegalArgumentException("rawWidth <= 0, pls check")
            }
            this.rawWidth = rawWidth
            return this
        }

        fun setRawHeight(rawHeight: Int): Builder {
            if (rawHeight <= 0) {
                throw IllegalArgumentException("rawHeight <= 0, pls check")
            }
            this.rawHeight = rawHeight
            return this
        }

        /**
         * Clamps instead of rejecting: 0 becomes 1 and 2000 becomes 1000.
         */
        fun setFrequency(frequency: Int): Builder {
            when {
                frequency > 1000 -> {
                    this.frequency = 1000
                }
                frequency <= 0 -> {
                    this.frequency = 1
                }
                else -> {
                    this.frequency = frequency
                }
            }
            return this
        }

        fun build(): RawEngine {
            return RawEngine(this)
        }
    }

    // 接收线程
    inner class ReceiveThread : Thread() {

        @Volatile
        private var isRunning = false

        override fun run() {
            while (isRunning) {
                // The running flag is checked again only after read returns.
                val len = mRawInterface.read(mBuffer)
                if (len != null && len > 0) {
                    mUsbBuffer?.write(mBuffer, 0, len)
                } else {
                    Log.e(TAG, "get X data failed.")
                }
                // Runs even after a failed read, so a frame already in UsbBuffer can still be
                // taken out; at most one frame is queued per pass.
                val status = mUsbBuffer?.readFrame(mRawByteArray)
                if (status == true) {
                    // Each queued frame is a copy, so the next readFrame cannot tear it.
                    mFrameQueue.offer(mRawByteArray.copyOf())
                }
            }
        }

        fun setIsRunning(isRunning: Boolean) {
            this.isRunning = isRunning
        }
    }

    // 定时器线程，提供帧率、帧频
    inner class FrameTimerThread : Thread() {

        @Volatile
        private var isRunning = false

        override fun run() {
            while (isRunning) {
                // Paces the loop at 40 ms per pass: handling that takes 15 ms sleeps 25 ms, while
                // 0 ms, or 40 ms and more, loops again with no sleep.
                val start = System.currentTimeMillis()
                // 逻辑处理
                // A frame whose handling fails is dropped; the thread goes on with the next one.
                try {
                    handleFrame()
                } catch (e: IOException) {
                    Log.e(TAG, "handle frame failed.", e)
                }
                val end = System.currentTimeMillis()
                val offset = end - start
                if (offset in 1..(40 - 1)) {
                    sleep(40 - offset)
                }
            }
        }

        fun setIsRunning(isRunning: Boolean) {
            this.isRunning = isRunning
        }
    }

    /**
     * 数据测试，寻找最大值与最小值
     *
     * @param frame 帧数据
     */
    fun test(frame: ShortArray) {
        // The counters start at opposite limits, so the first element replaces both.
        var maxValue = Short.MIN_VALUE
        var minValue = Short.MAX_VALUE
        var maxIndex = 0
        var minIndex = 0
        for (i in 0 until mRawWidth) {
            for (j in 0 until mRawHeight) {
                // Walks column by column. The frame needs at least mRawWidth * mRawHeight
                // elements, and maxIndex and minIndex hold indices.
                val index = j + i * mRawHeight
                if (frame[index] < minValue) {
                    minValue = frame[index]
                    minIndex = index
                }
                if (frame[index] > maxValue) {
                    maxValue = frame[index]
                    maxIndex = index
                }
            }
        }
        Log.d(TAG, "maxX===>${frame[maxIndex]}   minX===>${frame[minIndex]}")
    }

    /**
     * 帧处理逻辑
     */
    @Throws(IOException::class)
    private fun handleFrame() {
        // Needs at least two queued frames, so the newest frame waits until another one arrives.
        if (mFrameQueue.isEmpty() || mFrameQueue.size <= 1) return
        mHandleRawByteArray = mFrameQueue.poll()
        // Called for every polled frame, even those that later fail to parse.
        mRawInterface.handleFrameBefore()

        mLock.lock()
        // The header is copied from the polled frame. The lock keeps getCurrParamLineArr from
        // copying a half-converted header.
        System.arraycopy(mHandleRawByteArray, 0, mRawHeadByteArray, 0, mRawHeadByteArray.size)
        mNativeCore.convertByteArr2ShortArr(mRawHeadByteArray, mRawHeadShortArray)
        mLock.unlock()

        // Pin数据保存验证
        if (MainApp.getIsSaveXData()) {
            // Saves frames while savedFrameCount runs 1..9 (nine files). The tenth call resets it
            // and clears the flag.
            savedFrameCount++
            if (savedFrameCount < 10) {
                // Names each file by the current millisecond, so saves made within the same
                // millisecond share one name.
                FileUtils.saveFile(mHandleRawByteArray, "/storage/emulated/0/MobIR Pin/" + System.currentTimeMillis() + ".raw", false)
            } else {
                savedFrameCount = 0
                MainApp.setIsSaveXData(false)
            }
        }

        // When parsing fails, handleFrameAfter is skipped and the frame is dropped.
        if (mParamLineParser.parse(mRawHeadShortArray)) {
            // In head-only mode the content array is not refreshed, so handleFrameAfter gets zeros
            // at first and otherwise the last converted content.
            if (!isOnlyParseHead) {
                // Content starts right after the header, at byte 240 with the defaults.
                System.arraycopy(mHandleRawByteArray, mRawHeadByteArray.size, mRawContentByteArray, 0, mRawContentByteArray.size)
                mNativeCore.convertByteArr2ShortArr(mRawContentByteArray, mRawContentShortArray)
            }
            mRawInterface.handleFrameAfter(mParamLineParser.paramLine, mRawContentShortArray)
        }
    }

    /**
     * 获取当前帧的参数行数组
     *
     * @return 参数行数组
     */
    fun getCurrParamLineArr(): ShortArray {
        // Taken so that the copy never mixes two frames' headers while handleFrame converts a new
        // one.
        mLock.lock()
        System.arraycopy(
            mRawHeadShortArray,
            0,
            mRawHeadCopyShortArray,
            0,
            mRawHeadShortArray.size
        )
        mLock.unlock()
        return mRawHeadCopyShortArray
    }

}
