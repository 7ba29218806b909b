/*
 * Click handler for the custom parameter b. It opens the edit dialog with the current b and saves
 * the confirmed value through presenter.saveB.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

internal class BTextClickListener(val fragment: DetectorParamFragment) : View.OnClickListener {

    /**
     * Nothing opens while mParamLine or its customParamLine is still null.
     */
    override fun onClick(v: View?) {
        // b uses the same signed 16-bit bounds as the k coefficients.
        fragment.showEditDialog(fragment.getStr(R.string.b), -32768, 32767, fragment.mParamLine?.customParamLine?.b ?: return, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: BTextClickListener) : (Int) -> Unit {
        override fun invoke(value: Int) = listener.fragment.presenter.saveB(value)
    }
}
