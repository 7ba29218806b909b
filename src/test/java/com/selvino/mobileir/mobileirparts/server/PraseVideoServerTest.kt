package com.selvino.mobileir.mobileirparts.server

import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import com.selvino.mobileir.mobileirparts.engine.model.ParamLine
import com.selvino.mobileir.mobileirparts.enumeration.Palette
import com.selvino.mobileir.mobileirparts.jni.MeasureParam
import host.UsbThermalCamera
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [UsbThermalCamera.ShadowCameraConnection::class])
class PraseVideoServerTest {

    /** Keeps what the service hands on, and measures the centre as the live screen does. */
    private inner class Receiver : PraseVideoServer.PraseVideoInterface {
        val bitmaps = AtomicInteger()
        val shutterFrames = AtomicInteger()
        val bitmapsInShutter = AtomicInteger()
        @Volatile var y16Size = 0
        @Volatile var bitmap: Bitmap? = null
        @Volatile var centreTemp = Float.NaN

        override fun callBackBitmap(y16Array: ShortArray, praseBitmap: Bitmap?) {
            if (server.fixedParamLine.shutterFlag != 0) bitmapsInShutter.incrementAndGet()
            y16Size = y16Array.size
            bitmap = praseBitmap
            bitmaps.incrementAndGet()
        }

        override fun callBackRecoderData(paramLine: ParamLine) {
            if (paramLine.fixedParamLine.shutterFlag == 1) shutterFrames.incrementAndGet()
        }

        override fun callBackPraseFinsih(paramLine: ParamLine, rawArray: ShortArray, y16Array: ShortArray) {
            val core = server.nativeCore!!
            val shutterTs = server.shutterHandler!!.shutterTs
            val mp = MeasureParam().apply {
                realTimeTs = (paramLine.fixedParamLine.realtimeShutterTemp * 100).toInt().toShort()
                lastShutterTs = if (shutterTs != 0f) (shutterTs * 100).toInt().toShort() else realTimeTs
                kf = paramLine.customParamLine.kf.toShort()
                b = paramLine.customParamLine.b.toShort()
                emiss = 96
                changRTfpgIndex = server.getCurrentChangeR()
            }
            if (paramLine.fixedParamLine.shutterFlag == 0) centreTemp = core.realTimeGetTemp((y16Array[90 * 60 + 45] - core.avgB).toShort(), mp)
        }

        override fun callBackInitFinish() {}
        override fun callBackPalettePoint(palettePoint: IntArray) {}
        override fun callBackPaletteBodyPoint(palettePoint: IntArray) {}
        override fun beforShutter() {}
        override fun endShutter(isNuc: Boolean) {}
    }

    private lateinit var server: PraseVideoServer

    private fun waitFor(what: String, seconds: Int, done: () -> Boolean) {
        val until = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            assertTrue("waited for $what", System.currentTimeMillis() < until)
            Thread.sleep(50)
        }
    }

    private fun centrePixel(): Int = receiver.bitmap!!.getPixel(45 * 3 + 1, 60 * 3 + 1)

    private val receiver = Receiver()

    @Test
    fun streamsTheSceneFromTheCameraUntilItIsUnplugged() {
        val app = RuntimeEnvironment.getApplication()
        val camera = UsbThermalCamera()
        camera.plugIn(app)
        val controller = Robolectric.buildService(PraseVideoServer::class.java, Intent().putExtra("status", 1)).create()
        server = controller.get()
        server.setPraseVideoInterface(receiver)
        controller.startCommand(0, 1)
        assertSame(server, (server.onBind(Intent()) as PraseVideoServer.LocalBinder).service)

        // the start closes the shutter: shutter frames set the offset and give no picture
        waitFor("pictures", 20) { receiver.bitmaps.get() > 5 }
        assertTrue(receiver.shutterFrames.get() > 0)
        assertEquals(0, receiver.bitmapsInShutter.get())
        assertNotEquals(0, server.nativeCore!!.avgB.toInt())
        assertEquals(3, server.getCurrentChangeR().toInt())
        assertEquals(listOf(270, 360, 10800), listOf(receiver.bitmap!!.width, receiver.bitmap!!.height, receiver.y16Size))

        // the picture follows the scene through the palette
        val y8 = ByteArray(10800).also { server.nativeCore!!.getCurrentY8(it) }
        assertEquals(server.getCurrPalette()[y8[90 * 60 + 45].toInt() and 0xFF], centrePixel())
        assertNotEquals(centrePixel(), receiver.bitmap!!.getPixel(3, 3))
        waitFor("the centre temperature", 5) { !receiver.centreTemp.isNaN() }
        assertEquals(UsbThermalCamera.CENTRE_TEMP.toFloat(), receiver.centreTemp, 0.5f)

        val before = centrePixel()
        server.changePalette(Palette.WHITE_HOT)
        val seen = receiver.bitmaps.get()
        waitFor("a picture in the new palette", 5) { receiver.bitmaps.get() > seen + 2 }
        assertNotEquals(before, centrePixel())
        assertEquals(server.getCurrPalette()[y8[90 * 60 + 45].toInt() and 0xFF], centrePixel())

        // unplugged: the manager asks the service to stop, and the stream ends
        camera.unplug(app)
        shadowOf(Looper.getMainLooper()).idle()
        val stop = shadowOf(app).nextStartedService
        assertEquals(0, stop.getIntExtra("status", 1))
        controller.withIntent(stop).startCommand(0, 2)
        Thread.sleep(300)
        val after = receiver.bitmaps.get()
        Thread.sleep(500)
        assertEquals(after, receiver.bitmaps.get())
        controller.destroy()
    }
}
