/*
 * Runs the cloud album screens (the album grid, the picture viewer and the video player) under
 * Robolectric against an AccountServer whose url() replaces Constants.SERVER_URL. setUp registers
 * an account and the token t1 on that server and stores the token in preferences. add() then puts
 * gallery rows and file bytes on the server before a screen is built. Requests run on OkHttp's
 * threads, so tests wait through await(), which runs the main looper until a condition holds and
 * no call is in flight. Results are checked in the server's gallery map, in files under external
 * storage and in GuideFileHelper rows.
 */
package com.selvino.mobileir.mobileirparts.album;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.selvino.mobileir.mobileirparts.Constants;
import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.album.activity.YunAlbumActivity;
import com.selvino.mobileir.mobileirparts.album.activity.YunImageActivity;
import com.selvino.mobileir.mobileirparts.album.activity.YunVideoPlayActivity;
import com.selvino.mobileir.mobileirparts.album.adapter.YunAlbumAdapter;
import com.selvino.mobileir.mobileirparts.album.adapter.YunAlbumHolder;
import com.selvino.mobileir.mobileirparts.album.bean.YunAlbumDetailFile;
import com.selvino.mobileir.mobileirparts.db.GuideFile;
import com.selvino.mobileir.mobileirparts.db.dbhelper.GuideFileHelper;
import com.selvino.mobileir.mobileirparts.login.utils.MD5Utils;
import com.selvino.mobileir.mobileirparts.login.utils.SharePreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import host.AccountServer;

/** The cloud album screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class YunAlbumTest {
    /**
     * Account that every row is added under; server.gallery is looked up by it.
     */
    private static final String USER = "13800000001";
    /**
     * DAY2 is exactly one day (86,400,000 ms) after DAY1, so rows on the two fall under separate
     * date headers.
     */
    private static final long DAY1 = 1767261600000L, DAY2 = DAY1 + 86400000L;
    private AccountServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        // A new server each time: viewersStayWithAMessageWhenADeleteFails calls setUp again after
        // stopping one, and gets an empty gallery.
        server = new AccountServer();
        Constants.SERVER_URL = server.url();
        ctx = RuntimeEnvironment.getApplication();
        server.addAccount(USER, MD5Utils.md5("secret1"));
        server.tokens.put("t1", USER);
        SharePreferenceUtil.setToken(ctx, "t1");
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears local rows, so files saved by one test are not counted in the next.
        GuideFileHelper.getInstance().deleteALL();
    }

    /** A gallery row as the sync service registers it, and its file. */
    private String add(String prefix, String name, long shottime, String description, byte[] data) {
        // The md5 of prefix plus name is the row's key on the server. It is returned so tests can
        // check server.gallery.
        String md5 = MD5Utils.md5(prefix + name);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("md5", md5);
        row.put("file_name", prefix + name);
        row.put("file_ext", "VID".equals(prefix) ? "mp4" : "jpg");
        row.put("description", description);
        row.put("name", name);
        // "VID" rows are type "1" with an mp4 extension; every other prefix is type "0" with jpg.
        row.put("type", "VID".equals(prefix) ? "1" : "0");
        row.put("shottime", String.valueOf(shottime));
        for (String key : new String[]{"file_size", "uploadtime", "storage_type", "palette", "emiss", "trangemax",
                "trangemin", "logoType", "highlowType", "longtitude", "latitude"}) {
            // Every remaining field a row carries is present, each with the value "1".
            row.put(key, "1");
        }
        server.addFile(USER, row, data);
        return md5;
    }

    /**
     * Polls up to 2000 times with 10 ms sleeps, about 20 seconds, then fails with "timed out".
     * Both the condition and an idle OkHttp dispatcher are required. The last idle runs callbacks
     * posted by the final response before returning.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() && OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    private static RecyclerView grid(Activity a) throws InterruptedException {
        RecyclerView rv = a.findViewById(R.id.album_recyclerView);
        // the list is fetched, then the count is shown
        await(() -> !text(a, R.id.count_tv).isEmpty() && rv.getChildCount() > 0);
        return rv;
    }

    /**
     * Sends a down and an up at the centre of the child at that position. The position must be
     * laid out, or findViewByPosition returns null and this throws.
     */
    private static void tap(RecyclerView rv, int position) {
        View child = rv.getLayoutManager().findViewByPosition(position);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        // the next frames, where the list shows the change the tap made
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog_normal).performClick();
    }

    /**
     * Builds the expected count text. For example, count(1, 1) is "1", photo_unit and photo, a
     * full-width comma, then "1", video_unit and video.
     */
    private String count(int photos, int videos) {
        return photos + ctx.getString(R.string.photo_unit) + ctx.getString(R.string.photo) + "，"
                + videos + ctx.getString(R.string.video_unit) + ctx.getString(R.string.video);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void listsByDayThenDownloadsAndDeletes() throws Exception {
        byte[] jpeg = {1, 2, 3};
        String older = add("IMG", "20260101_100000", DAY1, "", jpeg);
        add("VIS", "20260101_100000", DAY1, "vis", new byte[]{7});
        String newer = add("VID", "20260102_100000", DAY2, "", new byte[]{4, 5});
        YunAlbumActivity album = Robolectric.buildActivity(YunAlbumActivity.class).setup().get();
        RecyclerView rv = grid(album);

        // newest day first, one header per day, the visible-light row left out
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals(1, rv.getAdapter().getItemViewType(0));
        assertEquals(0, rv.getAdapter().getItemViewType(1));
        assertEquals(1, rv.getAdapter().getItemViewType(2));
        assertEquals(count(1, 1), text(album, R.id.count_tv));

        // select the video and delete it from the server: its day goes too
        album.findViewById(R.id.album_textView).performClick();
        // In selection mode, position 1 is the video.
        tap(rv, 1);
        album.findViewById(R.id.delect).performClick();
        confirm();
        // Only the DAY1 header and its picture remain.
        await(() -> rv.getAdapter().getItemCount() == 2 && rv.getChildCount() == 2);
        assertFalse(server.gallery.get(USER).containsKey(newer));
        assertTrue(server.gallery.get(USER).containsKey(older));
        assertEquals(count(1, 0), text(album, R.id.count_tv));

        // select the picture and download it, with its visible-light picture, into the album's folders
        album.findViewById(R.id.album_textView).performClick();
        tap(rv, 1);
        album.findViewById(R.id.cloud).performClick();
        File file = new File(Environment.getExternalStorageDirectory(), "MobIR Pin/SourceImage/IMG20260101_100000.jpg");
        File vis = new File(Environment.getExternalStorageDirectory(), "MobIR Pin/.VisSourceImage/VIS20260101_100000.jpg");
        // vis.length() is 1 because the VIS row's data is one byte.
        await(() -> !GuideFileHelper.getInstance().getAllAscByTime().isEmpty() && vis.length() == 1);
        assertArrayEquals(jpeg, Files.readAllBytes(file.toPath()));
        assertEquals("20260101_100000", GuideFileHelper.getInstance().getAllAscByTime().get(0).getName());
        assertEquals(ctx.getString(R.string.download_finish), ShadowToast.getTextOfLatestToast());
        // the dialog closes by a late message on the screens' shared handler, not the next test's
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void viewersOpenAFileAndDeleteIt() throws Exception {
        String picture = add("IMG", "20260101_100000", DAY1, "", new byte[]{1, 2, 3});
        String visMd5 = add("VIS", "20260101_100000", DAY1, "vis", new byte[]{7});
        String video = add("VID", "20260102_100000", DAY2, "", new byte[]{4, 5});
        YunAlbumActivity album = Robolectric.buildActivity(YunAlbumActivity.class).setup().get();
        RecyclerView rv = grid(album);

        // Outside selection mode a tap opens a viewer for result; position 1 is the video.
        tap(rv, 1);
        Intent play = shadowOf(album).getNextStartedActivityForResult().intent;
        YunVideoPlayActivity player = Robolectric.buildActivity(YunVideoPlayActivity.class, play).setup().get();
        // The player streams from the server rather than a saved file, with the row's md5 and the
        // mp4 extension.
        assertEquals(Constants.SERVER_URL + "/files/get//" + video + ".mp4",
                shadowOf((VideoView) player.findViewById(R.id.videoview)).getVideoPath());
        player.findViewById(R.id.delect).performClick();
        confirm();
        await(player::isFinishing);
        assertFalse(server.gallery.get(USER).containsKey(video));
        // Result code 4 is handed back to the album, which updates its count as if after a delete.
        assertEquals(4, shadowOf(player).getResultCode());
        shadowOf(album).receiveResult(play, 4, shadowOf(player).getResultIntent());
        assertEquals(count(1, 0), text(album, R.id.count_tv));

        tap(rv, 3);
        Intent view = shadowOf(album).getNextStartedActivityForResult().intent;
        YunImageActivity image = Robolectric.buildActivity(YunImageActivity.class, view).setup().get();
        assertEquals("IMG20260101_100000", text(image, R.id.album_name));
        image.findViewById(R.id.download).performClick();
        File file = new File(Environment.getExternalStorageDirectory(), "MobIR Pin/SourceImage/IMG20260101_100000.jpg");
        await(() -> file.length() == 3 && !GuideFileHelper.getInstance().getAllAscByTime().isEmpty());
        image.findViewById(R.id.delect).performClick();
        confirm();
        await(image::isFinishing);
        assertFalse(server.gallery.get(USER).containsKey(picture));
        // Deleting the picture also removes its visible-light row from the server.
        assertFalse(server.gallery.get(USER).containsKey(visMd5));
        // The "position" extra carries the deleted picture's md5.
        assertEquals(picture, shadowOf(image).getResultIntent().getStringExtra("position"));
    }

    @Test
    public void selectedDateHeadersAreSkippedAndADayKeepsItsHeaderWhileItHasFiles() throws Exception {
        add("IMG", "20260101_100000", DAY1, "", new byte[]{1});
        add("IMG", "20260102_100000", DAY2, "", new byte[]{2});
        // The newest file, so the DAY2 header is at 0 with first at 1 and the other DAY2 picture
        // at 2.
        String first = add("IMG", "20260102_110000", DAY2 + 3600000L, "", new byte[]{3});
        YunAlbumActivity album = Robolectric.buildActivity(YunAlbumActivity.class).setup().get();
        RecyclerView rv = grid(album);
        album.findViewById(R.id.album_textView).performClick();
        // Selects the DAY2 header and first; only first may be deleted.
        tap(rv, 0);
        tap(rv, 1);
        album.findViewById(R.id.delect).performClick();
        confirm();
        await(() -> rv.getAdapter().getItemCount() == 4 && rv.getChildCount() == 4);
        assertFalse(server.gallery.get(USER).containsKey(first));
        int[] types = new int[4];
        for (int i = 0; i < 4; i++) types[i] = rv.getAdapter().getItemViewType(i);
        // The DAY2 header stays because that day still has a picture.
        assertArrayEquals(new int[]{1, 0, 1, 0}, types);
        album.findViewById(R.id.album_textView).performClick();
        tap(rv, 0);
        tap(rv, 1);
        album.findViewById(R.id.cloud).performClick();
        android.app.Dialog downloading = ShadowDialog.getLatestDialog();
        // Again a header and one file are selected, and exactly one row must be saved.
        await(() -> GuideFileHelper.getInstance().getAllAscByTime().size() == 1 && !downloading.isShowing());

        // select all, leave one file out, then unselect all: nothing stays selected
        album.findViewById(R.id.album_textView).performClick();
        album.findViewById(R.id.select).performClick();
        // After select all, tapping position 3, the DAY1 picture, takes it out of the selection.
        tap(rv, 3);
        album.findViewById(R.id.select).performClick();
        // With nothing selected, the delete button cannot be clicked.
        assertFalse(album.findViewById(R.id.delect).isClickable());
    }

    @Test
    public void deletingChangesTheGridsListOnlyOnTheMainThread() throws Exception {
        add("IMG", "20260101_100000", DAY1, "", new byte[]{1});
        YunAlbumActivity album = Robolectric.buildActivity(YunAlbumActivity.class).setup().get();
        RecyclerView rv = grid(album);
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTask background work is collected here instead of run, so the test chooses the
        // thread it runs on.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        album.findViewById(R.id.album_textView).performClick();
        tap(rv, 1);
        album.findViewById(R.id.delect).performClick();
        confirm();
        Thread background = new Thread(tasks.remove(0));
        background.start();
        background.join();
        // The background step has run on another thread, yet the header and picture are still
        // listed: the list is changed only by a later main-thread message.
        assertEquals(2, rv.getAdapter().getItemCount());
        await(() -> rv.getAdapter().getItemCount() == 0);
    }

    @Test
    public void aFailedSaveMarksTheFileAsNotDownloaded() throws Exception {
        add("IMG", "20260101_100000", DAY1, "", new byte[]{1});
        YunAlbumActivity album = Robolectric.buildActivity(YunAlbumActivity.class).setup().get();
        RecyclerView rv = grid(album);
        // a folder in the way: the picture can't be saved
        assertTrue(new File(Environment.getExternalStorageDirectory(), "MobIR Pin/SourceImage/IMG20260101_100000.jpg").mkdirs());
        album.findViewById(R.id.album_textView).performClick();
        tap(rv, 1);
        album.findViewById(R.id.cloud).performClick();
        await(() -> !ShadowDialog.getLatestDialog().isShowing() && shadowOf(((YunAlbumHolder) rv
                .findViewHolderForAdapterPosition(1)).downloadIv.getDrawable()).getCreatedFromResId() == R.drawable.bar2_dot_h);
        assertEquals(View.GONE, ((YunAlbumHolder) rv.findViewHolderForAdapterPosition(1)).downloadProgressIv.getVisibility());
    }

    @Test
    public void aRecycledThumbnailShowsOnlyItsOwnDownloadMark() {
        List<YunAlbumDetailFile> files = new ArrayList<>();
        // Three files bound in turn to one holder, as a recycled view would be.
        for (int state : new int[]{3, 1, 2}) {
            GuideFile file = new GuideFile();
            file.setType(0);
            files.add(new YunAlbumDetailFile(file, null, false, false, state));
        }
        RecyclerView rv = new RecyclerView(ctx);
        rv.setLayoutManager(new LinearLayoutManager(ctx));
        YunAlbumAdapter adapter = new YunAlbumAdapter(ctx, rv, files);
        YunAlbumHolder holder = adapter.onCreateViewHolder(rv, YunAlbumAdapter.VIEW_TYPE_CONTENT);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        // After binding position 1, the mark shows pic_cloud_finish.
        assertEquals(R.drawable.pic_cloud_finish, shadowOf(holder.downloadIv.getDrawable()).getCreatedFromResId());
        adapter.onBindViewHolder(holder, 2);
        // After binding position 2, the mark is hidden and the progress view shown, so nothing
        // from the previous binding remains.
        assertEquals(View.GONE, holder.downloadIv.getVisibility());
        assertEquals(View.VISIBLE, holder.downloadProgressIv.getVisibility());
    }

    /** The viewer the album opens for its first file, built with the given login token. */
    private Activity viewer(Class<? extends Activity> type, String token) throws Exception {
        YunAlbumActivity album = Robolectric.buildActivity(YunAlbumActivity.class).setup().get();
        // The album loads with token t1; only the viewer's requests use the given token.
        tap(grid(album), 1);
        // Set after the album has loaded, so the album's own requests already used t1.
        SharePreferenceUtil.setToken(ctx, token);
        return Robolectric.buildActivity(type, shadowOf(album).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Deletes from the viewer; the delete's progress dialog. */
    private static android.app.Dialog delete(Activity viewer) {
        viewer.findViewById(R.id.delect).performClick();
        confirm();
        // The latest dialog after confirming is the delete's progress dialog.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void viewersStayWithAMessageWhenADeleteFails() throws Exception {
        for (Class<? extends Activity> type : new Class[]{YunImageActivity.class, YunVideoPlayActivity.class}) {
            add(type == YunImageActivity.class ? "IMG" : "VID", "20260101_100000", DAY1, "", new byte[]{1});
            // the server refuses an expired login, then can't be reached
            Activity viewer = viewer(type, "expired");
            android.app.Dialog refused = delete(viewer);
            await(() -> !refused.isShowing());
            assertEquals(ctx.getString(R.string.delete_failed), ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            // With the server stopped, the second delete cannot reach it.
            server.stop();
            android.app.Dialog unreached = delete(viewer);
            await(() -> !unreached.isShowing());
            assertEquals(ctx.getString(R.string.delete_failed), ShadowToast.getTextOfLatestToast());
            assertFalse(viewer.isFinishing());
            // Starts a fresh, empty server for the next type. The VID row added next is then the
            // only one, so tap(…, 1) opens the player.
            setUp();
        }
    }

    @Test
    public void pictureViewerFinishesOnceThePictureIsDeletedAndStopsWaitingOnAFailedSave() throws Exception {
        String picture = add("IMG", "20260101_100000", DAY1, "", new byte[]{1, 2, 3});
        YunImageActivity image = (YunImageActivity) viewer(YunImageActivity.class, "t1");
        // a folder in the way: the picture can't be saved
        assertTrue(new File(Environment.getExternalStorageDirectory(), "MobIR Pin/SourceImage/IMG20260101_100000.jpg").mkdirs());
        image.findViewById(R.id.download).performClick();
        android.app.Dialog saving = ShadowDialog.getLatestDialog();
        await(() -> !saving.isShowing());

        // the picture is deleted, then the server goes before its visible-light picture is
        image.findViewById(R.id.delect).performClick();
        confirm();
        // Plain sleeps, not looper idles, so the viewer does not yet handle the response while the
        // test waits for the picture's row to go.
        while (server.gallery.get(USER).containsKey(picture)
                || OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() > 0) Thread.sleep(10);
        // The server is stopped before the visible-light delete can succeed; the viewer must still
        // finish with result 4.
        server.stop();
        await(image::isFinishing);
        assertEquals(4, shadowOf(image).getResultCode());
    }

    @Test
    public void videoPlayerSavesIntoTheAlbumsVideoFolderAndStopsWaitingOnAFailedSave() throws Exception {
        add("VID", "20260102_100000", DAY2, "", new byte[]{4, 5});
        Activity player = viewer(YunVideoPlayActivity.class, "t1");
        File file = new File(Environment.getExternalStorageDirectory(), "MobIR Pin/SourceVideo/VID20260102_100000.mp4");
        // a folder in the way: the video can't be saved
        assertTrue(file.mkdirs());
        player.findViewById(R.id.download).performClick();
        android.app.Dialog saving = ShadowDialog.getLatestDialog();
        await(() -> !saving.isShowing());
        // Removing the folder lets the second save write the video's two bytes.
        assertTrue(file.delete());
        player.findViewById(R.id.download).performClick();
        await(() -> file.length() == 2);
    }

    @Test
    public void refusedTokenShowsItsMessage() throws Exception {
        // A token the server never registered, so loading the list is refused.
        SharePreferenceUtil.setToken(ctx, "expired");
        Robolectric.buildActivity(YunAlbumActivity.class).setup();
        await(() -> ShadowToast.getLatestToast() != null);
        // The refusal is shown as the token_message_error string.
        assertEquals(ctx.getString(R.string.token_message_error), ShadowToast.getTextOfLatestToast());
    }
}
