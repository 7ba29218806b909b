package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

internal class DetectorParamSetListener29(val fragment: DetectorParamFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // k2 shares the signed 16-bit bounds; a null customParamLine throws here.
        fragment.showEditDialog(fragment.getStr(R.string.k2), -32768, 32767, fragment.mParamLine?.customParamLine?.k2!!, DetectorParamSetListener29Callback(this))
    }
}
