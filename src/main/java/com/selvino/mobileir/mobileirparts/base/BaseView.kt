package com.selvino.mobileir.mobileirparts.base

/**
 * 描述 View基类
 */
interface BaseView<T> {

    /**
     * Mutable so a presenter can be attached after the view exists.
     */
    var presenter: T

    val isActive: Boolean
}
