/*
 * Reads and clears a run of bits in a 16-bit word. Both methods work on the int widening of the
 * short and share one mask builder.
 */
package com.selvino.mobileir.mobileirparts.utils

/**
 * Bit fields of a 16-bit word: bits start..end, both inclusive, bit 0 the lowest.
 */
class BitUtils {

    /**
     * Builds a run of ones from start to end: start 4, end 6 gives 7 shl 4 = 0x70.
     */
    private fun mask(start: Int, end: Int): Int = ((1 shl (end - start + 1)) - 1) shl start

    /**
     * The unsigned value of bits start..end, e.g. bits 4..6 of 0x5F give 5.
     */
    fun parseBit(value: Short, start: Int, end: Int): Int {
        return (value.toInt() and mask(start, end)) ushr start
    }

    /**
     * The word with bits start..end set to 0 and the other bits kept.
     */
    fun clearBit(value: Short, start: Int, end: Int): Short {
        // The inverted mask keeps every other bit: 0x5F with bits 4..6 gives 0x0F.
        return (value.toInt() and mask(start, end).inv()).toShort()
    }
}
