/*
 * Hands back the caller's single-thread executor while it has not been shut down, and otherwise
 * creates a new one. Nothing is kept here, so the caller must store the result and pass it back on
 * the next call.
 */
package com.vivo.penengine.common.util

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ThreadPoolUtil {
    private const val TAG = "ThreadPoolUtil"

    @JvmStatic
    fun getSingleThreadPool(currentThreadPool: ExecutorService?): ExecutorService {
        if (currentThreadPool != null && !currentThreadPool.isShutdown) {
            return currentThreadPool
        }
        return Executors.newSingleThreadExecutor().also {
            LogUtil.d(TAG, "getSingleThreadPool: Initialize thread pool succeeded!")
        }
    }
}
