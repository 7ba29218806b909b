/*
 * Robolectric tests for the album screens, built on the Pictures helper. Pictures writes pictures
 * and videos through the app's own file, native and recording calls, and inserts their rows. Every
 * test starts and ends with Pictures.reset, so the album folder and table are empty and AsyncTasks
 * run at once. Each test then opens AlbumActivity or AlbumLocalActivity and idles the main looper
 * so loaded lists reach the adapter. Selection, sharing and deletion are driven by view clicks and
 * the dialogs they open, and the tests check files, rows, adapter positions and started intents.
 */
package com.selvino.mobileir.mobileirparts.album

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.selvino.mobileir.host.Host
import com.selvino.mobileir.host.HostSurfaceView
import com.selvino.mobileir.mobileirparts.DetectorParamActivity
import com.selvino.mobileir.mobileirparts.base.BaseRealTimeImpl
import com.selvino.mobileir.mobileirparts.server.PraseVideoServer
import com.selvino.mobileir.mobileirparts.view.DetectorParamFragment
import host.UsbThermalCamera
import org.robolectric.annotation.Config
import com.selvino.mobileir.mobileirparts.R
import com.selvino.mobileir.mobileirparts.album.activity.AlbumActivity
import com.selvino.mobileir.mobileirparts.album.activity.AlbumLocalActivity
import com.selvino.mobileir.mobileirparts.album.adapter.AlbumAdapter
import com.selvino.mobileir.mobileirparts.analyser.activity.AnalyzeActivity
import com.selvino.mobileir.mobileirparts.db.GuideFile
import com.selvino.mobileir.mobileirparts.home.activity.RealTimeVideoActivity
import com.selvino.mobileir.mobileirparts.db.dbhelper.GuideFileHelper
import com.selvino.mobileir.mobileirparts.jni.Analyser
import com.selvino.mobileir.mobileirparts.jni.EqualLine
import com.selvino.mobileir.mobileirparts.jni.ExifParameter
import com.selvino.mobileir.mobileirparts.jni.ImageMeasure
import com.selvino.mobileir.mobileirparts.jni.ImageParam
import com.selvino.mobileir.mobileirparts.jni.NativeCore
import com.selvino.mobileir.mobileirparts.utils.FileUtils
import com.selvino.mobileir.mobileirparts.utils.IrUtils
import com.selvino.mobileir.mobileirparts.utils.SDCardUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.Executor

/**
 * Pictures written by the app's own file calls, and their rows, the way the capture path writes
 * them; shared by the album and analyse screen tests.
 */
object Pictures {
    /**
     * One native core is created on first use and shared by every picture written during a run.
     */
    val core by lazy { NativeCore() }

    /**
     * This builds only a row and writes nothing to disk, so callers must create the file
     * themselves.
     */
    fun row(name: String, shottime: Long, type: Int) = GuideFile().apply {
        // paletteArrayListPoint is twenty "0," pairs, 40 characters in all. Other fields keep
        // GuideFile's defaults.
        this.name = name; this.shottime = shottime; this.type = type; storage_type = 1; palette = 0
        logoType = 0; highlowType = 0; paletteArrayListPoint = "0,".repeat(20); md5 = ""
    }

    /**
     * A 90x120 picture whose values rise from left to right, with its data and analysers; its
     * curves (10 units a step of 0.1 degrees from -20) make each pixel's scene Y16 / 100 degrees.
     */
    fun picture(ctx: Context, name: String, shottime: Long, analysers: ArrayList<Analyser> = ArrayList()): GuideFile {
        val gf = row(name, shottime, 0)
        val path = SDCardUtils.getGuideFilePath(gf, 0, ctx)
        // Pixel i sits at column i % 90 and row i / 90, and holds 8000 plus 20 per column plus 1
        // per row. For example, index 0 holds 8000, index 89 holds 9780, and the last index holds
        // 9899.
        val y16 = ShortArray(10800) { (8000 + (it % 90) * 20 + it / 90).toShort() }
        // 270x360 is three times 90x120 on each side.
        val bitmap = Bitmap.createBitmap(270, 360, Bitmap.Config.ARGB_8888)
        core.imageY16ToBitmap(y16, 3.0f, bitmap, EqualLine(), 0, 0, true, IrUtils.palette2Array(ctx, R.raw.palette0))
        assertTrue(FileUtils.saveBitmap2JpegFile(bitmap, path))
        // The JPEG is saved, its metadata is written, and the file is then reopened so the set
        // calls below fill it before closeFile.
        assertEquals(1L, core.saveFileWithExifInfo(path, ExifParameter()))
        assertEquals(1L, core.openFile(path))
        // This writes 3404 shorts, each (i % 1700) * 10, stored low byte first, so the sequence
        // restarts at short 1700.
        core.setFileTwoCurveAndJwTabInfo(ByteArray(3404 * 2) { (it / 2 % 1700 * 10 shr it % 2 * 8).toByte() })
        core.setFileAnalysersInfo(analysers)
        // The size given here matches y16: 90 * 120 = 10800 values.
        core.createFileParamInfo(ImageParam(), ImageMeasure().apply { image_width = 90; image_height = 120; jwbLength = 4; kj = 10000 })
        core.setFileY16Info(y16)
        core.closeFile()
        // The row is inserted last, so the album never lists a row before its file is complete.
        GuideFileHelper.getInstance().insertFile(gf)
        return gf
    }

    /**
     * A video of the camera stand-in, recorded through the app's recording path (the expert
     * screen's frame presenter: start, a second of frames, stop; the mp4 and its row).
     */
    fun recordedVideo(ctx: Context): GuideFile {
        val camera = UsbThermalCamera().apply { plugIn(ctx) }
        // The video service is started with status 1 before the screen that records is opened.
        Host.startService(Intent(ctx, PraseVideoServer::class.java).putExtra("status", 1))
        val fragment = (Host.open(Intent(ctx, DetectorParamActivity::class.java)) as DetectorParamActivity)
                .supportFragmentManager.findFragmentById(R.id.detector_param_frameLayout) as DetectorParamFragment
        val recorder = fragment.presenter as BaseRealTimeImpl
        // A missing param line counts as not ready, so the wait continues until shutterFlag reads
        // 0.
        waitFor { fragment.mParamLine?.fixedParamLine?.shutterFlag == 0 }
        recorder.startVideo()
        Host.run(1000)
        recorder.stopVideo()
        // Waiting for recordState to clear lets the mp4 and its row be written before the row is
        // read below.
        waitFor { !recorder.recordState }
        Host.reset()
        camera.unplug(ctx)
        // single fails unless exactly one video row exists, which the reset before each test makes
        // possible.
        return GuideFileHelper.getInstance().allDescByTime.single { it.type == 1 }
    }

    private fun waitFor(condition: () -> Boolean) {
        // The limit is 20 seconds of wall-clock time. Each round lets Host run for 20 more before
        // checking again, and the assertion fails the test once time is up.
        val until = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < until)
            Host.run(20)
        }
    }

    /**
     * Runs everything queued on the paused main looper, such as list results posted from
     * background work.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** AsyncTasks run at once, and the album (folder and rows) starts empty. */
    fun reset() {
        GuideFileHelper.getInstance().deleteALL()
        // This executor stays in force for later AsyncTasks until overridden again, as the
        // main-thread test does with its own queue.
        ShadowPausedAsyncTask.overrideExecutor(Executor { it.run() })
        // Removes the files left by earlier tests; the row table is cleared just above.
        File(SDCardUtils.innerSDCardPath, "MobIR Pin").deleteRecursively()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [UsbThermalCamera.ShadowCameraConnection::class, HostSurfaceView::class])
class AlbumTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()

    /**
     * Running the reset both before and after each test means no test inherits files, rows or an
     * executor from another.
     */
    @Before @After
    fun reset() = Pictures.reset()

    private fun contentView(list: RecyclerView, position: Int) =
            list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<android.view.View>(R.id.album_content_iv)

    @Test
    fun listsByDaySharesSelectedAndDeletesLocally() {
        // Times are in milliseconds since the epoch; b is 10 s later, on the same day.
        val day1 = 1_700_000_000_000L
        val a = Pictures.picture(ctx, "_20231114_221320", day1)
        val b = Pictures.picture(ctx, "_20231114_221330", day1 + 10_000)
        // The video is recorded at the current time, not on day1, so it gets a day and a header of
        // its own.
        val video = Pictures.recordedVideo(ctx)
        assertTrue(File(SDCardUtils.getGuideFilePath(video, 0, ctx)).length() > 0)
        // A 1024-byte file under the custom palette path, named after a, which deleting a must
        // also remove.
        val rawA = File(SDCardUtils.getCustomPalettePath(1, ctx) + "IMG" + a.name + ".raw").apply { writeBytes(ByteArray(1024)) }

        val activity = Robolectric.buildActivity(AlbumActivity::class.java).setup().get()
        Pictures.idle()
        val list = activity.findViewById<RecyclerView>(R.id.album_recyclerView)
        // Two day headers plus three files give 5 items.
        assertEquals(5, list.adapter!!.itemCount)
        assertEquals("2张照片，1个视频", activity.findViewById<TextView>(R.id.count_tv).text.toString())

        // select mode, select all, then leave the video out: the two pictures are shared
        activity.findViewById<android.view.View>(R.id.album_textView).performClick()
        activity.findViewById<android.view.View>(R.id.select).performClick()
        Pictures.idle()
        // After select-all, the title counts both pictures and the video.
        assertEquals("已选择2张照片1个视频", activity.findViewById<TextView>(R.id.album_title).text.toString())
        // Position 1 is the video under the newest day's header, so tapping it leaves only the
        // pictures selected.
        contentView(list, 1).performClick()
        Pictures.idle()
        activity.findViewById<android.view.View>(R.id.share).performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.sharemore).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        // Both pictures go out in one multiple-item send, without the video.
        assertEquals(2, send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)

        // the first picture alone is deleted: its file, palette file and row go
        contentView(list, 3).performClick()
        Pictures.idle()
        activity.findViewById<android.view.View>(R.id.delect).performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btn_ok_dialog_normal).performClick()
        Pictures.idle()
        assertFalse(File(SDCardUtils.getGuideFilePath(a, 0, ctx)).exists())
        assertFalse(rawA.exists())
        assertEquals(listOf(b.name), GuideFileHelper.getInstance().allDescByTime.filter { it.type == 0 }.map { it.name })
        // Header, video, header and b remain.
        assertEquals(4, list.adapter!!.itemCount)
    }

    @Test
    fun deletingAFileKeepsItsDaysHeaderWhileTheDayHasOtherFiles() {
        val day1 = 1_700_000_000_000L
        // One day later, in milliseconds.
        val day2 = day1 + 86_400_000L
        Pictures.picture(ctx, "_20231114_221320", day1)
        Pictures.picture(ctx, "_20231115_221320", day2)
        Pictures.picture(ctx, "_20231115_221330", day2 + 10_000)
        val activity = Robolectric.buildActivity(AlbumActivity::class.java).setup().get()
        Pictures.idle()
        val list = activity.findViewById<RecyclerView>(R.id.album_recyclerView)
        val adapter = list.adapter as AlbumAdapter
        // Each round enters select mode again, picks position 1 (the first file under the newest
        // header), and confirms the delete dialog.
        fun deleteFirstOfTheNewestDay() {
            activity.findViewById<android.view.View>(R.id.album_textView).performClick()
            contentView(list, 1).performClick()
            activity.findViewById<android.view.View>(R.id.delect).performClick()
            ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btn_ok_dialog_normal).performClick()
            Pictures.idle()
        }
        deleteFirstOfTheNewestDay()
        // Day two still has one file, so its header stays: header, file, header, file.
        assertEquals(listOf(true, false, true, false), (0 until adapter.itemCount).map { adapter.isHeader(it) })
        deleteFirstOfTheNewestDay()
        // Day two is now empty, so its header goes with its last file.
        assertEquals(listOf(true, false), (0 until adapter.itemCount).map { adapter.isHeader(it) })
    }

    @Test
    fun unselectAllClearsEveryFileAndCancelHidesTheEditBar() {
        // Three pictures ten seconds apart on one day give a header at position 0 and files at
        // positions 1 to 3.
        for (i in 0..2) Pictures.picture(ctx, "_20231114_22132$i", 1_700_000_000_000L + i * 10_000L)
        val activity = Robolectric.buildActivity(AlbumActivity::class.java).setup().get()
        Pictures.idle()
        val list = activity.findViewById<RecyclerView>(R.id.album_recyclerView)
        activity.findViewById<android.view.View>(R.id.album_textView).performClick()
        activity.findViewById<android.view.View>(R.id.select).performClick()
        Pictures.idle()
        contentView(list, 2).performClick()
        // Pressing select again clears every choice, including those made by select-all.
        activity.findViewById<android.view.View>(R.id.select).performClick()
        Pictures.idle()
        val chosen = (1..3).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<android.view.View>(R.id.album_choose_iv).visibility }
        // No file shows its chosen mark.
        assertEquals(listOf(android.view.View.GONE, android.view.View.GONE, android.view.View.GONE), chosen)
        activity.findViewById<android.view.View>(R.id.album_textView).performClick()
        // Leaving select mode hides the edit bar.
        assertEquals(android.view.View.GONE, activity.findViewById<android.view.View>(R.id.edit_layout).visibility)
    }

    @Test
    fun sharingOneVideoToTheTimelineOpensOneChooser() {
        // Installs that package so the sharewxpyq option has an app to send to.
        shadowOf(ctx.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        val video = Pictures.row("_20231114_221320", 1_700_000_000_000L, 1)
        // A 16-byte file is enough, because the video row needs no native data.
        File(SDCardUtils.getGuideFilePath(video, 0, ctx)).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(16)) }
        GuideFileHelper.getInstance().insertFile(video)
        val activity = Robolectric.buildActivity(AlbumActivity::class.java).setup().get()
        Pictures.idle()
        activity.findViewById<android.view.View>(R.id.album_textView).performClick()
        contentView(activity.findViewById(R.id.album_recyclerView), 1).performClick()
        activity.findViewById<android.view.View>(R.id.share).performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.sharewxpyq).performClick()
        assertEquals("video/*", shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        // A second started activity would mean the share had been launched twice.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun theAdapterSeesAListChangeOnlyOnTheMainThread() {
        Pictures.picture(ctx, "_20231114_221320", 1_700_000_000_000L)
        val tasks = ArrayList<Runnable>()
        // Each AsyncTask is queued instead of run, so the test decides when, and on which thread,
        // it runs.
        ShadowPausedAsyncTask.overrideExecutor(Executor { tasks.add(it) })
        fun inBackground(list: RecyclerView, countMeanwhile: Int) {
            // Runs the oldest queued task on a separate thread and waits for it to finish.
            Thread(tasks.removeAt(0)).apply { start(); join() }
            // Background work alone must not change what the adapter reports.
            assertEquals(countMeanwhile, list.adapter!!.itemCount)
            Pictures.idle()
            // The count changes only after the main looper runs: 0 becomes 2 (a header and the
            // picture), and after the delete, 2 becomes 0.
            assertEquals(2 - countMeanwhile, list.adapter!!.itemCount)
        }
        val local = Robolectric.buildActivity(AlbumLocalActivity::class.java).setup().get()
        // The local album screen queues its load first, so its task is the first one taken.
        inBackground(local.findViewById(R.id.album_recyclerView), 0)
        val activity = Robolectric.buildActivity(AlbumActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.album_recyclerView)
        inBackground(list, 0)
        activity.findViewById<android.view.View>(R.id.album_textView).performClick()
        contentView(list, 1).performClick()
        activity.findViewById<android.view.View>(R.id.delect).performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btn_ok_dialog_normal).performClick()
        // The delete's reload is queued like the first load, so the adapter still reports the
        // header and the picture until the looper idles.
        inBackground(list, 2)
    }

    @Test
    fun localAlbumListsByDayOpensAPictureAndGoesBackToTheLiveView() {
        val a = Pictures.picture(ctx, "_20231114_221320", 1_700_000_000_000L)
        val activity = Robolectric.buildActivity(AlbumLocalActivity::class.java).setup().get()
        Pictures.idle()
        val list = activity.findViewById<RecyclerView>(R.id.album_recyclerView)
        // A header and the one picture.
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("1张照片，0个视频", activity.findViewById<TextView>(R.id.count_tv).text.toString())

        contentView(list, 1).performClick()
        val analyse = shadowOf(activity).nextStartedActivity
        assertEquals(AnalyzeActivity::class.java.name, analyse.component!!.className)
        // The picture's name travels in the ifr_name extra.
        assertEquals(a.name, analyse.getStringExtra("ifr_name"))

        activity.findViewById<android.view.View>(R.id.album_cancel).performClick()
        assertEquals(RealTimeVideoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Cancel both opens the live view and finishes the album.
        assertTrue(activity.isFinishing)
    }
}
