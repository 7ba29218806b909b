/*
 * Clicking the test-resistance lower-limit text opens the edit dialog with the current
 * fixedParamLine.resLow. ValueCallback then passes the confirmed number to presenter.writeRESLOW.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

/*     詳細(タイマー・センサ)機能パラメータ画面
     イベント:検査抵抗設定 下限*/
internal class ResLowTextClickListener (private val owner: DetectorParamFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Accepts 0..32767. Before the first parameter line the click does nothing.
        owner.showEditDialog(owner.getStr(R.string.res_low),0X0000, 0X7FFF, owner.mParamLine?.fixedParamLine?.resLow ?: return, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: ResLowTextClickListener) : (Int) -> Unit {
        /**
         * The value reaches writeRESLOW unchanged. This class does no range check of its own.
         */
        override fun invoke(value: Int) = listener.owner.presenter.writeRESLOW(value)
    }
}
