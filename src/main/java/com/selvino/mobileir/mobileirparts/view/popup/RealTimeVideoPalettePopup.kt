/*
 * Shows the palette strip as a full-width popup whose horizontal RecyclerView is filled by
 * RealTimeVideoPaletteAdapter. Taps, long presses and custom-image touches are forwarded to the
 * ItemClickListener given through setListener. An orientation listener snaps sensor angles to
 * quarter turns and, for upright and upside-down readings, switches the host Activity between
 * portrait and reverse portrait and passes the angle to the adapter. The context must be an
 * Activity, because it is cast to one when the orientation changes.
 */
package com.selvino.mobileir.mobileirparts.view.popup

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.hardware.SensorManager
import android.os.Build
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow

import com.selvino.mobileir.mobileirparts.R
import com.selvino.mobileir.mobileirparts.analyser.adapter.PaletteModel
import com.selvino.mobileir.mobileirparts.other.RecyclerItemClickListener
import com.selvino.mobileir.mobileirparts.utils.ScreenUtils

class RealTimeVideoPalettePopup(private val ctx: Context, paletteList: List<PaletteModel>) : PopupWindow(ctx) {

    private var mContentView: View? = null
    private var mRecyclerView: RecyclerView? = null
    private var mPaletteAdapter: RealTimeVideoPaletteAdapter? = null
    private val paletteList: List<PaletteModel> = paletteList
    /** Log tag. */
    private val TAG = "VideoPalettePopup"

    //itemClickListener
    private var mItemClickListener: ItemClickListener? = null
    private var mOrientationEventListener: OrientationEventListener? = null
    /**
     * Holds 0 for portrait and 2 for reverse portrait, not degrees. Because it starts at 0, an
     * upright first reading changes nothing.
     */
    private var mLastOrientation: Int = 0

    private fun initOrientationEventListener() {
        // Disabling the old listener stops it from receiving sensor updates after it is replaced.
        if (mOrientationEventListener != null) {
            mOrientationEventListener?.disable()
        }
        mOrientationEventListener = object : OrientationEventListener(ctx, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(orientation: Int) {
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return
                }
                var curOrientation = 0
                // Only readings within 10 degrees of a quarter turn count, with exclusive bounds:
                // 355 maps to 0 and 175 maps to 180, while 10, 45 and 350 return without any
                // change.
                if (orientation > 350 || orientation < 10) {
                    curOrientation = 0
                } else if (orientation > 80 && orientation < 100) {
                    curOrientation = 90
                } else if (orientation > 170 && orientation < 190) {
                    curOrientation = 180
                } else if (orientation > 260 && orientation < 280) {
                    curOrientation = 270
                } else {
                    return
                }

                // Only 0 and 180 act, and 90 and 270 fall through unchanged. A switch happens only
                // when the stored state differs. For example, a reading of 175 while
                // mLastOrientation is 0 sets it to 2, requests reverse portrait and tells the
                // adapter 180; later readings near 180 then do nothing.
                if (curOrientation == 0 && mLastOrientation != 0) {
                    mLastOrientation = 0
                    (ctx as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    mPaletteAdapter?.setRotation(0)
                } else if (curOrientation == 180 && mLastOrientation != 2) {
                    mLastOrientation = 2
                    (ctx as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    mPaletteAdapter?.setRotation(180)
                }
            }
        }
    }

    //首次显示接口
    init {
        // This block sits after the property declarations, so paletteList and the listener fields
        // are already initialized when it runs. If it were moved earlier, those initializers would
        // run afterwards and overwrite what it builds.
        initView(ctx)
        this.contentView = mContentView
        this.width = ScreenUtils.getScreenWidth(ctx)
        this.height = WindowManager.LayoutParams.WRAP_CONTENT


        //半透明背景
        this.setBackgroundDrawable(ColorDrawable(ctx.resources.getColor(R.color.black_50_color)))

        // The popup does not take key focus and does not dismiss on touches outside it.
        this.isFocusable = false
        this.isOutsideTouchable = false

        this.setBackgroundDrawable(BitmapDrawable())

        initOrientationEventListener()
        if (mOrientationEventListener!!.canDetectOrientation()) {
            mOrientationEventListener!!.enable()
        }
    }

    private fun initView(ctx: Context) {

        mContentView = LayoutInflater.from(ctx).inflate(R.layout.view_palette_layout, null)
        mRecyclerView = mContentView?.findViewById(R.id.palette_recyclerview)


        mPaletteAdapter = RealTimeVideoPaletteAdapter(paletteList, ctx)

        // A horizontal list lays the tiles side by side across the full-width popup.
        val layoutManager = LinearLayoutManager(ctx)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL

        mRecyclerView?.layoutManager = layoutManager
        mRecyclerView?.adapter = mPaletteAdapter

        //触碰Listener
        mRecyclerView?.addOnItemTouchListener(RecyclerItemClickListener(ctx, mRecyclerView!! ,object :RecyclerItemClickListener.OnItemClickListener{
            override fun onLongItemClick(view: View?, position: Int) {
                mItemClickListener?.onLongItemClick(view,position)
            }

            override fun onItemClick(view: View, position: Int) {
                mItemClickListener?.onItemClick(view,position)
            }
            override fun onPaletteCustomImage(position: Int) {
                if(mItemClickListener != null)  mItemClickListener?.onPaletteCustomImage(position)
            }
        }))


        //隐藏体感假键
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            mContentView!!.systemUiVisibility = View.GONE
        } else if (Build.VERSION.SDK_INT >= 19) {
            // From API 19 the navigation bar is hidden, and the sticky immersive flag lets a swipe
            // show it briefly before it hides again.
            mContentView!!.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY// hide
        }
    }


    /**
     * Never null after construction, since initView runs in the init block.
     */
    val adapter: RealTimeVideoPaletteAdapter get() = mPaletteAdapter!!

    /** The orientation follows the device again while the strip shows, and stops when it closes. */
    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        if (mOrientationEventListener!!.canDetectOrientation()) {
            mOrientationEventListener!!.enable()
        }
        super.showAtLocation(parent, gravity, x, y)
    }

    override fun dismiss() {
        mOrientationEventListener?.disable()
        super.dismiss()
    }

    fun setListener(itemClickListener: ItemClickListener) {
        mItemClickListener = itemClickListener
    }

    /**
     * Popup 选项接口
     */
    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
        fun onLongItemClick(view: View?, position: Int)
        fun onPaletteCustomImage(position: Int)
    }
}
