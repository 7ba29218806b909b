/*
 * A click only asks the presenter to run saveInitParam, and the clicked view is ignored.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View

/**
 * 初始化参数按钮：把专家参数块恢复为初始值
 */
internal class InitParamClickListener(private val fragment: DetectorParamFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.presenter.saveInitParam()
    }
}
