/*
 * Display and package helpers: dp and sp to rounded pixels, the drawn size of a text, and the
 * app's version name.
 */
package com.selvino.mobileir.mobileirparts.utils

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Paint
import android.graphics.Rect

class DensityUtils {

    companion object {

        /**
         * Adding 0.5 before the cut rounds to nearest: 1.5 dp at density 3 gives 4.5 + 0.5 = 5 px.
         */
        fun dp2px(ctx: Context, dp: Float): Int = (dp * ctx.resources.displayMetrics.density + 0.5f).toInt()

        fun sp2px(ctx: Context, sp: Float): Int = (sp * ctx.resources.displayMetrics.scaledDensity + 0.5f).toInt()

        /**
         * Width and height in px of the text drawn at textSize px.
         */
        fun getStringSize(text: String, textSize: Float): IntArray {
            val paint = Paint()
            paint.textSize = textSize
            val rect = Rect()
            // The bounds are the tight box around the glyphs drawn with a default Paint, not the
            // advance width.
            paint.getTextBounds(text, 0, text.length, rect)
            return intArrayOf(rect.width(), rect.height())
        }

        fun getLocalVersionName(ctx: Context): String {
            return try {
                // A package without a version name yields an empty string.
                ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""
            } catch (e: PackageManager.NameNotFoundException) {
                ""
            }
        }
    }
}
