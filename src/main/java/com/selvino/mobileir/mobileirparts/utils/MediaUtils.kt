/*
 * Asks the media scanner to scan one file by path so the media store lists it. A null path does
 * nothing, and no callback reports when the scan ends.
 */
package com.selvino.mobileir.mobileirparts.utils

import android.content.Context
import android.media.MediaScannerConnection

class MediaUtils {

    companion object {

        /**
         * Has the media store scan the file so that galleries show it.
         */
        fun noticeMediaScanner(ctx: Context, path: String?) {
            if (path != null) {
                MediaScannerConnection.scanFile(ctx.applicationContext, arrayOf(path), null, null)
            }
        }
    }
}
