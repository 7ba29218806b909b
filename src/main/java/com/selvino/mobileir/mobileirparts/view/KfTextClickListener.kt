package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

internal class KfTextClickListener(val fragment: DetectorParamFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // kf bounds match the other customParamLine fields: -32768 to 32767.
        fragment.showEditDialog(fragment.getStr(R.string.kf), -32768, 32767, fragment.mParamLine?.customParamLine?.kf ?: return, DetectorParamSetListener34Callback(this))
    }

    // Hands the confirmed value on to the presenter.
    class DetectorParamSetListener34Callback(private val l: KfTextClickListener) : (Int) -> Unit {
        override fun invoke(value: Int) = l.fragment.presenter.saveKF(value)
    }
}
