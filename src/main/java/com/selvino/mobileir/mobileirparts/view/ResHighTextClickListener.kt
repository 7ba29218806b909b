/*
 * Clicking the test-resistance upper-limit text opens the edit dialog with the current
 * fixedParamLine.resHigh. ValueCallback then passes the confirmed number to
 * presenter.writeRESHIGH.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

/*    詳細(タイマー・センサ)機能パラメータ画面
       イベント:検査抵抗設定 上限　*/
internal class ResHighTextClickListener (private val owner: DetectorParamFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Upper limit accepts 0..32767. Before the first parameter line the click does nothing.
        owner.showEditDialog(owner.getStr(R.string.res_high),0X0000, 0X7FFF, owner.mParamLine?.fixedParamLine?.resHigh ?: return, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: ResHighTextClickListener) : (Int) -> Unit {
        /**
         * The value reaches writeRESHIGH unchanged. This class does no range check of its own.
         */
        override fun invoke(value: Int) = listener.owner.presenter.writeRESHIGH(value)
    }
}
