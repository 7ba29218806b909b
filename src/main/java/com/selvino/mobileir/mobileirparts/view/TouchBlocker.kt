/*
 * Consumes every touch event, so a view using it swallows all input.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.MotionEvent
import android.view.View

internal object TouchBlocker : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return true
    }
}
