package com.selvino.mobileir.mobileirparts.yun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selvino.mobileir.mobileirparts.Constants;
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
        f.setEmiss(95);
        f.setPaletteArrayListPoint("0,0,0,0");
        for (int kind = 0; kind < 2; kind++) {
            File file = new File(SDCardUtils.Companion.getGuideFilePath(f, kind, ctx));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), kind == 0 ? data : new byte[]{9, 9});
        }
        GuideFileHelper.getInstance().insertFile(f);
        return f;
    }

    private void runService() throws Exception {
        OSSService service = Robolectric.buildService(OSSService.class).create().startCommand(0, 1).get();
        assertEquals(service, OSSService.inst);
        long end = System.currentTimeMillis() + 20000;
        while (!org.robolectric.Shadows.shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @Test
    public void uploadsNewPicturesOnceAfterLogin() throws Exception {
        byte[] jpeg = {1, 2, 3, 4, 5};
        picture(ctx, "20260101_100000", 1767261600000L, jpeg);
        server.addAccount("13800000001", MD5Utils.md5("secret1"));
        // not logged in: the server refuses the list and nothing is sent
        runService();
        assertTrue(server.objects.isEmpty());

        server.tokens.put("t1", "13800000001");
        SharePreferenceUtil.setToken(ctx, "t1");
        runService();
        String md5 = MD5Utils.md5("IMG20260101_100000");
        String visMd5 = MD5Utils.md5("VIS20260101_100000");
        assertArrayEquals(jpeg, server.objects.get(md5 + ".jpg"));
        assertArrayEquals(new byte[]{9, 9}, server.objects.get(visMd5 + ".jpg"));
        Map<String, Map<String, Object>> rows = server.gallery.get("13800000001");
        Map<String, Object> row = rows.get(md5);
        assertEquals("IMG20260101_100000", row.get("file_name"));
        assertEquals("1767261600000", row.get("shottime"));
        assertEquals("5", row.get("file_size"));
        assertEquals("95", row.get("emiss"));
        assertEquals("vis", rows.get(visMd5).get("description"));

        // a file the server holds is not sent again
        server.objects.clear();
        runService();
        assertNull(server.objects.get(md5 + ".jpg"));
    }
}
