package com.vivo.ai.gpt.kit.core.account

/**
 * The result of an account request: the response JSON, or the error code, message and request id.
 */
interface IAccountResultCallback {
    fun onSuccess(result: String)

    fun onFail(code: Int, msg: String, requestId: String)
}
