/*
 * Clicking the row-size text opens the edit dialog with the current detectorRegister.sizeA.
 * ValueCallback then passes the confirmed number to presenter.writeSIZEA.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

/*     詳細(タイマー・センサ)機能パラメータ画面
       イベント:センササイズ 行方向　*/
internal class SizeATextClickListener (private val owner: DetectorParamFragment) : View.OnClickListener{
    override fun onClick(v: View?) {
        // Row size accepts only 0 or 1. Before the first parameter line the click does nothing.
        owner.showEditDialog(owner.getStr(R.string.size_a),0X0000, 0X0001, owner.mParamLine?.fixedParamLine?.detectorRegister?.sizeA ?: return, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: SizeATextClickListener) : (Int) -> Unit {
        /**
         * The value reaches writeSIZEA unchanged. This class does no range check of its own.
         */
        override fun invoke(value: Int) = listener.owner.presenter.writeSIZEA(value)
    }
}
