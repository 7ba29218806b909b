/*
 * Holds the app's shared constants in one companion object, read directly as Constants.X. They
 * cover file and folder names and suffixes, media, storage and guide type codes, stored key
 * strings, sizes, limits and result codes. Every member except SERVER_URL is a compile-time const.
 * SERVER_URL is a @JvmField var, so Kotlin and Java code see one plain static field that can be
 * reassigned at run time, and every later reader gets the new value. Several groups reuse the same
 * small integers, so an int alone does not say which group it belongs to.
 */
package com.selvino.mobileir.mobileirparts

class Constants {

    /**
     * Const members compile to static final fields whose values are copied into the code that
     * reads them, so after changing one, every module that uses it must be rebuilt to see the new
     * value.
     */
    companion object {

        const val HZ = 25

        /**
         * The account and gallery server, with its file store. One setting: it points at this
         * machine, where the server runs; a test points it at its own server.
         */
        @JvmField
        var SERVER_URL = "http://localhost:8080"
        //视频格式

        const val MEDIA_TYPE_IMAGE = 0

        /**
         * MEDIA_TYPE_VIDEO_MP4 and MEDIA_TYPE_VIS both equal 1, and MEDIA_TYPE_IMAGE and
         * MEDIA_TYPE_IFR both equal 0, so a check against one of these names also matches its
         * twin.
         */
        const val MEDIA_TYPE_VIDEO_MP4 = 1

        const val MEDIA_TYPE_VIS=1

        const val MEDIA_TYPE_IFR = 0

        const val JPG_SUFFIX = ".jpg"

        const val RefH = 2

        const val COLOR_TAPE_PNG = "color_tape.png"

        const val CURVE_PATH = "Curve"

        const val PALETTE_RAW_FILE_NAME = "palette.raw"

        //分割线
        const val OVERFLOW_MIN_STR = "---"

        const val OVERFLOW_MAX_STR = "+++"

        const val LEFT_BRACES = "("

        const val RIGHT_BRACES = ")"

        const val STORAGE_TYPE_EXTERNAL_SD = 0

        const val STORAGE_TYPE_INNER_SD = 1

        const val BASE = "MobIR Pin"

        const val K_PATH = "K"

        const val IFR_PATH = "IFR_PATH"

        const val VIS_PATH = "VIS_PATH"

        const val WIDTH = 120

        const val HEIGHT = 92

        /**
         * This is 2048 bytes. The USB read size below is 2 * 8 * 1024 = 16384, which is exactly
         * the 16 * 1024 ceiling its comment sets and equals 8 of these pages.
         */
        const val PAGE_SIZE = 2 * 1024

        //USB二次分包传输当中一次读的大小，最大尽量在(16*1024)的范围里面
        const val USB_READ_MAX_ONE_PAGE = 2 * 8 * 1024

        const val VISUAL_2592_WIDTH = 2592

        const val VISUAL_1944_HEIGHT = 1944

        const val VISUAL_1080_HEIGHT = 1080

        const val VISUAL_3264_WIDTH = 3264

        const val VISUAL_2448_HEIGHT = 2448

        const val VISUAL_1920_WIDTH = 1920

        const val ARM_PACKAGE_FILE_NAME = "arm.bin"

        const val K_FILE_NAME = "k.dat"

        const val ARM_UPDATE_PATH = "ArmUpdate"

        const val IMAGE_SOURCE_PATH = "SourceImage"

        const val VIS_IMAGE_SOURCE_PATH = ".VisSourceImage"

        const val VIDEO_SOURCE_PATH = "SourceVideo"

        const val H264_SUFFIX = ".h264"

        const val MP4_SUFFIX = ".mp4"

        const val Y16_PATH = "Y16"

        const val Y16_SUFFIX = ".y16"

        const val Y8_PATH = "Y8"

        const val Y8_SUFFIX = ".y8"

        const val WENPIAO_PATH = "wenpiao"

        const val WENPIAO_SUFFIX = ".txt"

        const val VERSION_CODE_FOR_WEI_XIN_VER7 = 1380

        const val PACKAGE_NAME_WEI_XIN = "com.tencent.mm"

        const val SHARE_IMG_UI = "com.tencent.mm.ui.tools.ShareImgUI"

        const val SHARE_TO_TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI"

        const val PALETTE_RAW = ".raw"

        const val CUSTOM_PALETTE_PATH = "Custom"

        const val GUIDE_IFR_PREFIX = "IMG"

        const val GUIDE_VID_PREFIX = "VID"

        const val GUIDE_VIS_PREFIX = "VIS"

        const val GUIDE_VIDEO_PREFIX = "_V"

        //引导图类型
        const val GUIDE_IMAGE_IFR_PATH_TYPE = 1

        /**
         * The guide types run from 1 to 4, so the value 0 matches none of them.
         */
        const val GUIDE_IMAGE_VIS_PATH_TYPE = 2

        const val GUIDE_VIDEO_IFR_PATH_TYPE = 3

        const val GUIDE_VIDEO_VIS_PATH_TYPE = 4

        const val PACKAGE_NAME_QQ = "com.tencent.mobileqq"

        const val SHARE_TO_QQ = "com.tencent.mobileqq.activity.JumpActivity"

        const val RXBUS_DETTCH_USB = "RXBUS_DETTCH_USB"

        const val RXBUS_DETTCH_USB_VALUE = 0

        const val RXBUS_CHANGE_LAUNAGE = "RXBUS_CHANGE_LAUNAGE"

        const val RXBUS_CHANGE_LAUNAGE_VALUE = 1

        /**
         * 50 * 1024 = 51200 bytes. The trailing comment says images larger than this are
         * compressed.
         */
        const val LAGER_MAX_LENGTH = 50 * 1024  //图片大于50k压缩

        const val DEFAULT_SCALE = 3f

        //配置文件
        const val USER_SETTINGS_SP_XML_NAME = "com_selvino_mobileir_mobileirparts"

        /**
         * The key strings from here on are stored names. Renaming a string makes data saved under
         * the old string unreachable through the new one.
         */
        const val ACCOUNT_INFO = "account_info"

        const val HIGH_TEMPERATURE_ALARM = "high_temperature_alarm"

        const val LOW_TEMPERATURE_ALARM = "low_temperature_alarm"

        const val TEMPERATURE_ALARM_STATUS = "temperature_alarm_status" //1为开 0 为关

        const val ACCOUNT_PASSWORD_INFO = "account_password_info"

        const val CODE_INFO = "code_info"

        const val ACCOUNT_CONFLICT = "account_conflict"

        const val USEHELP_URL = "usehelp_url"

        const val YUN_ALBUM_NAME = "yun_album_name"
        //图片
        const val YUN_NAME = "yun_name"
        //原视频名称
        const val YUN_NAMEV = "yun_namev"

        const val YUN_NAME_EXT = "yun_name_ext"

        const val YUN_NAME_MD5 = "yun_name_md5"

        const val YUN_VIDEO_NAME = "yun_video_name"

        const val YUN_GUIDE_FILE = "yun_guide_file"

        //服务器状态
        const val SERVER_START = 1

        /**
         * SERVER_START is 1 and SERVER_STOP is 0. The launch activities send the literal 1 as the
         * service's status extra, which is the same value as SERVER_START.
         */
        const val SERVER_STOP = 0

        const val CURVE_LENGTH = 1700

        /** ===================== SP save Type name  ================== */
        const val SP_KEY_EQUAL_LINE_COLOR_TYPE = "equal_line_color_type"

        const val SP_KEY_EQUAL_LINE_HIGHT_COLOR_INDEX = "equal_line_high_color_index"

        const val SP_KEY_EQUAL_LINE_LOW_COLOR_INDEX = "equal_line_low_color_index"

        const val SP_KEY_EQUAL_LINE_MIDDLE_COLOR_INDEX = "equal_line_middle_color_index"

        const val SP_KEY_BRIGHTNESS_PRECENT = "brightness_precent"

        const val SP_KEY_CONTRAST_PRECENT = "contrast_precent"

        const val SP_KEY_ALARM_LOW_SWICTH = "alarm_low_swicth"

        const val SP_KEY_ALBUM_SYNC_SWICTH = "album_sync_swicth"

        const val SP_KEY_ALARM_HIGH_SWICTH = "alarm_high_swicth"

        const val SP_KEY_WATER_MARK_SWICTH = "water_mark_swicth"

        const val SP_KEY_MEASURE_SWITCH = "measure_switch"

        const val SP_KEY_FONT_BACK = "font_back"

        const val SP_KEY_ALARM_TEMP_LOW_VALUE = "alarm_temp_low_value"

        const val SP_KEY_ALARM_TEMP_HIGH_VALUE = "alarm_temp_high_value"

        const val SP_KEY_TEMP_UNIT_INDEX = "temp_unit_index"

        const val SP_KEY_EMISS_TYPE_INDEX = "emiss_type_index"

        const val SP_KEY_EMISS_VALUE_INDEX = "emiss_value_index"

        /**
         * The stored string is temp_language_index, so the setting is found under that string and
         * not under the constant's name.
         */
        const val SP_KEY_LANGUAGE_INDEX = "temp_language_index"

        //断点续传

        const val LOCAL_DBFILE = "LOCAL_DBFILE"

        const val IFR_NAME = "ifr_name"


        /**
         * 0xff is 255, the largest unsigned byte value.
         */
        const val BRIGHTNESS_MAX = 0xff

        const val CONTRAST_MAX = 400

        /**
         * The range runs from -20 to 120, a span of 140.
         */
        const val MEASURE_MIN_TEMP = -20

        const val MEASURE_MAX_TEMP = 120


        /**
         * Result codes 2 and 3 differ, so a single result handler can branch on them.
         */
        const val ANALYZE_ACTIVITY_RESULT_CODE = 0x2//解析文件界面

        const val IMAGE_LOGO_RESULT_CODE = 0x3//自定义logo界面
    }
}
