/*
 * Clicking the capacitance text opens the edit dialog with the current detectorRegister.pComp.
 * ValueCallback then passes the confirmed number to presenter.writePCOMP.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

/*    詳細(タイマー・センサ)機能パラメータ画面
     イベント:ピクセル選択 コンデンサ容量 */
internal class PcompTextClickListener (private val owner: DetectorParamFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Capacitance selection allows 0..3, two bits. Before the first parameter
        // line the click does nothing.
        owner.showEditDialog(owner.getStr(R.string.pcomp),0X0000, 0X0003, owner.mParamLine?.fixedParamLine?.detectorRegister?.pComp ?: return, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: PcompTextClickListener) : (Int) -> Unit {
        /**
         * The value reaches writePCOMP unchanged. This class does no range check of its own.
         */
        override fun invoke(value: Int) = listener.owner.presenter.writePCOMP(value)
    }
}
