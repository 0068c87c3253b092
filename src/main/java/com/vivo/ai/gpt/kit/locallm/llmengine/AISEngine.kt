/*
 * Runs text-summary intention requests on the on-device summary client and passes its callbacks to
 * the registered chat listener. handleSendChat and trySendWithIntention filter each request,
 * create a fresh client and start the summary. Each callback clears lastClient, so cancel only
 * reaches a running request. init should run first: it stores the shared params that supply openId
 * and makes sure AISdkManager exists.
 */
package com.vivo.ai.gpt.kit.locallm.llmengine

import com.vivo.ai.gpt.kit.core.IChatListener
import com.vivo.ai.gpt.kit.core.KitContext
import com.vivo.ai.gpt.kit.core.init.InitListener
import com.vivo.ai.gpt.kit.websocket.bean.intention.BaseIntentionRequestLocal
import com.vivo.ai.gptagent.taskmanager.protocol.business.chat.GptParams
import com.vivo.ai.gptlinksdk.LogUtils
import com.vivo.aisdk.AISdkManager
import com.vivo.aisdk.aigc.local.AigcLocalFrame
import com.vivo.aisdk.aigc.local.TextSummaryClient
import com.vivo.aisdk.aigc.local.api.LocalAigcCallback
import com.vivo.aisdk.aigc.local.internal.ResponseResult

class AISEngine : ILMEngine {
    companion object {
        const val TAG = "AISEngine"
    }

    /**
     * Holds only the most recent client; a new send replaces it.
     */
    private var lastClient: TextSummaryClient? = null
    private var chatListener: IChatListener? = null
    private var sharedKitParams: HashMap<String, String> = HashMap()

    private fun trySendWithIntention(gptParams: GptParams): Boolean {
        // If data is not a map, dataMap is null, the check below fails and the method returns
        // false.
        val dataMap = gptParams.data as? Map<String, Any>
        if(dataMap?.get("first_intention") != "text_summary") {
            return false
        }
        lastClient = AigcLocalFrame.getInstance().createTextSummaryClient(object : LocalAigcCallback {
            override fun onResult(result: ResponseResult?) {
                LogUtils.i(TAG, "onResult result: $result")
                lastClient = null
                chatListener?.onChatResult(result?.data?:"")
            }

            // Error and end unbind the local service, but a plain result does not; only onError
            // tells the listener about the failure.
            override fun onError(code: Int, msg: String?, result: ResponseResult?) {
                LogUtils.i(TAG, "onError code: $code, msg: $msg, result: $result")
                lastClient = null
                AigcLocalFrame.getInstance().unbindService()
                chatListener?.onChatError(code, gptParams.request_id, msg?:"")
            }

            override fun onEnd(result: ResponseResult?) {
                LogUtils.i(TAG, "onEnd result: $result")
                lastClient = null
                AigcLocalFrame.getInstance().unbindService()
            }
        })
        // A missing openId becomes an empty string.
        val openId = sharedKitParams["openId"] ?: ""
        // The data map must hold a String under "text" or the cast throws; 180 * 1000 gives
        // 180000.
        lastClient?.textSummary(dataMap?.get("text") as String, "{\"openId\":$openId}", 180 * 1000)
        return true
    }


    /**
     * requestId is ignored; whichever client is current gets cancelled.
     */
    override fun handleCancelChat(requestId: String) {
        lastClient?.cancel()
    }

    override fun handleSendChat(gptParams: GptParams): Boolean {
        return if (gptParams.main_type == "@local/cmd" && gptParams.subs_type == "intention") {
            trySendWithIntention(gptParams)
        }else {
            false
        }
    }

    override fun handleActiveStateOperation(
        intention: BaseIntentionRequestLocal?, active: Boolean
    ): Boolean {
        // 不适用，返回false
        return false
    }
    override fun init(
        sharedKitParams: HashMap<String, String>,
        initListener: InitListener?
    ): ILMEngine {
        // Replaces, not merges, the params read later for openId.
        this.sharedKitParams = sharedKitParams
        var aisdkManager: AISdkManager? = null
        try {
            aisdkManager = AISdkManager.getInstance()
        } catch (e: Exception) {
            // 如果未初始化则getInstance抛出异常
        }
        // A null manager means getInstance threw, so the SDK is built with the kit context.
        if (aisdkManager == null) {
            AISdkManager.Builder()
                .context(KitContext.context)
                .init()
        }
        return this
    }

    override fun isInit(): Boolean {
        // 无需初始化即可使用
        return true
    }

    override fun registerListener(chatListener: IChatListener) {
        this.chatListener = chatListener
    }

    override fun release() {

    }

    override fun resetConfig(map: HashMap<String, String>) {
        super.resetConfig(map)
    }

    override fun unregisterListener() {
        chatListener = null
    }

}
