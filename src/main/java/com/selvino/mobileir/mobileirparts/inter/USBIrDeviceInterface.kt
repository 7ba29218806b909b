/*
 * Pair of transfer calls on a caller-owned array. Callers check for null and for negative results
 * before trusting the count.
 */
package com.selvino.mobileir.mobileirparts.inter

/**
 * Raw access to the USB camera: each call moves the bytes of the array and answers the count moved,
 * a negative value on failure, or null when no device is open.
 */
interface USBIrDeviceInterface {
    fun writeIrUsbDevice(byteArray: ByteArray): Int?
    fun readIrUsbDevice(byteArray: ByteArray): Int?
}
