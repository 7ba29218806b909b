/*
 * Has a single mutable int field, which is zero unless set.
 */
package com.selvino.mobileir.mobileirparts.jni

/**
 * Isotherm (equal-line) mode handed to the native renderer, which reads its fields by name.
 */
class EqualLine {
    var type: Int = 0
}
