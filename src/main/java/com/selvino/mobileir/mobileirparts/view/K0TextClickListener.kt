/*
 * Clicking the k0 text opens the edit dialog with customParamLine.k0 as the current value. The
 * confirmed value goes through ValueCallback to presenter.saveK0, a save call rather than the
 * write calls used for fixedParamLine fields.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

internal class K0TextClickListener(val fragment: DetectorParamFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // k0 is read from customParamLine; before the first parameter line the click does nothing.
        fragment.showEditDialog(fragment.getStr(R.string.k0), -32768, 32767, fragment.mParamLine?.customParamLine?.k0 ?: return, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: K0TextClickListener) : (Int) -> Unit {
        override fun invoke(value: Int) = listener.fragment.presenter.saveK0(value)
    }
}
