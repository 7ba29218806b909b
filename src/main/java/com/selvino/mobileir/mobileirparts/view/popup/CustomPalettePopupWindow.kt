/*
 * Shows a full-screen popup where three seekbars scale a 256-color thermal palette's hue,
 * saturation and brightness, with a live preview of one Y16 frame. Each user drag runs
 * paletteChanged, which rebuilds mAdjustedPaletteArray from the base palette in adjustPalette and
 * has NativeCore redraw the bitmap with the current mapping values. Seekbar touches record values
 * in 100-slot history arrays, which the left and right buttons walk through for undo and redo. The
 * center button, and an accepted abandon dialog, run resetInit to restore the saved state. Finish
 * writes the adjusted palette to path, stores the three values in shared preferences under keys
 * ending in ifrRawName, and notifies the listener.
 */
package com.selvino.mobileir.mobileirparts.view.popup

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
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
 * The popup is itself the change listener for all three seekbars, so each callback tells them
 * apart by view id or treats them alike.
 */
class CustomPalettePopupWindow : PopupWindow, SeekBar.OnSeekBarChangeListener {
    private val TAG: String = "CustomPalette"

    private lateinit var mBitmap: Bitmap
    private var mContentView: View? = null
    private var mImageView: ImageView? = null
    private var mImageViewFramelayout: LinearLayout? = null
    private var native_bottom: ImageView? = null
    private var mHseekbar: SeekBar? = null
    private var mSseekbar: SeekBar? = null
    private var mBseekbar: SeekBar? = null
    private var mHtextView: TextView? = null
    private var mBack: TextView? = null
    private var mBackL: ImageView? = null
    private var mBackC: ImageView? = null
    private var mBackR: ImageView? = null
    private var mFinish: TextView? = null
    private var mStextView: TextView? = null
    private var mBtextView: TextView? = null
    /**
     * historyIndex is the current slot in the history arrays; count is the highest slot redo may
     * reach.
     */
    private var historyIndex: Int = 0
    private var count: Int = 0
    private var equalLine: EqualLine
    /**
     * These mapping values go unchanged to every imageY16ToBitmap call. Only the second
     * constructor or setMapping replaces the defaults of 0, 0 and true.
     */
    private var dimmingMaxY16: Short = 0
    private var dimmingMinY16: Short = 0
    private var isAutoMapping: Boolean = true

    /**
     * Percent factors applied in adjustPalette. 100 leaves a channel as it is, and the seekbar
     * maximum of 200 allows up to double.
     */
    private var hue = 100
    private var saturation = 100
    private var lum = 100
    /**
     * Base palette of 256 color ints. adjustPalette never changes it; its results go into
     * mAdjustedPaletteArray.
     */
    private var mPaletteArray = IntArray(256)
    private var mAdjustedPaletteArray = IntArray(256)
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        when (seekBar?.id) {
            R.id.seekbarH -> {
                hue = progress
            }
            R.id.seekbarS -> {
                saturation = progress
            }
            R.id.seekbarB -> {
                lum = progress
            }
        }
        // Progress set from code (undo, redo, resetInit, constructor) still updates the fields
        // above, but only a user drag marks the palette as changed, highlights Finish and redraws.
        if (fromUser) {
            isChanged = true
            mFinish?.setTextColor(ctx.resources.getColor(R.color.mi_yellow))
            paletteChanged()
        }
    }

    /**
     * Records the state before a drag at the current history slot and moves forward. count becomes
     * the redo limit, so starting a new drag drops any steps that were undone. historyIndex stops at
     * 99, the last slot of the 100-entry history arrays, so redo never reads past them.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        if (historyIndex < 99) {
            hueArray[historyIndex] = hue
            saturationArray[historyIndex] = saturation
            lumArray[historyIndex] = lum
            count = ++historyIndex
        }

    }

    /**
     * onStartTrackingTouch has already advanced historyIndex, so this writes the after-drag values
     * into the next slot for redo. Example: a first drag stores the old values at 0, sets index
     * and count to 1, then stores the new values at 1. Once index is 99, each drag only overwrites
     * slot 99.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        if (historyIndex < 100) {
            hueArray[historyIndex] = hue
            saturationArray[historyIndex] = saturation
            lumArray[historyIndex] = lum
        }
    }

    /**
     * Preference keys are "hue", "saturation" and "lum" followed by ifrRawName, so each raw name
     * keeps its own settings.
     */
    private val userSp = SharedPrefsUtils("com_selvino_mobileir_mobileirparts")
    private val ctx: Context
    private val nativeCore: NativeCore
    private var y16Arrays: ShortArray
    private var path: String
    private val mCustomPalettePath: String
    /**
     * The preview bitmap is three times these sizes, 270 by 360, which matches the scale 3f passed
     * to imageY16ToBitmap.
     */
    private var mIfrCameraWidth = 90
    private var mIfrCameraHeight = 120
    internal var mCustomPaletteChangedListener: CustomPaletteChangedListener? = null
    /**
     * Set by user drags and cleared by reset and resetInit. isChangedPalette and the back button
     * read it with !!.
     */
    internal var isChanged: Boolean? = false
    /**
     * Set on the first paletteChanged and never cleared in this class. setMapping reads it to
     * decide whether the adjusted palette must be built first.
     */
    private var isPaletteChanged: Boolean? = false
    internal var abandonDialog: DialogAbandonChange? = null

    /**
     * Undo and redo history of the three settings, indexed by historyIndex.
     */
    private var hueArray = IntArray(100)
    private var saturationArray = IntArray(100)
    private var lumArray = IntArray(100)
    private var ifrRawName: String = ""

    /**
     * Scratch buffer reused for every palette entry in adjustPalette.
     */
    private val rgb = FloatArray(3)

    constructor(ctx: Context,
                nativeCore: NativeCore,
                path: String,  // 配置文件的路径
                y16Arrays: ShortArray,  // y16
                ifrRawName: String  // 保存配置文件的标志
    ) : super(ctx) {
        this.ctx = ctx
        this.nativeCore = nativeCore
        this.path = path
        this.y16Arrays = y16Arrays
        this.ifrRawName = ifrRawName

        equalLine = EqualLine()
        // initView must run first, because contentView, the seekbars and the image frame below all
        // use the views it finds.
        initView(ctx)
        mCustomPalettePath = SDCardUtils.getCustomPalettePath(1, ctx)

        contentView = mContentView
        //设置宽度
        this.width = ScreenUtils.getScreenWidth(ctx)
        //设置高度
        this.height = ScreenUtils.getScreenHeight(ctx) + getNavBarHeight()

        //设置PopupWindow是否能响应外部及点击事件
        this.isFocusable = true
        this.isOutsideTouchable = true
        //设置PopupWindow的背景
        this.setBackgroundDrawable(ColorDrawable(ctx.resources.getColor(R.color.black)))
        // 生成 Bitmap
        mBitmap = Bitmap.createBitmap((3f * mIfrCameraWidth).toInt(), (3f * mIfrCameraHeight).toInt(), Bitmap.Config.ARGB_8888)

        //判断是否存在配置文件，如果存在拿出上一次保存的数据
        val file = File(path)
        // The palette file at path counts as the sign of an earlier save. Without it, all three
        // factors start at 100, the identity.
        if (file.exists()) {
            hue = userSp.getIntValue(ctx, "hue$ifrRawName", 100)
            saturation = userSp.getIntValue(ctx, "saturation$ifrRawName", 100)
            lum = userSp.getIntValue(ctx, "lum$ifrRawName", 100)
        } else {
            hue = 100
            saturation = 100
            lum = 100
        }

        /*×××××××××××××××初始化调色板画面*××××××××××××××*/
        mPaletteArray = IrUtils.palette2Array(ctx, R.raw.palette2)
        // This first frame uses the base palette and the default mapping. The saved hue,
        // saturation and lum only affect the preview once adjustPalette runs.
        nativeCore.imageY16ToBitmap(y16Arrays, 3f, mBitmap, equalLine, dimmingMaxY16, dimmingMinY16, isAutoMapping, mPaletteArray)
        mImageView?.setImageBitmap(mBitmap)

        /*×××××××××××××××初始化调色板画面*××××××××××××××*/
        mHseekbar?.progress = hue
        mSseekbar?.progress = saturation
        mBseekbar?.progress = lum
        mHtextView?.text = hue.toString()
        mStextView?.text = saturation.toString()
        mBtextView?.text = lum.toString()

        setListener()
        // The preview frame fills the width with a 3:4 shape. For example, width 1080 gives height
        // 1440, the same ratio as the 270 by 360 bitmap.
        var layoutParams = mImageViewFramelayout?.layoutParams
        layoutParams?.width = width
        layoutParams?.height = (width / 3f * 4).toInt()
        mImageViewFramelayout?.layoutParams = layoutParams
        // The spacer view is shown only when the system reports a navigation bar taller than 12
        // px.
        if (getNavBarHeight() > 12) {   // around 12px
            native_bottom?.visibility = View.VISIBLE
        } else {
            native_bottom?.visibility = View.GONE
        }
    }

    /**
     * The primary constructor has already drawn the first frame with the default mapping. The
     * values set here are used only from the next redraw.
     */
    constructor(ctx: Context,
                nativeCore: NativeCore,
                path: String,
                y16Arrays: ShortArray,
                ifrRawName: String,
                equalLine: EqualLine,
                dimmingMaxY16: Short,
                dimmingMinY16: Short,
                isAutoMapping: Boolean) : this(ctx, nativeCore, path, y16Arrays, ifrRawName) {
        this.equalLine = equalLine
        this.dimmingMaxY16 = dimmingMaxY16
        this.dimmingMinY16 = dimmingMinY16
        this.isAutoMapping = isAutoMapping
    }

    /**
     * Reads the platform dimen navigation_bar_height and returns 0 when that resource id is not
     * found.
     */
    private fun getNavBarHeight(): Int {
        var navigationBarHeight = 0
        val rs = ctx.resources
        val id = rs.getIdentifier("navigation_bar_height", "dimen", "android")
        if (id > 0) {
            navigationBarHeight = rs.getDimensionPixelSize(id)
        }
        return navigationBarHeight
    }

    /**
     * Clears undo history and the changed flag, then restores the saved values, or the defaults
     * and the base palette when no file exists. It redraws with those values into a newly
     * allocated bitmap.
     */
    internal fun resetInit() {
        historyIndex = 0
        count = historyIndex
        isChanged = false
        //判断是不是首次使用
        val file = File(path)
        if (file.exists()) {
            //取出保存的配置
            hue = userSp.getIntValue(ctx, "hue$ifrRawName", 100)
            saturation = userSp.getIntValue(ctx, "saturation$ifrRawName", 100)
            lum = userSp.getIntValue(ctx, "lum$ifrRawName", 100)
        } else {
            hue = 100
            saturation = 100
            lum = 100
            /****************初始化调色板画面********************/
            mPaletteArray = IrUtils.palette2Array(ctx, R.raw.palette2)
            /****************初始化调色板画面********************/
        }
        // This must run before the redraw below, or the preview would use the palette from before
        // the reset.
        adjustPalette()
        mHseekbar?.progress = hue
        mSseekbar?.progress = saturation
        mBseekbar?.progress = lum
        mHtextView?.text = hue.toString()
        mStextView?.text = saturation.toString()
        mBtextView?.text = lum.toString()
        /**
         * 生成 bitmap
         */
        mBitmap = Bitmap.createBitmap((3f * mIfrCameraWidth).toInt(), (3f * mIfrCameraHeight).toInt(), Bitmap.Config.ARGB_8888)
        nativeCore.imageY16ToBitmap(y16Arrays, 3f, mBitmap, equalLine, dimmingMaxY16, dimmingMinY16, isAutoMapping, mAdjustedPaletteArray)
        mImageView?.setImageBitmap(mBitmap)
    }

    /**
     * Lets the caller change the temperature mapping while the popup is open. The preview is
     * redrawn right away with the current adjusted palette.
     */
    fun setMapping(equalLine: EqualLine, dimmingMaxY16: Short, dimmingMinY16: Short, isAutoMapping: Boolean) {
        this.equalLine = equalLine
        this.dimmingMaxY16 = dimmingMaxY16
        this.dimmingMinY16 = dimmingMinY16
        this.isAutoMapping = isAutoMapping
        // Until the user has moved a seekbar, mAdjustedPaletteArray may still be all zeros, so it is
        // built here before rendering.
        if (!isPaletteChanged!!) {
            adjustPalette()
        }
        nativeCore.imageY16ToBitmap(y16Arrays, 3f, mBitmap, equalLine, dimmingMaxY16, dimmingMinY16, isAutoMapping, mAdjustedPaletteArray)
        mImageView?.setImageBitmap(mBitmap)
    }

    /**
     * 重置修改状态
     */
    fun reset() {
        // Only the flag and the Finish color are reset. The hue, saturation, lum and history stay
        // as they are.
        isChanged = false
        mFinish?.setTextColor(ctx.resources.getColor(R.color.setting_text_clore))
    }

    /**
     * 按色相、饱和度、亮度调整调色板
     */
    private fun adjustPalette() {
        // Each entry is converted to HSB, each component is multiplied by its factor over 100, and
        // the result is converted back with alpha forced to 255. Example: saturation 50 halves
        // every entry's saturation, and lum 0 scales brightness to 0.
        System.arraycopy(mPaletteArray, 0, mAdjustedPaletteArray, 0, mPaletteArray.size)
        for (i in mPaletteArray.indices) {
            rgb[0] = Color.red(mAdjustedPaletteArray[i]).toFloat()
            rgb[1] = Color.green(mAdjustedPaletteArray[i]).toFloat()
            rgb[2] = Color.blue(mAdjustedPaletteArray[i]).toFloat()
            var hsb: FloatArray = PaletteChangedUtils.rgb2hsb(rgb)
            hsb[0] = (hsb[0] * (hue / 100f))
            hsb[1] = (hsb[1] * (saturation / 100f))
            hsb[2] = (hsb[2] * (lum / 100f))
            // hsb2rgb is called three times with the same input, once per channel.
            val red = PaletteChangedUtils.hsb2rgb(hsb)[0]
            val green = PaletteChangedUtils.hsb2rgb(hsb)[1]
            val blue = PaletteChangedUtils.hsb2rgb(hsb)[2]
            mAdjustedPaletteArray[i] = Color.argb(255, red, green, blue)
        }
    }

    private fun initView(ctx: Context) {
        val layoutInflater = LayoutInflater.from(ctx)
        mContentView = layoutInflater.inflate(R.layout.custom_palette, null)
        mBack = mContentView?.findViewById(R.id.custom_palette_back) as TextView
        mBackL = mContentView?.findViewById(R.id.palette_backl) as ImageView
        mBackC = mContentView?.findViewById(R.id.palette_backc) as ImageView
        mBackR = mContentView?.findViewById(R.id.palette_backr) as ImageView
        mFinish = mContentView?.findViewById(R.id.custom_done) as TextView
        mImageView = mContentView?.findViewById(R.id.custom_imageview) as ImageView
        mImageViewFramelayout = mContentView?.findViewById(R.id.custom_imageview_frame_layout) as LinearLayout
        native_bottom = mContentView?.findViewById(R.id.native_bottom) as ImageView?

        mHseekbar = mContentView?.findViewById(R.id.seekbarH) as SeekBar
        mHseekbar?.setOnSeekBarChangeListener(this)
        mSseekbar = mContentView?.findViewById(R.id.seekbarS) as SeekBar
        mSseekbar?.setOnSeekBarChangeListener(this)
        mBseekbar = mContentView?.findViewById(R.id.seekbarB) as SeekBar
        mBseekbar?.setOnSeekBarChangeListener(this)

        mHtextView = mContentView?.findViewById(R.id.HtextView) as TextView
        mStextView = mContentView?.findViewById(R.id.StextView) as TextView
        mBtextView = mContentView?.findViewById(R.id.BtextView) as TextView


        // A range of 0 to 200 means the midpoint, 100, leaves the palette unchanged.
        mHseekbar?.max = 200
        mHseekbar?.progress = hue

        mSseekbar?.max = 200
        mSseekbar?.progress = saturation

        mBseekbar?.max = 200
        mBseekbar?.progress = lum

        abandonDialog = DialogAbandonChange(ctx.resources.getString(R.string.abandon_change), R.layout.dialog_abandon_change, ctx)
        // From API 19 the content view asks for sticky immersive mode with the navigation bar
        // hidden.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            // lower api
            mContentView!!.systemUiVisibility = View.GONE
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            mContentView!!.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
    }

    private fun setListener() {
        // Back with unsaved changes asks for confirmation first. OK restores the saved state
        // through resetInit, then notifies. Cancel leaves everything as it is. With no changes,
        // back just notifies.
        mBack?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (isChanged!!) {
                    abandonDialog?.show(object : DialogAbandonChange.DialogNormalClickListener {
                        override fun onDialogNormalOkBtnClick() {
                            abandonDialog?.dismiss()
                            resetInit()
                            mCustomPaletteChangedListener?.onCustomPaletteChanged()
                        }

                        override fun onDialogNormalCancelBtnClick() {
                            abandonDialog?.dismiss()
                        }
                    })
                } else {
                    mCustomPaletteChangedListener?.onCustomPaletteChanged()
                }

            }

        })
        // Undo: steps back one slot, loads its values and redraws. Finish stays highlighted unless
        // the first slot, the pre-edit state, is reached. Example: index 2 becomes 1 and loads the
        // values stored at slot 1.
        mBackL?.setOnClickListener(object : View.OnClickListener {    //左

            override fun onClick(v: View) {
                if (historyIndex > 0) {
                    historyIndex--
                    hue = hueArray[historyIndex]
                    saturation = saturationArray[historyIndex]
                    lum = lumArray[historyIndex]
                    mHseekbar?.progress = hue
                    mSseekbar?.progress = saturation
                    mBseekbar?.progress = lum
                    paletteChanged()
                    if (historyIndex > 0) {
                        mFinish?.setTextColor(ctx.resources.getColor(R.color.mi_yellow))
                    } else {
                        mFinish?.setTextColor(ctx.resources.getColor(R.color.setting_text_clore))
                    }
                }
            }

        })

        // Redo: steps forward only up to count, the slot of the latest drag. A new drag after
        // undoing resets count to the new index.
        mBackR?.setOnClickListener(object : View.OnClickListener {       //右

            override fun onClick(v: View) {
                if (historyIndex < count) {
                    historyIndex++
                    hue = hueArray[historyIndex]
                    saturation = saturationArray[historyIndex]
                    lum = lumArray[historyIndex]
                    mHseekbar?.progress = hue
                    mSseekbar?.progress = saturation
                    mBseekbar?.progress = lum
                    mFinish?.setTextColor(ctx.resources.getColor(R.color.mi_yellow))
                    paletteChanged()

                }
            }

        })
        // Center: discards the session and returns to the saved or default values, with no
        // confirmation.
        mBackC?.setOnClickListener(object : View.OnClickListener {    //中

            override fun onClick(v: View?) {
                resetInit()
            }

        })
        // Finish saves before notifying, so the listener can read the new file and
        // getPaletteArray.
        mFinish?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                save()
                mCustomPaletteChangedListener?.onCustomPaletteChanged()
            }
        })

    }


    /**
     * Used for user drags, undo and redo. It refreshes the three number labels, rebuilds the
     * adjusted palette and redraws the preview.
     */
    @SuppressLint("NewApi")
    private fun paletteChanged() {
        isPaletteChanged = true
        mHtextView?.text = hue.toString()
        mStextView?.text = saturation.toString()
        mBtextView?.text = lum.toString()

        adjustPalette()

        nativeCore.imageY16ToBitmap(y16Arrays, 3f, mBitmap, equalLine, dimmingMaxY16, dimmingMinY16, isAutoMapping, mAdjustedPaletteArray)
        mImageView?.setImageBitmap(mBitmap)
    }

    /**
     * Returns the live array, not a copy. adjustPalette writes into this same array, so later
     * edits change what the caller holds.
     */
    fun getPaletteArray(): IntArray {
        return mAdjustedPaletteArray
    }

    fun isChangedPalette(): Boolean {
        return isChanged!!
    }

    /**
     * 保存调色板
     */
    private fun save() {
        // The adjusted palette is written as bytes to path, so that file exists for later
        // constructor and resetInit calls, which then read these preference values.
        val bytes = ByteUtils.intArray2ByteArray(mAdjustedPaletteArray)
        FileUtils.saveFile(bytes, path, false)
        userSp.putIntValue(ctx, "hue$ifrRawName", hue)
        userSp.putIntValue(ctx, "saturation$ifrRawName", saturation)
        userSp.putIntValue(ctx, "lum$ifrRawName", lum)
    }

    /**
     * 调色板发生变化的监听事件
     */
    interface CustomPaletteChangedListener {
        /**
         * Called after Finish saves, and when back is pressed, directly or after the abandon
         * dialog is accepted.
         */
        fun onCustomPaletteChanged()
    }

    /**
     * 设置监听器
     */
    fun setListener(listener: CustomPaletteChangedListener) {
        this.mCustomPaletteChangedListener = listener
    }
}
