/*
 * Clicking the tref text opens the edit dialog with the current customParamLine.tref.
 * ValueCallback passes the confirmed number to presenter.saveTREF.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

internal class TrefTextClickListener(val fragment: DetectorParamFragment) : View.OnClickListener {

    /**
     * If mParamLine or customParamLine is null, the elvis return leaves onClick and no dialog
     * appears.
     */
    override fun onClick(v: View?) {
        // tref may be negative; its bounds span the full signed 16-bit range.
        fragment.showEditDialog(fragment.getStr(R.string.tref), -32768, 32767, fragment.mParamLine?.customParamLine?.tref ?: return, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: TrefTextClickListener) : (Int) -> Unit {
        override fun invoke(value: Int) = listener.fragment.presenter.saveTREF(value)
    }
}
