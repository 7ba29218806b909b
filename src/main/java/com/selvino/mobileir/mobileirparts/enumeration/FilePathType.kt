package com.selvino.mobileir.mobileirparts.enumeration

/**
 * 文件路径
 */
enum class FilePathType {
    /**
     * No explicit code is stored, so reordering these constants changes their ordinals.
     */
    IMAGE_SOURCE_PATH, //像管成像源数据
    VIS_IMAGE_SOURCE_PATH, //可见光成像源数据
    VIDEO_SOURCE_PATH, //视频源数据
    CURVE_PATH, //非线性校正曲线路径
    K_PATH, //多点校正K值矩阵路径
    ARM_PATH, //多点校正ARM值矩阵路径
    Y16_PATH, //16位YUV路径
    Y8_PATH, //8位YUV路径
    WENPIAO_PATH, //温飘PP文件路径
    CUSTOM_PALETTE //自定义伪彩板集合路径
}
