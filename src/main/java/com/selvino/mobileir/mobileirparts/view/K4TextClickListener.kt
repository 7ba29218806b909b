/*
 * Clicking the k4 text opens the edit dialog with the current customParamLine.k4. ValueCallback
 * passes the confirmed number to presenter.saveK4.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

internal class K4TextClickListener(val fragment: DetectorParamFragment) : View.OnClickListener {

    /**
     * If mParamLine or customParamLine is null, the elvis return leaves onClick and no dialog
     * appears.
     */
    override fun onClick(v: View?) {
        // k4 allows negative values, unlike the fixedParamLine fields, whose bounds start at 0.
        fragment.showEditDialog(fragment.getStr(R.string.k4), -32768, 32767, fragment.mParamLine?.customParamLine?.k4 ?: return, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: K4TextClickListener) : (Int) -> Unit {
        override fun invoke(value: Int) = listener.fragment.presenter.saveK4(value)
    }
}
