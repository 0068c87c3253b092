/*
 * Defines the chat connection contract on top of IKitInit. A chat turn can be sent as raw JSON, as
 * message extents or as request params. Recommendation, pre-recommendation and intention requests
 * each have an overload that takes per-call GPT params. sendEvent pushes a client-to-server event
 * with a JSON payload. Only one chat listener is held at a time: registerListener sets it,
 * unregisterListener clears it without an argument, and getRegisteredListener reads it back.
 */
package com.vivo.ai.gpt.kit.websocket

import com.vivo.ai.gpt.kit.core.IChatListener
import com.vivo.ai.gpt.kit.core.IKitInit
import com.vivo.ai.gpt.kit.websocket.bean.BaseRequestParams
import com.vivo.ai.gpt.kit.websocket.bean.base.BaseGptParams
import com.vivo.ai.gpt.kit.websocket.bean.base.BaseMessageExtents
import com.vivo.ai.gpt.kit.websocket.bean.constant.EventConstant
import com.vivo.ai.gpt.kit.websocket.bean.intention.BaseIntentionRequest
import com.vivo.ai.gpt.kit.websocket.bean.recommend.BaseRecommendRequest
import com.vivo.ai.gpt.kit.websocket.bean.recommend.pre.PreRecommendRequest

interface IWebSocket : IKitInit {

    fun cancelChat()
    fun sendChat(requestJson: String)
    fun sendChat(messageExtents: BaseMessageExtents)
    fun sendChat(gptParams: BaseRequestParams)
    fun addFlowSubTypes(subTypes: ArrayList<String>)
    fun registerListener(chatListener: IChatListener)
    fun unregisterListener()
    /**
     * Nullable, so callers must handle the case where no listener is registered.
     */
    fun getRegisteredListener(): IChatListener?
    fun requestPreRecommend(chatRecommendRequest: PreRecommendRequest)
    fun requestPreRecommend(
        chatRecommendRequest: PreRecommendRequest,
        gptParams: BaseGptParams
    )
    fun sendRecommend(recommendRequest: BaseRecommendRequest)
    fun sendRecommend(recommendRequest: BaseRecommendRequest, baseGptParams: BaseGptParams)
    fun sendIntention(intentionRequest: BaseIntentionRequest)
    fun sendIntention(intentionRequest: BaseIntentionRequest, baseGptParams: BaseGptParams)
    fun sendEvent(event: EventConstant.ClientToServer, jsonStr: String)
    fun resetConnect()
    fun resetChat()
}
