package com.selvino.mobileir.mobileirparts.base

/**
 * 描述 Presenter基类
 */
interface BasePresenter
