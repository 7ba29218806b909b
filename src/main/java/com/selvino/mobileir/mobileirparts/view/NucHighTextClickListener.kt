/*
 * Clicking the nucHigh text opens the edit dialog with the current fixedParamLine.nucHigh.
 * ValueCallback passes the confirmed number to presenter.writeNUCHIGH.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

internal class NucHighTextClickListener(val fragment: DetectorParamFragment) : View.OnClickListener {

    /**
     * If mParamLine or fixedParamLine is null, the elvis return leaves onClick and no dialog
     * appears.
     */
    override fun onClick(v: View?) {
        // nucHigh has the same bounds as nucLow; both are read from fixedParamLine.
        fragment.showEditDialog(fragment.getStr(R.string.nuc_high), 0, 32767, fragment.mParamLine?.fixedParamLine?.nucHigh ?: return, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: NucHighTextClickListener) : (Int) -> Unit {
        override fun invoke(value: Int) = listener.fragment.presenter.writeNUCHIGH(value)
    }
}
