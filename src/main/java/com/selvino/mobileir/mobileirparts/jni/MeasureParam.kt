/*
 * Holds the measurement parameters handed to NativeCore's temperature and Y16 conversions
 * (imageGetTemp, imageGetY16, realTimeGetY16, realTimeGetTemp). Every field is a Short except kj,
 * which is inferred as an Int with a default of 10000.
 */
package com.selvino.mobileir.mobileirparts.jni

// 与jni中测温参数结构体对应
class MeasureParam {

    internal var emiss: Short = 0
    internal var tref: Short = 0
    internal var distance: Short = 0
    internal var hum: Short = 0
    internal var reflectT: Short = 0

    internal var lastShutterTs: Short = 0
    internal var lastShutterTfpa: Short = 0
    internal var lastShutterTlen: Short = 0
    internal var realTimeTs: Short = 0
    internal var realTimeTfpa: Short = 0

    internal var realTimeTlen: Short = 0
    internal var jwbLength: Short = 0
    internal var changRTfpgIndex: Short = 0
    internal var b: Short = 0
    internal var avgB: Short = 0

    internal var k0: Short = 0
    internal var k1: Short = 0
    internal var k2: Short = 0
    internal var k3: Short = 0
    internal var k4: Short = 0

    internal var k5: Short = 0
    internal var kf: Short = 0
    internal var ks: Short = 0
    internal var kj = 10000

    override fun toString(): String {
        // Kotlin promotes each Short to Int before subtracting, so the deltas cannot wrap:
        // realTimeTs 300 and lastShutterTs 250 print ΔTs=50.
        return (" LTs=" + lastShutterTs + " LTfpa=" + lastShutterTfpa + " LTlen=" + lastShutterTlen + " changRTfpgIndex=" + changRTfpgIndex
                + " ΔTs=" + (realTimeTs - lastShutterTs) + " ΔTftp=" + (realTimeTfpa - lastShutterTfpa) + " ΔTlen=" + (realTimeTlen - lastShutterTlen)
                + " jwbLength = " + jwbLength)
    }

}
