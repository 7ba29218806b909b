/*
 * Turns one 90-by-120 Y16 frame into temperatures. calcOverallTemperatureAndPoint scans the whole
 * frame for its lowest and highest raw values. calcVideoAnalyserTemperature does the same over one
 * analyser's points and also takes their average. In both, each chosen raw value has
 * mMeasureParam.avgB taken off and goes to NativeCore.imageGetTemp together with the table and
 * curve arrays held since construction. The results sit in read-only properties that keep their
 * init values until the matching method runs.
 */
package com.selvino.mobileir.mobileirparts.utils

import android.graphics.PointF
import android.util.Log

import com.valvatec.modules.analyser.inter.AnalysersInterface
import com.selvino.mobileir.mobileirparts.Constants
import com.selvino.mobileir.mobileirparts.jni.MeasureParam
import com.selvino.mobileir.mobileirparts.jni.NativeCore

/**
 * Every argument is stored by reference as given. y16Arrays is read row-major and must hold at
 * least 90 * 120 = 10800 values.
 */
class ImageTimeCalcTempUtils(y16Arrays: ShortArray,currCurveArray: ShortArray,nearCurveArray: ShortArray
                             ,jwTabArr:ShortArray,jwTabLength:Int,measureParam:MeasureParam,nativeCore: NativeCore) {

    private  val TAG = "ImageTimeCalcTempUtils"
    private var mY16Arrays : ShortArray
    private var mJwTabArray : ShortArray
    private var mJwTabLength : Int
    /**
     * Both sized arrays are replaced in init by the constructor's curve arrays, whose lengths are
     * never checked. imageGetTemp is still told Constants.CURVE_LENGTH.
     */
    private var mCurrCurveShortArray = ShortArray(Constants.CURVE_LENGTH)
    private var mNearCurveShortArray = ShortArray(Constants.CURVE_LENGTH)
    private var mMeasureParam : MeasureParam

    private  var mNativeCore : NativeCore

    //Y16图像的宽度和高度
    private val mY16Width = 90
    private val mY16Height = 120


    //整幅Y16像素最大值
    var overallMaxY16 = java.lang.Short.MIN_VALUE
    private set
    //整幅Y16像素最大值的温度
    var overallMaxTemperature : Float
    private set
    //整幅Y16像素最大值的点
    var overallMaxTemperaturePoint : PointF
    private set


    //整幅Y16像素最小值
    var overallMinY16 = java.lang.Short.MAX_VALUE
    private set
    //整幅Y16像素最小值的温度
    var overallMinTemperature : Float
    private set
    //整幅Y16像素最小值的点
    var overallMinTemperaturePoint : PointF
    private set


    //点中间点或分析对象用于显示的温度
    var centrePointTemperature : Float
    private set


    // 分析对象最高温度
    var analyserMaxTemp : Float
    private set
    //分析对象最低温度
    var analyserMinTemp : Float
    private set
    // 分析对象平均温度
    var analyserAvgTemp : Float
    private set


    //分析对象最高温度点
    var analyserMaxPointF : PointF
    private set
    //分析对象最低温度点
    var analyserMinPointF : PointF
    private set

    init {
        mY16Arrays = y16Arrays
        overallMaxY16 = java.lang.Short.MIN_VALUE
        overallMaxTemperature = 0f
        overallMaxTemperaturePoint = PointF(0f,0f)
        overallMinY16 = java.lang.Short.MAX_VALUE
        overallMinTemperature = 0f
        overallMinTemperaturePoint = PointF(0f,0f)
        centrePointTemperature = 0f

        analyserMaxTemp = 0f
        analyserMinTemp = 0f
        analyserAvgTemp = 0f
        analyserMaxPointF = PointF(0f,0f)
        analyserMinPointF = PointF(0f,0f)


        mCurrCurveShortArray = currCurveArray
        mNearCurveShortArray = nearCurveArray
        mJwTabArray = jwTabArr
        mJwTabLength = jwTabLength

        mMeasureParam = measureParam
        mNativeCore = nativeCore
    }

     /**
      * Strict comparisons keep the first pixel in row-major order when several tie for the minimum
      * or the maximum.
      */
     fun  calcOverallTemperatureAndPoint(){

        //保存最高温度点
        var maxIndex = 0
        //保存最低温度点
        var minIndex = 0

        for(i  in 0 until mY16Height){
            for(j in 0 until mY16Width){

                // Row 20, column 50 gives 20 * 90 + 50 = 1850.
                val index = (i * mY16Width + j)

                if (mY16Arrays[index] < overallMinY16){
                    overallMinY16 = mY16Arrays[index]
                    minIndex = index
                }
                if (mY16Arrays[index] >overallMaxY16){
                    overallMaxY16 =  mY16Arrays[index]
                    maxIndex = index
                }
            }
        }



        // The saved index is read again, avgB is subtracted and the result is narrowed to Short
        // before conversion.
        overallMaxY16 = (mY16Arrays[maxIndex] - mMeasureParam.avgB).toShort()
        overallMinY16 = (mY16Arrays[minIndex] - mMeasureParam.avgB).toShort()

        overallMaxTemperature = mNativeCore.imageGetTemp(mJwTabArray,
            mJwTabLength,
            mCurrCurveShortArray,
            mNearCurveShortArray,
            Constants.CURVE_LENGTH,
            overallMaxY16
            ,mMeasureParam)
        overallMinTemperature = mNativeCore.imageGetTemp(mJwTabArray,
            mJwTabLength,
            mCurrCurveShortArray,
            mNearCurveShortArray,
            Constants.CURVE_LENGTH,
            overallMinY16
            ,mMeasureParam)

        // Index 1850 maps back to x = 1850 % 90 = 50 and y = 1850 / 90 = 20.
        overallMaxTemperaturePoint.x = (maxIndex % mY16Width).toFloat()
        overallMaxTemperaturePoint.y = (maxIndex / mY16Width).toFloat()
        overallMinTemperaturePoint.x = (minIndex % mY16Width).toFloat()
        overallMinTemperaturePoint.y = (minIndex / mY16Width).toFloat()


        Log.d(TAG,"maxIndex:" + maxIndex +"  最高温点：("+ overallMaxTemperaturePoint.x +","+ overallMaxTemperaturePoint.y +")   maxY16T:" + overallMaxY16 + "  overallMaxTemperature:" + overallMaxTemperature)
        Log.d(TAG,"minIndex:" + minIndex +"  最低温点：("+ overallMinTemperaturePoint.x +","+ overallMinTemperaturePoint.y +")   minY16T:" +overallMinY16 + "  overallMinTemperature:" + overallMinTemperature)

    }


    /**
     * An empty point list leaves both indices at 0, so the maximum and minimum temperatures come
     * from pixel 0. The average's division then throws ArithmeticException before analyserAvgTemp
     * is set.
     */
    fun calcVideoAnalyserTemperature(analyser: AnalysersInterface){

        var analyserAllPoints = analyser.allPoints

        // Only the temperatures are reset here; the max and min points keep their previous objects
        // until a point replaces them.
        analyserMaxTemp = 0f
        analyserMinTemp = 0f
        analyserAvgTemp = 0f

        //保存分析对象最高温度点坐标
        var maxIndex = 0
        //保存分析对象最低温度点坐标
        var minIndex = 0
        //分析对象最大值
        var analyserMaxY16 :Short = java.lang.Short.MIN_VALUE
        //分析对象最小值
        var analyserMinY16 :Short = java.lang.Short.MAX_VALUE

        var y16Sum : Long = 0

        analyserAllPoints.forEachIndexed({_,point ->


            // 分析对象坐标缩小3倍映射到Y16图像
            val i = (point.x / 3).toInt()

            val j = (point.y / 3).toInt()
            val  index = j * mY16Width + i

                 var  y16 = mY16Arrays[index]

                y16Sum += y16
                // This test uses >= while the minimum uses <, so a tied maximum goes to the last
                // such point and a tied minimum to the first.
                if (y16 >= analyserMaxY16){
                    analyserMaxY16 = y16
                    analyserMaxPointF = point
                    maxIndex = index
                }
                if (y16 < analyserMinY16){
                    analyserMinY16 =  y16
                    analyserMinPointF = point
                    minIndex = index
                }

        })


        val maxY16T = (mY16Arrays[maxIndex] - mMeasureParam.avgB).toShort()


        analyserMaxTemp = mNativeCore.imageGetTemp(mJwTabArray,
            mJwTabLength,
            mCurrCurveShortArray,
            mNearCurveShortArray,
            Constants.CURVE_LENGTH,
            maxY16T
            ,mMeasureParam)

        Log.d(TAG,"分析对象最高温点：("+ (maxIndex % mY16Width).toFloat()+","+ (maxIndex / mY16Width).toFloat()
                +")   analyserMaxY16T:" +
                maxY16T + "  analyserMaxTemp:" + analyserMaxTemp)


        val minY16T = (mY16Arrays[minIndex] - mMeasureParam.avgB).toShort()
        analyserMinTemp = mNativeCore.imageGetTemp(mJwTabArray,
            mJwTabLength,
            mCurrCurveShortArray,
            mNearCurveShortArray,
            Constants.CURVE_LENGTH,
            minY16T
            ,mMeasureParam)

        // Long division truncates before avgB is taken off: a sum of 10 over 4 points averages to
        // 2.
        val avgY16T = (y16Sum / analyserAllPoints.size - mMeasureParam.avgB).toShort()
        analyserAvgTemp = mNativeCore.imageGetTemp(mJwTabArray,
            mJwTabLength,
            mCurrCurveShortArray,
            mNearCurveShortArray,
            Constants.CURVE_LENGTH,
            avgY16T
            ,mMeasureParam)

    }
}
