/*
 * Holds one set of adjustable integer parameters, each starting at a fixed default and set
 * directly by callers with no range checks, and turns them into one text line of name=value pairs.
 * Several labels are shorter than their field names, such as init, hum, envT and bright.
 */
package com.selvino.mobileir.mobileirparts.engine.model

class CustomParamLine {
    var tempRange = 0
    var customParamInit = 0
    var emiss = 98
    var humidity = 79
    var distance = 10
    var envTemp = 230
    var brightness = 50
    var contrast = 50
    var paletteIndex = 2
    var hz = 25
    var autoTimingShutter = 1
    var timingShutterTime = 120
    var cursorStatus = 1
    var fpaTempThreshold1 = 0
    var fpaTempThreshold2 = 0
    var shutterFPATempDelta = 100
    var shutterWithoutNucFPATempDelta = 30
    var ks = 0
    var k0 = 0
    var k1 = 0
    var k2 = 0
    var k3 = 0
    var k4 = 0
    var k5 = 0
    var b = 0
    var kf = 79
    var tref = 79

    override fun toString(): String {
        // Each pair begins with a space, so the result starts with one. ParamLine relies on that
        // space to keep this text apart from the fixed text.
        return " tempRange=" + tempRange + " init=" + customParamInit + " emiss=" + emiss + " hum=" +
                humidity + " distance=" + distance + " envT=" + envTemp + " bright=" + brightness +
                " contrast=" + contrast + " palette=" + paletteIndex + " aTShutter=" + autoTimingShutter +
                " timingSTime=" + timingShutterTime + " cursor=" + cursorStatus + " fpaTemp1=" + fpaTempThreshold1 +
                " fpaTemp2=" + fpaTempThreshold2 + " sFPATDelta=" + shutterFPATempDelta + " sNoNucFPATDelta=" +
                shutterWithoutNucFPATempDelta + " ks=" + ks + " k0=" + k0 + " k1=" + k1 + " k2=" + k2 + " k3=" + k3 + " k4=" + k4 + " k5=" + k5 + " b=" + b + " kf=" + kf + " tref=" + tref
    }
}
