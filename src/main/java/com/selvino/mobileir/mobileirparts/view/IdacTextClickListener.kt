/*
 * Clicking the array current text opens the edit dialog with detectorRegister.idac as the current
 * value. The number the user confirms returns through ValueCallback to presenter.writeIDAC.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

/*    詳細(タイマー・センサ)機能パラメータ画面
      イベント:アレイ電流値　*/
internal class IdacTextClickListener (private val owner: DetectorParamFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Array current allows 0..15, four bits. Before the first parameter line
        // the click does nothing.
        owner.showEditDialog(owner.getStr(R.string.idac),0X0000, 0X000F, owner.mParamLine?.fixedParamLine?.detectorRegister?.idac ?: return, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: IdacTextClickListener) : (Int) -> Unit {
        /**
         * Passes the value on as given, with no check of its own against 0..15.
         */
        override fun invoke(value: Int) = listener.owner.presenter.writeIDAC(value)
    }
}
