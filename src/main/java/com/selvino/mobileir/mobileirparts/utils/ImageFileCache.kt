/*
 * Keeps a process-wide map from drawable resource id to bitmap, filled on first request and never
 * cleared. File pictures go straight to FileUtils.getBitmapFromPath and are not cached.
 */
package com.selvino.mobileir.mobileirparts.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.support.v4.content.ContextCompat

/**
 * Bitmaps of drawables, decoded once and kept; pictures from files.
 */
class ImageFileCache {

    companion object {
        private val cache = HashMap<Int, Bitmap>()

        @Synchronized
        fun getBitmap(ctx: Context, resId: Int): Bitmap {
            return cache.getOrPut(resId) {
                // decodeResource returns null for drawables that are not bitmaps, such as vectors.
                // Those are then drawn onto a new bitmap instead.
                BitmapFactory.decodeResource(ctx.resources, resId) ?: run {
                    val d = ContextCompat.getDrawable(ctx, resId)!!
                    // A drawable with no intrinsic size reports -1, so each side is at least 1 px.
                    val b = Bitmap.createBitmap(Math.max(1, d.intrinsicWidth), Math.max(1, d.intrinsicHeight), Bitmap.Config.ARGB_8888)
                    d.setBounds(0, 0, b.width, b.height)
                    d.draw(Canvas(b))
                    b
                }
            }
        }

        fun getImage(path: String?, width: Int, height: Int): Bitmap? = FileUtils.getBitmapFromPath(path, width, height)
    }
}
