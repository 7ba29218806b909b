/*
 * Clicking the VBIAS text opens the edit dialog with detectorRegister.idacVbias as the current
 * value. ValueCallback then passes the confirmed number to presenter.writeIDACVBIAS.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

/*    詳細(タイマー・センサ)機能パラメータ画面
     イベント:VBIAS電圧設定信号　*/
internal class IdacVbiasTextClickListener (private val owner: DetectorParamFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // VBIAS setting spans 0..3. Before the first parameter line the click
        // does nothing.
        owner.showEditDialog(owner.getStr(R.string.idac_vbias),0X0000, 0X0003, owner.mParamLine?.fixedParamLine?.detectorRegister?.idacVbias ?: return, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: IdacVbiasTextClickListener) : (Int) -> Unit {
        /**
         * The value reaches writeIDACVBIAS unchanged. This class does no range check of its own.
         */
        override fun invoke(value: Int) = listener.owner.presenter.writeIDACVBIAS(value)
    }
}
