/*
 * Handles clicks on the shutter button of the real-time view, acting on the fragment's shared
 * state and views. The branch is picked by the companion value mPhotoVideoType. In video mode,
 * clicks alternate between starting and stopping a recording. Starting resets the counter, runs a
 * one-second timer task and asks the presenter to record; stopping cancels the timers, clears the
 * counter text, restores the hidden controls and asks the presenter to stop. In photo mode a click
 * takes an infrared picture with flash, shutter sound and, when enabled, a visible-light picture.
 * Each click first blocks touches and ends by scheduling a task on a new timer.
 */
package com.selvino.mobileir.mobileirparts.view

import android.content.Context
import android.media.AudioManager
import android.media.MediaActionSound
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.selvino.mobileir.mobileirparts.MainApp
import com.selvino.mobileir.mobileirparts.R
import com.selvino.mobileir.mobileirparts.view.RealTimeVideoFragment.Companion.TYPE_PHOTO
import com.selvino.mobileir.mobileirparts.view.RealTimeVideoFragment.Companion.TYPE_VIDEO
import com.selvino.mobileir.mobileirparts.view.RealTimeVideoFragment.Companion.mPhotoVideoType
import com.selvino.mobileir.mobileirparts.view.switchcolorview.ModeSwitchView

import java.util.Timer
import java.util.TimerTask

internal class PhotoVideoClickListener(private val fragment: RealTimeVideoFragment) : View.OnClickListener {

    /**
     * If mPhotoVideoType is neither type, only the touch block and the delayed task run.
     */
    override fun onClick(v: View?) {
        val photoVideoButton = fragment.requireView().findViewById<ImageView>(R.id.guide_photo_video)
        // Swallow touches on the shutter button until the timer below releases it
        photoVideoButton.setOnTouchListener(TouchBlocker)

        if (mPhotoVideoType == TYPE_VIDEO) {
            // MainApp.senceType values 1 and 2 pick the stroked counter text; any other value
            // picks the plain one, and the same split picks the controls restored below.
            if (MainApp.senceType == 1 || MainApp.senceType == 2) {
                fragment.requireView().findViewById<StrokeTextView>(R.id.record_tv1).visibility = View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.record_tv).visibility = View.GONE
            } else {
                fragment.requireView().findViewById<StrokeTextView>(R.id.record_tv1).visibility = View.GONE
                fragment.requireView().findViewById<TextView>(R.id.record_tv).visibility = View.VISIBLE

            }

            fragment.mModeSwitchView?.setModeImgView(TYPE_VIDEO)
            // isRecording decides whether this click starts or stops, so consecutive clicks
            // toggle.
            if (!fragment.isRecording) {
                fragment.apply {
                    // The counter is zeroed before the task is scheduled, so each recording counts
                    // from zero.
                    recordingTimes = 0
                    mRecordCountTimer = Timer()
                    mRecordCountTimerTask = RecordCountTimerTask()
                    // The task first runs 10 ms after scheduling and then every 1000 ms until
                    // cancelled on stop.
                    mRecordCountTimer?.schedule(mRecordCountTimerTask, 10, 1000)
                    // isRecording takes the presenter's result rather than true, so a refused
                    // start leaves the next click on this branch.
                    isRecording = presenter.startVideoRecord()
                }
            } else {
                fragment.apply {
                    // The non-null assertions rely on the start branch having created both the
                    // timer and its task.
                    mRecordCountTimer!!.cancel()
                    mRecordCountTimer = null
                    mRecordCountTimerTask!!.cancel()
                    mRecordCountTimerTask = null
                    recordingTimes = 0L
                    // Both counter views are blanked, because either one may have been shown.
                    requireView().findViewById<TextView>(R.id.record_tv).text = ""
                    requireView().findViewById<StrokeTextView>(R.id.record_tv1).text = ""

                }
                fragment.requireView().findViewById<ImageView>(R.id.guide_photo_video).setImageResource(R.drawable.video)

                // Controls are restored only while record_layout is visible, and that layout is
                // hidden in the same step so a repeat stop does not redo it.
                if (fragment.requireView().findViewById<RelativeLayout>(R.id.record_layout).visibility == View.VISIBLE) {
                    fragment.requireView().findViewById<ImageView>(R.id.font_back_switch_iv).visibility = View.VISIBLE
                    fragment.requireView().findViewById<RelativeLayout>(R.id.guide_album01).visibility = View.VISIBLE

                    if (MainApp.senceType == 1 || MainApp.senceType == 2) {
                        fragment.requireView().findViewById<FrameLayout>(R.id.cameraWW).visibility = View.VISIBLE
                        fragment.requireView().findViewById<RelativeLayout>(R.id.btn_palette01).visibility = View.GONE
                        fragment.requireView().findViewById<ImageView>(R.id.center_temp).visibility = View.GONE
                    } else {
                        fragment.requireView().findViewById<FrameLayout>(R.id.cameraWW).visibility = View.GONE
                        fragment.requireView().findViewById<RelativeLayout>(R.id.btn_palette01).visibility = View.VISIBLE
                        fragment.requireView().findViewById<ImageView>(R.id.center_temp).visibility = View.VISIBLE
                    }

                    fragment.requireView().findViewById<RelativeLayout>(R.id.sence01).visibility = View.VISIBLE
                    fragment.requireView().findViewById<RelativeLayout>(R.id.pip01).visibility = View.VISIBLE
                    fragment.requireView().findViewById<ModeSwitchView>(R.id.picture_video_swicth).visibility = View.VISIBLE
                    fragment.requireView().findViewById<RelativeLayout>(R.id.record_layout).visibility = View.GONE
                    fragment.requireView().findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
                    fragment.requireView().findViewById<RelativeLayout>(R.id.topbar).visibility = View.VISIBLE
                    fragment.requireView().findViewById<ImageView>(R.id.guide_photo_video).isClickable = true
                    fragment.requireView().findViewById<ImageView>(R.id.btn_palette).isClickable = true
                    fragment.requireView().findViewById<ModeSwitchView>(R.id.picture_video_swicth).isClickable = true
                    fragment.requireView().findViewById<ImageView>(R.id.home_pip).isClickable = true
                    fragment.requireView().findViewById<ImageView>(R.id.sence).isClickable = true
                    fragment.requireView().findViewById<ImageView>(R.id.btn_adjust).isClickable = true
                }
                // isRecording takes the presenter's stop result, so this value decides which
                // branch the next click takes.
                fragment.isRecording = fragment.presenter.stopVideoRecord()

            }
        } else if (mPhotoVideoType == TYPE_PHOTO) {
            fragment.mModeSwitchView?.setModeImgView(TYPE_PHOTO)
            // isTakeIfrSucc is cleared before the capture starts, so clicks that come before it is
            // set back to true only show the toast.
            if (fragment.isTakeIfrSucc) {
                fragment.apply {
                    isTakeIfrSucc = false
                    // Alarm flags map to a code: high only gives 1, low only 2, both 3, neither 0;
                    // for example isHighAlarm true and isLowAlarm false gives 1.
                    val highLowType = if (isHighAlarm && !isLowAlarm) {
                        1
                    } else if (!isHighAlarm && isLowAlarm) {
                        2
                    } else if (isHighAlarm && isLowAlarm) {
                        3
                    } else
                        0
                    presenter.takeIfrPic(requireView().findViewById(R.id.guide_activity_moved_linear_layout),
                            requireView().findViewById<View>(R.id.analyser_ifr_camera_show),
                            requireView().findViewById<ViewGroup>(R.id.high_low_cursor_mark_show), highLowType)
                    mFlashAnimation.startDisplayAndDismissAnimation()
                    val audioManager = activity!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    // The shutter sound plays only in normal ringer mode, so silent and vibrate
                    // modes stay quiet.
                    if (audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                        mMediaActionSound.play(MediaActionSound.SHUTTER_CLICK)
                    }
                    if (isVisOpen) {
                        // The visible-light capture uses the same flag guard as the infrared one:
                        // it runs only if the visible camera is open and no previous capture is
                        // pending.
                        if (isTakeVisSucc) {
                            isTakeVisSucc = false
                            visSurfaceView.takePicture()
                        }
                    }
                }
            } else {
                Toast.makeText(fragment.activity!!, R.string.is_taking, Toast.LENGTH_SHORT).show()
            }

        }

        // This task runs once, 1000 ms later, after every click in both modes, including a photo
        // click refused with the toast.
        Timer().schedule(PhotoVideoTouchTask(fragment), 1000)
    }
}
