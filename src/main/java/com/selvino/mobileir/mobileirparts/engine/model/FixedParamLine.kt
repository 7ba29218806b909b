/*
 * Holds one device's fixed description and live readings: name, USB version, video size, shutter,
 * lens and FPA temperatures, flags, indices, low/high pairs and a DetectorRegister. Every field is
 * mutable with a neutral default, and toString flattens them all into one space-separated line,
 * with the register last.
 */
package com.selvino.mobileir.mobileirparts.engine.model

class FixedParamLine {
    var deviceName: String = "Unknown"
    var usbDeviceVersion: Int = 0
    var videoWidth: Int = 0
    var videoHeight: Int = 0
    var startupShutterTemp: Float = 0.0f
    var realtimeShutterTemp: Float = 0.0f
    var realtimeLenTemp: Float = 0.0f
    var realtimeFpaTemp: Float = 0.0f
    var shutterFlag: Int = 0
    var closedLoopFlag: Int = 0
    var saveFlag: Int = 0
    var configIndex: Int = 0
    var configSavedIndex: Int = 0
    var int: Int = 0
    var resLow: Int = 0
    var resHigh: Int = 0
    var gfidLow: Int = 0
    var gfidHigh: Int = 0
    var nucLow: Int = 0
    var nucHigh: Int = 0
    /**
     * Created at construction, so toString always has a register to print unless another one
     * replaces it.
     */
    var detectorRegister: DetectorRegister = DetectorRegister()

    override fun toString(): String {
        // The version prints as tens and units, split by integer division and remainder, so 23
        // shows as v2.3 and 105 as v10.5.
        return "V=v" + usbDeviceVersion / 10 + "." + usbDeviceVersion % 10 +
                " W=" + videoWidth + " H=" + videoHeight +
                " name=" + deviceName +
                " Tss=" + startupShutterTemp + " Ts=" + realtimeShutterTemp + " Tlen=" + realtimeLenTemp + " Tfpa=" + realtimeFpaTemp +
                " shutter=" + shutterFlag + " cLoop=" + closedLoopFlag + " save=" + saveFlag + " conf=" + configIndex +
                " confSaved=" + configSavedIndex +
                " int=" + int +
                " resL=" + resLow + " resH=" + resHigh + " gfidL=" + gfidLow + " gfidH=" + gfidHigh +
                " nucL=" + nucLow + " nucH=" + nucHigh +
                " " + detectorRegister.toString()
    }
}
