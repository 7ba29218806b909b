/*
 * Holds app settings behind static companion functions. Each put stores an Int or Boolean under a
 * fixed key through the shared userSp, and some puts first check the value's range. Each get reads
 * the same key back, with a hard-coded default when nothing is stored. Callers pass a Context on
 * every call, which is handed on to userSp. The measurement and frame-time switches live only in
 * companion fields and ignore the Context, so userSp never holds them and resetSharePrefrence does
 * not clear them.
 */
package com.selvino.mobileir.mobileirparts.manager

import android.content.Context
import com.selvino.mobileir.mobileirparts.utils.SharedPrefsUtils

class AppSettingsManager {
    companion object {
         /**
          * Because userSp is a var, assigning it sends every getter and setter below to another
          * store. All keys here share the one name passed to this instance.
          */
         var userSp = SharedPrefsUtils("com_selvino_mobileir_mobileirparts")
        /**
         * These two flags start as false whenever the class loads. Their setters only change
         * memory, so their values do not survive the process.
         */
        var measureFlag=false
        var displayFrameTimes=false
        @JvmStatic
        fun putBrightnessPrecent(ctx: Context, progress: Int) {
            // The bounds are inclusive, so 0 and 100 pass while -1 or 101 throws before anything
            // is written. This keeps the stored brightness in 0..100.
            if(progress < 0 || 100 < progress) {
                throw IllegalArgumentException("precent not in range[0-100]")
            }
            userSp.putIntValue(ctx, "brightness_precent", progress)
        }
        @JvmStatic
        fun getBrightnessPrecent(ctx:Context):Int {
           // Returns 50 when no brightness has been stored yet, including after
           // resetSharePrefrence.
           return userSp.getIntValue(ctx, "brightness_precent", 50)
        }

        fun putTempUnitIndex(ctx: Context, progress: Int) {
            // Accepts the four indices 0, 1, 2 and 3, and throws for any other value.
            if(progress < 0 || 3 < progress) {
                throw IllegalArgumentException("precent not in range[0-3]")
            }
            userSp.putIntValue(ctx, "temp_unit_index", progress)
        }
        fun getTempUnitIndex(ctx:Context):Int {
            return userSp.getIntValue(ctx, "temp_unit_index", 0)
        }

        fun putLanguageIndex(ctx: Context, progress: Int) {
            // Only indices 0 and 1 are accepted, so the stored language index is always one of the
            // two.
            if(progress < 0 || 1 < progress) {
                throw IllegalArgumentException("putLanguage index not in range[0-1]")
            }
            userSp.putIntValue(ctx, "temp_language_index", progress)
        }
        fun getLanguageIndex(ctx:Context):Int {
            return userSp.getIntValue(ctx, "temp_language_index", 0)
        }

        fun getEmissTypeIndex(ctx:Context):Int {
            return userSp.getIntValue(ctx, "emiss_type_index", 0)
        }
        fun putEmissTypeIndex(ctx: Context, progress: Int) {
            if(progress < 0 || 1 < progress) {
                throw IllegalArgumentException("emiss type not in range[0-1]")
            }
            userSp.putIntValue(ctx, "emiss_type_index", progress)
        }

        fun getEmissValue(ctx:Context):Int {
            // Falls back to 96 when nothing is stored. The matching setter accepts values from 0
            // to 100.
            return userSp.getIntValue(ctx, "emiss_value_index", 96)
        }
        fun putEmissValue(ctx: Context, emissValue:Int) {
            // The check is inclusive, so an emissivity value of 100 is stored and 101 throws.
            if(emissValue < 0 || 100 < emissValue) {
                throw IllegalArgumentException("emissValue not in range[0-1]")
            }

            userSp.putIntValue(ctx, "emiss_value_index", emissValue)

        }
            //true 默认值 打开水印
        fun getWatermarkSwitch(ctx:Context):Boolean {
            return userSp.getBooleanValue(ctx, "water_mark_swicth", true)
        }
        fun putWatermarkSwitch(ctx: Context, watermarkSwitch:Boolean) {
            userSp.putBooleanValue(ctx, "water_mark_swicth", watermarkSwitch)
        }

        //true 默认值 打开图片同步
        fun getAlbummarkSwitch(ctx:Context):Boolean {
            return userSp.getBooleanValue(ctx, "album_sync_swicth", true)
        }
        fun putAlbummarkSwitch(ctx:Context, albummarkSwitch:Boolean) {
            userSp.putBooleanValue(ctx, "album_sync_swicth", albummarkSwitch)
        }

        //false 默认值 关闭高温报警
        fun putAlarmHighSwitch(ctx:Context, alarmHighSwitch:Boolean) {
            userSp.putBooleanValue(ctx, "alarm_high_swicth", alarmHighSwitch)
        }
        fun getAlarmHighSwitch(ctx:Context):Boolean {
            return userSp.getBooleanValue(ctx, "alarm_high_swicth", false)
        }

        //false 默认值 关闭低温报警
        fun putAlarmLowSwitch(ctx:Context, alarmLowSwitch:Boolean) {
            userSp.putBooleanValue(ctx, "alarm_low_swicth", alarmLowSwitch)
        }
        fun getAlarmLowSwitch(ctx:Context):Boolean {
           return userSp.getBooleanValue(ctx, "alarm_low_swicth", false)
        }

        fun getTempAlarmHighValue(ctx: Context):Int {
            return userSp.getIntValue(ctx, "alarm_temp_high_value", 120)
        }
        /**
         * There is no range check and no comparison with the low threshold, so keeping high above
         * low is up to the caller.
         */
        fun putTempAlarmHighValue(ctx: Context , value:Int) {
            userSp.putIntValue(ctx, "alarm_temp_high_value", value)
        }
        fun getTempAlarmLowValue(ctx: Context):Int {
            // Defaults to -20, which sits below the high default of 120, so the two defaults start
            // out ordered.
            return userSp.getIntValue(ctx, "alarm_temp_low_value", -20)
        }
        fun putTempAlarmLowValue(ctx: Context , value:Int) {
            userSp.putIntValue(ctx, "alarm_temp_low_value", value)
        }

        fun getHighEqualLineIndex(ctx: Context):Int {
            return userSp.getIntValue(ctx, "equal_line_high_color_index", 0)
        }
        /**
         * Any Int is stored as given. None of the three equal-line index setters validate their
         * input, while the color type setter below limits its value to 0..2.
         */
        fun putHighEqualLineIndex(ctx: Context, index:Int) {
            userSp.putIntValue(ctx, "equal_line_high_color_index", index)
        }

        fun getMiddleEqualLineIndex(ctx: Context):Int {
            return userSp.getIntValue(ctx, "equal_line_middle_color_index", 0)
        }
        fun putMiddleEqualLineIndex(ctx: Context, index:Int) {
            userSp.putIntValue(ctx, "equal_line_middle_color_index", index)
        }
        fun getLowEqualLineIndex(ctx: Context):Int {
            return userSp.getIntValue(ctx, "equal_line_low_color_index", 0)
        }
        fun putLowEqualLineIndex(ctx: Context, index:Int) {
            userSp.putIntValue(ctx, "equal_line_low_color_index", index)
        }

        fun getEqualLineColorTypeIndex(ctx: Context):Int {
            return userSp.getIntValue(ctx, "equal_line_color_type", 0)
        }
        fun putEqualLineColorTypeIndex(ctx: Context, index:Int) {
            if(index < 0 || 2 < index) {
                throw IllegalArgumentException("EqualLine color type not in range[0-2]")
            }
            userSp.putIntValue(ctx, "equal_line_color_type", index)
        }

        fun putFontBackSwitch(ctx: Context, fontBack:Boolean) {
            userSp.putBooleanValue(ctx, "font_back", fontBack)
        }
        fun getFontBackSwitch(ctx:Context):Boolean {
            // Returns true when no font background choice has been stored.
            return userSp.getBooleanValue(ctx, "font_back", true)
        }

        @JvmStatic
        fun putContrastPrecent(ctx: Context, progress: Int) {
            if(progress < 0 || 100 < progress) {
                throw IllegalArgumentException("precent not in range[0-100]")
            }
            userSp.putIntValue(ctx, "contrast_precent", progress)
        }
        @JvmStatic
        fun getContrastPrecent(ctx:Context):Int {
            return userSp.getIntValue(ctx, "contrast_precent", 50)
        }

        /**
         * Clears only what userSp holds, so every getter then returns its default. measureFlag and
         * displayFrameTimes keep their current values.
         */
        fun  resetSharePrefrence(ctx:Context) {
                userSp.clear(ctx)
        }

        /**
         * The Context is not used here. The switch lives only in measureFlag and is not kept
         * through userSp.
         */
        fun putMeasureSwitch(ctx:Context,measureSwitch:Boolean) {
            measureFlag=measureSwitch
        }
        fun getMeasureSwitch(ctx:Context):Boolean {
            return measureFlag
        }

        fun putDisplayFrameTimeSwitch(ctx:Context,displayFrame:Boolean){
            displayFrameTimes=displayFrame
        }

        /**
         * Reads the in-memory field and returns false until putDisplayFrameTimeSwitch has set it
         * during this run.
         */
        fun getDisplayFrameTimeSwitch(ctx:Context):Boolean{
           return displayFrameTimes
        }
    }
}
