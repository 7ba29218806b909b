/*
 * Keeps the analysis tool views, which are children of this layout, drawn at the layout's scale.
 * One Matrix maps image coordinates to view pixels, and it is handed to every BaseImageView child
 * when the child is added and whenever the view size or image size changes. Touches are mapped
 * back through the inverse matrix, so hit tests and moves happen in image coordinates. Until
 * initAnalyser is called, touches are ignored.
 */
package com.selvino.mobileir.mobileirparts.home.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.valvatec.modules.analyser.BaseImageView
import com.valvatec.modules.analyser.ManagerAnalyser
import com.valvatec.modules.analyser.inter.AnalysersInterface

/**
 * 红外图像上的分析工具层：按原图尺寸缩放各分析工具，并用触摸移动被按住的分析工具
 */
class AnalyserIfrCameraShow(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var mManagerAnalyser: ManagerAnalyser? = null
    /**
     * Starts at 1 by 1 so the scale never divides by zero before initAnalyser supplies the real
     * size.
     */
    private var imageSize = intArrayOf(1, 1)
    private val imageMatrix = Matrix()
    private var touched: AnalysersInterface? = null
    private var wasSelected = false
    private var lastX = 0f
    private var lastY = 0f

    /**
     * @param size 分析工具坐标系（原图）的宽、高
     */
    fun initAnalyser(managerAnalyser: ManagerAnalyser, size: IntArray) {
        mManagerAnalyser = managerAnalyser
        imageSize = size
        updateMatrix()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateMatrix()
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        (child as? BaseImageView)?.imageMatrix = imageMatrix
    }

    private fun updateMatrix() {
        // Width and height scale separately, so the image is stretched to fill the view. A 160 by
        // 120 image in a 640 by 360 view scales by 4 horizontally and 3 vertically.
        imageMatrix.setScale(width.toFloat() / imageSize[0], height.toFloat() / imageSize[1])
        for (i in 0 until childCount) {
            (getChildAt(i) as? BaseImageView)?.imageMatrix = imageMatrix
        }
    }

    /**
     * 按下时选中触点所在的分析工具（后加的在上）；已选中的可拖动角点改变大小，未选中的整体移动
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val manager = mManagerAnalyser ?: return false
        val point = floatArrayOf(event.x, event.y)
        val inverse = Matrix()
        // Under the scale above, inverting maps a touch at 640,360 back to image point 160,120.
        imageMatrix.invert(inverse)
        inverse.mapPoints(point)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // When no analyser is hit, the down returns false, so the rest of this gesture is
                // not delivered here.
                touched = manager.allAnalyser.lastOrNull { it.pointIn(point[0], point[1]) }
                val current = touched ?: return false
                // Read before the selection changes, so only a second press on an already selected
                // tool resizes it.
                wasSelected = current.isSelect
                for (analyser in manager.allAnalyser) {
                    analyser.setSelected(analyser === current)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val current = touched ?: return false
                if (wasSelected) {
                    current.move(point[0] - lastX, point[1] - lastY)
                } else {
                    current.moveWhole(point[0] - lastX, point[1] - lastY)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Ends the move and reports the change once per finished gesture, not on every
                // move.
                touched?.let { it.endMove(); manager.modifyAnalyser() }
                touched = null
            }
        }
        // Stored in image coordinates, so the next move's delta is in image units.
        lastX = point[0]
        lastY = point[1]
        return true
    }
}
