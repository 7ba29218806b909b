/*
 * Palette entry: display bitmap, editable name, and a selection flag.
 */
package com.selvino.mobileir.mobileirparts.model

import android.graphics.Bitmap

data class Palette(var select: Boolean, var name: String, val display: Bitmap)
