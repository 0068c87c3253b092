package com.vivo.ai.gpt.kit.http.callback

/**
 * The result of one of the kit's HTTP calls: the response JSON, or the error code, the request's
 * id and the message.
 */
interface IHttpCallback {
    fun onResult(result: String)

    fun onFail(code: Int, requestId: String, msg: String)
}
