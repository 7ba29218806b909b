/*
 * When the fragment is still active, this timer task makes the photo/video guide view pass touches
 * through, posting the change to the fragment's handler.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R
import java.util.TimerTask

internal class PhotoVideoTouchTask(private val fragment: RealTimeVideoFragment) : TimerTask() {

    override fun run() {
        if (fragment.isActive())
            fragment.mHandler.post { fragment.requireView().findViewById<View>(R.id.guide_photo_video).setOnTouchListener(TouchPassThrough) }
    }
}
