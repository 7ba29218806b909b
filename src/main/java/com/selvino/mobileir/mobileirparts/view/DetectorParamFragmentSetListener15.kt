package com.selvino.mobileir.mobileirparts.view

import android.view.View
import com.selvino.mobileir.mobileirparts.R

/*    詳細(タイマー・センサ)機能パラメータ画面
      イベント:Vref 電圧選択信号　*/
internal class DetectorParamFragmentSetListener15 (private val owner: DetectorParamFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Vref selection allows 0..3. mParamLine being null makes the !! throw on click.
        owner.showEditDialog(owner.getStr(R.string.rv_sel),0X0000, 0X0003, owner.mParamLine?.fixedParamLine!!.detectorRegister.rvSel, DetectorParamFragmentSetListener15CallBack(this))
    }
}
