package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

internal class DetectorParamSetListener27(val fragment: DetectorParamFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // k0 is read from customParamLine, so that line must be loaded before this click.
        fragment.showEditDialog(fragment.getStr(R.string.k0), -32768, 32767, fragment.mParamLine?.customParamLine?.k0!!, DetectorParamSetListener27Callback(this))
    }
}
