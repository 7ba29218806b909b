package host

import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.hardware.usb.IUsbSerialReader
import org.robolectric.Shadows
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowUsbDeviceConnection
import kotlin.math.roundToInt

/**
 * Stand-in for the USB thermal camera (a device these machines lack), plugged into Robolectric's
 * USB shadows: [plugIn] lists it in the UsbManager with permission granted and tells the host it is
 * attached (Host.usbAttached), [ShadowCameraConnection]
 * (give it to @Config(shadows = ...)) carries the bulk transfers to it, [unplug] detaches it.
 *
 * It speaks what the app speaks: vendor 0x0525 / product 0xA4A1, one interface on alternate
 * setting 1 with a bulk OUT and a bulk IN endpoint; ASCII commands (`GetArmParam=` page, offset,
 * length as 16-bit little-endian numbers answers that part of its flash; `StartX=1`/`StopX=1`;
 * `ShutterOff=1` closes the shutter, `ShutterOn=1` opens it; `DoNUC=1`; `SetDetectIndex=` gear;
 * `SetParamDetect=` offset, value sets parameter-row word 16 + offset; `SaveArmParam=` page, length
 * stores the bytes of the next writes there, and the parameter blocks' pages show in the row;
 * `ResetFactory=1`). While streaming it sends 25 frames a second of 22320 bytes: the parameter
 * row (word 0 = 0xAA55), then 120 x 92 raw values, the first two rows being reference rows; while
 * the shutter is closed word 12 is 1 and the picture is the shutter.
 *
 * THE SENSOR CONVENTION (shared with libNativeCore, src/main/c/NativeCore.c):
 * - K: one 120 x 92 block per gear, per-pixel gain with 8192 = 1.0; the app's correction is
 *   Y16 = K * (X - B) / 8192 + avgB, B being the last shutter frame and avgB its mean.
 * - Curves: 1700 values per gear; value i is the signal of a black body at -20.0 + 0.1 * i deg C.
 * - Gear table: per gear the FPA temperature in 0.01 deg C it is made for, ascending.
 * - A spot of emissivity e at T in surroundings at the shutter temperature Ts gives
 *   X = offset + gain * (curve(Ts) + e * (curve(T) - curve(Ts))), with K = 8192 / gain.
 * Here: 4 gears (599, 1372, 2210, 3052), curve of gear g = (1 + 0.05 g)(2000 + 40 T + 0.12 T^2),
 * FPA at 30 deg C (gear 3), shutter and lens at [SHUTTER_TEMP], every surface of emissivity
 * [EMISSIVITY] (the app's default setting). The scene, in sensor rows r (0..89 below the
 * reference rows) and columns c: background [BACKGROUND_TEMP]; a warm figure at [FIGURE_TEMP]
 * (rows 10..30, columns 15..75); the centre spot at [CENTRE_TEMP] (rows 40..50, columns 55..65,
 * which holds the app's centre pixel); a small hot spot at [hotSpotTemp] (rows 70..71,
 * columns 95..96), which a test may change while the camera runs.
 */
class UsbThermalCamera {

    private val flash = ByteArray(490 * PAGE)
    private val row = ShortArray(W)
    private val offsets = IntArray(W * H) { 1000 + (it * 7919) % 400 }
    private val gains = Array(GEARS.size) { g -> DoubleArray(W * H) { 1.0 + (((it * 104729 + g * 31) % 200) - 100) / 1000.0 } }
    private val curves = Array(GEARS.size) { g -> ShortArray(CURVE_LEN) { i -> curveValue(g, -20 + 0.1 * i).roundToInt().toShort() } }

    private val lock = Object()
    private val reply = java.io.ByteArrayOutputStream()
    private var replyPos = 0
    private var pendingPage = -1
    private var pendingLen = 0
    private var pendingPos = 0

    @Volatile var hotSpotTemp = HOT_SPOT_TEMP
    @Volatile var streaming = false
        private set
    @Volatile var shutterClosed = false
        private set
    @Volatile var gear = 0
        private set
    @Volatile var nucCount = 0
        private set
    private var streamStart = 0L
    private var framesSent = 0L

    init {
        for (g in GEARS.indices) {
            for (i in 0 until W * H) putShort(flash, K_PAGE * PAGE + (g * W * H + i) * 2, (8192 / gains[g][i]).roundToInt())
            for (i in 0 until CURVE_LEN) putShort(flash, CURVE_PAGE * PAGE + (g * CURVE_LEN + i) * 2, curves[g][i].toInt())
            putShort(flash, JW_PAGE * PAGE + g * 2, GEARS[g].toInt())
        }
        putShort(flash, COUNT_PAGE * PAGE, GEARS.size)
        SERIAL.toByteArray().copyInto(flash, SN_PAGE * PAGE)
        resetRow()
    }

    private fun resetRow() {
        row.fill(0)
        val name = "ZX01A\u0000"
        for (i in 0 until 3) row[4 + i] = (name[2 * i].code or (name[2 * i + 1].code shl 8)).toShort()
        row[0] = 0xAA55.toShort(); row[1] = 10; row[2] = W.toShort(); row[3] = H.toShort()
        row[8] = adOf(SHUTTER_TEMP); row[9] = adOf(SHUTTER_TEMP); row[10] = adOf(SHUTTER_TEMP)
        row[11] = ((338.18 - FPA_TEMP) / 0.018181804).roundToInt().toShort()
        row[13] = 1; row[15] = 3; row[16] = 3
        row[17] = 200; row[18] = 0x40; row[19] = 0x01; row[20] = 0x80; row[21] = 0x02; row[22] = 0x10; row[23] = 0x01
        for (i in 32..43) row[i] = (0x11 * (i - 31)).toShort()
        row[49] = 1; row[50] = (98 or (50 shl 8)).toShort(); row[51] = (1 or (25 shl 6)).toShort()
        row[52] = (50 or (50 shl 8)).toShort(); row[53] = (2 or (25 shl 4)).toShort(); row[54] = 1; row[55] = 60
        row[64] = 2000; row[65] = 4000; row[66] = 150; row[67] = 30; row[80] = 10000
        // the parameter blocks' pages hold what the row shows
        for ((page, word) in listOf(USER_PAGE to 48, EXPERT_PAGE to 72, EXPERT_OTHER_PAGE to 64, CONFIG_PAGE + 3 to 16)) {
            for (w in 0 until blockWords(page)) putShort(flash, page * PAGE + w * 2, row[word + w].toInt())
        }
    }

    private fun blockWords(page: Int) = when (page) { EXPERT_OTHER_PAGE -> 8; USER_PAGE, EXPERT_PAGE -> 16; else -> 32 }

    private fun rowWordOf(page: Int): Int = when (page) {
        USER_PAGE -> 48
        EXPERT_PAGE -> 72
        EXPERT_OTHER_PAGE -> 64
        CONFIG_PAGE + row[15] -> 16
        else -> -1
    }

    /** The scene's temperature at sensor row r (0..89) and column c. */
    fun sceneTemp(r: Int, c: Int): Double = when {
        r in 40..50 && c in 55..65 -> CENTRE_TEMP
        r in 70..71 && c in 95..96 -> hotSpotTemp
        r in 10..30 && c in 15..75 -> FIGURE_TEMP
        else -> BACKGROUND_TEMP
    }

    /** Host side of a bulk OUT transfer: one command, or data for a pending SaveArmParam. */
    fun write(buf: ByteArray, off: Int, len: Int): Int = synchronized(lock) {
        if (pendingPage >= 0) {
            val n = minOf(len, pendingLen - pendingPos)
            System.arraycopy(buf, off, flash, pendingPage * PAGE + pendingPos, n)
            pendingPos += n
            if (pendingPos >= pendingLen) {
                val word = rowWordOf(pendingPage)
                if (word >= 0) for (w in 0 until minOf(blockWords(pendingPage), pendingLen / 2)) row[word + w] = getShort(flash, pendingPage * PAGE + w * 2)
                pendingPage = -1
            }
            return len
        }
        val cmd = String(buf, off, len, Charsets.ISO_8859_1)
        fun arg(i: Int) = getShort(buf, off + cmd.indexOf('=') + 1 + 2 * i).toInt() and 0xFFFF
        when {
            cmd == "StartX=1" -> { streaming = true; streamStart = System.nanoTime(); framesSent = 0 }
            cmd == "StopX=1" -> { streaming = false; reply.reset(); replyPos = 0 }
            cmd == "ShutterOff=1" -> shutterClosed = true
            cmd == "ShutterOn=1" -> shutterClosed = false
            cmd == "DoNUC=1" -> nucCount++
            cmd == "ResetFactory=1" -> resetRow()
            cmd.startsWith("SetDetectIndex=") -> { gear = arg(0).coerceIn(0, GEARS.size - 1); row[15] = (row[48] * 3 + gear).toShort() }
            cmd.startsWith("SetParamDetect=") -> { val o = arg(0); if (o in 1..31) row[16 + o] = arg(1).toShort() }
            cmd.startsWith("SaveArmParam=") -> { pendingPage = arg(0); pendingLen = arg(1); pendingPos = 0 }
            cmd.startsWith("GetArmParam=") -> {
                val from = arg(0) * PAGE + arg(1)
                reply.write(flash, from, minOf(arg(2), flash.size - from))
            }
        }
        len
    }

    /** Host side of a bulk IN transfer: a pending answer, else the frame stream; -1 on timeout. */
    fun read(buf: ByteArray, off: Int, len: Int, timeoutMs: Int): Int {
        val until = System.currentTimeMillis() + timeoutMs
        while (true) {
            synchronized(lock) {
                if (replyPos >= reply.size() && streaming) {
                    val due = (System.nanoTime() - streamStart) / FRAME_NS + 1
                    if (framesSent < due) {
                        framesSent = due
                        reply.reset(); replyPos = 0
                        reply.write(frame())
                    }
                }
                if (replyPos < reply.size()) {
                    val n = minOf(len, reply.size() - replyPos)
                    System.arraycopy(reply.toByteArray(), replyPos, buf, off, n)
                    replyPos += n
                    if (replyPos >= reply.size()) { reply.reset(); replyPos = 0 }
                    return n
                }
            }
            // A timeout of 0 gives -1 as soon as nothing is ready to read, whereas
            // UsbDeviceConnection treats 0 as waiting without limit.
            if (System.currentTimeMillis() >= until) return -1
            Thread.sleep(if (streaming) 2 else minOf(timeoutMs.toLong(), 10))
        }
    }

    /** One stream frame: the parameter row, then the raw values. */
    fun frame(): ByteArray {
        val out = ByteArray(W * 2 + W * H * 2)
        row[12] = if (shutterClosed) 1 else 0
        for (i in 0 until W) putShort(out, i * 2, row[i].toInt())
        val ts = tempOf(row[9].toInt())
        val cs = signal(gear, ts)
        for (r in 0 until H) for (c in 0 until W) {
            val i = r * W + c
            val s = if (r < REF || shutterClosed) cs else cs + EMISSIVITY * (signal(gear, sceneTemp(r - REF, c)) - cs)
            putShort(out, W * 2 + i * 2, (offsets[i] + gains[gear][i] * s).roundToInt())
        }
        return out
    }

    /** The curve of gear g between its stored values, as the app reads it. */
    private fun signal(g: Int, t: Double): Double {
        val f = ((t + 20) * 10).coerceIn(0.0, CURVE_LEN - 1.001)
        val i = f.toInt()
        return curves[g][i] + (f - i) * (curves[g][i + 1] - curves[g][i])
    }

    fun plugIn(context: Context): UsbDevice {
        val itf = UsbInterface(0, 1, "ir", 0xFF, 0, 0)
        itf.setEndpoints(arrayOf(UsbEndpoint(0x01, 2, 512, 0), UsbEndpoint(0x81, 2, 512, 0)))
        val config = UsbConfiguration(1, "ir", 0x80, 250)
        config.setInterfaces(arrayOf(UsbInterface(0, 0, "idle", 0xFF, 0, 0).apply { setEndpoints(arrayOf()) }, itf))
        val device = UsbDevice.Builder("/dev/bus/usb/001/002", VENDOR_ID, PRODUCT_ID, 0, 0, 0, "ir", "ir camera", "1.0",
                arrayOf(config), SERIAL, false, false, false, false, false).build(object : IUsbSerialReader.Stub() {
            override fun getSerial(packageName: String?) = SERIAL
        })
        current = this
        Shadows.shadowOf(context.getSystemService(Context.USB_SERVICE) as UsbManager).addOrUpdateUsbDevice(device, true)
        this.device = device
        com.selvino.mobileir.host.Host.usbAttached(device)
        return device
    }

    fun unplug(context: Context) {
        val device = this.device ?: return
        current = null
        streaming = false
        Shadows.shadowOf(context.getSystemService(Context.USB_SERVICE) as UsbManager).removeUsbDevice(device)
        context.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device))
    }

    private var device: UsbDevice? = null

    /** Carries the bulk transfers of every connection to the plugged-in camera. */
    @Implements(UsbDeviceConnection::class)
    class ShadowCameraConnection : ShadowUsbDeviceConnection() {
        @Implementation
        override fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, length: Int, timeout: Int): Int =
                bulkTransfer(endpoint, buffer, 0, length, timeout)

        @Implementation
        override fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, offset: Int, length: Int, timeout: Int): Int {
            val camera = current ?: return -1
            return if (endpoint.direction == 0) camera.write(buffer, offset, length) else camera.read(buffer, offset, length, timeout)
        }
    }

    companion object {
        const val VENDOR_ID = 0x0525
        const val PRODUCT_ID = 0xA4A1
        const val SERIAL = "ZX01A000000001"
        const val W = 120
        const val H = 92
        const val REF = 2
        const val PAGE = 2048
        const val K_PAGE = 300
        const val CURVE_PAGE = 462
        const val JW_PAGE = 487
        const val COUNT_PAGE = 488
        const val SN_PAGE = 489
        const val EXPERT_OTHER_PAGE = 256
        const val CONFIG_PAGE = 257
        const val USER_PAGE = 273
        const val EXPERT_PAGE = 274
        const val CURVE_LEN = 1700
        const val FRAME_NS = 40_000_000L
        val GEARS = shortArrayOf(599, 1372, 2210, 3052)
        const val FPA_TEMP = 30.0
        const val SHUTTER_TEMP = 25.0
        const val EMISSIVITY = 0.96
        const val BACKGROUND_TEMP = 22.0
        const val FIGURE_TEMP = 34.0
        const val CENTRE_TEMP = 50.0
        const val HOT_SPOT_TEMP = 70.0

        @Volatile var current: UsbThermalCamera? = null

        fun curveValue(g: Int, t: Double) = (1 + 0.05 * g) * (2000 + 40 * t + 0.12 * t * t)

        /** The app's reading of a temperature sensor's AD value (parameter-row words 8..10). */
        fun tempOf(ad: Int): Double {
            val d = ad.toDouble()
            return (-(4.0235e-11 * d * d * d) + 1.218402729e-06 * d * d + -(0.018218076216914 * d) + 127.361304901973)
        }

        fun adOf(t: Double): Short = (0..20000).minByOrNull { Math.abs(tempOf(it) - t) }!!.toShort()

        fun putShort(b: ByteArray, at: Int, v: Int) { b[at] = v.toByte(); b[at + 1] = (v shr 8).toByte() }
        fun getShort(b: ByteArray, at: Int): Short = ((b[at].toInt() and 0xFF) or (b[at + 1].toInt() shl 8)).toShort()
    }
}
