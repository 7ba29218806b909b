package com.selvino.mobileir.mobileirparts.jni

/**
 * Absolute Y16 range for manual dimming, read by the native side by name.
 */
class MaxMin(var max: Int, var min: Int)
