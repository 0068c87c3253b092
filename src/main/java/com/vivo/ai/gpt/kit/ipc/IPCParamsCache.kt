/*
 * Keeps one process-wide IPCParams that callers read or replace.
 */
package com.vivo.ai.gpt.kit.ipc

object IPCParamsCache {
    @get:JvmName("ipcParams")
    var ipcParams: IPCParams = IPCParams()

    fun getIpcParams(): IPCParams = ipcParams
}
