/*
 * Draws bitmap frames onto the view's own transparent surface, outlines up to five red boxes when
 * either detection flag is set, and reports device rotation to MainApp as a rotate type. Both
 * constructors run init, which registers the view as its holder's callback and prepares the paints
 * and the identity-scale matrix. surfaceCreated marks the surface ready, starts the orientation
 * listener and then notifies the registered callback. doDraw paints only while the surface is
 * ready and not locked. doDraw and surfaceDestroyed both synchronize on the view, so the ready
 * flag cannot drop while a frame is being drawn.
 */
package com.selvino.mobileir.mobileirparts.view.widget

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.hardware.SensorManager
import android.util.AttributeSet
import android.util.Log
import android.view.OrientationEventListener
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView

import com.selvino.mobileir.mobileirparts.MainApp

class IrSurfaceView : SurfaceView, SurfaceHolder.Callback {
    private val mCtx: Context
    private var mHolder: SurfaceHolder? = null
    private var mMatrix: Matrix? = null
    private var p: Paint? = null
    private var p1: Paint? = null
    /**
     * Receives the nine values of mMatrix each time scale rebuilds it.
     */
    private val mBeforeRotateMatrixValues = FloatArray(9)
    private var mOrientationEventListener: OrientationEventListener? = null
    /**
     * Holds 0 or 2 as set by the listener, so MainApp is updated only when the snapped orientation
     * changes; it starts at 0, so an upright first reading makes no call.
     */
    private var mLastOrientation: Int = 0
    /**
     * True from surfaceCreated until surfaceDestroyed; volatile because doDraw reads it from the
     * drawing thread.
     */
    @Volatile private var isPrepare: Boolean = false
    @Volatile private var isLockImage: Boolean = false
    private var mCanvas: Canvas? = null
    private var callback: IfrCamOpenOverCallback? = null

    constructor(context: Context): super(context){
        mCtx = context
        init()
    }

    constructor(context: Context, attrs: AttributeSet):super(context, attrs){
        mCtx = context
        init()
    }

    private fun initOrientationEventListener() {
        // stop a listener left over from an earlier surface before replacing it
        mOrientationEventListener?.disable()
        // Readings within 10 degrees of 0, 90, 180 or 270 snap to that angle, and the rest are
        // ignored; the bounds are exclusive, so 10 and 350 are both dropped. Only 0 and 180 reach
        // MainApp: for example, a reading of 175 snaps to 180 and, unless mLastOrientation is
        // already 2, sets rotate type 3.
        mOrientationEventListener = object : OrientationEventListener(mCtx,
                SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(orientation: Int) {
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return
                }

                var rotation = 0

                if (orientation > 350 || orientation < 10) {
                    rotation = 0
                } else if (orientation > 80 && orientation < 100) {
                    rotation = 90
                } else if (orientation > 170 && orientation < 190) {
                    rotation = 180
                } else if (orientation > 260 && orientation < 280) {
                    rotation = 270
                } else {
                    return
                }

                // Snapped 90 and 270 fall through both branches and change nothing.
                if (rotation == 0 && mLastOrientation != 0) {
                    mLastOrientation = 0
                    MainApp.setRotateDegree(1)
                    Log.d(TAG, "orientation = rotateType = 1")
                } else if (rotation == 180 && mLastOrientation != 2) {
                    mLastOrientation = 2
                    MainApp.setRotateDegree(3)
                    Log.d(TAG, "orientation = rotateType = 3")
                }
            }
        }
    }

    private fun rotateIrSurfaceView() {
        // mCtx must be an Activity, or this cast throws ClassCastException; ROTATION_90 and
        // ROTATION_270 leave the rotate type unchanged.
        val rotation = (mCtx as Activity).windowManager.defaultDisplay.rotation
        when (rotation) {

            Surface.ROTATION_0 ->{
                MainApp.setRotateDegree(1)
                Log.d(TAG, "init = rotateType = 1")
            }
            Surface.ROTATION_180 -> {
                MainApp.setRotateDegree(3)
                Log.d(TAG, "init = rotateType = 3")
            }
        }
    }

    private fun init(){
        mHolder = holder
        mHolder?.addCallback(this)
        // A transparent format lets the areas that doDraw clears show whatever lies behind the
        // view.
        mHolder?.setFormat(PixelFormat.TRANSPARENT)
        p = Paint()
        p?.setAlpha(0xff)
        p1 = Paint()
        // p1 draws 10-pixel anti-aliased outlines for the detection boxes.
        p1?.setStyle(Paint.Style.STROKE)
        p1?.setStrokeWidth(10f)
        p1?.setAntiAlias(true)

        mMatrix = Matrix()
        mMatrix?.setScale(1f, 1f)
    }

    fun setIsLockImage(isLock: Boolean) {
        isLockImage = isLock
    }

    /**
     * Each row of fpaintArray is left, top, right, bottom. The first five rows are read, and rows
     * whose left edge is not above 0 are skipped. Fewer than five rows raises an index error,
     * which the catch prints, and the frame is still posted.
     */
    fun doDraw(bitmap: Bitmap?, shutterFlag: Int, isCameraFound: Boolean, isBodyFound: Boolean, fpaintArray: Array<FloatArray>) {
        synchronized (this) {
            /** if locking image, not paint canvas*/
            if (isLockImage || !isPrepare || bitmap == null || shutterFlag == 1) {
                return
            } else {
                mCanvas = mHolder?.lockCanvas()

                try {
                    // Clearing first removes the previous frame and its boxes, because lockCanvas
                    // may return stale contents.
                    mCanvas?.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR)
                    // The bitmap is placed by mMatrix from scale and uses the alpha that setAlpha
                    // sets on p.
                    mCanvas?.drawBitmap(bitmap, mMatrix, p)


                    if (isCameraFound || isBodyFound) {
                        p1?.setColor(Color.RED)
                        for (i in 0..4) {
                            if (fpaintArray[i][0] > 0) {
                                mCanvas?.drawRect(fpaintArray[i][0], fpaintArray[i][1], fpaintArray[i][2], fpaintArray[i][3], p1)
                            }
                        }
                    } else {
                        p1?.setColor(Color.TRANSPARENT)
                        mCanvas?.drawRect(0f, 0f, 0f, 0f, p1)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    if (mHolder == null) throw NullPointerException()
                    val surface = mHolder?.surface
                    // The canvas is posted only if the surface is still valid, and a failed post
                    // is printed rather than thrown.
                    if (mCanvas != null && mHolder != null && surface != null && surface.isValid()) {
                        try {
                            mHolder?.unlockCanvasAndPost(mCanvas)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                invalidate()
            }
        }
    }

    /**
     * Builds a uniform scale followed by a shift, so bitmap pixel (px, py) lands at (px*scale + x,
     * py*scale + y); for example, scale 2 with x 10 and y 0 moves pixel (5, 5) to (20, 10).
     */
    fun scale(scale: Float, x: Float, y: Float) {
        Log.d(TAG, "RESET")
        mMatrix?.reset()
        mMatrix?.setScale(scale, scale)
        mMatrix?.postTranslate(x, y)
        mMatrix?.getValues(mBeforeRotateMatrixValues)
        // The display rotation is read again so the rotate type matches the current orientation.
        rotateIrSurfaceView()
    }

    fun setAlpha(alpha: Int) {
        // Values outside 0 to 255 are ignored; for example, 300 keeps the previous alpha.
        if (alpha in 0..0xff) p?.setAlpha(alpha)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (mOrientationEventListener == null) {
            mOrientationEventListener = object : OrientationEventListener(mCtx,
                    SensorManager.SENSOR_DELAY_NORMAL) {
                override fun onOrientationChanged(orientation: Int) {
                    if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                        return
                    }

                    var rotation = 0

                    if (orientation > 350 || orientation < 10) {
                        rotation = 0
                    } else if (orientation > 80 && orientation < 100) {
                        rotation = 90
                    } else if (orientation > 170 && orientation < 190) {
                        rotation = 180
                    } else if (orientation > 260 && orientation < 280) {
                        rotation = 270
                    } else {
                        return
                    }

                    if (rotation == 0 && mLastOrientation != 0) {
                        mLastOrientation = 0
                        MainApp.setRotateDegree(1)
                        Log.d(TAG, "orientation = rotateType = 1")
                    } else if (rotation == 180 && mLastOrientation != 2) {
                        mLastOrientation = 2
                        MainApp.setRotateDegree(3)
                        Log.d(TAG, "orientation = rotateType = 3")
                    }
                }
            }
        }

        // The listener is disabled only when the device can report orientation, which matches the
        // condition under which surfaceCreated enables it.
        if (mOrientationEventListener != null && mOrientationEventListener?.canDetectOrientation()!!) {
            mOrientationEventListener?.disable()
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // The surface is marked ready before the callback runs, so frames drawn from
        // onSurfaceCreated are not skipped.
        isPrepare = true
        initOrientationEventListener()

        if (mOrientationEventListener != null && mOrientationEventListener?.canDetectOrientation()!!) {
            mOrientationEventListener?.enable()
        }
        callback?.let { it.onSurfaceCreated() }
        Log.d(TAG, "holder onSurfaceCreated")
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        Log.d(TAG, "holder surfaceChanged")
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Uses the same lock as doDraw, so a frame in progress finishes before drawing stops.
        synchronized (this) {
            isPrepare = false
            Log.d(TAG, "holder destroyed")
        }
    }

    /**
     * Lets the owner learn when the surface is ready; it is invoked at the end of surfaceCreated.
     */
    interface IfrCamOpenOverCallback{
        fun onSurfaceCreated()
    }

    fun setIfrCamOpenOverCallback(callback: IfrCamOpenOverCallback){
        this.callback = callback
    }

    companion object {
        private const val TAG = "IrSurfaceView"
    }
}
