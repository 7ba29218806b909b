/*
 * Clicking the kf text opens the edit dialog with the current customParamLine.kf. ValueCallback
 * passes the confirmed number to presenter.saveKF.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

internal class KfTextClickListener(val fragment: DetectorParamFragment) : View.OnClickListener {

    /**
     * If mParamLine or customParamLine is null, the elvis return leaves onClick and no dialog
     * appears.
     */
    override fun onClick(v: View?) {
        // kf bounds match the other customParamLine fields: -32768 to 32767.
        fragment.showEditDialog(fragment.getStr(R.string.kf), -32768, 32767, fragment.mParamLine?.customParamLine?.kf ?: return, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: KfTextClickListener) : (Int) -> Unit {
        override fun invoke(value: Int) = listener.fragment.presenter.saveKF(value)
    }
}
