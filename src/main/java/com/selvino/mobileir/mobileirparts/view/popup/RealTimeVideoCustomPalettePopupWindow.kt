/*
 * Shows a full-screen popup where the user tunes a pseudo-colour palette for a thermal frame by
 * scaling the hue, saturation and brightness of every palette entry with three sliders. Each
 * slider change rebuilds a 256-entry adjusted palette from the bundled base palette. It then
 * re-renders the current Y8/Y16 frame through NativeCore into a small bitmap preview. Drags are
 * recorded in fixed-size history arrays, which the left and right buttons walk for undo and redo,
 * and the centre button returns to the saved or default values. Done writes the adjusted palette
 * to palette.raw and the slider values to shared preferences, then notifies the listener; backing
 * out after user drags asks for confirmation first.
 */
package com.selvino.mobileir.mobileirparts.view.popup

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView
import com.selvino.mobileir.mobileirparts.R
import com.selvino.mobileir.mobileirparts.dialog.DialogAbandonChange
import com.selvino.mobileir.mobileirparts.jni.EqualLine
import com.selvino.mobileir.mobileirparts.jni.NativeCore
import com.selvino.mobileir.mobileirparts.utils.ByteUtils
import com.selvino.mobileir.mobileirparts.utils.FileUtils
import com.selvino.mobileir.mobileirparts.utils.IrUtils
import com.selvino.mobileir.mobileirparts.utils.PaletteChangedUtils
import com.selvino.mobileir.mobileirparts.utils.SDCardUtils
import com.selvino.mobileir.mobileirparts.utils.ScreenUtils
import com.selvino.mobileir.mobileirparts.utils.SharedPrefsUtils
import java.io.File

/**
 * The three frame arguments must be non-null at construction and after every setData call, because
 * each render dereferences them with !!. The popup itself listens to all three sliders.
 */
class RealTimeVideoCustomPalettePopupWindow(private val ctx: Context,
                                            private var mY8Array: ByteArray?,
                                            private var mY16Array: ShortArray?,
                                            private var mEqualLine: EqualLine?) : PopupWindow(ctx),SeekBar.OnSeekBarChangeListener {

    private val TAG = "CustomPalette"

    private val mNativeCore = NativeCore()
    private var mBseekbar: SeekBar? = null
    private var mHseekbar: SeekBar? = null
    private var mSseekbar: SeekBar? = null
    private var mBack: TextView? = null
    private var mFinish: TextView? = null
    private var mBackL: ImageView? = null
    private var mBackC: ImageView? = null
    private var mBackR: ImageView? = null
    private var native_bottom: ImageView? = null
    private var mImageViewFramelayout: LinearLayout? = null
    /**
     * Undo cursor: the history slot matching the values now shown; 0 means there is no earlier
     * state to step back to.
     */
    private var autoTime = 0
    /**
     * Highest slot redo may move the cursor to; onStartTrackingTouch lowers it to the cursor,
     * which discards any redo steps.
     */
    private var count = 0
    /**
     * Slider values are percentages of the base palette's component: 100 leaves it unchanged, and
     * the sliders' maximum of 200 allows up to double.
     */
    private var hue = 100
    private var saturation = 100
    private var lum = 100
    private var mBtextView: TextView? = null
    private var mStextView: TextView? = null
    private var mHtextView: TextView? = null
    private var mContentView: View? = null
    private val userSp = SharedPrefsUtils("com_selvino_mobileir_mobileirparts")

    private var mCustomRealPaletteChangedListener: CustomRealPaletteChangedListener? = null

    private var mBitmap: Bitmap

    private var mImageView: ImageView? = null

    /**
     * Base palette, assigned only in init; mPaletteArray1 holds the adjusted copy that is rendered
     * and saved.
     */
    private var mPaletteArray = IntArray(256)
    private var mPaletteArray1 = IntArray(256)

    private val mCustomPalettePath: String
    private var mIfrCameraWidth = 90
    private var mIfrCameraHeight = 120

    /**
     * Set only by user slider moves; it makes the back button ask before discarding, and resetInit
     * and reset clear it.
     */
    private var isChanged: Boolean = false
    private var abandonDialog: DialogAbandonChange? = null

    // 这个 isPaletteChanged 意思是判断伪彩是否有更改  当修改之后 不重新设置会出现错误颜色
    private var isPaletteChanged = false

    // 记录每次更改的结果用于回撤操作
    private var hueArray = IntArray(100)
    private var saturationArray = IntArray(100)
    private var lumArray = IntArray(100)

    val length = 256
    /**
     * Scratch buffer reused for every palette entry in updateAdjustedPalette.
     */
    val rgb = FloatArray(3)

    // 底部虚拟按键
    private fun getNavBarHeight(): Int {
        val resources = ctx.getResources()
        // Looks up the platform's own dimension resource by name; the result is 0 when the system
        // does not define it.
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
       return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    @SuppressLint("SetTextI18n")
    fun resetInit() {
        // Zeroing both the cursor and the redo limit empties the undo history.
        autoTime = 0
        count = autoTime
        isChanged = false
        // With a saved palette the sliders return to the values stored next to it; otherwise they
        // return to 100, the unchanged base palette.
        if (File(mCustomPalettePath + "palette.raw").exists()) {
            hue = userSp.getIntValue(ctx, "hue", 100)
            saturation = userSp.getIntValue(ctx, "saturation", 100)
            lum = userSp.getIntValue(ctx, "lum", 100)
        } else {
            hue = 100
            saturation = 100
            lum = 100
            mPaletteArray1 = IrUtils.palette2Array(ctx, R.raw.palette2)
        }

        // Programmatic setProgress reaches onProgressChanged with fromUser false, so it syncs the
        // values without marking a change or re-rendering.
        mHseekbar?.setProgress(hue)
        mSseekbar?.setProgress(saturation)
        mBseekbar?.setProgress(lum)

        mBitmap = Bitmap.createBitmap(mIfrCameraWidth, mIfrCameraHeight, Bitmap.Config.ARGB_8888)

        // Rebuilds the adjusted palette from the restored values, so the preview matches the
        // sliders.
        updateAdjustedPalette()

        mNativeCore.convertY8ToImageWithoutResize(mY8Array!!, mY16Array!!, mEqualLine!!, mBitmap, mPaletteArray1)

        mImageView?.setImageBitmap(mBitmap)
    }

    init {
        initView(ctx)
        mCustomPalettePath = SDCardUtils.getCustomPalettePath(1, ctx)
        setContentView(mContentView)
        width = ScreenUtils.getScreenWidth(ctx)
        height = ScreenUtils.getScreenHeight(ctx) + getNavBarHeight()
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(ctx.resources.getColor(R.color.black)))
        // 当自定义文件存在的时候使用自定义文件 不存在使用 palette2
        if (File(mCustomPalettePath + "palette.raw").exists()) {
            mPaletteArray = IrUtils.palette2Array(mCustomPalettePath + "palette.raw")
            hue = userSp.getIntValue(ctx, "hue", 100)
            saturation = userSp.getIntValue(ctx, "saturation", 100)
            lum = userSp.getIntValue(ctx, "lum", 100)
        } else {
            hue = 100
            saturation = 100
            lum = 100
            mPaletteArray = IrUtils.palette2Array(ctx, R.raw.palette2)
        }

        // The base palette is the bundled palette2 in both cases, so slider values saved by save
        // and reapplied to it reproduce the saved palette.
        mPaletteArray = IrUtils.palette2Array(ctx, R.raw.palette2)
        mBitmap = Bitmap.createBitmap(mIfrCameraWidth, mIfrCameraHeight, Bitmap.Config.ARGB_8888)

        // The first preview uses the base palette unadjusted; adjusted colours appear once
        // setData, a slider change or resetInit runs updateAdjustedPalette.
        mNativeCore.convertY8ToImageWithoutResize(mY8Array!!, mY16Array!!, mEqualLine!!, mBitmap, mPaletteArray)
        mImageView?.setImageBitmap(mBitmap)
        // 设置进度条以及 文字显示
        mHseekbar?.setProgress(hue)
        mSseekbar?.setProgress(saturation)
        mBseekbar?.setProgress(lum)
        mHtextView?.text = "$hue"
        mStextView?.text = "$saturation"
        mBtextView?.text = "$lum"
        setListener()
        // 根据不同屏幕 做一个适配
        val params = mImageViewFramelayout?.layoutParams
        // Keeps the preview frame at 3:4, the ratio of the 90x120 bitmap: a 1080-pixel-wide screen
        // gives a 1440-pixel-tall frame.
        params?.width = width
        params?.height = (width / 3f * 4).toInt()
        mImageViewFramelayout?.layoutParams = params
        // getDimensionPixelSize gives pixels, so the bottom spacer shows only for a navigation bar
        // taller than 12 pixels.
        if(getNavBarHeight() > 12){
            native_bottom?.visibility = View.VISIBLE
        } else {
            native_bottom?.visibility = View.GONE
        }
    }

    /**
     * Replaces the frame shown. Until a slider move, undo or redo has run paletteChanged, the
     * adjusted palette is recomputed from the current values on each frame; after that,
     * mPaletteArray1 is reused as last built.
     */
    fun setData(y8Array: ByteArray?, y16Array: ShortArray?, equalLine: EqualLine?) {
        this.mY8Array = y8Array
        this.mY16Array = y16Array
        this.mEqualLine = equalLine

        if(!isPaletteChanged){
            updateAdjustedPalette()
        }
        mNativeCore.convertY8ToImageWithoutResize(mY8Array!!, mY16Array!!, mEqualLine!!, mBitmap, mPaletteArray1)
        mImageView?.setImageBitmap(mBitmap)
    }

    /**
     * Clears only the unsaved-change state and greys the done label; the values and the history
     * stay as they are.
     */
    fun reset(){
        isChanged = false
        mFinish?.setTextColor(ctx.resources.getColor(R.color.setting_text_clore))
    }

    /**
     * 更新 mpaletteArray1
     */
    private fun updateAdjustedPalette(){
        // Starts from a fresh copy of the base palette, so adjustments never pile up across calls.
        // Each HSB component is scaled by its value over 100: lum 50 halves brightness, saturation
        // 200 doubles it, and alpha is forced to 255.
        System.arraycopy(mPaletteArray, 0, mPaletteArray1, 0, mPaletteArray.size)
        for (i in mPaletteArray.indices) {
            rgb[0] = Color.red(mPaletteArray1[i]).toFloat()
            rgb[1] = Color.green(mPaletteArray1[i]).toFloat()
            rgb[2] = Color.blue(mPaletteArray1[i]).toFloat()
            var hsb = PaletteChangedUtils.rgb2hsb(rgb)
            hsb[0] = hue.toFloat() / 100f * hsb[0]
            hsb[1] = saturation.toFloat() / 100f * hsb[1]
            hsb[2] = lum.toFloat() / 100f * hsb[2]
            mPaletteArray1[i] = Color.argb(255, PaletteChangedUtils.hsb2rgb(hsb)!![0], PaletteChangedUtils.hsb2rgb(hsb)!![1], PaletteChangedUtils.hsb2rgb(hsb)!![2])
        }
    }

    private fun initView(ctx: Context) {
        // Sliders get this listener before their range and initial progress are set, so those
        // setProgress calls already pass through onProgressChanged with fromUser false.
        mContentView = LayoutInflater.from(ctx).inflate(R.layout.custom_palette, null)
        mBack = mContentView?.findViewById<TextView>(R.id.custom_palette_back)
        mBackL = mContentView?.findViewById<ImageView>(R.id.palette_backl)
        mBackC = mContentView?.findViewById<ImageView>(R.id.palette_backc)
        mBackR = mContentView?.findViewById<ImageView>(R.id.palette_backr)
        mFinish = mContentView?.findViewById<TextView>(R.id.custom_done)
        mImageView = mContentView?.findViewById<ImageView>(R.id.custom_imageview)
        mImageViewFramelayout = mContentView?.findViewById<LinearLayout>(R.id.custom_imageview_frame_layout)
        native_bottom = mContentView?.findViewById(R.id.native_bottom)
        mHseekbar = mContentView?.findViewById<SeekBar>(R.id.seekbarH)
        mHseekbar?.setOnSeekBarChangeListener(this)
        mSseekbar = mContentView?.findViewById<SeekBar>(R.id.seekbarS)
        mSseekbar?.setOnSeekBarChangeListener(this)
        mBseekbar = mContentView?.findViewById<SeekBar>(R.id.seekbarB)
        mBseekbar?.setOnSeekBarChangeListener(this)
        mHtextView = mContentView?.findViewById<TextView>(R.id.HtextView)
        mStextView = mContentView?.findViewById<TextView>(R.id.StextView)
        mBtextView = mContentView?.findViewById<TextView>(R.id.BtextView)
        mHseekbar?.max = 200
        mHseekbar?.progress = hue
        mSseekbar?.max = 200
        mSseekbar?.progress = saturation
        mBseekbar?.max = 200
        mBseekbar?.progress = lum
        abandonDialog = DialogAbandonChange(ctx.resources.getString(R.string.abandon_change), R.layout.dialog_abandon_change, ctx)

    }

    private fun setListener() {
        mBack?.setOnClickListener(object : View.OnClickListener {
            @SuppressLint("SetTextI18n")
            override fun onClick(v: View?) {
                // After user drags, the abandon dialog appears; confirming restores the saved or
                // default state via resetInit before notifying the listener, and cancelling only
                // dismisses the dialog.
                if (isChanged) {
                    abandonDialog?.show(object : DialogAbandonChange.DialogNormalClickListener {
                        override fun onDialogNormalOkBtnClick() {
                            abandonDialog?.dismiss()
                            resetInit()
                            mCustomRealPaletteChangedListener?.onCustomRealPaletteChanged()
                        }

                        override fun onDialogNormalCancelBtnClick() {
                            abandonDialog?.dismiss()
                        }
                    })
                } else {
                    mCustomRealPaletteChangedListener?.onCustomRealPaletteChanged()
                }

            }
        })
        mBackL?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Steps the cursor back one slot and applies that snapshot; paletteChanged is
                // called explicitly because setProgress does not re-render. For example, after one
                // drag of hue from 100 to 150, slot 0 holds 100, slot 1 holds 150 and autoTime is
                // 1, so undo restores 100 and greys done.
                if (autoTime > 0) {
                    autoTime--
                    hue = hueArray[autoTime]
                    saturation = saturationArray[autoTime]
                    lum = lumArray[autoTime]
                    mHseekbar?.setProgress(hue)
                    mSseekbar?.setProgress(saturation)
                    mBseekbar?.setProgress(lum)
                    paletteChanged()
                    if (autoTime <= 0) {
                        mFinish?.setTextColor(ctx.resources.getColor(R.color.setting_text_clore))
                    } else {
                        mFinish?.setTextColor(ctx.resources.getColor(R.color.mi_yellow))
                    }
                }
            }
        })
        mBackR?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Redo goes only up to count, the last slot a drag wrote; in the example above it
                // moves autoTime from 0 to 1 and restores 150.
                if (autoTime < count) {
                    autoTime++
                    hue = hueArray[autoTime]
                    saturation = saturationArray[autoTime]
                    lum = lumArray[autoTime]
                    mHseekbar?.setProgress(hue)
                    mSseekbar?.setProgress(saturation)
                    mBseekbar?.setProgress(lum)
                    mFinish?.setTextColor(ctx.resources.getColor(R.color.mi_yellow))
                    paletteChanged()
                }
            }
        })
        mBackC?.setOnClickListener(object : View.OnClickListener {
            @SuppressLint("SetTextI18n")
            override fun onClick(v: View?) {
                // Returns to the saved or default values and empties the undo history.
                resetInit()
            }
        })
        mFinish?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Saving first means palette.raw and the preferences are written before the
                // listener runs.
                save()
                if(mCustomRealPaletteChangedListener != null){
                    mCustomRealPaletteChangedListener!!.onCustomRealPaletteChanged()
                }

            }
        })
    }

    /**
     * Every progress change updates the matching value, but only user moves mark a change,
     * highlight done and re-render, which happens on each tick of a drag.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        val id = seekBar?.id
        when (id) {
            R.id.seekbarH -> {
                hue = progress
            }
            R.id.seekbarS -> {
                saturation = progress
            }
            R.id.seekbarB -> {
                lum = progress
            }
            else -> {
            }
        }
        if (fromUser) {
            isChanged = true
            mFinish?.setTextColor(ctx.resources.getColor(R.color.mi_yellow))
            paletteChanged()
        }
    }

    /**
     * Before a drag starts, the current values go into slot autoTime and the cursor advances.
     * Setting count = autoTime drops any redo entries beyond this point. Once all 100 slots are
     * used, the cursor stays on the last one, which each further drag overwrites.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        if (autoTime < 99) {
            hueArray[autoTime] = hue
            saturationArray[autoTime] = saturation
            lumArray[autoTime] = lum
            autoTime++
            count = autoTime
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Stores the values reached by the drag in the cursor slot, so redo can return to them;
        // the bound keeps the write inside the 100-slot arrays.
        if (autoTime < 100) {
            hueArray[autoTime] = hue
            saturationArray[autoTime] = saturation
            lumArray[autoTime] = lum
        }
    }

    @SuppressLint("SetTextI18n")
    private fun paletteChanged() {
        isPaletteChanged = true
        mHtextView?.text = "$hue"
        mStextView?.text = "$saturation"
        mBtextView?.text = "$lum"
        updateAdjustedPalette()
        mNativeCore.convertY8ToImageWithoutResize(mY8Array!!, mY16Array!!, mEqualLine!!, mBitmap, mPaletteArray1)
        mImageView?.setImageBitmap(mBitmap)
    }


    private fun save() {
        // Writes the adjusted palette, not the base one; the slider values go to preferences so a
        // later init or resetInit can put the sliders back where this palette was made.
        val buf = ByteUtils.intArray2ByteArray(mPaletteArray1)
        FileUtils.saveFile(buf, "$mCustomPalettePath" + "palette.raw", false)

        userSp.putIntValue(ctx, "hue", hue)
        userSp.putIntValue(ctx, "saturation", saturation)
        userSp.putIntValue(ctx, "lum", lum)
    }


    /**
     * Public overload of the private setListener; it registers the callback that back and done
     * invoke.
     */
    fun setListener(listener: CustomRealPaletteChangedListener) {
        mCustomRealPaletteChangedListener = listener
    }


    /**
     * Invoked on back without user drags, after confirming the abandon dialog, or after done has
     * saved.
     */
    interface CustomRealPaletteChangedListener {
        fun onCustomRealPaletteChanged()
    }
}
