package com.vivo.ai.gpt.kit.locallm

import com.vivo.ai.gpt.kit.core.IChatListener
import com.vivo.ai.gpt.kit.core.IKitInit
import com.vivo.ai.gpt.kit.core.init.InitListener
import com.vivo.ai.gpt.kit.locallm.callback.ICallback
import com.vivo.ai.gpt.kit.locallm.callback.SupportInfoCallback
import com.vivo.ai.gpt.kit.websocket.bean.BaseRequestParams
import com.vivo.ai.gpt.kit.websocket.bean.base.BaseMessageExtents
import com.vivo.ai.gpt.kit.websocket.bean.intention.BaseIntentionRequestLocal
import java.util.HashMap

/**
 * Entry points for the local model kit. The three sendChat overloads differ only in how much of
 * the request the caller builds. Each returns the request id that cancelChat later takes.
 * exitActiveState defaults to null, which the dispatcher treats as telling every engine to leave
 * the active state.
 */
interface ILocalLM : IKitInit {

    /**
     * 初始化Kit
     *
     * @param kitParams 初始参数
     */
    fun init(kitParams: HashMap<String, String>, initListener: InitListener?)

    /**
     * 根据传入参数解析出request id等信息并分发请求
     * @param requestJson 请求JSON字符串
     * @return String
     */
    fun sendChat(requestJson: String): String?

    /**
     * 用于发送新对话，需外部构造好body部分内容
     * @param messageExtents GptParams body内的字段
     * @return String
     */
    fun sendChat(messageExtents: BaseMessageExtents): String?


    /**
     * 用于发送新对话，需外部构造好请求参数
     * @param gptParams 请求参数
     * @return String
     */
    fun sendChat(gptParams: BaseRequestParams): String?

    /**
     * 取消某个请求id的请求
     * @param requestId 对话请求ID
     */
    fun cancelChat(requestId: String)

    /**
     * 结束本轮智能查询
     */
    fun resetChat()

    /**
     * 查询本地大模型是否被BAN
     */
    fun checkLLMIsBan(intention: BaseIntentionRequestLocal, callback: ICallback)

    /**
     * 进入本地大模型工作态
     */
    fun enterActiveState(intention: BaseIntentionRequestLocal)

    /**
     * 退出本地大模型工作态
     */
    fun exitActiveState(intention: BaseIntentionRequestLocal? = null)

    /**
     * 询问某项功能是否可切换至本地大模型
     * @param intention
     */
    fun getSupportInfo(intention: BaseIntentionRequestLocal, callback: SupportInfoCallback): String

    /**
     * 本地大模型回调
     */
    fun registerListener(chatListener: IChatListener)

    /**
     * 取消监听
     */
    fun unregisterListener()

    /**
     * 发送文字意图
     *
     * @param intentionRequest
     */
    fun sendIntention(intentionRequest: BaseIntentionRequestLocal): String?

}
