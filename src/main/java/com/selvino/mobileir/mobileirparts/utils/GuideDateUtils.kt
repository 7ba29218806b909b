/*
 * Formats and parses dates with a new US-locale SimpleDateFormat on every call, and formats a
 * duration as HH:mm:ss.
 */
package com.selvino.mobileir.mobileirparts.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class GuideDateUtils {

    companion object {

        fun guideFormatDate(pattern: String): String = guideFormatDate(pattern, System.currentTimeMillis())

        /**
         * Uses the device's default time zone; Locale.US keeps month names and digits fixed.
         */
        fun guideFormatDate(pattern: String, millis: Long): String = SimpleDateFormat(pattern, Locale.US).format(Date(millis))

        /**
         * A duration as HH:mm:ss, e.g. 3723000 gives 01:02:03.
         */
        fun guideMillisecondsToString(millis: Long): String {
            val s = millis / 1000
            // Hours are not wrapped at 24: 90000000 ms gives 25:00:00.
            return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
        }

        /**
         * The time the text gives in the pattern, or 0 when it does not match.
         */
        fun stringToLong(text: String, pattern: String): Long {
            return try {
                // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead
                // of failing.
                SimpleDateFormat(pattern, Locale.US).parse(text)?.time ?: 0
            } catch (e: ParseException) {
                0
            }
        }
    }
}
