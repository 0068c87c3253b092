/*
 * Wraps one OkHttp WebSocket connection behind WebSocketHandler, tracks its lifecycle in
 * connectState, and forwards open, message and close events to lambdas the caller sets. connect()
 * builds a signed request from WebSocketConfig and opens a socket. That socket's listener ignores
 * stale events by comparing a captured generation number with connectGeneration. sendMessage sends
 * at once while connected; otherwise it queues the text and starts a connect, and onOpen later
 * flushes the queue through retryMessage. Every state change also updates
 * NetClientImpl.isWsConnect through the connectState setter.
 */
package com.vivo.ai.gpt.kit.websocket

import android.util.Log
import com.vivo.ai.gpt.kit.core.KitConfig
import com.vivo.ai.gpt.kit.core.KitContext
import com.vivo.ai.gpt.kit.websocket.track.TrackBus
import java.util.ArrayDeque
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class OkWebSocket private constructor() : WebSocketHandler {

    /**
     * Holds messages sent while not connected, in FIFO order. It is also the lock that serializes
     * sendMessage and retryMessage.
     */
    private val messagesQueue: ArrayDeque<String> = ArrayDeque()

    var connectState: Int = ConnectState.UNCONNECT
        set(value) {
            field = value
            // Mirrors isAvailable() on every assignment, so the flag is true only while the state
            // is CONNECTED.
            NetClientImpl.isWsConnect = isAvailable()
        }

    private var onConnectedHandler: ((Response) -> Unit)? = null
    private var onMessageReceivedHandler: ((String) -> Unit)? = null
    private var onDisconnectedHandler: ((Pair<Int, String?>) -> Unit)? = null;

    private var webSocket: WebSocket? = null

    // Bumped on every socket opened, so callbacks of a replaced socket can be told apart.
    @Volatile
    private var connectGeneration = 0

    /**
     * Each instance has its own client: pings every 55 s keep the socket alive, DNS goes through
     * OkHttpDns, and OkHttp retries failed connection attempts.
     */
    private val clientRequest: OkHttpClient = OkHttpClient.Builder()
        .pingInterval(55, TimeUnit.SECONDS)
        .dns(OkHttpDns.getInstance(KitContext.context))
        .retryOnConnectionFailure(true)
        .build()

    private fun logd(method: String, log: String) {
        Log.e(TAG, "$method:$log")
    }

    private fun onConnected(response: Response) {
        logd("onConnected", "已连接")
        connectState = ConnectState.CONNECTED
        onConnectedHandler?.invoke(response)
    }

    private fun onDisconnected(code: Int, reason: String?) {
        logd("onDisconnected", "code${code}==${reason}")
        connectState = ConnectState.UNCONNECT
        onDisconnectedHandler?.invoke(Pair(code, reason))
    }

    private fun onMessageReceived(text: String) {
        logd("onMessageReceived", text)
        onMessageReceivedHandler?.invoke(text)
    }


    override fun setWebSocketListener(
        onConnected: ((Response) -> Unit)?,
        onMessageReceived: ((String) -> Unit)?,
        onDisconnected: ((Pair<Int, String?>) -> Unit)?
    ) {
        // A null argument leaves the existing handler in place, so this method can replace
        // handlers but never clear them.
        onConnected?.let { onConnectedHandler = it }
        onMessageReceived?.let { onMessageReceivedHandler = it }
        onDisconnected?.let { onDisconnectedHandler = it }
    }

    override fun disconnect() {
        logd("disconnect", "断开链接")
        webSocket?.cancel()
        connectState = ConnectState.UNCONNECT
    }

    override fun cancel() {
        // Reports code -3 first, which sets UNCONNECT, then sets CANCEL. This socket's later
        // onFailure sees CANCEL and skips a second onDisconnected.
        onDisconnected(-3, "")
        connectState = ConnectState.CANCEL
        webSocket?.cancel()
    }

    override fun resetConnect() {
        // disconnect() cancels the socket open or opening first and forces UNCONNECT, which lets
        // connect() pass its guard even while CONNECTING.
        disconnect()
        connect()
    }

    override fun isAvailable(): Boolean {
        return connectState == ConnectState.CONNECTED
    }

    private fun isConnecting(): Boolean {
        return connectState == ConnectState.CONNECTING
    }

    override fun connect() {
        // Only UNCONNECT or CANCEL starts a new socket. Repeated calls while a connect is in
        // flight return without effect.
        if (isAvailable() || isConnecting()) {
            return
        }

        // The same timestamp feeds both the URL query and the signed header map, so system_time
        // matches in both.
        val timestamp = System.currentTimeMillis().toString()
        val webSocketUrl = WebSocketConfig.createWebSocketUrl(timestamp)
        logd("URL", webSocketUrl)
        val headers = WebSocketConfig.heads(timestamp)
        TrackBus.sendUrl(webSocketUrl)
        // The vivoToken header is sent as an empty string when initParams has no such key.
        val request: Request = Request.Builder()
            .url(webSocketUrl)
            .headers(headers)
            .header(
                "vivoToken",
                KitConfig.initParams["vivoToken"] ?: ""
            )
            .build()

        connectState = ConnectState.CONNECTING
        // Incremented before newWebSocket so the listener below captures this socket's number. A
        // later connect raises the counter, and this socket's callbacks then return early.
        val generation = ++connectGeneration

        webSocket = clientRequest.newWebSocket(request, object : WebSocketListener() {

            override fun onOpen(webSocket: WebSocket, response: Response) {
                if (generation != connectGeneration) return
                onConnected(response)
                // Messages queued while not connected, including one from sendMessage that started
                // this connect, are sent by flushing the queue.
                retryMessage()
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                if (connectState == ConnectState.CONNECTED) {
                    onMessageReceived(text)
                }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                logd("onFailure", "${response?.code ?: ""} ${response?.message ?: "socket close"}")
                // For example, after resetConnect the failure of generation 1 arrives when
                // connectGeneration is 2, so it neither reports nor changes the new socket's
                // state.
                if (generation != connectGeneration) return
                // After cancel() the disconnect was already reported. Otherwise the failure is
                // reported with the HTTP code, or -100 when there was no response.
                if (connectState != ConnectState.CANCEL) {
                    onDisconnected(response?.code ?: -100, t.message)
                }
                connectState = ConnectState.UNCONNECT
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                logd("onClosing", "$code $reason")
                // Answers the server's close frame with normal code 1000 so the close handshake
                // completes and onClosed follows.
                webSocket.close(1000, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                logd("onClosed", "$code $reason")
                if (generation != connectGeneration) return
                onDisconnected(code, reason)
            }
        })
    }

    override fun sendMessage(message: String) {
        logd("sendMessage", message)
        // connect() runs inside the lock and returns at once while connecting, so a burst of sends
        // opens one socket and queues every message.
        synchronized(messagesQueue) {
            if (isAvailable()) {
                webSocket?.send(message)
            } else {
                messagesQueue.offerLast(message)
                connect()
            }
        }
    }

    /**
     * Sends nothing unless connected, and then the queue is kept for the next onOpen.
     */
    fun retryMessage() {
        synchronized(messagesQueue) {
            if (isAvailable()) {
                while (!messagesQueue.isEmpty()) {
                    val message = messagesQueue.removeFirst()
                    logd("retryMessage", message)
                    webSocket?.send(message)
                }
            }
        }
    }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class ConnectState {
        companion object {
            @ConnectState
            var UNCONNECT = 0
            var CONNECTING = 1
            var CONNECTED = 2
            var CANCEL = 3
        }
    }

    companion object {
        private const val TAG = "OkWebSocket"
        /**
         * The constructor is private, so this is the way to obtain an instance. Each call builds a
         * separate one with its own client, queue and state.
         */
        fun create(): WebSocketHandler {
            return OkWebSocket()
        }
    }

}
