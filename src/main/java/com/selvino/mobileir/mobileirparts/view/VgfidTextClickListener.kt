/*
 * Clicking the GFID text opens the edit dialog with the current detectorRegister.vGfid.
 * ValueCallback then passes the confirmed number to presenter.writeVGFID.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

/*    詳細(タイマー・センサ)機能パラメータ画面
      イベント:GFID　*/
internal class VgfidTextClickListener (private val owner: DetectorParamFragment): View.OnClickListener {
    override fun onClick(v: View?) {
         // Dialog bounds are 0..15. Before the first parameter line the click does nothing.
         owner.showEditDialog(owner.getStr(R.string.gfid),0X0000, 0X000F ,owner.mParamLine?.fixedParamLine?.detectorRegister?.vGfid ?: return , ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: VgfidTextClickListener) : (Int) -> Unit {
        /**
         * The value reaches writeVGFID unchanged. This class does no range check of its own.
         */
        override fun invoke(value: Int) = listener.owner.presenter.writeVGFID(value)
    }
}
