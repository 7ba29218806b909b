/*
 * Shows a screen-wide popup with two sliders, brightness and contrast, each running from 0 to 100.
 * Each slider has a label that prints its value with a percent sign. The constructor inflates the
 * layout, sets both bars and labels from the starting values, then attaches the bar listeners.
 * Only drags by the user update the stored value, the label and the registered
 * SeekBarChangeListener. The constructor cannot take that listener, so callers set it afterwards;
 * until then every callback goes through a null-safe call and is dropped. Dismissing the popup is
 * passed on to the listener's dismiss.
 */
package com.selvino.mobileir.mobileirparts.view.popup

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView
import com.selvino.mobileir.mobileirparts.R
import com.selvino.mobileir.mobileirparts.utils.ScreenUtils

/**
 * brightnessProgress and contrastProgress start as the values passed in and are then overwritten
 * by each user drag; setContrastText reads contrastProgress back.
 */
class AdjustPrecentPopup(private val ctx: Context, private var brightnessProgress: Int,
                         private var contrastProgress: Int) : PopupWindow(ctx) {

    private var mBrightnessText: TextView? = null
    private var mContrstText: TextView? = null
    private var mBrightnessSeekBar: SeekBar? = null
    private var mBrightnessProgressTextView: TextView? = null
    private var mContrastSeekBar: SeekBar? = null
    private var mContrastProgressTextView: TextView? = null
    private var mSeekBarChangeListener: SeekBarChangeListener? = null

    private var mContentView: View?= null

    /**
     * initView must run first because it fills mContentView and the bar fields that contentView
     * and setListener depend on. Listeners are attached last, so setting the bars' starting
     * progress in initView never reaches them.
     */
    init {
        initView(ctx)
        contentView = mContentView
        width = ScreenUtils.getScreenWidth(ctx)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(BitmapDrawable())
        setListener()
    }

    @SuppressLint("SetTextI18n")
    private fun initView(ctx: Context) {
        mContentView = LayoutInflater.from(ctx).inflate(R.layout.view_custom_precent, null)
        mBrightnessText = mContentView?.findViewById(R.id.brightness_name_textview)
        mContrstText = mContentView?.findViewById(R.id.contrast_name_textview)
        mBrightnessSeekBar = mContentView?.findViewById(R.id.brightness_precent_seekbar)
        mBrightnessProgressTextView = mContentView?.findViewById(R.id.brightness_precent_textview)
        mBrightnessSeekBar?.setMax(100)
        mBrightnessSeekBar?.setProgress(brightnessProgress)
        mBrightnessProgressTextView?.setText(brightnessProgress.toString() + "%")
        mContrastSeekBar = mContentView?.findViewById(R.id.contrast_precent_seekbar)
        mContrastProgressTextView = mContentView?.findViewById(R.id.contrast_precent_textview)
        mContrastSeekBar?.setMax(100)
        mContrastSeekBar?.setProgress(contrastProgress)
        mContrastProgressTextView?.setText(contrastProgress.toString() + "%")
        // On API 19 and later the navigation bar is hidden in sticky immersive mode, so a swipe
        // shows it only briefly.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            mContentView!!.setSystemUiVisibility(View.GONE)
        } else if(Build.VERSION.SDK_INT >= 19) {
            mContentView!!.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }

    private fun setListener() {
        mBrightnessSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            // Progress set from code arrives with fromUser false, so only drags reach the
            // listener. Example: dragging to 37 stores 37, shows "37%" and reports 37.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    brightnessProgress = progress
                    mBrightnessProgressTextView?.setText(brightnessProgress.toString() + "%")
                    mSeekBarChangeListener?.onBrightnessProgressChanged(seekBar, progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        mContrastSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    contrastProgress = progress
                    mContrastProgressTextView?.setText(contrastProgress.toString() + "%")
                    mSeekBarChangeListener?.onContrastProgressChanged(seekBar, progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })

        // Runs on every dismissal, including taps outside the popup, since it is both focusable
        // and outside-touchable.
        setOnDismissListener(object: PopupWindow.OnDismissListener {
            override fun onDismiss() {
                mSeekBarChangeListener?.dismiss()
            }
        })
    }

    /**
     * Moves the bar and label only; the brightnessProgress field keeps its last value and the
     * listener is not called.
     */
    fun setBrightnessProgress(brightnessProgress: Int) {
        mBrightnessSeekBar?.setProgress(brightnessProgress)
        mBrightnessProgressTextView?.setText(brightnessProgress.toString() + "%")
    }

    fun setContrastProgress(contrastProgress: Int) {
        mContrastSeekBar?.setProgress(contrastProgress)
        mContrastProgressTextView?.setText(contrastProgress.toString() + "%")
    }

    fun setBrightnessText() {
        mBrightnessText?.setText(R.string.brightness)
    }

    /**
     * Besides setting the name label, this resets the contrast bar and its label to
     * contrastProgress, which holds the starting value or the latest user drag.
     */
    fun setContrastText() {
        mContrstText?.setText(R.string.contrast)
        mContrastSeekBar?.setProgress(contrastProgress)
        mContrastProgressTextView?.setText(contrastProgress.toString() + "%")
    }

    fun setSeekBarChangeListener(seekBarChangeListener: SeekBarChangeListener) {
        mSeekBarChangeListener = seekBarChangeListener
    }

    /**
     * Implemented by the popup's owner; the reported progress stays within 0 to 100 because each
     * bar's max is set to 100.
     */
    interface SeekBarChangeListener {
        fun onBrightnessProgressChanged(seekBar: SeekBar?, progress: Int)
        fun onContrastProgressChanged(seekBar: SeekBar?, progress: Int)
        fun dismiss()
    }

}
