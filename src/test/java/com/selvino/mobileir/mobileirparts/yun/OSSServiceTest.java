/*
 * Runs OSSService, the album sync service, against a local AccountServer whose URL replaces
 * Constants.SERVER_URL. Pictures are put straight into the album database and onto storage. The
 * test makes three runs in turn. Without a login, nothing is uploaded. After a login on Wi-Fi,
 * opening AlbumActivity starts the service, which uploads both files of a picture and records a
 * gallery row for each. A picture the server already lists is not sent again.
 */
package com.selvino.mobileir.mobileirparts.yun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.selvino.mobileir.mobileirparts.Constants;
import com.selvino.mobileir.mobileirparts.album.activity.AlbumActivity;
import com.selvino.mobileir.mobileirparts.db.GuideFile;
import com.selvino.mobileir.mobileirparts.db.dbhelper.GuideFileHelper;
import com.selvino.mobileir.mobileirparts.login.utils.MD5Utils;
import com.selvino.mobileir.mobileirparts.login.utils.SharePreferenceUtil;
import com.selvino.mobileir.mobileirparts.utils.SDCardUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import host.AccountServer;

/** The album sync service against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OSSServiceTest {
    private AccountServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        // Set before anything reads it, so every request from the service goes to the local
        // server.
        Constants.SERVER_URL = server.url();
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        // the album's database session lives as long as the process
        GuideFileHelper.getInstance().deleteALL();
    }

    /** A picture in the album, with its file and its visible-light file. */
    static GuideFile picture(Context ctx, String name, long shottime, byte[] data) throws Exception {
        GuideFile f = new GuideFile();
        f.setName(name);
        f.setShottime(shottime);
        f.setType(0);
        f.setStorage_type(1);
        // Checked back below as the emiss field of the uploaded row.
        f.setEmiss(95);
        f.setPaletteArrayListPoint("0,0,0,0");
        // Kind 0 is the picture's own file and holds data. Kind 1 is its visible-light file, with
        // two fixed bytes, and is uploaded as the VIS object.
        for (int kind = 0; kind < 2; kind++) {
            File file = new File(SDCardUtils.Companion.getGuideFilePath(f, kind, ctx));
            // The album folders may not exist yet on a fresh test filesystem.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), kind == 0 ? data : new byte[]{9, 9});
        }
        GuideFileHelper.getInstance().insertFile(f);
        return f;
    }

    /** Runs the service as the system does: until it stops itself, then destroys it. */
    private static void runService(Intent intent) throws Exception {
        // Created and given one start command with start id 1. inst must then refer to this very
        // service.
        ServiceController<OSSService> controller = Robolectric.buildService(OSSService.class, intent).create().startCommand(0, 1);
        assertEquals(controller.get(), OSSService.inst);
        long end = System.currentTimeMillis() + 20000;
        // Waits up to 20 s for the service to stop itself. On timeout it goes on, and the checks
        // that follow fail instead.
        while (!shadowOf(controller.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Destroyed as the system would after a self-stop, so the next run builds a fresh service.
        controller.destroy();
    }

    @Test
    public void uploadsNewPicturesOnceAfterLogin() throws Exception {
        byte[] jpeg = {1, 2, 3, 4, 5};
        picture(ctx, "20260101_100000", 1767261600000L, jpeg);
        server.addAccount("13800000001", MD5Utils.md5("secret1"));
        // not logged in: the server refuses the list and nothing is sent
        runService(null);
        // Without a token the list request is refused, so no object reaches the server.
        assertTrue(server.objects.isEmpty());

        // logged in on Wi-Fi, the album starts the service
        server.tokens.put("t1", "13800000001");
        // The server maps token t1 to the account, and the app stores the same token with its
        // registered state.
        SharePreferenceUtil.setToken(ctx, "t1");
        SharePreferenceUtil.setRegisterState(ctx, true);
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildActivity(AlbumActivity.class).setup();
        Intent started = null;
        // Idles the main looper up to 1000 times, 10 ms apart, until the album has asked for a
        // service.
        for (int i = 0; i < 1000 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            Thread.sleep(10);
        }
        assertEquals(OSSService.class.getName(), started.getComponent().getClassName());
        runService(started);
        // Object names are the MD5 of IMG or VIS plus the picture's name, followed by .jpg.
        String md5 = MD5Utils.md5("IMG20260101_100000");
        String visMd5 = MD5Utils.md5("VIS20260101_100000");
        assertArrayEquals(jpeg, server.objects.get(md5 + ".jpg"));
        assertArrayEquals(new byte[]{9, 9}, server.objects.get(visMd5 + ".jpg"));
        Map<String, Map<String, Object>> rows = server.gallery.get("13800000001");
        Map<String, Object> row = rows.get(md5);
        assertEquals("IMG20260101_100000", row.get("file_name"));
        assertEquals("1767261600000", row.get("shottime"));
        // Row values arrive as strings. A file_size of 5 is the length of the five-byte jpeg
        // array.
        assertEquals("5", row.get("file_size"));
        assertEquals("95", row.get("emiss"));
        assertEquals("vis", rows.get(visMd5).get("description"));

        // a file the server holds is not sent again
        server.objects.clear();
        // The objects were cleared but the gallery rows remain, so this run finds the picture on
        // the server and uploads nothing.
        runService(null);
        assertNull(server.objects.get(md5 + ".jpg"));
    }
}
