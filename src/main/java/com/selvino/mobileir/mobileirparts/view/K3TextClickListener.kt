/*
 * Clicking the k3 text opens the edit dialog with the current customParamLine.k3. ValueCallback
 * passes the confirmed number to presenter.saveK3.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

internal class K3TextClickListener(val fragment: DetectorParamFragment) : View.OnClickListener {

    /**
     * If mParamLine or customParamLine is null, the elvis return leaves onClick and no dialog
     * appears.
     */
    override fun onClick(v: View?) {
        // k3 uses the same signed 16-bit bounds as the other coefficients from customParamLine.
        fragment.showEditDialog(fragment.getStr(R.string.k3), -32768, 32767, fragment.mParamLine?.customParamLine?.k3 ?: return, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: K3TextClickListener) : (Int) -> Unit {
        override fun invoke(value: Int) = listener.fragment.presenter.saveK3(value)
    }
}
