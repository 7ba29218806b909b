/*
 * Clicking the vdacTrm text opens the edit dialog with the current detectorRegister.vdacTrm.
 * ValueCallback passes the confirmed number to presenter.writeVDACTRM.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

internal class VdacTrmTextClickListener(val fragment: DetectorParamFragment) : View.OnClickListener {

    /**
     * If mParamLine, fixedParamLine or detectorRegister is null, the elvis return leaves onClick
     * and no dialog appears.
     */
    override fun onClick(v: View?) {
        // The vdacTrm bounds, 0 to 15, are what four bits can hold.
        fragment.showEditDialog(fragment.getStr(R.string.vdac_trm), 0, 15, fragment.mParamLine?.fixedParamLine?.detectorRegister?.vdacTrm ?: return, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: VdacTrmTextClickListener) : (Int) -> Unit {
        override fun invoke(value: Int) = listener.fragment.presenter.writeVDACTRM(value)
    }
}
