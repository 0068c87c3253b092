/*
 * Routes local-model requests across the registered engines in insertion order and gives each chat
 * to the first engine that accepts it. The last five accepted request ids are kept with their
 * engine, so a cancel reaches the engine that took the request. Ban, support, init-state and
 * config queries go only to the agent engine, while listener and release calls reach every engine.
 */
package com.vivo.ai.gpt.kit.locallm

import com.vivo.ai.gpt.kit.core.IChatListener
import com.vivo.ai.gpt.kit.locallm.callback.ICallback
import com.vivo.ai.gpt.kit.locallm.callback.SupportInfoCallback
import com.vivo.ai.gpt.kit.locallm.llmengine.AgentEngine
import com.vivo.ai.gpt.kit.locallm.llmengine.ILMEngine
import com.vivo.ai.gpt.kit.websocket.bean.intention.BaseIntentionRequestLocal
import com.vivo.ai.gptagent.taskmanager.protocol.business.chat.GptParams
import java.util.HashMap

class LocalLMTaskDispatcher {
    private val engineList: MutableList<ILMEngine> = mutableListOf()
    /**
     * Oldest entries come first; sendChat trims the list to kDispatchRecordMaxSize.
     */
    private val chatDispatchRecord: MutableList<Pair<String, ILMEngine>> = mutableListOf()

    private fun getAgentEngine(): AgentEngine? {
        for (engine in engineList) {
            if (engine is AgentEngine)
                return engine
        }
        return null
    }

    companion object {
        const val kDispatchRecordMaxSize = 5
    }

    fun addEngine(engine: ILMEngine) {
        engineList.add(engine)
    }

    fun cancelChat(requestId: String) {
        // The return inside the inline forEach exits cancelChat at the first match. An id that was
        // evicted or never accepted is ignored.
        chatDispatchRecord.forEach {
            if (it.first == requestId) {
                it.second.handleCancelChat(requestId)
                return
            }
        }
    }

    fun checkLLMIsBan(intention: BaseIntentionRequestLocal, callback: ICallback) {
        getAgentEngine()?.checkLLmIsBan(intention, callback)
    }

    fun enterActiveState(intention: BaseIntentionRequestLocal) {
        for (engine in engineList) {
            val result = engine.handleActiveStateOperation(intention, true)
            if (result)
                break
        }
    }

    fun exitActiveState(intention: BaseIntentionRequestLocal?) {
        // With no intention, every engine is told to leave the active state and the results are
        // ignored. With an intention, the first engine that returns true ends the loop.
        if (intention == null) {
            for (engine in engineList) {
                engine.handleActiveStateOperation(intention, false)
            }
        } else {
            for (engine in engineList) {
                val result = engine.handleActiveStateOperation(intention, false)
                if (result)
                    break
            }
        }
    }

    fun getSupportInfo(
        intention: BaseIntentionRequestLocal, callback: SupportInfoCallback
    ): String {
        getAgentEngine()?.getSupportInfo(
            intention, callback
        )?.let {
            return it
        }
        return ""
    }

    fun isEngineInit(): Boolean {
        // Only the agent engine's state counts, so this is false when no agent engine was added.
        return getAgentEngine()?.isInit() ?: false
    }

    fun registerListener(chatListener: IChatListener) {
        for (engine in engineList) {
            engine.registerListener(chatListener)
        }
    }

    fun releaseEngine() {
        for (engine in engineList) {
            engine.release()
        }
    }

    fun resetConfig(map: HashMap<String, String>) {
        getAgentEngine()?.resetConfig(map)
    }

    fun sendChat(requestJson: String): String {
        val params = GptParams.parseFromBody(requestJson)
        val requestId = params.request_id
        for (engine in engineList) {
            val result = engine.handleSendChat(params)
            if (!result)
                continue
            else {
                chatDispatchRecord.add(Pair(requestId, engine))
                // Example: the sixth accepted request pushes the size to 6 and evicts the first,
                // which then can no longer be cancelled.
                if (chatDispatchRecord.size > kDispatchRecordMaxSize) {
                    chatDispatchRecord.removeFirstOrNull()
                }
                break
            }
        }
        // The request id is returned even when no engine accepted the request; in that case
        // nothing is recorded.
        return requestId
    }

    fun unregisterListener() {
        for (engine in engineList) {
            engine.unregisterListener()
        }
    }
}
