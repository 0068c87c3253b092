package com.vivo.ai.gpt.kit.intent.callback

/**
 * The result of an intention extraction or recall: its code and JSON.
 */
interface IIntentCallback {
    fun onResult(code: Int, result: String)
}
