package com.vivo.ai.gpt.kit.core.flow

/**
 * Paces a streamed answer's chunks out to the chat listener.
 */
interface IChatFlowSplice {
    fun addFlowSubTypes(subTypes: ArrayList<String>)
    fun processInput(result: String)
    fun stopInputProcessing()
}
