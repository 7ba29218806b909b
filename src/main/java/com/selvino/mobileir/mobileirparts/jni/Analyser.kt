/*
 * The fields are plain mutable properties with defaults, so a new instance can be filled in place.
 */
package com.selvino.mobileir.mobileirparts.jni

/**
 * One analysis shape stored in a picture file: its type (AnalyserType value), title and the two corner points in image coordinates; read and filled by the native side by name.
 */
class Analyser {
    var type: Int = 0
    var title: String = ""
    var x1: Float = 0f
    var y1: Float = 0f
    var x2: Float = 0f
    var y2: Float = 0f
}
