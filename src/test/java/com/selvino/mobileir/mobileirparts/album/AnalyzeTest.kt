/*
 * Drives the infrared picture screen, AnalyzeActivity, under Robolectric over pictures that
 * Pictures makes and that reset() clears before and after every test. Each test opens the screen
 * on one picture name through open() and acts on its views. It then checks the outcome three ways:
 * on the views, in the picture file read back through Pictures.core, and in the GuideFileHelper
 * rows. Private fields such as the popups and the shown bitmap are read by reflection through
 * field(). Palette changes go through clickPalette(), which needs the palette popup that the
 * analyse button opens first. Each file read opens the file, runs one query and closes it again.
 */
package com.selvino.mobileir.mobileirparts.album

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView
import com.bm.library.PhotoView
import com.selvino.mobileir.mobileirparts.R
import com.selvino.mobileir.mobileirparts.album.activity.VisImageActivity
import com.selvino.mobileir.mobileirparts.analyser.activity.AnalyzeActivity
import com.selvino.mobileir.mobileirparts.analyser.helper.CompoundBitmapHelper
import com.selvino.mobileir.mobileirparts.db.dbhelper.GuideFileHelper
import com.selvino.mobileir.mobileirparts.jni.Analyser
import com.selvino.mobileir.mobileirparts.jni.ImageReturnParam
import com.selvino.mobileir.mobileirparts.utils.FileUtils
import com.selvino.mobileir.mobileirparts.utils.SDCardUtils
import com.selvino.mobileir.mobileirparts.utils.StringUtils
import com.selvino.mobileir.mobileirparts.view.popup.CustomPalettePopupWindow
import com.valvatec.modules.analyser.inter.AnalysersInterface
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AnalyzeTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    /**
     * Base shot time for the pictures; one made at t + 10_000 is ten seconds newer.
     */
    private val t = 1_700_000_000_000L

    /**
     * Runs both before and after each test, so no picture or row carries over into the next one.
     */
    @Before @After
    fun reset() = Pictures.reset()

    /**
     * The picture is chosen by name through the "ifr_name" extra. The idle after setup lets the
     * work started while loading finish before the test reads any view.
     */
    private fun open(name: String) = Robolectric.buildActivity(AnalyzeActivity::class.java,
            Intent(ctx, AnalyzeActivity::class.java).putExtra("ifr_name", name)).setup().get().also { Pictures.idle() }

    /**
     * Reads a private field by name through reflection, so a renamed field throws
     * NoSuchFieldException. The cast to T is unchecked: a wrong type only fails where the value is
     * used.
     */
    private fun <T> field(activity: AnalyzeActivity, name: String): T =
            AnalyzeActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(activity) as T

    /**
     * Reads the palette index stored in the file's header. The tests expect openFile to return 2
     * for a file that opens. The file is closed before returning so the screen can open it again.
     */
    private fun paletteIndexInFile(path: String): Int {
        assertEquals(2L, Pictures.core.openFile(path))
        val ret = ImageReturnParam().also { Pictures.core.getFileParamInfo(it) }
        Pictures.core.closeFile()
        return ret.imageParam.palette_index
    }

    /**
     * Returns the titles of the analysers stored in the file, in the order getFileAnalysersInfo
     * fills the list.
     */
    private fun analysersInFile(path: String): List<String> {
        assertEquals(2L, Pictures.core.openFile(path))
        val list = ArrayList<Analyser>().also { Pictures.core.getFileAnalysersInfo(it) }
        Pictures.core.closeFile()
        return list.map { it.title }
    }

    private fun clickPalette(activity: AnalyzeActivity, position: Int) {
        val list = field<PopupWindow>(activity, "mPalettePopupWindow").contentView.findViewById<RecyclerView>(R.id.paletteRecyclerView)
        // Palette positions such as 9 can be off screen. Without the scroll and the idle,
        // findViewHolderForAdapterPosition returns null and the !! throws.
        list.scrollToPosition(position)
        Pictures.idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Lets the recolouring and saving started by the click finish before the caller asserts.
        Pictures.idle()
    }

    @Test
    fun showsInfoRecoloursAndKeepsACustomPalette() {
        val a = Pictures.picture(ctx, "_20231114_221320", t)
        Pictures.picture(ctx, "_20231114_221330", t + 10_000)
        val path = SDCardUtils.getGuideFilePath(a, 0, ctx)
        val activity = open(a.name)
        val pager = activity.findViewById<ViewPager>(R.id.image_viewpager)
        // Two pages, with a on page 1: the newer picture comes first.
        assertEquals(listOf(2, 1), listOf(pager.adapter!!.count, pager.currentItem))

        activity.findViewById<View>(R.id.info_tv).performClick()
        val info = field<PopupWindow>(activity, "infoPopup")
        assertTrue(info.isShowing)
        fun text(id: Int) = info.contentView.findViewById<TextView>(id).text.toString()
        assertEquals(listOf("IMG_20231114_221320.jpg", "270*360", "2023/11/14", "22:13"),
                listOf(text(R.id.img_name), text(R.id.picture_size), text(R.id.img_shottime), text(R.id.img_shottimes)))
        assertTrue(text(R.id.img_size).endsWith("KB"))
        info.dismiss()

        // another palette: the image changes, and the file and its row keep the new palette
        val before = BitmapFactory.decodeFile(path).getPixel(135, 180)
        activity.findViewById<View>(R.id.img_analyze).performClick()
        Pictures.idle()
        clickPalette(activity, 3)
        assertNotEquals(before, BitmapFactory.decodeFile(path).getPixel(135, 180))
        assertEquals(3, paletteIndexInFile(path))
        // The database row records the same index as the file header.
        assertEquals(3, GuideFileHelper.getInstance().allDescByTime.first { it.name == a.name }.palette)

        // the custom palette: made with a slider, used and kept
        clickPalette(activity, 9)
        val editor = field<PopupWindow>(activity, "mCustomPalettePopupWindow").contentView
        // One right-key step moves the hue slider, so the custom palette differs from its starting
        // colours.
        editor.findViewById<SeekBar>(R.id.seekbarH).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        editor.findViewById<View>(R.id.custom_done).performClick()
        Pictures.idle()
        // The custom colours are saved per picture, as "IMG" plus the picture name plus ".raw",
        // under custom palette path 1.
        assertTrue(File(SDCardUtils.getCustomPalettePath(1, ctx) + "IMG" + a.name + ".raw").exists())
        assertEquals(9, paletteIndexInFile(path))
        assertEquals(9, GuideFileHelper.getInstance().allDescByTime.first { it.name == a.name }.palette)
    }

    @Test
    fun bringsBackTheAnalysersOfThePictureWithTheirTemperatures() {
        // columns 10..40 and rows 10..50 of a scene at (8000 + 20 * column + row) / 100 degrees
        val rect = Analyser().apply { type = 1; title = "R1"; x1 = 30f; y1 = 30f; x2 = 120f; y2 = 150f }
        val a = Pictures.picture(ctx, "_20231114_221320", t, arrayListOf(rect))
        val activity = open(a.name)
        // Invoked directly so the screen handles gaining focus before the analyser overlay is
        // read.
        activity.onWindowFocusChanged(true)
        val shown = activity.findViewById<android.view.ViewGroup>(R.id.analyser_show)
        assertEquals(1, shown.childCount)
        val analyser = shown.getChildAt(0) as AnalysersInterface
        assertEquals("R1", analyser.title)
        fun temps() = analyser.analyserEntity.run { floatArrayOf(tempMax, tempMin, tempAvg) }
        // Max is column 40, row 50: (8000 + 800 + 50) / 100 = 88.5. Min is column 10, row 10:
        // (8000 + 200 + 10) / 100 = 82.1.
        assertArrayEquals(floatArrayOf(88.5f, 82.1f, 85.23f), temps(), 0.01f)

        // dragged 30.4 pixels of the 270-wide picture to the right (columns 20..50): it measures there
        val scale = shown.width / 270f
        // Drags from x 75 to 105.4 at y 90, inside the box: 30.4 / 3 ≈ 10 columns to the right.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 75f, MotionEvent.ACTION_MOVE to 105.4f, MotionEvent.ACTION_UP to 105.4f))
            shown.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * scale, 90 * scale, 0))
        // Max becomes (8000 + 1000 + 50) / 100 = 90.5 and min (8000 + 400 + 10) / 100 = 84.1. The
        // average rises by 20 * 10 / 100 = 2.
        assertArrayEquals(floatArrayOf(90.5f, 84.1f, 87.23f), temps(), 0.01f)
    }

    @Test
    fun opensTheVisiblePictureAndClosesAfterTheLastDelete() {
        val a = Pictures.picture(ctx, "_20231114_221320", t)
        val path = SDCardUtils.getGuideFilePath(a, 0, ctx)
        // Copying the infrared file to the visible-light path gives the screen a visible picture,
        // so img_vis is shown.
        val vis = StringUtils.getVisPathByIfrPath(path)
        File(vis).parentFile!!.mkdirs()
        File(path).copyTo(File(vis))
        val activity = open(a.name)

        val visButton = activity.findViewById<View>(R.id.img_vis)
        assertEquals(View.VISIBLE, visButton.visibility)
        visButton.performClick()
        // The click only records the intent; the viewer is then built from it.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(VisImageActivity::class.java.name, started.component!!.className)
        val viewer = Robolectric.buildActivity(VisImageActivity::class.java, started).setup().get()
        assertNotNull(viewer.findViewById<PhotoView>(R.id.img_vis_iv).drawable)

        // This is the only picture, so confirming the delete is expected to close the screen.
        activity.findViewById<View>(R.id.img_delect).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok_dialog_normal).performClick()
        assertTrue(activity.isFinishing)
        assertFalse(File(path).exists() || File(vis).exists())
        assertTrue(GuideFileHelper.getInstance().allDescByTime.isEmpty())
    }

    @Test
    fun savesThePictureOfThePageWithItsOwnAnalysersAndCursors() {
        val r1 = Analyser().apply { type = 1; title = "R1"; x1 = 30f; y1 = 30f; x2 = 120f; y2 = 150f }
        val r2 = Analyser().apply { type = 1; title = "R2"; x1 = 30f; y1 = 30f; x2 = 60f; y2 = 60f }
        val a = Pictures.picture(ctx, "_20231114_221320", t, arrayListOf(r1))
        // highlowType 1 is stored for a, so a shows high/low cursors in
        // analyser_high_low_cursor_mark_show.
        GuideFileHelper.getInstance().updateFile(a.apply { highlowType = 1 })
        val b = Pictures.picture(ctx, "_20231114_221330", t + 10_000, arrayListOf(r2))
        val activity = open(a.name)
        activity.onWindowFocusChanged(true)
        val analyse = activity.findViewById<View>(R.id.img_analyze)
        analyse.performClick()
        analyse.performClick()
        // to the other picture: its analysers are shown and kept, and no cursor of the first stays
        activity.findViewById<ViewPager>(R.id.image_viewpager).currentItem = 0
        analyse.performClick()
        Pictures.idle()
        clickPalette(activity, 3)
        // b's file must hold only its own R2 and none of a's R1.
        assertEquals(listOf("R2"), analysersInFile(SDCardUtils.getGuideFilePath(b, 0, ctx)))
        assertEquals(0, activity.findViewById<android.view.ViewGroup>(R.id.analyser_high_low_cursor_mark_show).childCount)
    }

    @Test
    fun savesThePictureAfterADeletedOneWithItsOwnAnalysers() {
        fun rect(title: String) = arrayListOf(Analyser().apply { type = 1; this.title = title; x1 = 30f; y1 = 30f; x2 = 60f; y2 = 60f })
        // Newest first, the pages are the unnamed picture, then b, then c.
        Pictures.picture(ctx, "_20231114_221330", t + 10_000)
        val b = Pictures.picture(ctx, "_20231114_221320", t, rect("R1"))
        val c = Pictures.picture(ctx, "_20231114_221310", t - 10_000, rect("R2"))
        val activity = open(b.name)
        activity.onWindowFocusChanged(true)
        // Deletes b. The save that follows is expected to act on c, the page after the deleted
        // one.
        activity.findViewById<View>(R.id.img_delect).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok_dialog_normal).performClick()
        activity.findViewById<View>(R.id.img_analyze).performClick()
        Pictures.idle()
        clickPalette(activity, 3)
        assertEquals(listOf("R2"), analysersInFile(SDCardUtils.getGuideFilePath(c, 0, ctx)))
    }

    @Test
    fun keepsTheManualRangeOfAPicture() {
        val a = Pictures.picture(ctx, "_20231114_221320", t)
        val path = SDCardUtils.getGuideFilePath(a, 0, ctx)
        assertEquals(2L, Pictures.core.openFile(path))
        // Writes a manual mapping of 850..900 into the file header before the screen opens. The
        // test's own comment reads this as 85..90 degrees.
        val saved = ImageReturnParam().also { Pictures.core.getFileParamInfo(it) }
        saved.imageParam.apply { manual_mapping = 1; tmax_mapping = 900; tmin_mapping = 850 }
        Pictures.core.createFileParamInfo(saved.imageParam, saved.imageMeasure)
        Pictures.core.closeFile()
        val activity = open(a.name)
        activity.findViewById<View>(R.id.img_analyze).performClick()
        Pictures.idle()
        clickPalette(activity, 3)
        // columns 10 and 20 are both below 85 degrees: one colour in the range 85..90
        val shown = field<Bitmap>(activity, "mBitmap")
        // x 30 and 60 are columns 10 and 20, and y 180 is row 60. They read (8000 + 200 + 60) /
        // 100 = 82.6 and (8000 + 400 + 60) / 100 = 84.6, so both must get the same colour.
        assertEquals(shown.getPixel(30, 180), shown.getPixel(60, 180))
        assertEquals(2L, Pictures.core.openFile(path))
        val param = ImageReturnParam().also { Pictures.core.getFileParamInfo(it) }.imageParam
        Pictures.core.closeFile()
        // Saving the new palette must keep the manual mapping rather than replace it.
        assertEquals(listOf(1, 900, 850), listOf(param.manual_mapping, param.tmax_mapping, param.tmin_mapping))
    }

    @Test
    fun closesWithoutPalettesWhenThePictureCannotBeOpened() {
        val a = Pictures.picture(ctx, "_20231114_221320", t)
        val activity = open(a.name)
        activity.onWindowFocusChanged(true)
        // The file is broken only after the screen has loaded, so the failure happens on the
        // analyse click.
        File(SDCardUtils.getGuideFilePath(a, 0, ctx)).writeText("not a picture")
        activity.findViewById<View>(R.id.img_analyze).performClick()
        assertTrue(activity.isFinishing)
        // Null because the palette popup is never created.
        assertNull(field<PopupWindow?>(activity, "mPalettePopupWindow"))
    }

    @Test
    fun redoesAfterAFullHistory() {
        val a = Pictures.picture(ctx, "_20231114_221320", t)
        val activity = open(a.name)
        activity.findViewById<View>(R.id.img_analyze).performClick()
        Pictures.idle()
        clickPalette(activity, 9)
        val editor = field<CustomPalettePopupWindow>(activity, "mCustomPalettePopupWindow")
        val hue = editor.contentView.findViewById<SeekBar>(R.id.seekbarH)
        // Each of the 100 changes is wrapped in start and stop tracking, so each one is recorded
        // as its own history step.
        for (i in 0 until 100) {
            editor.onStartTrackingTouch(hue)
            hue.progress = i
            editor.onStopTrackingTouch(hue)
        }
        // Back-left steps back one change and back-right steps forward again, so the slider ends
        // on 99, the last value set.
        editor.contentView.findViewById<View>(R.id.palette_backl).performClick()
        editor.contentView.findViewById<View>(R.id.palette_backr).performClick()
        assertEquals(99, hue.progress)
    }

    @Test
    @Config(qualifiers = "w270dp-h480dp-mdpi")
    fun keepsItsPictureWhenTheScreenIsAsWideAsIt() {
        val a = Pictures.picture(ctx, "_20231114_221320", t)
        val activity = open(a.name)
        activity.findViewById<View>(R.id.img_analyze).performClick()
        Pictures.idle()
        clickPalette(activity, 3)
        // The bitmap the screen keeps must still be usable after the recolouring.
        assertFalse(field<Bitmap>(activity, "mBitmap").isRecycled)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun fillsTheTextBackgroundAfterABox() {
        val helper = CompoundBitmapHelper(ctx, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888))
        helper.drawRect(20f, 20f, 180f, 180f)
        helper.setStrBackgroundColor(Color.BLUE)
        helper.drawString(ctx, listOf("a"), 100f)
        // Pixel (150, 170) lies inside the 20..180 box. The text background colour is expected
        // there even though the box was drawn first.
        assertEquals(Color.BLUE, helper.finalBitmap.getPixel(150, 170))
    }
}
