/*
 * write appends incoming bytes at end, first compacting the live bytes between start and end to
 * the front of the array when the new bytes would not fit after end. readFrame consumes from
 * start. The two calls share start and end, so they must run on one thread or be guarded by the
 * caller.
 */
package com.selvino.mobileir.mobileirparts.engine

/**
 * Reassembles stream frames of width * heightInRows 16-bit words from USB bulk reads of any size.
 * A frame starts with the frame mark, sent low byte first like every word of the stream. Holds up
 * to n frames; when full, the oldest bytes are dropped.
 */
class UsbBuffer(width: Int, heightInRows: Int, n: Int) {

    /**
     * There are two bytes per word, so width 4 and heightInRows 3 give a 24-byte frame.
     */
    private val frameLen = width * heightInRows * 2
    private val buffer = ByteArray(frameLen * n)
    private var start = 0
    private var end = 0
    private var markLow: Byte = 0
    private var markHigh: Byte = 0

    fun setFrameMark(mark: Int) {
        markLow = (mark and 0xFF).toByte()
        markHigh = (mark shr 8 and 0xFF).toByte()
    }

    fun write(buf: ByteArray, off: Int, len: Int) {
        var srcOff = off
        var count = len
        // A read larger than the whole buffer keeps only its last buffer.size bytes.
        if (count > buffer.size) {
            srcOff += count - buffer.size
            count = buffer.size
        }
        if (end + count > buffer.size) {
            // Drops just enough of the oldest bytes for the new data to fit. Example: a 100-byte
            // buffer with start 10, end 95 and 20 new bytes drops 85 + 20 - 100 = 5. start becomes
            // 15, 80 bytes move to the front, and end becomes 80.
            val drop = maxOf(0, end - start + count - buffer.size)
            start += drop
            System.arraycopy(buffer, start, buffer, 0, end - start)
            end -= start
            start = 0
        }
        System.arraycopy(buf, srcOff, buffer, end, count)
        end += count
    }

    /**
     * Skips the bytes before the next frame mark and copies one whole frame into dst.
     * Returns false while no whole frame is buffered.
     */
    fun readFrame(dst: ByteArray): Boolean {
        // The search advances one byte at a time, so a mark is found at any offset. A lone last
        // byte is kept, because the next write may complete the mark.
        while (end - start >= 2 && !(buffer[start] == markLow && buffer[start + 1] == markHigh)) {
            start++
        }
        if (end - start < frameLen) {
            return false
        }
        // The mark word is copied into dst as the first word of the frame.
        System.arraycopy(buffer, start, dst, 0, frameLen)
        start += frameLen
        return true
    }
}
