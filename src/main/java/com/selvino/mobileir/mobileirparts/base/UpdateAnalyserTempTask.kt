/*
 * Captures an analyser and the bean to apply to it, so the update can be queued now and carried
 * out later by whatever runs the task.
 */
package com.selvino.mobileir.mobileirparts.base

import com.valvatec.modules.analyser.bean.AnalyserBean
import com.valvatec.modules.analyser.inter.AnalysersInterface

class UpdateAnalyserTempTask : Runnable {
    private val analysersInterface: AnalysersInterface
    private val analyserBean: AnalyserBean

    /**
     * Both references are kept as given, so the bean's state when run() executes, not at
     * construction, is what gets applied.
     */
    constructor(analysersInterface: AnalysersInterface, analyserBean: AnalyserBean) {
        this.analysersInterface = analysersInterface
        this.analyserBean = analyserBean

    }

    override fun run() {
        // Defers setAnalyserEntity to whichever thread runs this, always passing true.
        analysersInterface.setAnalyserEntity(analyserBean, true)
    }
}
