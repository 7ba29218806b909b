/*
 * Clicking the readout-drive power text opens the edit dialog with the current
 * detectorRegister.pwctlCol. ValueCallback then passes the confirmed number to
 * presenter.writePWCTLCOL.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

/*     詳細(タイマー・センサ)機能パラメータ画面
       イベント:読み出し駆動 アレイ電源調整値　*/
internal class PwctlColTextClickListener (private val owner: DetectorParamFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Range 0..3, two bits. Before the first parameter line the click
        // does nothing.
        owner.showEditDialog(owner.getStr(R.string.pwctl_col),0X0000, 0X0003, owner.mParamLine?.fixedParamLine?.detectorRegister?.pwctlCol ?: return, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: PwctlColTextClickListener) : (Int) -> Unit {
        /**
         * The value reaches writePWCTLCOL unchanged. This class does no range check of its own.
         */
        override fun invoke(value: Int) = listener.owner.presenter.writePWCTLCOL(value)
    }
}
