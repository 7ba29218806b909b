/*
 * Decodes a parameter line, given as an array of 16-bit words, into the fixed and custom sections
 * of a ParamLine model. parse first checks the frame header at word 0, and only on a match fills
 * the fixed section and then the custom section. The fixed section holds the device version, size,
 * name, temperatures, status words and a register block handed to DetectorRegisterParser. The
 * custom section holds bit fields read through BitUtils plus raw coefficient words. Every word
 * position comes from the companion constants, and results are written into the constructor's
 * ParamLine rather than returned.
 */
package com.selvino.mobileir.mobileirparts.engine

import android.util.Log
import com.selvino.mobileir.mobileirparts.engine.model.CustomParamLine
import com.selvino.mobileir.mobileirparts.engine.model.FixedParamLine
import com.selvino.mobileir.mobileirparts.engine.model.ParamLine
import com.selvino.mobileir.mobileirparts.utils.BitUtils
import com.selvino.mobileir.mobileirparts.utils.OtherUtils

/**
 * Writes into the ParamLine given at construction: each successful parse overwrites its fixed and
 * custom parts in place, so callers read results from paramLine, not from the return value.
 */
class ParamLineParser(val paramLine: ParamLine) {

    private val bitUtils = BitUtils()
    private val detectorRegisterParser = DetectorRegisterParser()
    /**
     * Reused 12-entry buffer for the detector register words; every parse overwrites all of it
     * with words 32 to 43 before handing it to detectorRegisterParser.
     */
    private val detectorRegDataShortArr = ShortArray(12)

    /**
     * The input must have at least 82 entries, up to INDEX_TREF. The fixed part alone reaches
     * index 43.
     */
    fun parse(paramLineShortArr: ShortArray): Boolean {
        // The fixed part goes first because only it validates the frame header; when that fails,
        // the custom part is skipped and nothing in paramLine is touched. An array shorter than 82
        // entries that passes the header check throws an index-out-of-bounds exception partway
        // through, leaving paramLine partly updated.
        val fixedParseFlag = parseFixedParamLine(paramLine.fixedParamLine, paramLineShortArr)
        if (fixedParseFlag) {
            parseCustomParamLine(paramLine.customParamLine, paramLineShortArr)
        }
        // Returns only the header outcome; the custom parse has no failure result of its own.
        return fixedParseFlag
    }

    private fun parseFixedParamLine(fixedParamLine: FixedParamLine, paramLineShortArr: ShortArray): Boolean {
        // Only index 0 is read before this check, so a rejected frame just needs at least one
        // entry.
        if (!isFrameHeader(paramLineShortArr[INDEX_FRAME_HEADER])) {
            Log.e(TAG, "frame header err.")
            return false
        }
        // Each toInt() sign-extends the Short, so a raw word of 0x8000 or above arrives as a
        // negative Int; for example, 0xFFFF becomes -1.
        fixedParamLine.usbDeviceVersion = paramLineShortArr[INDEX_DEVICE_VERSION].toInt() //USB设备版本
        fixedParamLine.videoWidth = paramLineShortArr[INDEX_VIDEO_WIDTH].toInt() //视频宽度
        fixedParamLine.videoHeight = paramLineShortArr[INDEX_VIDEO_HEIGHT].toInt() //视频高度
        val deviceNameBuilder = StringBuilder()
        // Words 4 through 8 each give two characters, low byte first, then high byte; for example,
        // 0x4241 yields 'A' then 'B'. The ten characters are cut to five below, so only words 4
        // and 5 and the low byte of word 6 reach deviceName. Word 8, which is also the startup
        // shutter temperature word, is read here but discarded.
        for (i in INDEX_DEVICE_NAME..8) {
            deviceNameBuilder.append((paramLineShortArr[i].toInt() and 255).toChar())
            // and and shr share precedence and group left to right, so this masks the high byte
            // first and then shifts it down into the low eight bits.
            deviceNameBuilder.append((paramLineShortArr[i].toInt() and 65280 shr 8).toChar())
        }
        val deviceName = deviceNameBuilder.toString()
        fixedParamLine.deviceName = deviceName.substring(0, 5) //设备名称
        // The shutter and lens readings go through OtherUtils.getTemp, while the FPA reading uses
        // the separate getFPATemp conversion.
        fixedParamLine.startupShutterTemp = OtherUtils.getTemp(paramLineShortArr[INDEX_STARTUP_SHUTTER_TEMP].toInt()) //开机快门温度
        fixedParamLine.realtimeShutterTemp = OtherUtils.getTemp(paramLineShortArr[INDEX_REAL_TIME_SHUTTER_TEMP].toInt()) //实时快门温度
        fixedParamLine.realtimeLenTemp = OtherUtils.getTemp(paramLineShortArr[INDEX_REAL_TIME_LEN_TEMP].toInt()) //实时镜头温度
        fixedParamLine.realtimeFpaTemp = OtherUtils.getFPATemp(paramLineShortArr[INDEX_REAL_TIME_FPA_TEMP].toInt()) //实时FPA温度
        fixedParamLine.shutterFlag = paramLineShortArr[INDEX_SHUTTER_STATUS].toInt() //快门状态
        fixedParamLine.closedLoopFlag = paramLineShortArr[INDEX_CLOSED_LOOP_STATUS].toInt() //闭环状态
        fixedParamLine.saveFlag = paramLineShortArr[INDEX_SAVE_STATUS].toInt() //存储状态
        fixedParamLine.configIndex = paramLineShortArr[INDEX_CURR_DETECTOR_CONFIG_INDEX].toInt() //当前探测器配置索引
        fixedParamLine.configSavedIndex = paramLineShortArr[INDEX_CURR_DETECTOR_CONFIG_SAVE_INDEX].toInt() //当前保存的探测器配置索引
        fixedParamLine.int = paramLineShortArr[INDEX_INT].toInt() //INT
        fixedParamLine.resLow = paramLineShortArr[INDEX_RES_LOW].toInt() //RES低位
        fixedParamLine.resHigh = paramLineShortArr[INDEX_RES_HIGH].toInt() //RES高位
        fixedParamLine.gfidLow = paramLineShortArr[INDEX_GFID_LOW].toInt() //GFID低位
        fixedParamLine.gfidHigh = paramLineShortArr[INDEX_GFID_HIGH].toInt() //GFID高位
        fixedParamLine.nucLow = paramLineShortArr[INDEX_NUC_LOW].toInt() //NUC低位
        fixedParamLine.nucHigh = paramLineShortArr[INDEX_NUC_HIGH].toInt() //NUC高位
        // Copies words 32 to 43. This parser never reads words 24 to 31, 44 to 47, 56 to 63 or 68
        // to 71.
        System.arraycopy(paramLineShortArr, INDEX_DETECTOR_REG_ADDR_BEGIN, detectorRegDataShortArr, 0, detectorRegDataShortArr.size)
        fixedParamLine.detectorRegister = detectorRegisterParser.parse(detectorRegDataShortArr) //探测器寄存器配置
        return true
    }

    private fun parseCustomParamLine(customParamLine: CustomParamLine, paramLineShortArr: ShortArray) {
        // Custom fields start at word 48. Words 50 to 54 each pack two fields, read with
        // non-overlapping bit bounds such as 0..7 and 8..15 for word 50, or 0..5 and 6..15 for
        // word 51.
        customParamLine.tempRange = paramLineShortArr[INDEX_TEMP_RANGE].toInt() //测温范围
        customParamLine.customParamInit = bitUtils.parseBit(paramLineShortArr[INDEX_CUSTOM_PARAM_INIT],0, 7)//自定义参数初始化
        customParamLine.emiss = bitUtils.parseBit(paramLineShortArr[INDEX_EMISS],0, 7) //发射率
        customParamLine.humidity = bitUtils.parseBit(paramLineShortArr[INDEX_HUMIDITY],8, 15) //湿度
        customParamLine.distance = bitUtils.parseBit(paramLineShortArr[INDEX_DISTANCE],0, 5) //测温距离
        customParamLine.envTemp = bitUtils.parseBit(paramLineShortArr[INDEX_ENV_TEMP],6, 15) //环境温度
        customParamLine.brightness = bitUtils.parseBit(paramLineShortArr[INDEX_BRIGHTNESS],0, 7) //亮度
        customParamLine.contrast = bitUtils.parseBit(paramLineShortArr[INDEX_CONTRAST],8, 15) //对比度
        customParamLine.paletteIndex = bitUtils.parseBit(paramLineShortArr[INDEX_PALETTE],0, 3) //调色板
        customParamLine.hz = bitUtils.parseBit(paramLineShortArr[INDEX_HZ],4, 8) //HZ
        customParamLine.autoTimingShutter = bitUtils.parseBit(paramLineShortArr[INDEX_TIMING_SHUTTER],0, 0) //自动定时快门
        customParamLine.cursorStatus = bitUtils.parseBit(paramLineShortArr[INDEX_CURSOR_STATUS],1, 1) //游标状态
        // The bounds 0 to 15 span every bit of the Short, unlike the packed fields above.
        customParamLine.timingShutterTime = bitUtils.parseBit(paramLineShortArr[INDEX_TIMING_SHUTTER_TIME],0, 15) //定时快门时间

        val fpaTempDelta = paramLineShortArr[INDEX_SHUTTER_FPA_TEMP_DELTA] //快门FPA温度偏移
        // 超出(100, 200)范围时使用默认值150
        if (fpaTempDelta in 101..199) {
            customParamLine.shutterFPATempDelta = fpaTempDelta.toInt()
        } else {
            customParamLine.shutterFPATempDelta = 150
        }
        val withoutNucFpaTempDelta = paramLineShortArr[INDEX_SHUTTER_WITHOUT_NUC_FPA_TEMP_DELTA] //无NUC快门FPA温度偏移
        // Unlike the delta above, this value is stored with no range check or default.
        customParamLine.shutterWithoutNucFPATempDelta = withoutNucFpaTempDelta.toInt()

        customParamLine.fpaTempThreshold1 = paramLineShortArr[INDEX_FPA_TEMP_THRESHOLD1].toInt() //FPA温度阈值1
        customParamLine.fpaTempThreshold2 = paramLineShortArr[INDEX_FPA_TEMP_THRESHOLD2].toInt() //FPA温度阈值2
        // Words 72 to 81 are copied verbatim as sign-extended Ints; index 81 is the highest word
        // read anywhere, which is where the minimum length comes from.
        customParamLine.ks = paramLineShortArr[INDEX_KS].toInt() //尺寸系数
        customParamLine.k0 = paramLineShortArr[INDEX_K0].toInt() //Pix补偿系数0
        customParamLine.k1 = paramLineShortArr[INDEX_K1].toInt() //Pix补偿系数1
        customParamLine.k2 = paramLineShortArr[INDEX_K2].toInt() //Pix补偿系数2
        customParamLine.k3 = paramLineShortArr[INDEX_K3].toInt() //Pix补偿系数3
        customParamLine.k4 = paramLineShortArr[INDEX_K4].toInt() //Pix补偿系数4
        customParamLine.k5 = paramLineShortArr[INDEX_K5].toInt() //Pix补偿系数5
        customParamLine.b = paramLineShortArr[INDEX_B].toInt() //补偿系数B
        customParamLine.kf = paramLineShortArr[INDEX_KF].toInt() //尺寸系数Kf
        customParamLine.tref = paramLineShortArr[INDEX_TREF].toInt() //参考温度TREF

    }

    /**
     * Public, so other code can test a word itself. The Short is sign-extended before comparing,
     * and FRAME_HEADER lies within the Short range, so a word with matching bits compares equal.
     */
    fun isFrameHeader(header: Short): Boolean {
        return header.toInt() == FRAME_HEADER
    }

    /**
     * Word offsets into the parameter line. INDEX_CURR_DETECTOR_CONFIG_SAVE_INDEX,
     * INDEX_TEMP_RANGE, INDEX_FPA_TEMP_THRESHOLD1 and INDEX_KS are not private and can be read
     * from other code. Pairs such as INDEX_EMISS and INDEX_HUMIDITY share an offset because they
     * are bit fields within one word.
     */
    companion object {
        private const val TAG = "ParamLineParser"

        /**
         * 帧头校验位
         */
        private const val FRAME_HEADER = -0x55ab
        /**
         * 帧头校验
         */
        private const val INDEX_FRAME_HEADER = 0
        /**
         * USB设备版本
         */
        private const val INDEX_DEVICE_VERSION = 1
        /**
         * 视频宽度
         */
        private const val INDEX_VIDEO_WIDTH = 2
        /**
         * 视频高度
         */
        private const val INDEX_VIDEO_HEIGHT = 3
        /**
         * 设备名称
         */
        private const val INDEX_DEVICE_NAME = 4
        /**
         * 开机快门温度
         */
        private const val INDEX_STARTUP_SHUTTER_TEMP = 8
        /**
         * 实时快门温度
         */
        private const val INDEX_REAL_TIME_SHUTTER_TEMP = 9
        /**
         * 实时镜头温度
         */
        private const val INDEX_REAL_TIME_LEN_TEMP = 10
        /**
         * 实时焦面阵FPA温度
         */
        private const val INDEX_REAL_TIME_FPA_TEMP = 11
        /**
         * 快门状态
         */
        private const val INDEX_SHUTTER_STATUS = 12
        /**
         * 闭环状态
         */
        private const val INDEX_CLOSED_LOOP_STATUS = 13
        /**
         * 存储状态
         */
        private const val INDEX_SAVE_STATUS = 14
        /**
         * 当前探测器配置索引
         */
        private const val INDEX_CURR_DETECTOR_CONFIG_INDEX = 15
        /**
         * 当前保存的探测器配置索引
         */
        const val INDEX_CURR_DETECTOR_CONFIG_SAVE_INDEX = 16
        /**
         * INT
         */
        private const val INDEX_INT = 17
        /**
         * RES低位
         */
        private const val INDEX_RES_LOW = 18
        /**
         * RES高位
         */
        private const val INDEX_RES_HIGH = 19
        /**
         * GFID低位
         */
        private const val INDEX_GFID_LOW = 20
        /**
         * GFID高位
         */
        private const val INDEX_GFID_HIGH = 21
        /**
         * NUC低位
         */
        private const val INDEX_NUC_LOW = 22
        /**
         * NUC高位
         */
        private const val INDEX_NUC_HIGH = 23
        /**
         * 探测器寄存器配置起始值
         */
        private const val INDEX_DETECTOR_REG_ADDR_BEGIN = 32
        /**
         * 测温范围
         */
        const val INDEX_TEMP_RANGE = 48
        /**
         * 自定义参数初始化
         */
        private const val INDEX_CUSTOM_PARAM_INIT = 49
        /**
         * 发射率
         */
        private const val INDEX_EMISS = 50
        /**
         * 湿度
         */
        private const val INDEX_HUMIDITY = 50
        /**
         * 测温距离
         */
        private const val INDEX_DISTANCE = 51
        /**
         * 环境温度
         */
        private const val INDEX_ENV_TEMP = 51
        /**
         * 亮度
         */
        private const val INDEX_BRIGHTNESS = 52
        /**
         * 对比度
         */
        private const val INDEX_CONTRAST = 52
        /**
         * 调色板
         */
        private const val INDEX_PALETTE = 53
        /**
         * Hz
         */
        private const val INDEX_HZ = 53
        /**
         * 自动定时快门
         */
        private const val INDEX_TIMING_SHUTTER = 54
        /**
         * 游标状态
         */
        private const val INDEX_CURSOR_STATUS = 54
        /**
         * 定时快门时间
         */
        private const val INDEX_TIMING_SHUTTER_TIME = 55
        /**
         * 快门FPA温度偏移
         */
        private const val INDEX_SHUTTER_FPA_TEMP_DELTA = 66
        /**
         * 无NUC快门FPA温度偏移
         */
        private const val INDEX_SHUTTER_WITHOUT_NUC_FPA_TEMP_DELTA = 67
        /**
         * FPA温度阈值1
         */
        const val INDEX_FPA_TEMP_THRESHOLD1 = 64
        /**
         * FPA温度阈值2
         */
        private const val INDEX_FPA_TEMP_THRESHOLD2 = 65
        /**
         * 尺寸系数
         */
        const val INDEX_KS = 72
        /**
         * Pix补偿系数0
         */
        private const val INDEX_K0 = 73
        /**
         * Pix补偿系数1
         */
        private const val INDEX_K1 = 74
        /**
         * Pix补偿系数2
         */
        private const val INDEX_K2 = 75
        /**
         * Pix补偿系数3
         */
        private const val INDEX_K3 = 76
        /**
         * Pix补偿系数4
         */
        private const val INDEX_K4 = 77
        /**
         * Pix补偿系数5
         */
        private const val INDEX_K5 = 78
        /**
         * 补偿系数B
         */
        private const val INDEX_B = 79
        /**
         * 尺寸系数KF
         */
        private const val INDEX_KF = 80
        /**
         * 参考温度TREF
         */
        private const val INDEX_TREF = 81
    }
}
