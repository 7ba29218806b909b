/*
 * Checks two colour helpers: palette2Array, which reads a palette from a raw resource or from a
 * file path into 256 colours, and the HSB conversions of PaletteChangedUtils. The file case writes
 * a palette through FileUtils and ByteUtils, reads it back, then overwrites it with bytes of the
 * wrong size.
 */
package com.selvino.mobileir.mobileirparts.utils;

import android.content.Context;
import android.graphics.Color;

import com.selvino.mobileir.mobileirparts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IrUtilsTest {

    @Test
    public void readsAPaletteAndGivesZerosForAFileOfTheWrongSize() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The resource overload reads a palette kept in res/raw, and index 0 and index 255 are the
        // two ends of its scale.
        int[] whiteHot = IrUtils.Companion.palette2Array(ctx, R.raw.palette0);
        assertEquals(256, whiteHot.length);
        assertEquals(Color.BLACK, whiteHot[0]);
        assertEquals(Color.WHITE, whiteHot[255]);
        int[] blackHot = IrUtils.Companion.palette2Array(ctx, R.raw.palette8);
        assertEquals(Color.WHITE, blackHot[0]);
        assertEquals(Color.rgb(255, 0, 0), IrUtils.Companion.palette2Array(ctx, R.raw.palette6)[255]);

        // a custom palette written as the app writes it reads back the same colours
        int[] colors = new int[256];
        // Each channel follows its own ramp (i, 255 - i and i / 2), so swapped channels or shifted
        // entries fail the comparison below.
        for (int i = 0; i < 256; i++) colors[i] = Color.rgb(i, 255 - i, i / 2);
        File f = new File(ctx.getFilesDir(), "palette.raw");
        FileUtils.Companion.saveFile(ByteUtils.Companion.intArray2ByteArray(colors), f.getPath(), false);
        assertArrayEquals(colors, IrUtils.Companion.palette2Array(f.getPath()));

        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[1000]);
        }
        // A file that is not a palette's size gives 256 zeros instead of an exception, and 1000
        // bytes is such a size.
        assertArrayEquals(new int[256], IrUtils.Companion.palette2Array(f.getPath()));
    }

    @Test
    public void greysKeepTheirColourThroughHsbAndHuesPast360WrapRound() {
        for (float[] grey : new float[][] {{128, 128, 128}, {0, 0, 0}, {255, 255, 255}}) {
            float[] hsb = PaletteChangedUtils.rgb2hsb(grey);
            // Channels go in on a 0 to 255 scale, and equal channels must give a hue of exactly 0.
            // The way back may be off by 1, hence the delta of 1 on red.
            assertEquals(0f, hsb[0], 0f);
            int[] rgb = PaletteChangedUtils.hsb2rgb(hsb);
            assertEquals(grey[0], rgb[0], 1);
            assertEquals(rgb[0], rgb[1]);
            assertEquals(rgb[0], rgb[2]);
        }
        // Hue 420 is one full turn past 60 (420 - 360), so both must give the same colour.
        assertArrayEquals(PaletteChangedUtils.hsb2rgb(new float[] {60, 1, 1}), PaletteChangedUtils.hsb2rgb(new float[] {420, 1, 1}));
    }
}
