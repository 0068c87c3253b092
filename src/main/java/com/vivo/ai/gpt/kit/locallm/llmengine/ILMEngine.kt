/*
 * Sets the contract for local model engines. Callers init, register a listener and then send.
 * handleSendChat returns false when the engine did not take the request.
 */
package com.vivo.ai.gpt.kit.locallm.llmengine

import com.vivo.ai.gpt.kit.core.IChatListener
import com.vivo.ai.gpt.kit.core.init.InitListener
import com.vivo.ai.gpt.kit.websocket.bean.intention.BaseIntentionRequestLocal
import com.vivo.ai.gptagent.taskmanager.protocol.business.chat.GptParams

interface ILMEngine {

    /**
     * Returns the engine itself so the call can be chained.
     */
    fun init(
        sharedKitParams: HashMap<String, String>,
        initListener: InitListener?
    ): ILMEngine

    fun isInit(): Boolean

    fun registerListener(chatListener: IChatListener)

    fun unregisterListener()

    /**
     * 处理对话请求
     */
    fun handleSendChat(gptParams: GptParams): Boolean

    /**
     * 取消对话
     */
    fun handleCancelChat(requestId: String)

    /**
     * 处理完整意图解析结果
     */
    fun handleActiveStateOperation(intention: BaseIntentionRequestLocal?, active: Boolean): Boolean

    /**
     * 更新配置
     */
    fun resetConfig(map: HashMap<String, String>){}

    /**
     * Frees the engine's resources; AISEngine leaves this empty.
     */
    fun release()
}
