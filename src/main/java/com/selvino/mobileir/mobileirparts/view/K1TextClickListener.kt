/*
 * Clicking the k1 text opens the edit dialog with the current customParamLine.k1. ValueCallback
 * sends the confirmed number to presenter.saveK1.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

internal class K1TextClickListener(val fragment: DetectorParamFragment) : View.OnClickListener {

    /**
     * If mParamLine or customParamLine is null, the elvis return ends onClick, so no dialog is
     * shown.
     */
    override fun onClick(v: View?) {
        // k1 takes the full signed 16-bit range, -32768 to 32767.
        fragment.showEditDialog(fragment.getStr(R.string.k1), -32768, 32767, fragment.mParamLine?.customParamLine?.k1 ?: return, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: K1TextClickListener) : (Int) -> Unit {
        override fun invoke(value: Int) = listener.fragment.presenter.saveK1(value)
    }
}
