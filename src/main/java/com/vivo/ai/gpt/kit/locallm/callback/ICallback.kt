package com.vivo.ai.gpt.kit.locallm.callback

/**
 * The answer of an on-device model query (such as whether the model is banned): its code and JSON.
 */
interface ICallback {
    fun onResult(code: Int, result: String)
}
