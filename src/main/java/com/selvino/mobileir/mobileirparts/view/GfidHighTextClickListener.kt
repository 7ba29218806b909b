/*
 * Clicking the gfidHigh text opens the fragment's edit dialog with the current fixedParamLine
 * value. The number the user confirms comes back through ValueCallback to presenter.writeGFIDHIGH.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

internal class GfidHighTextClickListener(val fragment: DetectorParamFragment) : View.OnClickListener {

    /**
     * If mParamLine or fixedParamLine is null, the elvis return ends onClick and no dialog opens.
     */
    override fun onClick(v: View?) {
        // Lower bound 0 keeps gfidHigh non-negative, up to the signed 16-bit maximum 32767.
        fragment.showEditDialog(fragment.getStr(R.string.gfid_high), 0, 32767, fragment.mParamLine?.fixedParamLine?.gfidHigh ?: return, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: GfidHighTextClickListener) : (Int) -> Unit {
        override fun invoke(value: Int) = listener.fragment.presenter.writeGFIDHIGH(value)
    }
}
