/*
 * Pairs one ImageParam with one ImageMeasure; both start as fresh empty objects, so neither is
 * null.
 */
package com.selvino.mobileir.mobileirparts.jni

/**
 * What getFileParamInfo fills from a picture file.
 */
class ImageReturnParam {
    var imageParam: ImageParam = ImageParam()
    var imageMeasure: ImageMeasure = ImageMeasure()
}
