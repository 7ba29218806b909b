/*
 * Static helpers for click throttling, a config index built from two small indices, one reused
 * bottom toast, a sleep that ignores interrupts, and two fixed formulas. The formulas turn a raw
 * ad reading into a Float truncated to two decimals. The click time and the toast live in the
 * companion object, so all callers share them.
 */
package com.selvino.mobileir.mobileirparts.utils

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Toast

/**
 * 其他工具方法
 */
class OtherUtils {




    /**
     * Constructing an instance throws here, so the companion members are the only usable part.
     */
    init {
        throw AssertionError("cannot be instantiated")
    }

    companion object {
        private const val TEMP_RANGE_INDEX_MAX = 2
        private const val GEAR_INDEX_MAX = 2
        private const val MIN_DELAY_TIME = 1000  // 两次点击按钮之间的点击间隔不能少于1000毫秒
        private var lastClickTime: Long = 0
        private var toast: Toast? = null


        /**
         * Returns true when less than 1000 ms passed since the previous read. Every read resets
         * the timestamp, fast or not, so taps 900 ms apart keep returning true. The first read
         * compares against 0 and returns false.
         */
        val isFastClick: Boolean
            get() {
                var flag = true
                val currentClickTime = System.currentTimeMillis()
                if (currentClickTime - lastClickTime >= MIN_DELAY_TIME) {
                    flag = false
                }
                lastClickTime = currentClickTime
                return flag
            }

        /**
         * Gives tempRangeIndex * 3 + gearIndex over the range 0..8; for example, (1, 2) gives 5.
         * Out-of-range values throw IllegalArgumentException.
         */
        fun getConfigIndex(tempRangeIndex: Int, gearIndex: Int): Int {
            var configIndex = 0
            if (tempRangeIndex < 0 || TEMP_RANGE_INDEX_MAX < tempRangeIndex ||
                gearIndex < 0 || GEAR_INDEX_MAX < gearIndex) {
                throw IllegalArgumentException("tempRangeIndex or gearIndex err")
            }
            for (m in 0..TEMP_RANGE_INDEX_MAX) {
                for (n in 0..GEAR_INDEX_MAX) {
                    if (tempRangeIndex == m && gearIndex == n) {
                        return configIndex
                    }
                    configIndex++
                }
            }
            return configIndex
        }


        /**
         * One Toast is created on first use with that caller's context, and after that only its
         * text changes. Both overloads share this object.
         */
        fun showToastShort(msg: String, ctx: Context) {
            if (toast == null) {
                toast = Toast.makeText(ctx, null, Toast.LENGTH_SHORT)
                toast!!.setText(msg)
            } else {
                toast!!.setText(msg)
            }
            toast!!.setGravity(Gravity.BOTTOM, 0, 0)
            toast!!.show()
        }

        fun showToastShort(rid: Int, ctx: Context) {
            val msg = ctx.getString(rid)
            if (toast == null) {
                toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT)
                toast!!.setText(msg)
            } else {
                toast!!.setText(msg)
            }
            toast!!.setGravity(Gravity.BOTTOM, 0, 0)
            toast!!.show()
        }

        /**
         * An interrupt ends the sleep early with no signal to the caller, and Thread.sleep clears
         * the interrupted flag when it throws.
         */
        fun sleep(millis: Long) {
            try {
                Thread.sleep(millis)
            } catch (e: InterruptedException) {
            }
        }


        /**
         * The last click time is stored on the view itself under a resource id key (a tag key must
         * be one, whatever the view's own id), so each view is timed on its own. Clicks within
         * 500 ms return false.
         */
        fun isNotFastDoubleClick(view: View): Boolean {

            val lastClickTimeKey = com.selvino.mobileir.mobileirparts.R.id.last_click_time
            val lastClickMills = view.getTag(lastClickTimeKey)

            val currentTimeMillis = System.currentTimeMillis()
            view.setTag(lastClickTimeKey, currentTimeMillis)
            //如果为空，那么不是快速点击,后续不用进行判断；
            if (lastClickMills == null) {
                return true
            }

            //大于0.5秒的 不是快速点击;
            return if (currentTimeMillis - lastClickMills as Long <= 500) {
                false
            } else true

        }

        /**
         * Linear in ad and truncated toward zero at two decimals: ad 0 gives 338.18, and ad 10000
         * gives 156.36.
         */
        fun getFPATemp(ad: Int): Float {
            return ((338180000 - 18181.804 * ad) / 1000000 * 100).toInt() / 100.0f
        }

        /**
         * Cubic in ad with the same two-decimal truncation; ad 0 gives 127.36.
         */
        fun getTemp(ad: Int): Float {
            val d = ad.toDouble()
            return ((-(4.0235e-11 * d * d * d) + 1.218402729e-06 * d * d + -(0.018218076216914 * d) + 127.361304901973) * 100).toInt() / 100.0f
        }



    }
}
