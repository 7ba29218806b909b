/*
 * Finds a matching USB device, asks for permission if needed, opens it and claims its first
 * interface with two endpoints on alternate setting 1. The bulk IN and OUT endpoints it finds
 * there are kept in fields for read and write transfers. A permission answer comes back as a
 * broadcast, so the device opens later inside a receiver rather than inside openIrUsbDevice. Call
 * register before openIrUsbDevice; until a connection exists, read and write return null. On
 * detach, PraseVideoServer is started with status 0 and an RxBus event is posted.
 */
package com.selvino.mobileir.mobileirparts.manager

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbManager
import android.os.Parcelable
import android.util.Log

import com.selvino.mobileir.mobileirparts.server.PraseVideoServer
import com.selvino.mobileir.mobileirparts.utils.RxBus

/**
 * Usb操作类
 */
class USBIrDeviceManager(ctx: Context) {

    /**
     * Kotlin resolves a member property before a companion one, so the logs in this class use this
     * value and not the companion's TAG.
     */
    val TAG = "USBDeviceManager"
    private var mCtx = ctx
    private var mUsbDeviceConnection: UsbDeviceConnection? = null
    private var mUsbEndpointIn: UsbEndpoint? = null
    private var mUsbEndpointOut: UsbEndpoint? = null
    /**
     * requestPermission sends this broadcast with the answer, and its action matches the filters
     * of both receivers, so every registered one of them gets it.
     */
    private val mPermissionIntent = PendingIntent.getBroadcast(
        mCtx, 0, Intent(ACTION_IR_USB_DEVICE_PERMISSION), 0
    )
    private val mUsbManager = mCtx?.getSystemService(Context.USB_SERVICE) as UsbManager

    /**
     * Registered only when permission has to be requested, and unregistered once the answer
     * arrives. It opens the device only on a grant; a denial is ignored here.
     */
    private val mUsbPermissionActionReceiver = object  : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (ACTION_IR_USB_DEVICE_PERMISSION == intent.action) {
                mCtx?.unregisterReceiver(this)
                synchronized(this) {
                    val usbDevice = intent.getParcelableExtra<Parcelable>(UsbManager.EXTRA_DEVICE) as UsbDevice
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (usbDevice != null) {
                            Log.d(
                                TAG,
                                "user choose YES for your previously popup window asking for grant perssion "
                            )
                            initCommunicateIrUsbDevice(usbDevice)
                        }
                    }
                }
            }
        }
    }

    /**
     * Installed by register and kept until unregister; besides attach and detach, it also handles
     * permission answers.
     */
    private val mUsbReceiver = object  : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            Log.v(TAG, "intent.action = ${intent.action}")

            val action = intent.action
            if (ACTION_IR_USB_DEVICE_PERMISSION == action) {
                synchronized(this) {
                    val usbDevice = intent.getParcelableExtra<Parcelable>(UsbManager.EXTRA_DEVICE) as UsbDevice
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        initCommunicateIrUsbDevice(usbDevice)
                        Log.v(TAG, "mobile ir parts permission ok.")
                    } else {
                        Log.v(TAG, "mobile ir parts permission is denied.")
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED == action) {
                Log.v(TAG, "mobile ir parts remove.")
                // Detach only notifies others through the status extra 0 and the RxBus event; the
                // connection field is left as it is here.
                var intent = Intent(mCtx, PraseVideoServer::class.java)
                intent.putExtra("status", 0)
                mCtx?.startService(intent)
                RxBus.get().post("RXBUS_DETTCH_USB", 0)
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED == action) {
                // Attach only logs; opening still has to be started through openIrUsbDevice.
                Log.v(TAG, "mobile ir parts insert.")
            }
        }
    }

    fun register() {
        // The accessory actions are in the filter, but onReceive has no branch for them, so they
        // only reach the first log line.
        var filter = IntentFilter(ACTION_IR_USB_DEVICE_PERMISSION)
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED)
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED)
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)

        mCtx?.registerReceiver(mUsbReceiver, filter)
    }

    fun unregister() {
        // Must follow register, since Android throws IllegalArgumentException when unregistering a
        // receiver that isn't registered.
        mCtx?.unregisterReceiver(mUsbReceiver)
    }

    fun openIrUsbDevice() {
        handleIrUsbDevice()
    }

    fun closeIrUsbDevice() {
        // The fields keep their values; a later open closes this connection again before replacing
        // it.
        mUsbDeviceConnection?.close()

    }

    private fun handleIrUsbDevice() {
        // Each matching device is handled, not just the first. Product USB_PRODUCT_ID matches with
        // any vendor, while USB_PRODUCT_ID_MI also needs vendor USB_VENDOR_ID: vendor 1317 with
        // product 42145 matches, and another vendor with 42145 doesn't.
        for (usbDevice in mUsbManager.deviceList.values) {
            if (usbDevice.productId == USB_PRODUCT_ID || (usbDevice.productId == USB_PRODUCT_ID_MI && usbDevice.vendorId == USB_VENDOR_ID)) {

                if (mUsbManager.hasPermission(usbDevice)) {
                    initCommunicateIrUsbDevice(usbDevice)
                } else {
                    Log.d(TAG, "requestPermission")
                    var filter = IntentFilter(ACTION_IR_USB_DEVICE_PERMISSION)
                    // The request is asynchronous, so this call returns before any connection
                    // exists.
                    mCtx?.registerReceiver(mUsbPermissionActionReceiver, filter)

                    mUsbManager.requestPermission(usbDevice, mPermissionIntent)
                }
            }
        }
    }

    private fun initCommunicateIrUsbDevice(usbDevice: UsbDevice) {
        val interfaceCount: Int = usbDevice.interfaceCount

        for (interfaceIndex in 0 until interfaceCount) {
            val usbInterface = usbDevice.getInterface(interfaceIndex)
            // If no interface passes this test, nothing is opened and the earlier fields stay in
            // place.
            if (usbInterface.endpointCount != 2 || usbInterface.alternateSetting != 1) {
                continue
            }
            for (i in 0 until usbInterface.endpointCount) {
                val ep = usbInterface.getEndpoint(i)
                // Non-bulk endpoints are skipped, and a later endpoint with the same direction
                // overwrites an earlier one.
                if (ep.type == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (ep.direction == UsbConstants.USB_DIR_OUT) {
                        mUsbEndpointOut = ep
                    } else {
                        mUsbEndpointIn = ep
                    }
                }
            }
            Log.d(TAG, "mUsbEndpointIn：$mUsbEndpointIn mUsbEndpointOut:$mUsbEndpointOut")
            // An earlier connection (a second grant, or a new start) is closed before it is replaced.
            mUsbDeviceConnection?.close()
            mUsbDeviceConnection = mUsbManager.openDevice(usbDevice)
            // This selects alternate setting 1 before the claim, and force true lets Android
            // detach a kernel driver. Neither result is checked.
            mUsbDeviceConnection?.setInterface(usbInterface)
            mUsbDeviceConnection?.claimInterface(usbInterface, true)
            break
        }
    }

    fun writeIrUsbDevice(byteArray: ByteArray): Int? {
        // Gives the number of bytes sent, a negative value on failure or timeout, and null when
        // there is no connection.
        return mUsbDeviceConnection?.bulkTransfer(
            mUsbEndpointOut,
            byteArray,
            byteArray.size,
            USB_TIMEOUT_MS
        )
    }

    fun readIrUsbDevice(byteArray: ByteArray): Int? {
        // Fills the array up to its size and gives the count read, a negative value on failure, or
        // null.
        return mUsbDeviceConnection?.bulkTransfer(
            mUsbEndpointIn,
            byteArray,
            byteArray.size,
            USB_TIMEOUT_MS
        )
    }

    companion object {
        private const val TAG = "USBIrDeviceManager"
        private const val ACTION_IR_USB_DEVICE_PERMISSION =
            "com.selvino.mobileir.mobileirparts.USB_PERMISSION"
        private const val USB_VENDOR_ID = 1317
        private const val USB_PRODUCT_ID = 42144
        private const val USB_PRODUCT_ID_MI = 42145
        /**
         * Limit in milliseconds for each bulk transfer in both directions.
         */
        private const val USB_TIMEOUT_MS = 100
    }
}
