/*
 * Clicking the gfidLow text opens the fragment's edit dialog with the current value from
 * fixedParamLine. ValueCallback carries the confirmed number to presenter.writeGFIDLOW.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

/*    詳細(タイマー・センサ)機能パラメータ画面
      イベント:センサゲイン下位*/
internal class GfidLowTextClickListener (private val owner: DetectorParamFragment) : View.OnClickListener{
    override fun onClick(v: View?) {
        // Bounds 0..32767 (0x7FFF, the largest positive signed 16-bit value). Before the first
        // parameter line the click does nothing.
        owner.showEditDialog(owner.getStr(R.string.gfid_low),0X0000, 0X7FFF, owner.mParamLine?.fixedParamLine?.gfidLow ?: return, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: GfidLowTextClickListener) : (Int) -> Unit {
        /**
         * The value reaches the presenter unchanged. Nothing here checks it again against
         * 0..0x7FFF.
         */
        override fun invoke(value: Int) = listener.owner.presenter.writeGFIDLOW(value)
    }
}
