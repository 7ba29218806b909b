package com.selvino.mobileir.mobileirparts.thread

import android.os.HandlerThread

/**
 * 单个后台线程（带 Looper）
 */
class RunSingleThread : HandlerThread("RunSingleThread") {

    /** 结束线程；safely 为 true 时先处理完已到期的消息 */
    fun quit(safely: Boolean): Boolean = if (safely) quitSafely() else quit()
}
