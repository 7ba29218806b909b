package com.selvino.mobileir.mobileirparts.analyser.activity

import com.valvatec.modules.analyser.ManagerAnalyser
import com.valvatec.modules.analyser.inter.AnalysersInterface

/**
 * ================================================
 * 描    述：实现删除按钮监听接口
 * <p>
 * ================================================
 */
class AnalyserRemoveListener : ManagerAnalyser.RemoveAnalyserI {
    /**
     * All three callbacks are empty, so removals, edits and count changes trigger nothing here.
     */
    override fun removeAnalyser(analysersInterface: AnalysersInterface) {
    }

    override fun modifyAnalyser() {
    }

    override fun onAnalyserNumsChange() {
    }
}
