/*
 * Kotlin side of a native library: building an instance loads the video codec libraries and then
 * NativeCore, and every external method and the avgB getter then resolve into that code. The
 * methods fall into groups: byte/short conversion and resizing, rendering raw frames into a Bitmap
 * through a palette, live-stream control (start, stop, dimming, bright, contrast, recording),
 * reading and writing image files, and conversion between temperature and Y16 driven by a
 * MeasureParam. realTimeMeasureInit takes the curve and table arrays once, while realTimeGetY16
 * and realTimeGetTemp take only a single value and a MeasureParam.
 */
package com.selvino.mobileir.mobileirparts.jni

import android.graphics.Bitmap

import java.util.ArrayList

class NativeCore {

    /**
     * The libraries are loaded one at a time with NativeCore last, after all the libraries it is
     * loaded alongside. Creating a second instance repeats these calls, which the JVM treats as
     * no-ops for libraries already loaded by the same class loader.
     */
    init {
        //ffmpeg 录像库
        System.loadLibrary("avcodec-57")
        System.loadLibrary("avutil-55")
        System.loadLibrary("swscale-4")
        System.loadLibrary("avfilter-6")
        System.loadLibrary("avformat-57")
        System.loadLibrary("swresample-2")
        System.loadLibrary("x264-155")

        System.loadLibrary("NativeCore")
    }

    /**
     * Both conversions write into a destination array that the caller allocates and sizes.
     */
    external fun convertByteArr2ShortArr(srcArr: ByteArray, dstArr: ShortArray)
    external fun convertShortArr2ByteArr(srcArr: ShortArray, dstArr: ByteArray)

    external fun convertResize(srcArr: ShortArray, desArr: ShortArray, width: Int, height: Int, scale: Int)

    external fun closeFile(): Long

    /**
     * hsb色彩变换
     */
    external fun hsbJust(pixels: IntArray, h: Int, s: Int, b: Int, height: Int, width: Int): IntArray


    /**
     * This variant returns an Int status after filling the bitmap, while the two hough variants
     * below return an IntArray of results.
     */
    external fun convertXToImage(xArr: ShortArray, bitmap: Bitmap?, paletteArr: IntArray, jIsFlipY: Boolean, rotateType: Int): Int

    external fun convertXTohoughCamImagePoints(xArr: ShortArray, bitmap: Bitmap?, paletteArr: IntArray, jIsFlipY: Boolean, rotateType: Int): IntArray

    external fun convertXTohoughCamImageBodySigns(xArr: ShortArray, bitmap: Bitmap?, paletteArr: IntArray, jIsFlipY: Boolean, rotateType: Int): IntArray


    /**
     * Takes the Y8 and Y16 frames together, and the EqualLine mode, and returns a Long status.
     */
    external fun convertY8ToImageWithoutResize(y8Arr: ByteArray, y16Arr: ShortArray, equalLine: EqualLine, bitmap: Bitmap?,
                                               paletteArr: IntArray): Long
    external fun updateB(xArr: ShortArray)


    external fun stop()

    external fun dimming(maxmin: MaxMin, isAutoDimming: Boolean)
    external fun start(srcWidth: Int, srcHeight: Int, srcRefLineHeight: Int, scale: Float)
    external fun getOnceFrame()
    external fun setBright(bright: Int)
    external fun setContrast(contrast: Int)
    external fun startRecording(width: Int, height: Int, videoPath: String)
    external fun stopRecording(): Int
    external fun setIsRecordingShutterBegin()
    external fun setIsRecordingShutterEnd()

    external fun openFile(filePath: String): Long
    external fun getFileY16Info(y16ShortArray: ShortArray): Long
    external fun setFileY16Info(y16short: ShortArray): Long
    external fun getFileTwoCurveAndJwTabInfo(curveByteArray: ByteArray): Long
    external fun setFileTwoCurveAndJwTabInfo(byteArray: ByteArray): Long
    external fun getFileAnalysersInfo(analyserArrayList: ArrayList<Analyser>): Long
    external fun setFileAnalysersInfo(analyserList: ArrayList<Analyser>): Long
    external fun getFileExifInfo(exifParameter: ExifParameter): Long
    external fun setEqualLineMode(equalLine: EqualLine)
    external fun getY16ByShutterTemp(y16: Short): Short

    external fun getCurrentY16(y16Arr: ShortArray)
    external fun getCurrentY8(y8Arr: ByteArray)
    external fun setCurrentK(kArr: ShortArray)

    /**
     * Read-only property with a native getter, so each read crosses into the library and returns a
     * fresh Short.
     */
    val avgB: Short external get


    external fun getFileParamInfo(imageReturnParam: ImageReturnParam): Long
    /**
     * Array lengths are passed explicitly next to each array, jtTabLength for the table and
     * curveLength for both curves.
     */
    external fun imageGetTemp(jwTabArray: ShortArray, jtTabLength: Int, currCurveArr: ShortArray, nearCurveArr: ShortArray, curveLength: Int,
                              y16: Short, measureParam: MeasureParam): Float
    external fun createFileParamInfo(imageParam: ImageParam, imageMeasure: ImageMeasure): Long
    external fun imageGetY16(currCurveArr: ShortArray, curveLength: Int, temp: Float, measureParam: MeasureParam): Short
    /**
     * The curves arrive as one flat array, described by curveCount and singleCurveLength.
     */
    external fun realTimeMeasureInit(jwTabArray: ShortArray, jtTabLength: Int, allCurveArry: ShortArray, curveCount: Int, singleCurveLength: Int)
    external fun realTimeGetY16(temp: Float, measureParam: MeasureParam): Short
    external fun realTimeGetTemp(y16: Short, measureParam: MeasureParam): Float
    /**
     * dimmingMax and dimmingMin are passed with the isAutoMapping flag, and the result is drawn
     * into the caller's bitmap.
     */
    external fun imageY16ToBitmap(y16: ShortArray, imageScale: Float, bitmap: Bitmap, equalLineMode: EqualLine, dimmingMax: Short, dimmingMin: Short,
                                  isAutoMapping: Boolean, paletteArray: IntArray): Long
    external fun saveFileWithExifInfo(filePath: String, exifParameter: ExifParameter): Long


}
