package com.selvino.mobileir.mobileirparts.base

/**
 * 描述 View基类
 */
interface BaseView<T> {

    /**
     * Mutable so a presenter can be attached after the view exists.
     */
    var presenter: T

    /**
     * A fun, as BaseRealTimeInterface declares it, so a view can be both.
     */
    fun isActive(): Boolean
}
