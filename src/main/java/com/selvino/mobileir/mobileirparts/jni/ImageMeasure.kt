/*
 * Plain container of measuring values, mostly 16-bit Shorts, with kj alone an Int. The snake_case
 * size names and every other name must stay exactly as written, or the by-name lookup no longer
 * finds them.
 */
package com.selvino.mobileir.mobileirparts.jni

/**
 * Measuring parameters stored in a picture file; the native side reads the fields by name.
 */
class ImageMeasure {
    var image_width: Int = 0
    var image_height: Int = 0
    var emiss: Short = 0
    var realTimeTs: Short = 0
    var realTimeTfpa: Short = 0
    var realTimeTlen: Short = 0
    var lastShutterTs: Short = 0
    var lastShutterTfpa: Short = 0
    var lastShutterTlen: Short = 0
    var changRTfpgIndex: Short = 0
    var hum: Short = 0
    var distance: Short = 0
    var reflectT: Short = 0
    var ks: Short = 0
    var k0: Short = 0
    var k1: Short = 0
    var k2: Short = 0
    var k3: Short = 0
    var k4: Short = 0
    var k5: Short = 0
    var b: Short = 0
    var kf: Short = 0
    var tref: Short = 0
    var jwbLength: Short = 0
    var avgB: Short = 0
    var kj: Int = 0
}
