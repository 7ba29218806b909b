/*
 * Clicking the drive power text opens the edit dialog with the current detectorRegister.pwctl.
 * ValueCallback then passes the confirmed number to presenter.writePWCTL.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

/*   詳細(タイマー・センサ)機能パラメータ画面
     イベント:駆動部分 アレイ電源調整値　*/
internal class PwctlTextClickListener (private val owner: DetectorParamFragment) : View.OnClickListener{
    override fun onClick(v: View?) {
        // Limits 0..3. Before the first parameter line the click does
        // nothing.
        owner.showEditDialog(owner.getStr(R.string.pwctl),0X0000, 0X0003, owner.mParamLine?.fixedParamLine?.detectorRegister?.pwctl ?: return, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: PwctlTextClickListener) : (Int) -> Unit {
        /**
         * The value reaches writePWCTL unchanged. This class does no range check of its own.
         */
        override fun invoke(value: Int) = listener.owner.presenter.writePWCTL(value)
    }
}
