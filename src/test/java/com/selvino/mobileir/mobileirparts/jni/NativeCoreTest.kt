/*
 * Drives NativeCore with a UsbThermalCamera the way the capture service does: flash tables come in
 * over the camera's command channel, are turned from bytes into shorts and set up the core's
 * measuring, and frames then go through the core to Y16, Y8 and a palette-coloured bitmap. The
 * core keeps state between calls, so started() runs before any measuring or recording, and file
 * data is written or read only between openFile and closeFile.
 */
package com.selvino.mobileir.mobileirparts.jni

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator
import com.selvino.mobileir.mobileirparts.base.FFmpegEditor
import com.selvino.mobileir.mobileirparts.utils.FileUtils
import host.UsbThermalCamera
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NativeCoreTest {
    private val core = NativeCore()
    private val camera = UsbThermalCamera()
    /**
     * Entry i is opaque with red i, green 255-i and no blue, so all 256 entries differ and a
     * pixel's colour leads back to one Y8 value.
     */
    private val palette = IntArray(256) { (0xFF shl 24) or (it shl 16) or ((255 - it) shl 8) }

    /**
     * ASCII text followed by each argument as two bytes from putShort; SetDetectIndex= with one
     * argument is 15 + 2 = 17 bytes, the length written in started().
     */
    private fun command(text: String, vararg args: Int): ByteArray =
            text.toByteArray() + ByteArray(args.size * 2).also { b -> args.forEachIndexed { i, v -> UsbThermalCamera.putShort(b, i * 2, v) } }

    /** A flash part of the camera, read in blocks of 25 pages as the service reads it. */
    private fun flash(page: Int, len: Int): ShortArray {
        val bytes = ByteArray(len)
        // Each request is at most 51200 bytes, 25 pages of 2048, so a 102400-byte read asks for
        // pages page and page+25.
        for (at in 0 until len step 51200) {
            val part = minOf(51200, len - at)
            val cmd = command("GetArmParam=", page + at / 2048, 0, part)
            camera.write(cmd, 0, cmd.size)
            var got = 0
            // A read may return fewer bytes than asked, so this loops until the part is full; a
            // count of zero or less fails the test rather than looping forever.
            while (got < part) got += camera.read(bytes, at + got, part - got, 100).also { assertTrue(it > 0) }
        }
        return ShortArray(len / 2).also { core.convertByteArr2ShortArr(bytes, it) }
    }

    private fun frame(): ShortArray {
        val bytes = camera.frame()
        // The first 240 bytes are a header row of 120 shorts; the rest are the 120x92 pixel
        // values.
        val row = ShortArray(120).also { core.convertByteArr2ShortArr(bytes.copyOf(240), it) }
        assertEquals(0xAA55.toShort(), row[0])
        return ShortArray(120 * 92).also { core.convertByteArr2ShortArr(bytes.copyOfRange(240, bytes.size), it) }
    }

    /** The camera at gear 3 as the service sets it up: K and curves from its flash, a shutter frame. */
    private fun started(): MeasureParam {
        // n from page 488 sizes every later read: n shorts from page 487, n curves of 1700 shorts
        // from page 462 and n blocks of 11040 shorts from page 300.
        val n = flash(488, 2)[0].toInt()
        val gears = flash(487, 2 * n)
        core.start(120, 92, 2, 3f)
        core.realTimeMeasureInit(gears, n, flash(462, n * 3400), n, 1700)
        // Block 3, shorts 33120 to 44159, matches gear 3 as given to start, SetDetectIndex and
        // changRTfpgIndex.
        core.setCurrentK(flash(300, n * 22080).copyOfRange(3 * 11040, 4 * 11040))
        camera.write(command("SetDetectIndex=", 3), 0, 17)
        camera.write("ShutterOff=1".toByteArray(), 0, 12)
        // This frame, taken between the two shutter commands, feeds updateB; every measurement
        // below subtracts core.avgB from its Y16 value.
        core.updateB(frame())
        camera.write("ShutterOn=1".toByteArray(), 0, 11)
        return MeasureParam().apply {
            // Stored times 100 as a short, so a shutter temperature of 25.0 becomes 2500.
            lastShutterTs = (UsbThermalCamera.tempOf(UsbThermalCamera.adOf(UsbThermalCamera.SHUTTER_TEMP).toInt()) * 100).toInt().toShort()
            emiss = 96; kf = 10000; changRTfpgIndex = 3
        }
    }

    @Test
    fun sceneSpotsMeasureAsTheirTemperatureAndBackThroughY16() {
        val mp = started()
        val bitmap = Bitmap.createBitmap(270, 360, Bitmap.Config.ARGB_8888)
        core.convertXToImage(frame(), bitmap, palette, false, 1)
        val y16 = ShortArray(10800).also { core.getCurrentY16(it) }
        // The test reads Y16 as 90 wide, so index 60*90+45 is image pixel (45,60), the middle of
        // 90x120.
        val centre = (y16[90 * 60 + 45] - core.avgB).toShort()
        assertEquals(50f, core.realTimeGetTemp(centre, mp), 0.5f)
        assertEquals(22f, core.realTimeGetTemp((y16[5] - core.avgB).toShort(), mp), 0.5f)
        assertEquals(centre.toFloat(), core.realTimeGetY16(50f, mp).toFloat(), 2f)
        // a saved picture measures the same through its own curve
        val curve = flash(462, 4 * 3400).copyOfRange(3 * 1700, 4 * 1700)
        // Curve 3, shorts 5100 to 6799 of the four curves read, serves as both curves, with the
        // first four shorts of page 487.
        assertEquals(50f, core.imageGetTemp(flash(487, 8), 4, curve, curve, 1700, centre, mp), 0.5f)
        // the picture follows the scene through the palette: the centre is the hottest but one
        val y8 = ByteArray(10800).also { core.getCurrentY8(it) }
        // Bitmap (136,181) is the middle of the 3x3 block for image pixel (45,60); the Y8 byte is
        // masked to 0..255 before indexing the palette.
        assertEquals(palette[y8[90 * 60 + 45].toInt() and 0xFF], bitmap.getPixel(45 * 3 + 1, 60 * 3 + 1))
        assertNotEquals(bitmap.getPixel(5, 5), bitmap.getPixel(45 * 3 + 1, 60 * 3 + 1))
        // the scene search finds the figure and the small hot spot, not the centre spot
        val body = core.convertXTohoughCamImageBodySigns(frame(), bitmap, palette, false, 1)
        assertEquals(listOf(58, 14, 81, 77), body.take(4))
        val cams = core.convertXTohoughCamImagePoints(frame(), bitmap, palette, false, 1)
        assertEquals(listOf(17, 94, 21, 98, 0), cams.take(5))
    }

    @Test
    fun pictureFileKeepsItsJpegAndGivesBackWhatItWasGiven() {
        val file = File.createTempFile("IMG", ".jpg")
        assertTrue(FileUtils.saveBitmap2JpegFile(Bitmap.createBitmap(270, 360, Bitmap.Config.ARGB_8888), file.path))
        val exif = ExifParameter().apply { Make = "Maker"; Model = "ZX01A"; XResolution = 96; GPSInfo = 1; GPSVersion = "1.1"; GPSLatitudeS = 1.5f }
        assertEquals(1L, core.saveFileWithExifInfo(file.path, exif))
        // openFile gives 1 here, 2 after closeFile has written the data set below, and 0 for a
        // file that is no picture.
        assertEquals(1L, core.openFile(file.path))
        // Values run from -9000 to 23397 in steps of 3, so sign, range and order all show in the
        // round trip.
        val y16 = ShortArray(10800) { (it * 3 - 9000).toShort() }
        val curves = ByteArray(3404 * 2) { it.toByte() }
        core.setFileTwoCurveAndJwTabInfo(curves)
        core.setFileAnalysersInfo(arrayListOf(Analyser().apply { type = 2; title = "R1"; x2 = 4f }))
        core.createFileParamInfo(ImageParam().apply { palette_index = 7; camera = "ZX01A" }, ImageMeasure().apply { jwbLength = 4; kj = 10000 })
        core.setFileY16Info(y16)
        core.closeFile()
        assertNotNull(BitmapFactory.decodeFile(file.path))

        assertEquals(2L, core.openFile(file.path))
        assertArrayEquals(y16, ShortArray(10800).also { core.getFileY16Info(it) })
        assertArrayEquals(curves, ByteArray(curves.size).also { core.getFileTwoCurveAndJwTabInfo(it) })
        val ret = ImageReturnParam().also { core.getFileParamInfo(it) }
        assertEquals(listOf(7, "ZX01A", 4.toShort(), 10000), listOf(ret.imageParam.palette_index, ret.imageParam.camera, ret.imageMeasure.jwbLength, ret.imageMeasure.kj))
        val back = ExifParameter().also { core.getFileExifInfo(it) }
        assertEquals(listOf("Maker", "ZX01A", 96, 1.5f), listOf(back.Make, back.Model, back.XResolution, back.GPSLatitudeS))
        val analysers = ArrayList<Analyser>().also { core.getFileAnalysersInfo(it) }
        assertEquals(listOf(2, "R1", 4f), listOf(analysers[0].type, analysers[0].title, analysers[0].x2))
        core.closeFile()

        file.writeText("not a picture")
        assertEquals(0L, core.openFile(file.path))
        assertEquals(0L, core.saveFileWithExifInfo(file.path, exif))
    }

    @Test
    fun recordedFramesMakeAnH264StreamThatBecomesAnMp4() {
        started()
        val bitmap = Bitmap.createBitmap(270, 360, Bitmap.Config.ARGB_8888)
        val prefix = File.createTempFile("VID", "").path
        core.startRecording(270, 360, "$prefix.h264")
        for (i in 0 until 30) {
            // The shutter span covers frames 10 to 14; the MP4 still counts 30 samples, so those
            // frames are recorded too.
            if (i == 10) core.setIsRecordingShutterBegin()
            if (i == 15) core.setIsRecordingShutterEnd()
            core.convertXToImage(frame(), bitmap, palette, false, 1)
        }
        assertEquals(1, core.stopRecording())
        // the app's mp4 step, as stopping a recording runs it
        FFmpegEditor.toMp4("$prefix.h264", "$prefix.mp4")
        val track = MovieCreator.build("$prefix.mp4").tracks[0]
        assertEquals(listOf("vide", 30), listOf(track.handler, track.samples.size))
        assertEquals(listOf(270, 360), listOf(track.trackMetaData.width.toInt(), track.trackMetaData.height.toInt()))
    }
}
