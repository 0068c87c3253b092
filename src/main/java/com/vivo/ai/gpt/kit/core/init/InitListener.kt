package com.vivo.ai.gpt.kit.core.init

/**
 * The outcome of starting one of the kit's channels.
 */
interface InitListener {
    fun onSuccess()
    fun onError(code: Int, message: String)
}
