/*
 * Clicking the resSel text opens the edit dialog with the current detectorRegister.resSel.
 * ValueCallback passes the confirmed number to presenter.writeRESSEL.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

internal class ResSelTextClickListener(val fragment: DetectorParamFragment) : View.OnClickListener {

    /**
     * If mParamLine, fixedParamLine or detectorRegister is null, the elvis return leaves onClick
     * and no dialog appears.
     */
    override fun onClick(v: View?) {
        // Like vdacTrm, resSel is bounded 0 to 15, a four-bit span.
        fragment.showEditDialog(fragment.getStr(R.string.res_sel), 0, 15, fragment.mParamLine?.fixedParamLine?.detectorRegister?.resSel ?: return, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: ResSelTextClickListener) : (Int) -> Unit {
        override fun invoke(value: Int) = listener.fragment.presenter.writeRESSEL(value)
    }
}
