/*
 * Clicking the int text opens the edit dialog with fixedParamLine.int as the current value.
 * ValueCallback passes the confirmed number to presenter.writeINT.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

internal class IntTextClickListener(val fragment: DetectorParamFragment) : View.OnClickListener {

    /**
     * If mParamLine or fixedParamLine is null, onClick returns before any dialog opens.
     */
    override fun onClick(v: View?) {
        // int alone gets the narrow bounds 10 and 73, not a bit-width range.
        fragment.showEditDialog(fragment.getStr(R.string.int_str), 10, 73, fragment.mParamLine?.fixedParamLine?.int ?: return, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: IntTextClickListener) : (Int) -> Unit {
        override fun invoke(value: Int) = listener.fragment.presenter.writeINT(value)
    }
}
