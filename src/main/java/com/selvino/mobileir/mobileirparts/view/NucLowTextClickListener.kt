/*
 * Clicking the nucLow text opens the edit dialog with the current fixedParamLine.nucLow.
 * ValueCallback passes the confirmed number to presenter.writeNUCLOW.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

internal class NucLowTextClickListener(val fragment: DetectorParamFragment) : View.OnClickListener {

    /**
     * If mParamLine or fixedParamLine is null, the elvis return leaves onClick and no dialog
     * appears.
     */
    override fun onClick(v: View?) {
        // nucLow takes 0 to 32767, the non-negative part of the signed 16-bit range.
        fragment.showEditDialog(fragment.getStr(R.string.nuc_low), 0, 32767, fragment.mParamLine?.fixedParamLine?.nucLow ?: return, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: NucLowTextClickListener) : (Int) -> Unit {
        override fun invoke(value: Int) = listener.fragment.presenter.writeNUCLOW(value)
    }
}
