package com.selvino.mobileir.mobileirparts.analyser.activity

import com.valvatec.modules.analyser.ManagerAnalyser
import com.valvatec.modules.analyser.inter.AnalysersInterface

/**
 * ================================================
 * 描    述：实现删除按钮监听接口
 * <p>
 * ================================================
 */
class AnalyserRemoveListener(private val onAnalysersChange: Runnable? = null) : ManagerAnalyser.RemoveAnalyserI {
    /**
     * Removals trigger nothing here; edits and count changes run onAnalysersChange, if given.
     */
    override fun removeAnalyser(analysersInterface: AnalysersInterface) {
    }

    override fun modifyAnalyser() {
        onAnalysersChange?.run()
    }

    override fun onAnalyserNumsChange() {
        onAnalysersChange?.run()
    }
}
