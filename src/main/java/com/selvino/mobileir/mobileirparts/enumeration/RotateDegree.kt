package com.selvino.mobileir.mobileirparts.enumeration

/**
 * @desc 旋转角度
 */
enum class RotateDegree(val type:Int){
    /**
     * type counts quarter turns: degrees = type * 90, so DEGREE_270 is 3.
     */
    DEGREE_0(0), //0度
    DEGREE_90(1), //90度
    DEGREE_180(2), //180度
    DEGREE_270(3); //270度
}
