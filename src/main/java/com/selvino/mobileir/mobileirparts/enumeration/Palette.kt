package com.selvino.mobileir.mobileirparts.enumeration

/**
 * @desc 图像伪彩色处理
 */
enum class Palette (val index:Int) {
     /**
      * index equals each constant's ordinal, running 0 to 9 with CUSTOM last.
      */
     WHITE_HOT(0),        //白热
     FULGURITE(1),        //熔岩
     IRON_RED(2),         //铁红
     HOT_IRON(3),         //热铁
     MEDICAL(4),          //医疗
     ARCTIC(5),           //北极
     RAINBOW1(6),         //彩虹1
     RAINBOW2(7),         //彩虹2
     BLACK_HOT(8),        //黑热
     CUSTOM(9)           //自定义
}
