package com.vivo.ai.gpt.kit.vector.callback

/**
 * The result of a vector store call: its code and JSON.
 */
interface IVectorCallback {
    fun onResult(code: Int, result: String)
}
