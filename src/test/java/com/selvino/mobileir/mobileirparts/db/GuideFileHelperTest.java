/*
 * Checks under Robolectric that GuideFileHelper stores GuideFile rows, lists them newest shot time
 * first and removes a row on delete. The file helper builds each row, and the test inserts two
 * rows through the shared instance, reads the list, deletes one and reads the list again.
 */
package com.selvino.mobileir.mobileirparts.db;

import com.selvino.mobileir.mobileirparts.db.dbhelper.GuideFileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GuideFileHelperTest {

    /**
     * Every field other than name, shot time and type is set to the same fixed value, so the two
     * rows differ only in those three.
     */
    private static GuideFile file(String name, long shotTime, int type) {
        GuideFile f = new GuideFile();
        f.setName(name);
        f.setShottime(shotTime);
        f.setType(type);
        f.setPalette(2);
        f.setLogoType(1);
        f.setHighlowType(0);
        f.setPaletteArrayListPoint("0,0,0,0");
        f.setMd5("");
        return f;
    }

    @Test
    public void insertsListsNewestFirstAndDeletes() {
        GuideFileHelper helper = GuideFileHelper.getInstance();
        GuideFile older = file("IMG20260101_100000", 1000L, 0);
        GuideFile newer = file("VID20260102_100000", 2000L, 1);
        helper.insertFile(older);
        helper.insertFile(newer);

        // Shot time decides the order: 2000 comes before 1000.
        List<GuideFile> all = helper.getAllDescByTime();
        assertEquals(2, all.size());
        assertEquals("VID20260102_100000", all.get(0).getName());
        assertEquals("IMG20260101_100000", all.get(1).getName());

        helper.deleteFile(newer);
        // The instance is fetched again, so the list after the delete is read fresh from the same
        // shared helper.
        all = GuideFileHelper.getInstance().getAllDescByTime();
        assertEquals(1, all.size());
        // The remaining row is matched to older by id, not only by the count.
        assertEquals(older.get_id(), all.get(0).get_id());
    }
}
