/*
 * Click handler that opens the fragment's edit dialog for the register's aoutSel value, starting
 * from the current value. It passes the confirmed number to presenter.writeAOUTSEL.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

/*   詳細(タイマー・センサ)機能パラメータ画面
     イベント:波形出力選択信号　*/
internal class AoutSelTextClickListener ( private val owner: DetectorParamFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Only 0 or 1 is allowed, a one-bit flag. Before the first parameter line the click does nothing.
        owner.showEditDialog(owner.getStr(R.string.aout_sel),0X0000, 0X0001, owner.mParamLine?.fixedParamLine?.detectorRegister?.aoutSel ?: return, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: AoutSelTextClickListener) : (Int) -> Unit {
        /**
         * The callback keeps the listener only to reach the owner's presenter when a value is
         * confirmed.
         */
        override fun invoke(value: Int) = listener.owner.presenter.writeAOUTSEL(value)
    }
}
