/*
 * Holds one shared executor backed by a single-thread pool, so tasks submitted through getExecutor
 * run one at a time in submission order.
 */
package com.vivo.camerascan.utils

import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor
import kotlin.LazyThreadSafetyMode

class CameraScanThreadExecutor {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.NONE) { CameraScanThreadExecutor() }
    }

    private val executor = Executors.newFixedThreadPool(1) as ThreadPoolExecutor

    fun getExecutor(): Executor {
        return this.executor
    }
}
