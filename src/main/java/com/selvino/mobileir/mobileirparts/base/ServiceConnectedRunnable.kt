/*
 * Applies the stored width, height and scale to the real-time view through the connection's
 * BaseRealTimeImpl, then shows the busy state; the view calls get the video server's USB status.
 */
package com.selvino.mobileir.mobileirparts.base

class ServiceConnectedRunnable : Runnable {
    private var conn: BaseRealTimeImpl.PraseVideoServiceConn
    private var irWidth: Int = 0
    private var irHeight: Int = 0
    private var irScale: Float = 1f

    constructor(conn: BaseRealTimeImpl.PraseVideoServiceConn, irWidth: Int, irHeight: Int, irScale: Float) {
        this.conn = conn
        this.irWidth = irWidth
        this.irHeight = irHeight
        this.irScale = irScale
    }

    override fun run() {
        // Both usbStatus reads use !!, so mPraseVideoServer and its status must be non-null when
        // this runs.
        conn.baseRealTimeImpl.baseRealTimeInterface!!.changeIrViewSize(irWidth, irHeight, conn.baseRealTimeImpl.mPraseVideoServer?.usbStatus!!)
        conn.baseRealTimeImpl.baseRealTimeInterface!!.scaleIr(irScale)
        conn.baseRealTimeImpl.baseRealTimeInterface!!.showHandling(conn.baseRealTimeImpl.mPraseVideoServer?.usbStatus!!)
    }
}
