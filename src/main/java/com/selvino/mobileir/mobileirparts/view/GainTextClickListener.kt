/*
 * Click handler for the detector gain. It opens the edit dialog with the current gain and writes
 * the confirmed value through presenter.writeGAIN.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

internal class GainTextClickListener(val fragment: DetectorParamFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // 0 to 7 is what three bits hold. Before the first parameter line the click does nothing.
        fragment.showEditDialog(fragment.getStr(R.string.gain), 0, 7, fragment.mParamLine?.fixedParamLine?.detectorRegister?.gain ?: return, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: GainTextClickListener) : (Int) -> Unit {
        /**
         * The presenter is reached through the listener's fragment when a value is confirmed, not
         * at click time.
         */
        override fun invoke(value: Int) = listener.fragment.presenter.writeGAIN(value)
    }
}
