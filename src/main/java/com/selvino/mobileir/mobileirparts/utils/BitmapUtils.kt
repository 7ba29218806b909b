/*
 * Bitmap helpers that frame a copy with a coloured border, crop the centre square to a circle, and
 * scale by a rate. Each one only reads its input bitmap.
 */
package com.selvino.mobileir.mobileirparts.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF

class BitmapUtils {

    companion object {

        /**
         * A copy of the bitmap with a frame of the colour, width px wide, drawn over its edge.
         */
        fun borderBitmap(bitmap: Bitmap, color: Int, width: Int): Bitmap {
            // The copy must be mutable ARGB_8888 because a Canvas can draw only on a mutable
            // bitmap.
            val result = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            val paint = Paint()
            paint.color = color
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = width.toFloat()
            // A stroke is centred on its path, so insetting by half keeps the frame inside: width
            // 4 draws the rect from 2 to size-2 and paints pixels 0 to 4.
            val half = width / 2f
            Canvas(result).drawRect(half, half, result.width - half, result.height - half, paint)
            return result
        }

        /**
         * The bitmap cut to a circle of its shorter side.
         */
        fun makeRoundCorner(bitmap: Bitmap?): Bitmap? {
            if (bitmap == null) return null
            val size = Math.min(bitmap.width, bitmap.height)
            val result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(result)
            val paint = Paint()
            paint.isAntiAlias = true
            canvas.drawOval(RectF(0f, 0f, size.toFloat(), size.toFloat()), paint)
            // The opaque oval drawn just before acts as a mask. SRC_IN keeps picture pixels only
            // where the oval is, and the corners stay transparent.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            val left = (bitmap.width - size) / 2
            // This crops the centre square: a 200x100 bitmap gives size 100, left 50 and top 0.
            val top = (bitmap.height - size) / 2
            canvas.drawBitmap(bitmap, Rect(left, top, left + size, top + size), Rect(0, 0, size, size), paint)
            return result
        }

        fun scaleBitmap(bitmap: Bitmap, rate: Float): Bitmap {
            // Each side is at least 1 px because createScaledBitmap rejects 0: rate 0.001 on 100
            // px gives 1.
            return Bitmap.createScaledBitmap(bitmap, Math.max(1, (bitmap.width * rate).toInt()),
                    Math.max(1, (bitmap.height * rate).toInt()), true)
        }
    }
}
