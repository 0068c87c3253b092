/*
 * Holds one call's code, request, response, message and url.
 */
package com.vivo.ai.gpt.kit.ipc

/**
 * entity
 */
class IPCParams {

    var code: Int = -1
    var request: Any? = null
    var respons: Any = ""
    var message: String = ""
    var url: String = ""
}
