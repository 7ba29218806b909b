/*
 * Checks that UsbBuffer gives back whole 22320-byte frames from a byte stream written in
 * 16384-byte pieces, after skipping the bytes ahead of the first frame mark. The test drains
 * readFrame after every write. A frame that spans two writes must therefore come out once, as soon
 * as it is complete, and nothing may be left after the last one.
 */
package com.selvino.mobileir.mobileirparts.engine;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class UsbBufferTest {

    private static byte[] frame(int seed) {
        // 120 by 93 two-byte values make 22320 bytes; consecutive body bytes differ by 7, so the
        // pair 0x55 0xAA appears only at the start of a frame.
        byte[] f = new byte[22320];
        for (int i = 0; i < f.length; i++) f[i] = (byte) (i * 7 + seed);
        f[0] = 0x55;
        f[1] = (byte) 0xAA;
        return f;
    }

    @Test
    public void givesWholeFramesFromSplitReadsAfterSkippingBytesBeforeTheMark() {
        UsbBuffer buffer = new UsbBuffer(120, 93, 8);
        // 43605 is 0xAA55, whose low byte 0x55 and high byte 0xAA are the two bytes every frame
        // opens with.
        buffer.setFrameMark(43605);
        byte[] f1 = frame(1), f2 = frame(2);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The lone 0x55 is followed by 3, not 0xAA, so it must not be taken for a mark.
        out.write(new byte[]{1, 2, 0x55, 3}, 0, 4);
        out.write(f1, 0, f1.length);
        out.write(f2, 0, f2.length);
        byte[] stream = out.toByteArray();
        byte[] dst = new byte[22320];
        // dst is reused by every read, so each frame is cloned before the next read overwrites it.
        List<byte[]> got = new ArrayList<>();
        for (int off = 0; off < stream.length; off += 16384) {
            buffer.write(stream, off, Math.min(16384, stream.length - off));
            while (buffer.readFrame(dst)) got.add(dst.clone());
        }
        assertEquals(2, got.size());
        assertArrayEquals(f1, got.get(0));
        assertArrayEquals(f2, got.get(1));
        assertFalse(buffer.readFrame(dst));
    }
}
