/*
 * Clicking the k2 text opens the edit dialog with the current customParamLine.k2. ValueCallback
 * passes the confirmed number to presenter.saveK2.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

internal class K2TextClickListener(val fragment: DetectorParamFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // k2 shares the signed 16-bit bounds; before the first parameter line the click does nothing.
        fragment.showEditDialog(fragment.getStr(R.string.k2), -32768, 32767, fragment.mParamLine?.customParamLine?.k2 ?: return, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: K2TextClickListener) : (Int) -> Unit {
        /**
         * The value reaches saveK2 just as the dialog returned it. No bound is checked again here.
         */
        override fun invoke(value: Int) = listener.fragment.presenter.saveK2(value)
    }
}
