/*
 * Clicking the row clock selection text opens the edit dialog with the current
 * detectorRegister.upRow. ValueCallback then passes the confirmed number to presenter.writeUPROW.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

/*    詳細(タイマー・センサ)機能パラメータ画面
      イベント:クロック選択信号 行方向　*/
internal class UpRowTextClickListener (private val owner: DetectorParamFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Row clock selection allows 0 or 1. Before the first parameter line the click does nothing.
        owner.showEditDialog(owner.getStr(R.string.up_row),0X0000, 0X0001, owner.mParamLine?.fixedParamLine?.detectorRegister?.upRow ?: return, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: UpRowTextClickListener) : (Int) -> Unit {
        /**
         * The value reaches writeUPROW unchanged. This class does no range check of its own.
         */
        override fun invoke(value: Int) = listener.owner.presenter.writeUPROW(value)
    }
}
