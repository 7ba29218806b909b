/*
 * Writes three settings through AppSettingsManager's companion, reads each back, then resets the
 * store and checks that the defaults come back: brightness 50, watermark on and language index 0.
 * Each written value differs from its default (80, false, 1), so a getter that ignored the store
 * could not pass both halves.
 */
package com.selvino.mobileir.mobileirparts.manager;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppSettingsManagerTest {

    @Test
    public void keepsASettingAndResets() {
        Context ctx = RuntimeEnvironment.getApplication();
        AppSettingsManager.Companion m = AppSettingsManager.Companion;
        m.putBrightnessPrecent(ctx, 80);
        m.putWatermarkSwitch(ctx, false);
        m.putLanguageIndex(ctx, 1);
        assertEquals(80, m.getBrightnessPrecent(ctx));
        assertFalse(m.getWatermarkSwitch(ctx));
        assertEquals(1, m.getLanguageIndex(ctx));

        m.resetSharePrefrence(ctx);
        assertEquals(50, m.getBrightnessPrecent(ctx));
        assertTrue(m.getWatermarkSwitch(ctx));
        assertEquals(0, m.getLanguageIndex(ctx));
    }
}
