/*
 * Wraps one fixed pool of ten worker threads in a lazily created, synchronized singleton; tasks go
 * in through executeRunnable, and once shutDownPool is called the same instance rejects new tasks.
 */
package com.selvino.mobileir.mobileirparts.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ThreadPool private constructor(){

    private val MAX_NUM_THREADS = 10

    private val sExecutorService = Executors.newFixedThreadPool(MAX_NUM_THREADS)

    companion object {

        //单例模式
        val instance: ThreadPool by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED,
                initializer = { ThreadPool() })

    }

    fun executeRunnable(runnable: Runnable) {
        sExecutorService.execute(runnable)
    }

    fun shutDownPool() {
        sExecutorService.shutdown()
    }
}
