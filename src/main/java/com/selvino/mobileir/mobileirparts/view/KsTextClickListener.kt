/*
 * Clicking the ks text opens the edit dialog with the current customParamLine.ks. ValueCallback
 * passes the confirmed number to presenter.saveKS.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

internal class KsTextClickListener(val fragment: DetectorParamFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Bounds -32768 and 32767 are the full signed 16-bit range. Before the first parameter
        // line the click does nothing.
        fragment.showEditDialog(fragment.getStr(R.string.ks), -32768, 32767, fragment.mParamLine?.customParamLine?.ks ?: return, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: KsTextClickListener) : (Int) -> Unit {
        /**
         * The value reaches saveKS just as the dialog returned it. No bound is checked again here.
         */
        override fun invoke(value: Int) = listener.fragment.presenter.saveKS(value)
    }
}
