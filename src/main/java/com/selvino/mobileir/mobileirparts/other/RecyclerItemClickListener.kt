/*
 * Turns touches on a RecyclerView into item callbacks. The GestureDetector confirms a tap when the
 * finger lifts, and a long press reaches onLongItemClick straight from the detector. For a
 * confirmed tap, onInterceptTouchEvent checks whether it landed on the item's visible
 * palette_custom01 view. A hit calls onPaletteCustomImage; any other tap calls onItemClick.
 */
package com.selvino.mobileir.mobileirparts.other

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.selvino.mobileir.mobileirparts.R

/**
 * RecyclerView 的点击、长按监听；点在条目的自定义色板图标（palette_custom01）上时回调 onPaletteCustomImage
 */
class RecyclerItemClickListener(context: Context, private val recyclerView: RecyclerView,
                                private val listener: OnItemClickListener) : RecyclerView.OnItemTouchListener {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)

        fun onLongItemClick(view: View?, position: Int)

        fun onPaletteCustomImage(position: Int)
    }

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Makes the detector's onTouchEvent return true on the lift that ends a tap, which is what
        // onInterceptTouchEvent waits for.
        override fun onSingleTapUp(e: MotionEvent): Boolean = true

        override fun onLongPress(e: MotionEvent) {
            val child = recyclerView.findChildViewUnder(e.x, e.y) ?: return
            listener.onLongItemClick(child, recyclerView.getChildAdapterPosition(child))
        }
    })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val child = rv.findChildViewUnder(e.x, e.y)
        if (child != null && gestureDetector.onTouchEvent(e)) {
            val position = rv.getChildAdapterPosition(child)
            val custom = child.findViewById<View>(R.id.palette_custom01)
            val bounds = Rect()
            // The view's rect is in window coordinates and the event's are relative to the list;
            // with the list at window (0, 200), a touch at (50, 30) is tested as (50, 230).
            if (custom != null && custom.visibility == View.VISIBLE && custom.getGlobalVisibleRect(bounds)) {
                val location = IntArray(2)
                rv.getLocationInWindow(location)
                if (bounds.contains((e.x + location[0]).toInt(), (e.y + location[1]).toInt())) {
                    listener.onPaletteCustomImage(position)
                    // Returning true claims the event, so only one callback runs.
                    return true
                }
            }
            listener.onItemClick(child, position)
            return true
        }
        // Anything but a confirmed tap over a child goes on to the child views.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }
}
