package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

internal class DetectorParamSetListener30(val fragment: DetectorParamFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // k3 uses the same signed 16-bit bounds as the other coefficients from customParamLine.
        fragment.showEditDialog(fragment.getStr(R.string.k3), -32768, 32767, fragment.mParamLine?.customParamLine?.k3!!, DetectorParamSetListener30Callback(this))
    }
}
