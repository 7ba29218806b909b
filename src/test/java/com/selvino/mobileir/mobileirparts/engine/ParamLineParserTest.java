/*
 * Checks that ParamLineParser fills the FixedParamLine and CustomParamLine held by one ParamLine
 * from a 120-word parameter row. It also checks that a row with a different first word is refused
 * and leaves both unchanged. The test sets a few words in an otherwise zero row, parses it and
 * reads each decoded field back. Then it changes the header and two values and parses the same
 * array again.
 */
package com.selvino.mobileir.mobileirparts.engine;

import com.selvino.mobileir.mobileirparts.engine.model.CustomParamLine;
import com.selvino.mobileir.mobileirparts.engine.model.DetectorRegister;
import com.selvino.mobileir.mobileirparts.engine.model.FixedParamLine;
import com.selvino.mobileir.mobileirparts.engine.model.ParamLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParamLineParserTest {

    @Test
    public void decodesTheParameterRowAndRejectsABadHeader() {
        short[] row = new short[120];
        // 0xAA55 is 43605, above the short range, so the cast keeps the bit pattern; 0x55AA
        // further down fits without one.
        row[0] = (short) 0xAA55;
        row[1] = 12;
        // Each word carries two name characters, low byte first, and the zero high byte of word 6
        // ends the name, which must read back as ABCDE.
        row[4] = 0x4241; row[5] = 0x4443; row[6] = 0x0045;
        // Word 11 holds the raw value that must come out as 156.36 within 0.001.
        row[11] = 10000;
        row[12] = 1;
        row[32] = 0xDF;                    // 10h: sramSel 1, gain 5, upCol, upRow, sizeA, sizeB 1
        row[39] = 0x93;                    // 17h: vGfid 9, idac 3
        // Word 50 packs humidity in its high byte and emissivity in its low byte: 60 << 8 | 95 is
        // 15455.
        row[50] = (short) (60 << 8 | 95);
        // Word 53 keeps the palette index in its low four bits and the rate above them: 25 << 4 |
        // 7 is 407.
        row[53] = (short) (25 << 4 | 7);
        // Word 66 holds 250 and is expected back as 150, while word 67 comes back unchanged as 45.
        row[66] = 250;
        row[67] = 45;
        row[72] = 1234;
        ParamLine line = new ParamLine(new FixedParamLine(), new CustomParamLine());
        ParamLineParser parser = new ParamLineParser(line);

        assertTrue(parser.parse(row));
        FixedParamLine fixed = line.getFixedParamLine();
        assertEquals(12, fixed.getUsbDeviceVersion());
        assertEquals("ABCDE", fixed.getDeviceName());
        assertEquals(156.36f, fixed.getRealtimeFpaTemp(), 0.001f);
        assertEquals(1, fixed.getShutterFlag());
        DetectorRegister reg = fixed.getDetectorRegister();
        assertEquals((short) 0xDF, reg.getRegAddr10h());
        assertArrayEquals(new int[]{1, 5, 1, 1, 1, 1}, new int[]{reg.getSramSel(), reg.getGain(),
                reg.getUpCol(), reg.getUpRow(), reg.getSizeA(), reg.getSizeB()});
        assertEquals(9, reg.getVGfid());
        assertEquals(3, reg.getIdac());
        CustomParamLine custom = line.getCustomParamLine();
        assertEquals(95, custom.getEmiss());
        assertEquals(60, custom.getHumidity());
        assertEquals(7, custom.getPaletteIndex());
        assertEquals(25, custom.getHz());
        assertEquals(150, custom.getShutterFPATempDelta());
        assertEquals(45, custom.getShutterWithoutNucFPATempDelta());
        assertEquals(1234, custom.getKs());

        row[0] = 0x55AA;
        row[1] = 99;
        row[72] = 1;
        // A refused row must write nothing: the version stays 12 and ks stays 1234, although words
        // 1 and 72 now differ.
        assertFalse(parser.parse(row));
        assertEquals(12, fixed.getUsbDeviceVersion());
        assertEquals(1234, custom.getKs());
    }
}
