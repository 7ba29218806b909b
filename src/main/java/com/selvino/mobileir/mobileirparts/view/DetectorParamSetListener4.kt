package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

internal class DetectorParamSetListener4(val fragment: DetectorParamFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // int alone gets the narrow bounds 10 and 73, not a bit-width range.
        fragment.showEditDialog(fragment.getStr(R.string.int_str), 10, 73, fragment.mParamLine?.fixedParamLine?.int!!, DetectorParamSetListener4Callback(this))
    }
}
