/*
 * Mutable holder for one picture's parameters: camera text, capture date and time split into six
 * ints, the highest and lowest values each with its own x/y pair, palette index, isotherm settings
 * and a manual mapping range. Every field starts at zero or an empty string until something fills
 * it.
 */
package com.selvino.mobileir.mobileirparts.jni

/**
 * Picture parameters stored in a picture file (date, max/min, palette, isotherm, mapping); the native side reads the fields by name.
 */
class ImageParam {
    var camera: String = ""
    var year: Int = 0
    var month: Int = 0
    var day: Int = 0
    var hour: Int = 0
    var minute: Int = 0
    var second: Int = 0
    var tmax: Int = 0
    var tmin: Int = 0
    var tmax_pos_x: Int = 0
    var tmax_pos_y: Int = 0
    var tmin_pos_x: Int = 0
    var tmin_pos_y: Int = 0
    var palette_index: Int = 0
    var temp_max: Int = 0
    var temp_min: Int = 0
    var important_level: Int = 0
    var iso_type: Int = 0
    var iso_color: Int = 0
    var iso_othercolor: Int = 0
    var iso_hightemperature: Int = 0
    var iso_lowtemperature: Int = 0
    var manual_mapping: Int = 0
    var tmax_mapping: Int = 0
    var tmin_mapping: Int = 0
}
