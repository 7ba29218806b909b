/*
 * Clicking the REF selection text opens the edit dialog with the current detectorRegister.refSel.
 * ValueCallback then passes the confirmed number to presenter.writeREFSEL.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

/*    詳細(タイマー・センサ)機能パラメータ画面
      イベント:REF選択信号　*/
internal class RefSelClickListener (private val owner: DetectorParamFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // REF selection is 0 or 1. mParamLine must be loaded before the click, or the !! throws.
        owner.showEditDialog(owner.getStr(R.string.ref_sel),0X0000, 0X0001, owner.mParamLine?.fixedParamLine!!.detectorRegister.refSel, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: RefSelClickListener) : (Int) -> Unit {
        /**
         * The value reaches writeREFSEL unchanged. This class does no range check of its own
         * against 0..1.
         */
        override fun invoke(value: Int) = listener.owner.presenter.writeREFSEL(value)
    }
}
