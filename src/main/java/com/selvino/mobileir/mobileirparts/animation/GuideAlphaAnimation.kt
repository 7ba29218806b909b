/*
 * Fades the wrapped view from fully opaque to transparent over 300 ms and hides it when the fade
 * ends.
 */
package com.selvino.mobileir.mobileirparts.animation

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

/**
 * 拍照闪光：让给定视图先显示再淡出
 */
class GuideAlphaAnimation(private val view: View) {

    fun startDisplayAndDismissAnimation() {
        val animation = AlphaAnimation(1f, 0f)
        animation.duration = 300
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                // The animation does not keep its end state, so without GONE the view would snap
                // back to opaque and stay covering the screen.
                view.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        // The view is made visible first, because a view that is already GONE would not draw the
        // animation.
        view.visibility = View.VISIBLE
        view.startAnimation(animation)
    }
}
