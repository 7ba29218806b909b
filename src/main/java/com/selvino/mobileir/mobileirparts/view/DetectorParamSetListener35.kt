package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

internal class DetectorParamSetListener35(val fragment: DetectorParamFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // tref may be negative; its bounds span the full signed 16-bit range.
        fragment.showEditDialog(fragment.getStr(R.string.tref), -32768, 32767, fragment.mParamLine?.customParamLine?.tref!!, DetectorParamSetListener35Callback(this))
    }
}
