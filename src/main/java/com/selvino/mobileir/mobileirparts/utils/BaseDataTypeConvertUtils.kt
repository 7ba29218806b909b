/*
 * Helpers that turn shorts into little-endian bytes, bytes into space-separated hexadecimal text,
 * and a float into text with one decimal.
 */
package com.selvino.mobileir.mobileirparts.utils

import java.util.Locale

/**
 * 基本数据类型转换
 */
class BaseDataTypeConvertUtils {

    companion object {

        /**
         * Two bytes per short, low byte first: 0x0102 gives 02 01.
         */
        fun convertShortArr2LittleEndianByteArr(shortArr: ShortArray): ByteArray {
            val byteArr = ByteArray(shortArr.size * 2)
            for (i in shortArr.indices) {
                byteArr[2 * i] = (shortArr[i].toInt() and 0xFF).toByte()
                byteArr[2 * i + 1] = (shortArr[i].toInt() shr 8 and 0xFF).toByte()
            }
            return byteArr
        }

        fun byteArr2HexString(byteArr: ByteArray): String {
            val sb = StringBuilder()
            for (b in byteArr) {
                // The 0xFF mask turns the signed byte into 0..255, so -1 prints as FF and not
                // FFFFFFFF.
                sb.append(String.format("%02X ", b.toInt() and 0xFF))
            }
            // trim drops the last trailing space; an empty array gives an empty string.
            return sb.toString().trim()
        }

        fun float2StrWithOneDecimal(value: Float): String {
            // Locale.US keeps a dot as the decimal separator whatever the device language, e.g.
            // 36.54 gives 36.5.
            return String.format(Locale.US, "%.1f", value)
        }
    }
}
