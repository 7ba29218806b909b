/*
 * Compares the byte commands built by UsbIrDeviceCommand's companion against expected arrays, each
 * an ASCII command name followed by raw parameter bytes.
 */
package com.selvino.mobileir.mobileirparts.protocol;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;

public class UsbIrDeviceCommandTest {

    /**
     * Joins the ASCII bytes of text with each tail int cast to a byte, so values above 127 such as
     * 0xE8 keep their bit pattern.
     */
    private static byte[] cmd(String text, int... tail) {
        byte[] head = text.getBytes(StandardCharsets.US_ASCII);
        byte[] all = new byte[head.length + tail.length];
        System.arraycopy(head, 0, all, 0, head.length);
        for (int i = 0; i < tail.length; i++) all[head.length + i] = (byte) tail[i];
        return all;
    }

    @Test
    public void buildsAFlashReadAndARegisterWriteThatKeepsTheOtherBits() {
        UsbIrDeviceCommand.Companion c = UsbIrDeviceCommand.Companion;
        assertArrayEquals(cmd("GetArmParam=", 0xE8, 0x01, 0, 0, 2, 0), c.getJwTabNumCmd());
        // The expected bytes put 300 (0x012C) low byte first as 0x2C,0x01, and 51201 (0xC801) as
        // 0x01,0xC8.
        assertArrayEquals(cmd("GetArmParam=", 0x2C, 0x01, 0, 0, 0x01, 0xC8), c.getKDiskDataCmd((short) 300, 51201));
        // register 10h holds 0xBF (sramSel 1, gain 3, low bits 1111): gain 5 keeps the rest, 0xDF
        assertArrayEquals(cmd("SetParamDetect=", 0x10, 0, 0xDF, 0), c.saveCustomDetectorGainCmd((short) 0xBF, (short) 5));
    }
}
