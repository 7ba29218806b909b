/*
 * Drives PraseVideoServer against UsbThermalCamera, wired in through the ShadowCameraConnection
 * shadow, with a Receiver that records what the service hands back from its worker threads. The
 * streaming test starts the service with status 1 and waits for frames. It checks shutter
 * handling, picture size, palette mapping and the centre temperature, then unplugs the camera and
 * delivers the stop intent that follows. The other tests check four things: parameter reads give
 * null once the camera is gone, an unbound recording still stops, ShutterHandler runs a manual
 * shutter, and RawEngine keeps going after a handler throws.
 */
package com.selvino.mobileir.mobileirparts.server

import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import com.selvino.mobileir.mobileirparts.base.BaseRealTimeImpl
import com.selvino.mobileir.mobileirparts.base.BaseRealTimeInterface
import com.selvino.mobileir.mobileirparts.engine.RawEngine
import com.selvino.mobileir.mobileirparts.engine.model.ParamLine
import com.selvino.mobileir.mobileirparts.enumeration.Palette
import com.selvino.mobileir.mobileirparts.jni.MeasureParam
import com.selvino.mobileir.mobileirparts.other.ShutterHandler
import host.UsbThermalCamera
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.IOException
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [UsbThermalCamera.ShadowCameraConnection::class])
class PraseVideoServerTest {

    /** Keeps what the service hands on, and measures the centre as the live screen does. */
    private inner class Receiver : PraseVideoServer.PraseVideoInterface {
        /**
         * Counters are atomic and the other fields volatile because the service calls back on its
         * own threads while the test thread polls them through waitFor.
         */
        val bitmaps = AtomicInteger()
        val shutterFrames = AtomicInteger()
        val bitmapsInShutter = AtomicInteger()
        @Volatile var y16Size = 0
        @Volatile var bitmap: Bitmap? = null
        @Volatile var centreTemp = Float.NaN

        override fun callBackBitmap(y16Array: ShortArray, praseBitmap: Bitmap?) {
            // Reads the service's current fixed param line, so any bitmap delivered while a
            // shutter frame is current is counted; the stream test expects none.
            if (server.fixedParamLine.shutterFlag != 0) bitmapsInShutter.incrementAndGet()
            y16Size = y16Array.size
            bitmap = praseBitmap
            bitmaps.incrementAndGet()
        }

        override fun callBackRecorderData(paramLine: ParamLine) {
            if (paramLine.fixedParamLine.shutterFlag == 1) shutterFrames.incrementAndGet()
        }

        override fun callBackParseFinish(paramLine: ParamLine, rawArray: ShortArray, y16Array: ShortArray) {
            val core = server.nativeCore!!
            val shutterTs = server.shutterHandler!!.shutterTs
            val mp = MeasureParam().apply {
                // Temperatures go in as hundredths in a short: 30.25 becomes 3025, with toInt
                // dropping any further digits.
                realTimeTs = (paramLine.fixedParamLine.realtimeShutterTemp * 100).toInt().toShort()
                // A shutterTs of 0f means no shutter temperature is stored yet, so the live
                // shutter temperature is used for the last one too.
                lastShutterTs = if (shutterTs != 0f) (shutterTs * 100).toInt().toShort() else realTimeTs
                kf = paramLine.customParamLine.kf.toShort()
                b = paramLine.customParamLine.b.toShort()
                emiss = 96
                changRTfpgIndex = server.getCurrentChangeR()
            }
            // Only non-shutter frames are measured. 90 * 60 + 45 = 5445 is row 60, column 45 of
            // the 90-wide, 10800-sample frame, which is its centre, and avgB is subtracted before
            // conversion.
            if (paramLine.fixedParamLine.shutterFlag == 0) centreTemp = core.realTimeGetTemp((y16Array[90 * 60 + 45] - core.avgB).toShort(), mp)
        }

        override fun callBackInitFinish() {}
        override fun callBackPalettePoint(palettePoint: IntArray) {}
        override fun callBackPaletteBodyPoint(palettePoint: IntArray) {}
        override fun beforeShutter() {}
        override fun endShutter(isNuc: Boolean) {}
    }

    private lateinit var server: PraseVideoServer

    /**
     * Polls done every 50 ms and fails with the given name once the deadline, in seconds, has
     * passed.
     */
    private fun waitFor(what: String, seconds: Int, done: () -> Boolean) {
        val until = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            assertTrue("waited for $what", System.currentTimeMillis() < until)
            Thread.sleep(50)
        }
    }

    /**
     * The bitmap is three times the 90×120 frame, so frame column 45, row 60 covers pixels 135–137
     * by 180–182, and (136, 181) is its middle.
     */
    private fun centrePixel(): Int = receiver.bitmap!!.getPixel(45 * 3 + 1, 60 * 3 + 1)

    private val receiver = Receiver()

    @Test
    fun streamsTheSceneFromTheCameraUntilItIsUnplugged() {
        val app = RuntimeEnvironment.getApplication()
        val camera = UsbThermalCamera()
        camera.plugIn(app)
        val controller = Robolectric.buildService(PraseVideoServer::class.java, Intent().putExtra("status", 1)).create()
        server = controller.get()
        // The receiver is attached before startCommand so that no early frame, including the first
        // shutter frames, is missed.
        server.setPraseVideoInterface(receiver)
        controller.startCommand(0, 1)
        assertSame(server, (server.onBind(Intent()) as PraseVideoServer.LocalBinder).service)

        // the start closes the shutter: shutter frames set the offset and give no picture
        waitFor("pictures", 20) { receiver.bitmaps.get() > 5 }
        assertTrue(receiver.shutterFrames.get() > 0)
        assertEquals(0, receiver.bitmapsInShutter.get())
        // A non-zero avgB shows that the shutter frames have set the offset used by the centre
        // measurement.
        assertNotEquals(0, server.nativeCore!!.avgB.toInt())
        assertEquals(3, server.getCurrentChangeR().toInt())
        assertEquals(listOf(270, 360, 10800), listOf(receiver.bitmap!!.width, receiver.bitmap!!.height, receiver.y16Size))

        // the picture follows the scene through the palette
        val y8 = ByteArray(10800).also { server.nativeCore!!.getCurrentY8(it) }
        // y8 bytes are signed, so masking with 0xFF turns, for example, -1 into palette index 255.
        assertEquals(server.getCurrPalette()[y8[90 * 60 + 45].toInt() and 0xFF], centrePixel())
        assertNotEquals(centrePixel(), receiver.bitmap!!.getPixel(3, 3))
        waitFor("the centre temperature", 5) { !receiver.centreTemp.isNaN() }
        assertEquals(UsbThermalCamera.CENTRE_TEMP.toFloat(), receiver.centreTemp, 0.5f)

        val before = centrePixel()
        server.changePalette(Palette.WHITE_HOT)
        val seen = receiver.bitmaps.get()
        // More than two further bitmaps ensure at least one was drawn after the palette changed.
        // y8 from before is reused, so the scene must hold still.
        waitFor("a picture in the new palette", 5) { receiver.bitmaps.get() > seen + 2 }
        assertNotEquals(before, centrePixel())
        assertEquals(server.getCurrPalette()[y8[90 * 60 + 45].toInt() and 0xFF], centrePixel())

        // unplugged: the manager asks the service to stop, and the stream ends
        camera.unplug(app)
        // Runs the main-looper work the unplug triggered; only after this is the stop intent
        // recorded.
        shadowOf(Looper.getMainLooper()).idle()
        val stop = shadowOf(app).nextStartedService
        assertEquals(0, stop.getIntExtra("status", 1))
        // The recorded stop intent is handed to the service by hand, with a new start id.
        controller.withIntent(stop).startCommand(0, 2)
        // 300 ms lets frames already in flight arrive; the count must then stay unchanged for
        // another 500 ms.
        Thread.sleep(300)
        val after = receiver.bitmaps.get()
        Thread.sleep(500)
        assertEquals(after, receiver.bitmaps.get())
        controller.destroy()
    }

    /** Runs [call] on its own thread and gives its result, failing if it takes over 5 s. */
    private fun <T> within5s(call: () -> T): T {
        val task = FutureTask(call)
        // A daemon thread, so a call that never returns does not keep the test JVM alive after get
        // times out.
        Thread(task).apply { isDaemon = true }.start()
        return task.get(5, TimeUnit.SECONDS)
    }

    @Test
    fun aCameraUnpluggedWhileItsParametersLoadGivesNoTableAndNoSerial() {
        val app = RuntimeEnvironment.getApplication()
        val camera = UsbThermalCamera()
        camera.plugIn(app)
        server = Robolectric.buildService(PraseVideoServer::class.java).create().get()
        // The camera is removed right after opening, while its parameters load; both reads must
        // then come back null within 5 s rather than block.
        server.openIrUsbDevice()
        camera.unplug(app)
        assertNull(within5s { server.getJwTab(4) })
        assertNull(within5s { server.getDeviceSn() })
    }

    @Test
    fun stoppingARecordingBeforeTheServiceIsBoundEndsIt() {
        // A proxy view whose methods answer false when they return a primitive boolean and null
        // otherwise, so BaseRealTimeImpl can call into it without a real screen.
        val view = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(BaseRealTimeInterface::class.java)) { _, m, _ ->
            if (m.returnType == Boolean::class.javaPrimitiveType) false else null
        } as BaseRealTimeInterface
        val live = BaseRealTimeImpl(view, RuntimeEnvironment.getApplication())
        assertTrue(live.startVideo())
        // Recording starts with no bound service; stopVideo must still return within 5 s and clear
        // recordState.
        within5s { live.stopVideo() }
        assertFalse(live.recordState)
    }

    @Test
    fun aStableTemperatureLeavesTheShutterWindowToTheManualShutter() {
        val begun = AtomicInteger()
        val shutter = ShutterHandler(object : ShutterHandler.ShutterControl {
            override fun shutterBegin() { begun.incrementAndGet() }
            override fun shutterStop() {}
            override fun shutterOff() {}
            override fun shutterOn() {}
            override fun nuc() {}
            override fun shutterEnd(isNuc: Boolean) {}
        })
        // With these parameters applied and 300 ms to settle, a manual shutter must start exactly
        // one shutter, counted through shutterBegin.
        shutter.start(true, 60, 30f)
        shutter.updateKeyParam2Control(true, 60, 150, 30, 30f, 30f, 25f)
        Thread.sleep(300)
        shutter.manualShutter(30f)
        waitFor("the manual shutter", 5) { begun.get() == 1 }
        shutter.stop()
    }

    @Test
    fun aFrameWhoseHandlingFailsLeavesTheEngineRunning() {
        val frame = UsbThermalCamera().frame()
        var pos = 0
        val handled = AtomicInteger()
        val engine = RawEngine.Builder(object : RawEngine.RawInterface {
            // Serves the frame bytes in chunks and wraps pos with modulo, so the engine sees the
            // same frame repeated without end, one chunk per 10 ms.
            override fun read(data: ByteArray): Int {
                val n = minOf(data.size, frame.size - pos)
                System.arraycopy(frame, pos, data, 0, n)
                pos = (pos + n) % frame.size
                Thread.sleep(10)
                return n
            }
            override fun handleFrameBefore() {}
            override fun handleFrameAfter(paramLine: ParamLine, frame: ShortArray) {
                // Only the first handled frame throws; waiting for more than two proves the engine
                // kept reading after it.
                if (handled.incrementAndGet() == 1) throw IOException("disk full")
            }
        }).setRawHeadHeight(1).setRawHeight(92).build()
        engine.start()
        waitFor("frames after the failed one", 5) { handled.get() > 2 }
        engine.stop()
    }
}
