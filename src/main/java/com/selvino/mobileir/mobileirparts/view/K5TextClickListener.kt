/*
 * Clicking the k5 text opens the edit dialog with the current customParamLine.k5. ValueCallback
 * passes the confirmed number to presenter.saveK5.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

internal class K5TextClickListener(val fragment: DetectorParamFragment) : View.OnClickListener {

    /**
     * If mParamLine or customParamLine is null, the elvis return leaves onClick and no dialog
     * appears.
     */
    override fun onClick(v: View?) {
        // k5 is bounded to -32768..32767, the values a signed 16-bit integer holds.
        fragment.showEditDialog(fragment.getStr(R.string.k5), -32768, 32767, fragment.mParamLine?.customParamLine?.k5 ?: return, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: K5TextClickListener) : (Int) -> Unit {
        override fun invoke(value: Int) = listener.fragment.presenter.saveK5(value)
    }
}
