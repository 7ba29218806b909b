/*
 * Runs media scans over a list of file paths and tells the listener once all are done. Connecting
 * queues every path and sets the counter to their number; each completion decrements it, so the
 * call that reaches zero disconnects and notifies. A null or empty list finishes at once.
 */
package com.selvino.mobileir.mobileirparts.other

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import java.util.concurrent.atomic.AtomicInteger

class MediaScannerHelper(context: Context, private val mFilePaths: Array<String>?, private val listener: ScanListener) : MediaScannerConnection.MediaScannerConnectionClient {

    private val mConnection: MediaScannerConnection = MediaScannerConnection(context, this)
    private val count = AtomicInteger(0)

    /**
     * Placed after mConnection, because initializers and init blocks run in declaration order.
     */
    init {
        connect()
    }

    private fun connect() {
        mConnection.connect()
    }

    private fun disconnect() {
        mConnection.disconnect()
    }

    override fun onMediaScannerConnected() {
        if (mFilePaths == null || mFilePaths.isEmpty()) {
            disconnect()
            listener.onScanFinish()
            return
        }
        count.set(mFilePaths.size)
        for (mFilePath: String in mFilePaths) {
            mConnection.scanFile(mFilePath, null)
        }
    }

    override fun onScanCompleted(path: String, uri: Uri?) {
        val done = count.decrementAndGet()
        if (done == 0) {
            disconnect()
            listener.onScanFinish()
        }
    }

    interface ScanListener {
        fun onScanFinish()
    }

}
