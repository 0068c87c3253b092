package com.vivo.ai.gpt.kit.ipc

/**
 * One shared holder per process. Reassigning ipcParams affects every reader.
 */
object IPCParamsCache {
    var ipcParams: IPCParams = IPCParams()
}
