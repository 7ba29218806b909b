/*
 * Clicking the sample-hold selection text opens the edit dialog with the current
 * detectorRegister.sramSel. ValueCallback then passes the confirmed number to
 * presenter.writeSRAMSEL.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

/*   詳細(タイマー・センサ)機能パラメータ画面
     イベント:サンプルホールド選択信号　*/
internal class SramSelClickListener (private val owner: DetectorParamFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Sample-hold selection is 0 or 1. A null mParamLine throws through the !! on click.
        owner.showEditDialog(owner.getStr(R.string.sram_sel),0X0000, 0X0001, owner.mParamLine?.fixedParamLine!!.detectorRegister.sramSel, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: SramSelClickListener) : (Int) -> Unit {
        /**
         * The value reaches writeSRAMSEL unchanged. This class does no range check of its own.
         */
        override fun invoke(value: Int) = listener.owner.presenter.writeSRAMSEL(value)
    }
}
