package com.vivo.ai.gpt.kit.core

import android.content.Context
import android.os.Bundle
import com.vivo.ai.gpt.kit.core.init.InitListener
import com.vivo.ai.gpt.kit.core.manager.AgentSwitchManager
import com.vivo.ai.gpt.kit.core.utils.KitLogUtils
import com.vivo.ai.gpt.kit.sse.http.OkHttpSse
import com.vivo.ai.gpt.kit.upload.http.HttpUploadConfig
import com.vivo.ai.gpt.kit.websocket.IAgentSwitchObserver
import com.vivo.ai.gpt.kit.websocket.IWebSocket
import com.vivo.ai.gpt.kit.websocket.MessageParse
import com.vivo.ai.gpt.kit.websocket.WebSocketToCloudImpl
import com.vivo.ai.gpt.kit.websocket.bean.constant.EventConstant
import com.vivo.ai.gptagent.taskmanager.client.adapter.TaskClientRemote

/**
 * The kit's entry: the app starts it with its context and init params (appId, appKey, openId,
 * vivoToken, ...), which its websocket, streamed chat and upload then sign with; it chats through
 * its channel to the copilot server, and the agent app's messages reach it through GptKitService
 * (source 1) and GptAgentBroadReceiver (source 2).
 */
object GPTKit {
    private const val TAG = "GPTKit"

    private var webSocket: IWebSocket? = null

    @JvmStatic
    @JvmOverloads
    fun init(context: Context, kitParams: HashMap<String, String>, initListener: InitListener? = null) {
        KitContext.setApp(context.applicationContext ?: context)
        KitConfig.updateInitParams(kitParams)
        if (KitContext.getSessionId() == null) {
            KitContext.updateSessionId()
        }
        // The streamed (SSE) chat and the document upload sign with the same app and account.
        OkHttpSse.init(KitConfig.getInitParams())
        HttpUploadConfig.setAppId(KitConfig.getAppID())
        HttpUploadConfig.setAppKey(KitConfig.getAppKey())
        HttpUploadConfig.setOpenId(KitConfig.getOpenId())
        HttpUploadConfig.vivoToken = KitConfig.getVivoToken()
        getWebSocket().init(KitConfig.getInitParams(), TaskClientRemote().build(KitContext.context), initListener)
    }

    @JvmStatic
    fun isInit(): Boolean = webSocket?.isInit() == true

    /**
     * The chat channel to the copilot server; one per process.
     */
    @JvmStatic
    fun getWebSocket(): IWebSocket {
        return webSocket ?: WebSocketToCloudImpl().also { webSocket = it }
    }

    @JvmStatic
    fun isAgentSwitchEnable(context: Context): Boolean = AgentSwitchManager.isAgentSwitchEnable(context)

    @JvmStatic
    fun observeAgentSwitch(context: Context, observer: IAgentSwitchObserver) {
        AgentSwitchManager.observeAgentSwitch(context, observer)
    }

    @JvmStatic
    fun unobserveAgentSwitch(context: Context) {
        AgentSwitchManager.unobserveAgentSwitch(context)
    }

    /**
     * A task response from the agent app ("from", "op", "code", "body"): its app-permission notice
     * reaches the chat listener as an event, a body with code 0 as a result (and the end when it
     * says so), any other code as an error.
     */
    @JvmStatic
    fun onMsgReceive(source: Int, data: Bundle) {
        val listener = webSocket?.getRegisteredListener()
        KitLogUtils.i(TAG, "onMsgReceive source = $source, listener = ${listener != null}")
        if (listener == null) {
            return
        }
        if (data.getString("from") == "Auth") {
            if (data.getString("op") == "auth_notify-app-permission") {
                listener.onReceiveEvent(
                    EventConstant.ServerToClient.NOTIFY_APP_AUTH_Permission,
                    data.getString("auth_permission_params")
                )
            }
            return
        }
        val body = data.getString("body") ?: return
        val code = data.getInt("code", 0)
        if (code != 0) {
            listener.onChatError(code, MessageParse.parseRequestId(body), body)
            return
        }
        listener.onChatResult(body)
        if (MessageParse.parseTaskEnd(body)) {
            listener.onEnd()
        }
    }
}
