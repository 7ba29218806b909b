package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

internal class DetectorParamSetListener34(val fragment: DetectorParamFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // kf bounds match the other customParamLine fields: -32768 to 32767.
        fragment.showEditDialog(fragment.getStr(R.string.kf), -32768, 32767, fragment.mParamLine?.customParamLine?.kf!!, DetectorParamSetListener34Callback(this))
    }
}
