/*
 * Reads the display's pixel width and height from the context's resources; the values follow the
 * current orientation.
 */
package com.selvino.mobileir.mobileirparts.utils

import android.content.Context

class ScreenUtils {

    companion object {

        fun getScreenWidth(ctx: Context): Int = ctx.resources.displayMetrics.widthPixels

        fun getScreenHeight(ctx: Context): Int = ctx.resources.displayMetrics.heightPixels
    }
}
