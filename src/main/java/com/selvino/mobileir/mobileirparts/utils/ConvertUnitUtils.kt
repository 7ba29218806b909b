/*
 * Converts Celsius to and from Fahrenheit and Kelvin and returns a Double, e.g. c2f(100) gives
 * 212.
 */
package com.selvino.mobileir.mobileirparts.utils

/**
 * Temperature units: Celsius, Fahrenheit, Kelvin.
 */
class ConvertUnitUtils {

    companion object {
        fun c2f(c: Float): Double = c * 1.8 + 32
        fun f2c(f: Float): Double = (f - 32) / 1.8
        fun c2k(c: Float): Double = c + 273.15
        fun k2c(k: Float): Double = k - 273.15
    }
}
