/*
 * Drives the detector parameter screen against UsbThermalCamera. Each test starts with the camera
 * plugged in, the frame service started through Host and DetectorParamActivity opened. It then
 * edits values through the screen's dialogs and menu and waits for them to come back in the
 * parameter line that the frames carry. Host.run moves both the main looper and real time, so
 * every check polls with waitFor instead of asserting at once. Files the screen writes are read
 * back from the paths that AppFilePathManager gives.
 */
package com.selvino.mobileir.mobileirparts.view

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.selvino.mobileir.mobileirparts.DetectorParamActivity
import com.selvino.mobileir.mobileirparts.R
import com.selvino.mobileir.mobileirparts.manager.AppFilePathManager
import com.selvino.mobileir.mobileirparts.server.PraseVideoServer
import com.selvino.mobileir.mobileirparts.utils.OtherUtils
import com.selvino.mobileir.mobileirparts.view.dialog.AndroidStyleEditDialog
import host.UsbThermalCamera
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.selvino.mobileir.host.Host
import com.selvino.mobileir.host.HostSurfaceView
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The expert screen on the camera stand-in: the frame service bound, the parameter row shown. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [UsbThermalCamera.ShadowCameraConnection::class, HostSurfaceView::class])
class DetectorParamTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The camera is plugged in before each test and unplugged after it. Once the app has been
     * reset, the test also talks to it directly, as in the K upload test.
     */
    private val camera = UsbThermalCamera()
    private lateinit var activity: DetectorParamActivity
    private lateinit var fragment: DetectorParamFragment

    /** As the app runs it: the frame service started by the splash, the screen opened from settings. */
    @Before
    fun start() {
        camera.plugIn(app)
        // The service is started through Host, which creates it once and hands its binder to
        // bindService. That is why it must come before the activity is opened.
        Host.startService(Intent(app, PraseVideoServer::class.java).putExtra("status", 1))
        activity = Host.open(Intent(app, DetectorParamActivity::class.java)) as DetectorParamActivity
        // The cast fails at once if another fragment sits in detector_param_frameLayout.
        fragment = activity.supportFragmentManager.findFragmentById(R.id.detector_param_frameLayout) as DetectorParamFragment
        // the registers come with the first picture, after the start-up shutter
        waitFor { fragment.mParamLine?.fixedParamLine?.shutterFlag == 0 }
        Host.run(200)
        // Robolectric's Toast refuses the null text the shared toast is first made with
        OtherUtils.showToastShort(R.string.ok, app)
    }

    @After
    fun stop() {
        // Destroys the services and every activity Host holds, so no screen from this test meets
        // the next one.
        Host.reset()
        // the frame service's threads end before the next test starts its own
        Thread.sleep(500)
        // The camera is unplugged last, after the service that reads from it is gone.
        camera.unplug(app)
    }

    /**
     * While the condition is false, lets the host run 20 ms and checks again. It fails with "timed
     * out" once the wall clock passes the limit: 20 000 ms by default, 30 000 ms for waitFor(30).
     * A condition that is already true returns without running the host.
     */
    private fun waitFor(seconds: Int = 20, condition: () -> Boolean) {
        val until = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < until)
            Host.run(20)
        }
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Types a value into the latest edit dialog and confirms it; gives what the field then holds. */
    private fun enter(value: String): String {
        // Reads the dialog opened by the last click or menu item, whose view must be an EditText
        // or the cast fails.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val edit = shadowOf(dialog).view as EditText
        edit.setText(value)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs what the positive button posted before the field is read. The tests take an empty
        // result as a refused value: the field was cleared instead of sent.
        shadowOf(Looper.getMainLooper()).idle()
        return edit.text.toString()
    }

    private fun confirm() {
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Only confirms; the K upload and drift log dialogs take no value.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Calls the fragment's handler directly with a bare menu item, so no inflated menu or toolbar
     * is involved.
     */
    private fun menu(id: Int) = fragment.onOptionsItemSelected(RoboMenuItem(id))

    /**
     * Throws until the first parameter line has arrived, which start waits for.
     */
    private fun reg() = fragment.mParamLine!!.fixedParamLine.detectorRegister

    @Test
    fun registerEditReachesTheCameraAndOutOfRangeIsRefused() {
        assertTrue(text(R.id.param_line_text).startsWith("V=v1.0"))
        val gain = reg().gain
        // Picks a value different from the current gain, so the change can be seen: 5, or 6 when
        // the gain already is 5.
        val newGain = if (gain == 5) 6 else 5
        activity.findViewById<TextView>(R.id.gain_text).performClick()
        enter(newGain.toString())
        // Waits for both the register and the shown text. reg10h is shown as its low 16 bits in
        // four upper-case hex digits, so a register of -2 shows as reg10h=FFFE.
        waitFor { reg().gain == newGain && text(R.id.param_line_text).contains("reg10h=%04X".format(reg().regAddr10h.toInt() and 0xFFFF)) }

        val before = reg().regAddr10h
        activity.findViewById<TextView>(R.id.gain_text).performClick()
        // 8 is out of range, so the dialog clears the field instead of sending it.
        assertEquals("", enter("8"))
        // Gives a sent value 1.5 s of host time to reach the register, which must still hold its
        // old value.
        val until = System.currentTimeMillis() + 1500
        waitFor { System.currentTimeMillis() > until }
        assertEquals(before, reg().regAddr10h)
    }

    @Test
    fun parameterBlockValuesAreSavedAndShown() {
        activity.findViewById<TextView>(R.id.ks_text).performClick()
        enter("-123")
        // The spaces on both sides keep a longer number, such as -1234, from matching.
        waitFor { text(R.id.param_line_text).contains(" ks=-123 ") }
        menu(R.id.fpa_temp_gear1)
        enter("2500")
        waitFor { fragment.mParamLine!!.customParamLine.fpaTempThreshold1 == 2500 }
        // The threshold write left the earlier ks value in place.
        assertEquals(-123, fragment.mParamLine!!.customParamLine.ks)
    }

    @Test
    fun kUploadWritesItsPagesAndAWrongSizeIsReported() {
        val kFile = File(AppFilePathManager.getKFileAbsPath(app))
        // 100 bytes is not the 120 x 92 x 2 = 22 080 bytes that the second upload uses, so the
        // upload is refused with k_size_err.
        kFile.writeBytes(ByteArray(100))
        menu(R.id.save_k)
        confirm()
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.k_size_err) }

        // The byte at offset n is n % 251. Because 251 is prime and does not divide 2048, a page
        // taken from a wrong offset holds different bytes.
        kFile.writeBytes(ByteArray(120 * 92 * 2) { (it % 251).toByte() })
        menu(R.id.save_k)
        confirm()
        waitFor(30) { ShadowToast.getTextOfLatestToast() == app.getString(R.string.save_succ) }
        // Stops the app's own traffic so the test alone talks to the camera.
        Host.reset()
        // GetArmParam= is followed by six bytes holding the shorts 310 at offset 0 and 1600 at
        // offset 4. 1600 is the length read back below.
        val cmd = "GetArmParam=".toByteArray() + ByteArray(6).also { UsbThermalCamera.putShort(it, 0, 310); UsbThermalCamera.putShort(it, 4, 1600) }
        camera.write(cmd, 0, cmd.size)
        val page = ByteArray(1600)
        var got = 0
        // read may return fewer bytes than asked, so the loop adds up counts until 1600 are in.
        while (got < page.size) got += camera.read(page, got, page.size - got, 100)
        // The page equals the file from byte 10 x 2048 = 20 480. The first byte is 20 480 % 251 =
        // 149 and the last is 22 079 % 251 = 242, which is the file's last byte.
        assertEquals((10 * 2048 % 251).toByte(), page[0])
        assertEquals(((10 * 2048 + 1599) % 251).toByte(), page[1599])
    }

    @Test
    fun driftLogAndY16RecordingWriteTheirFiles() {
        // Starts the drift log, then Y16 recording. Both stop below in reverse order, after at
        // least 1 s of recording.
        menu(R.id.save_wenpiao_param)
        confirm()
        menu(R.id.y16_rec)
        waitFor { text(R.id.center_text).startsWith("Y16Recording ") }
        val until = System.currentTimeMillis() + 1000
        waitFor { System.currentTimeMillis() > until }
        menu(R.id.y16_rec)
        menu(R.id.save_wenpiao_param)

        val log = File(AppFilePathManager.getWenpiaoFileAbsPath(app)).listFiles()!!.single { it.name.endsWith(".txt") }
        // Lines end with CRLF. The first line is the header, and more than ten lines means samples
        // were written.
        val lines = log.readText().split("\r\n")
        assertTrue(lines[0].startsWith("中心点X"))
        assertTrue(lines.size > 10)
        val y16 = File(AppFilePathManager.getY16FileAbsPath(app)).listFiles()!!.single { it.name.endsWith(".y16") }
        val y8 = File(AppFilePathManager.getY8FileAbsPath(app)).listFiles()!!.single { it.name.endsWith(".y8") }
        // A Y16 file holds whole frames of 10 800 two-byte values (21 600 bytes). The Y8 file
        // keeps one byte per value, so it is half the size.
        assertTrue(y16.length() > 0 && y16.length() % (10800 * 2) == 0L)
        assertEquals(y16.length() / 2, y8.length())
        // one calc line of 17 tab-separated values per parsed second
        val calc = File(AppFilePathManager.getY8FileAbsPath(app)).listFiles()!!.single { it.name.endsWith(".txt") }
        assertEquals(17, calc.readLines()[0].split("\t").size)
    }

    @Test
    fun editDialogShowsTheUpperLimitRefusesAFractionAndShowsAgain() {
        activity.findViewById<TextView>(R.id.res_high_text).performClick()
        val hint = (shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).view as EditText).hint
        // The hint is the current resHigh followed by the allowed range, 0 to 32767.
        assertEquals("${fragment.mParamLine!!.fixedParamLine.resHigh}(:0~32767)", hint.toString())
        activity.findViewById<TextView>(R.id.gain_text).performClick()
        assertEquals("", enter("1.5"))
        val dialog = AndroidStyleEditDialog(activity, "t", "h")
        // The same dialog shown again after dismiss must be showing.
        dialog.show()
        dialog.dismiss()
        dialog.show()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun menuBeforeTheFirstParameterLineOpensNoDialogAndUpLeaves() {
        val shown = ShadowAlertDialog.getLatestAlertDialog()
        // With no parameter line, as before the first frame, no menu item or field click may open
        // a dialog, so the latest dialog stays the earlier one.
        fragment.mParamLine = null
        menu(R.id.fpa_temp_gear1)
        menu(R.id.fpa_temp_range)
        activity.findViewById<TextView>(R.id.res_high_text).performClick()
        activity.findViewById<TextView>(R.id.gain_text).performClick()
        activity.findViewById<TextView>(R.id.k0_text).performClick()
        assertEquals(shown, ShadowAlertDialog.getLatestAlertDialog())
        // The toolbar id comes from the mobileirpin package's resources. Its only ImageButton
        // child is the navigation button, and pressing it finishes the activity.
        val toolbar = activity.findViewById<android.support.v7.widget.Toolbar>(com.selvino.mobileir.mobileirpin.R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.single { it is android.widget.ImageButton }.performClick()
        assertTrue(activity.isFinishing)
    }
}
