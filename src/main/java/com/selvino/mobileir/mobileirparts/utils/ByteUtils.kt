/*
 * Converts bytes to text up to a 0 terminator, and colour ints to a little-endian byte stream.
 */
package com.selvino.mobileir.mobileirparts.utils

class ByteUtils {

    companion object {

        /**
         * The bytes as ASCII text, ending at the first 0 byte.
         */
        fun bytesToAsciiString(bytes: ByteArray): String {
            val sb = StringBuilder()
            for (b in bytes) {
                // A zero-padded fixed field yields only its content; with no 0 byte the whole
                // array is used.
                if (b.toInt() == 0) break
                // Each byte maps to the char with the same 0..255 code, so bytes above 127 become
                // Latin-1 letters.
                sb.append((b.toInt() and 0xFF).toChar())
            }
            return sb.toString()
        }

        /**
         * Four bytes per colour, low byte first: an ARGB colour gives B, G, R, A, the palette file
         * layout that IrUtils reads.
         */
        fun intArray2ByteArray(ints: IntArray): ByteArray {
            val bytes = ByteArray(ints.size * 4)
            for (i in ints.indices) {
                // Shifts of 0, 8, 16 and 24 each keep one byte: 0xFF102030 gives 30 20 10 FF.
                for (j in 0..3) bytes[4 * i + j] = (ints[i] shr (8 * j)).toByte()
            }
            return bytes
        }
    }
}
