/*
 * Never consumes a touch, so the view's own touch handling still runs.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.MotionEvent
import android.view.View

internal object TouchPassThrough : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return false
    }
}
