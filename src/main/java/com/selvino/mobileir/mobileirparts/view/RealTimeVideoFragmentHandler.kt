/*
 * Updates two on-screen counters of RealTimeVideoFragment from messages, reading only msg.what and
 * never arg or obj. A REAL_TIME_REFRESH_VIDEO message shows the elapsed recording time held in
 * fragment.recordingTimes, and the first such message switches the screen into recording mode
 * before one second is added to that time. A message whose what is 0 shows fragment.mFrameIndex
 * and then resets it. All state lives in fragment fields that the handler both reads and writes,
 * so whoever sends the messages controls the counting only by how often they send.
 */
package com.selvino.mobileir.mobileirparts.view

import android.os.Handler
import android.os.Message
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.selvino.mobileir.mobileirparts.MainApp
import com.selvino.mobileir.mobileirparts.R
import com.selvino.mobileir.mobileirparts.utils.GuideDateUtils

/**
 * Handler() with no Looper binds to the looper of the thread that creates it, so messages run on
 * that thread.
 */
internal class RealTimeVideoFragmentHandler
    (private val fragment: RealTimeVideoFragment) : Handler() {


    // Any what value other than REAL_TIME_REFRESH_VIDEO and 0 is ignored. requireView() throws
    // while the fragment has no view, so these messages must stop arriving once the view is gone.
    override fun handleMessage(msg: Message) {
        if (msg.what == fragment.REAL_TIME_REFRESH_VIDEO) {
            // Ticks that arrive while the presenter is shutting down are dropped, and
            // recordingTimes does not advance.
            if (fragment.presenter.shutting)
                return
            // The time is formatted before the increment below, so the first tick shows zero
            // elapsed time.
            val time = GuideDateUtils.guideMillisecondsToString(fragment.recordingTimes)
            // First tick of a recording: switch the screen into recording mode
            if (fragment.requireView().findViewById<View>(R.id.record_layout).visibility != View.VISIBLE) {
                // The visibility of record_layout serves as the recording-mode flag. It is set
                // VISIBLE near the end of this block, so later ticks skip the block and only
                // update the time label.
                fragment.requireView().findViewById<View>(R.id.topbar).visibility = View.GONE
                fragment.requireView().findViewById<ImageView>(R.id.center_temp).setImageResource(R.drawable.point_normal)
                // isCenterTempShow is cleared together with the point_normal image, so the
                // fragment's center-temperature state matches the indicator being hidden.
                fragment.isCenterTempShow = false
                fragment.requireView().findViewById<View>(R.id.font_back_switch_iv).visibility = View.GONE
                fragment.requireView().findViewById<View>(R.id.guide_album01).visibility = View.GONE
                fragment.requireView().findViewById<View>(R.id.btn_palette01).visibility = View.GONE
                fragment.requireView().findViewById<View>(R.id.center_temp).visibility = View.GONE
                fragment.requireView().findViewById<View>(R.id.sence01).visibility = View.GONE
                fragment.requireView().findViewById<View>(R.id.pip01).visibility = View.GONE
                fragment.requireView().findViewById<View>(R.id.picture_video_swicth).visibility = View.GONE
                fragment.requireView().findViewById<View>(R.id.record_layout).visibility = View.VISIBLE
                fragment.requireView().findViewById<ImageView>(R.id.guide_photo_video).setImageResource(R.drawable.videoing)
                fragment.requireView().findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
            }
            // Scene types 1 and 2 show the time in the stroked text view. The other view is
            // cleared so only one label is ever visible.
            if (MainApp.senceType == 1 || MainApp.senceType == 2) {
                // Both labels are written on every tick. If senceType changes during a recording,
                // the time moves to the other label on the next tick.
                fragment.requireView().findViewById<StrokeTextView>(R.id.record_tv1).setText(time)
                fragment.requireView().findViewById<TextView>(R.id.record_tv).setText("")
            } else {
                fragment.requireView().findViewById<StrokeTextView>(R.id.record_tv1).setText("")
                fragment.requireView().findViewById<TextView>(R.id.record_tv).setText(time)
            }
            // Each refresh message adds one second, so the shown time is correct only if one
            // refresh arrives per second. For example, after three ticks recordingTimes is 3000
            // ms.
            fragment.recordingTimes += 1000
        } else if (msg.what == 0) {
            // For example, if 25 frames were counted since the previous message, the label reads
            // 25.
            fragment.requireView().findViewById<TextView>(R.id.frame_text).text = fragment.mFrameIndex.toString()
            // The count is reset after display, so each message shows the frames counted since the
            // previous message.
            fragment.mFrameIndex = 0
        }
    }

}
