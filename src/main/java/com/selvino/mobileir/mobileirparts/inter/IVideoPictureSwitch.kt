package com.selvino.mobileir.mobileirparts.inter

/**
 * 拍照/录像模式切换回调
 */
interface IVideoPictureSwitch {
    /** 选中的模式：1 拍照，2 录像 */
    fun setModeType(modeType: Int)

    /** 模式切换被点击后调用 */
    fun touchListen()
}
