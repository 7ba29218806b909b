/*
 * Clicking the column clock selection text opens the edit dialog with the current
 * detectorRegister.upCol. ValueCallback then passes the confirmed number to presenter.writeUPCOL.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

/*     詳細(タイマー・センサ)機能パラメータ画面
       イベント:クロック選択信号 列方向　*/
internal class UpColTextClickListener (private val owner: DetectorParamFragment) : View.OnClickListener{
    override fun onClick(v: View?) {
        // Column clock selection allows 0 or 1. Before the first parameter
        // line the click does nothing.
        owner.showEditDialog(owner.getStr(R.string.up_col),0X0000, 0X0001, owner.mParamLine?.fixedParamLine?.detectorRegister?.upCol ?: return, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: UpColTextClickListener) : (Int) -> Unit {
        /**
         * The value reaches writeUPCOL unchanged. This class does no range check of its own.
         */
        override fun invoke(value: Int) = listener.owner.presenter.writeUPCOL(value)
    }
}
