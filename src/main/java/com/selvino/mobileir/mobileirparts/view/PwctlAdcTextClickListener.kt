/*
 * Clicking the pixel-drive power text opens the edit dialog with the current
 * detectorRegister.pwctlAdc. ValueCallback then passes the confirmed number to
 * presenter.writePWCTLADC.
 */
package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

/*    詳細(タイマー・センサ)機能パラメータ画面
      イベント:ピクセル駆動 アレイ電源調整値　*/
internal class PwctlAdcTextClickListener (private val owner: DetectorParamFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Only 0..3 fits, two bits. The callback receives this listener; before the first
        // parameter line the click does nothing.
        owner.showEditDialog(owner.getStr(R.string.pwctl_adc),0X0000, 0X0003, owner.mParamLine?.fixedParamLine?.detectorRegister?.pwctlAdc ?: return, ValueCallback(this))
    }

    // Hands the confirmed value on to the presenter.
    class ValueCallback(private val listener: PwctlAdcTextClickListener) : (Int) -> Unit {
        /**
         * The value reaches writePWCTLADC unchanged. This class does no range check of its own
         * against 0..3.
         */
        override fun invoke(value: Int) = listener.owner.presenter.writePWCTLADC(value)
    }
}
