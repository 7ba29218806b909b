/*
 * Clicking the Vref selection text opens the edit dialog with the current detectorRegister.rvSel.
 * ValueCallback then passes the confirmed number to presenter.writeRVSEL.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

/*    詳細(タイマー・センサ)機能パラメータ画面
      イベント:Vref 電圧選択信号　*/
internal class RvSelTextClickListener (private val owner: DetectorParamFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Vref selection allows 0..3. Before the first parameter line the click does nothing.
        owner.showEditDialog(owner.getStr(R.string.rv_sel),0X0000, 0X0003, owner.mParamLine?.fixedParamLine?.detectorRegister?.rvSel ?: return, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: RvSelTextClickListener) : (Int) -> Unit {
        /**
         * The value reaches writeRVSEL unchanged. This class does no range check of its own.
         */
        override fun invoke(value: Int) = listener.owner.presenter.writeRVSEL(value)
    }
}
