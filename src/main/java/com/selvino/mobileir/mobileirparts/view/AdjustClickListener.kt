/*
 * Handles taps on the adjust button. It swaps the button's icon and sets the popup's seek bar
 * callbacks. Each callback stores the progress on the fragment, saves it through
 * AppSettingsManager and passes the converted value to the presenter. Then it shows the popup at a
 * vertical offset chosen by notch detection. On Huawei notches the popup is anchored to the
 * bottom, measured from screen height minus the fragment's zoom-out height. MIUI notches use video
 * frame height minus the status bar. Every other device uses video frame height minus the adjust
 * bar dimension.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import com.selvino.mobileir.mobileirparts.MainApp
import com.selvino.mobileir.mobileirparts.R
import com.selvino.mobileir.mobileirparts.manager.AppSettingsManager
import com.selvino.mobileir.mobileirparts.utils.ScreenUtils
import com.selvino.mobileir.mobileirparts.utils.judgeNotchUtils
import com.selvino.mobileir.mobileirparts.view.popup.AdjustPrecentPopup

internal class AdjustClickListener(private val fragment: RealTimeVideoFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        // This pressed icon is put back by dismiss() below when the popup closes.
        fragment.requireView().findViewById<ImageView>(R.id.btn_adjust).setImageResource(R.drawable.spread01)
        if (fragment.adjustPrecentPopup != null) {
            // The callbacks are set again on every click. If the popup is null, nothing is wired
            // and nothing is shown.
            fragment.adjustPrecentPopup!!.setSeekBarChangeListener(object : AdjustPrecentPopup.SeekBarChangeListener {
                override fun onBrightnessProgressChanged(seekBar: SeekBar?, progress: Int) {
                    fragment.mBrightnessProgress = progress
                    AppSettingsManager.putBrightnessPrecent(fragment.activity!!, progress)
                    // The raw 0–100 progress is what gets stored. getBrightnessValue converts it
                    // only for the presenter.
                    fragment.presenter.setBrightness(fragment.getBrightnessValue(progress))
                }

                override fun onContrastProgressChanged(seekBar: SeekBar?, progress: Int) {
                    // Every move that lands exactly on 100 requests one frame and raises MainApp's
                    // save flag before the contrast is applied.
                    if (progress == 100) {
                        fragment.presenter.getOnceFrame()
                        MainApp.setIsSaveXData(true)
                    }
                    fragment.mContrastProgress = progress
                    AppSettingsManager.putContrastPrecent(fragment.activity!!, progress)
                    fragment.presenter.setContrast(fragment.getContrastValue(progress))
                }

                override fun dismiss() {
                    fragment.requireView().findViewById<ImageView>(R.id.btn_adjust).setImageResource(R.drawable.spread)
                }
            })
        }

        // Popup position depends on the device's notch type
        if (judgeNotchUtils.hasNotchScreen(fragment.activity)) {
            if (judgeNotchUtils.hasNotchInHuawei(fragment.activity)) {
                if (fragment.adjustPrecentPopup != null)
                    // For example, a 2340-pixel screen with mZoomOutHeight 600 gives an offset of
                    // 1740 from the bottom.
                    fragment.adjustPrecentPopup!!.showAtLocation(fragment.requireView().findViewById<View>(R.id.btn_adjust), Gravity.BOTTOM, 0
                            , ScreenUtils.getScreenHeight(fragment.activity!!) - fragment.mZoomOutHeight)

            } else if (judgeNotchUtils.getInt("ro.miui.notch", fragment.activity) == 1 || judgeNotchUtils.hasNotchInXiaomi(fragment.activity)) {
                // This branch runs when the ro.miui.notch property reads 1 or hasNotchInXiaomi
                // reports a notch.
                if (fragment.adjustPrecentPopup != null)
                    fragment.adjustPrecentPopup!!.showAtLocation(fragment.requireView().findViewById<View>(R.id.btn_adjust), Gravity.TOP, 0
                            , fragment.requireView().findViewById<FrameLayout>(R.id.video_framelayout).height - fragment.getStatusBarHeight())
            } else {
                if (fragment.adjustPrecentPopup != null)
                    // For example, a 900-pixel video frame and a 120-pixel adjust bar place the
                    // popup 780 pixels from the top.
                    fragment.adjustPrecentPopup!!.showAtLocation(fragment.requireView().findViewById<View>(R.id.btn_adjust), Gravity.TOP, 0
                            , fragment.requireView().findViewById<FrameLayout>(R.id.video_framelayout).height - fragment.activity!!.resources.getDimensionPixelSize(R.dimen.adjust_bar_height))
            }
        } else {
            // Devices without a notch use the same offset as the generic notch branch.
            if (fragment.adjustPrecentPopup != null)
                fragment.adjustPrecentPopup!!.showAtLocation(fragment.requireView().findViewById<View>(R.id.btn_adjust), Gravity.TOP, 0
                        , fragment.requireView().findViewById<FrameLayout>(R.id.video_framelayout).height - fragment.activity!!.resources.getDimensionPixelSize(R.dimen.adjust_bar_height))
        }
    }
}
