/*
 * Field names keep the EXIF tag spelling, capital first letter included, so renaming one would
 * break the lookup. GPS coordinates are split into degrees, minutes and seconds per axis, each
 * with a reference string.
 */
package com.selvino.mobileir.mobileirparts.jni

/**
 * The EXIF tags written into and read from a picture file; the native side reads the fields by name.
 */
class ExifParameter {
    var ImageDescription: String = ""
    var Make: String = ""
    var Model: String = ""
    var XResolution: Int = 0
    var YResolution: Int = 0
    var ResolutionUnit: Int = 0
    var Software: String = ""
    var Copyright: String = ""
    var GPSInfo: Int = 0
    var GPSVersion: String = ""
    var DateTime: String = ""
    var GPSLatitudeRef: String = ""
    var GPSLatitudeD: Int = 0
    var GPSLatitudeM: Int = 0
    var GPSLatitudeS: Float = 0f
    var GPSLongitudeRef: String = ""
    var GPSLongitudeD: Int = 0
    var GPSLongitudeM: Int = 0
    var GPSLongitudeS: Int = 0
    var GPSAltitudeRef: Int = 0
    var GPSAltitude: Double = 0.0
}
