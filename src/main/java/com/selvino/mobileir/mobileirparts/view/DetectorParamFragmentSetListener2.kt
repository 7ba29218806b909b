package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

/*    詳細(タイマー・センサ)機能パラメータ画面
      イベント:センサゲイン下位*/
internal class DetectorParamFragmentSetListener2 (private val owner: DetectorParamFragment) : View.OnClickListener{
    override fun onClick(v: View?) {
        // Bounds 0..32767 (0x7FFF, the largest positive signed 16-bit value). A null mParamLine
        // throws here.
        owner.showEditDialog(owner.getStr(R.string.gfid_low),0X0000, 0X7FFF, owner.mParamLine?.fixedParamLine!!.gfidLow, DetectorParamFragmentSetListener2CallBack(this))
    }
}
