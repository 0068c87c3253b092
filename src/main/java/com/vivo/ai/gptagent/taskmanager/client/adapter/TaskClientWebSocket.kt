/*
 * Opens a WebSocket through a SOCKS proxy at the device's local-host address on port 8888, turning
 * incoming text frames into TaskResponse objects for mCallback. build calls reconnectWebSocket,
 * which first tears down any earlier socket and client through destroy, then creates a fresh
 * client and socket. The listener keeps isOpen in step with the connection. isOpen is set on open
 * and on every message, and cleared on close or failure. mCallback is read by the listener but
 * never assigned in this object, so it must be set elsewhere for responses to be delivered.
 */
package com.vivo.ai.gptagent.taskmanager.client.adapter

import android.content.Context
import com.vivo.ai.gptagent.taskmanager.aidl.TaskRequest
import com.vivo.ai.gptagent.taskmanager.aidl.TaskResponse
import com.vivo.ai.gptagent.taskmanager.api.ITaskClientCallback
import com.vivo.ai.gptagent.taskmanager.api.ITaskClientObserver
import com.vivo.ai.gptagent.taskmanager.client.ITaskClient
import com.vivo.ai.gptlinksdk.LogUtils
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

object TaskClientWebSocket : TaskClientAdapterBase() {
    const val TAG = "TaskClientWebSocket"
    /**
     * Assigned on the reconnect thread; destroy checks isInitialized, so it can run before any
     * connection exists.
     */
    lateinit var webSocket: WebSocket
    lateinit var okHttpClient: OkHttpClient
    lateinit var callback: ITaskClientObserver
    /**
     * True from onOpen or any received message until onClosed or onFailure clears it.
     */
    var isOpen = false
    /**
     * Gets onSuccess for each text message and onFail on a close; while null, messages are only
     * logged.
     */
    var mCallback: ITaskClientCallback? = null

    private fun reconnectWebSocket() {
        // 在子线程中执行 WebSocket 连接操作
        Thread {
            // Tearing down first stops each reconnect from leaving the previous socket and its
            // client's threads running alongside the new ones.
            destroy()
            val proxyAddr: InetAddress = InetAddress.getLocalHost()
            val proxy =
                Proxy(Proxy.Type.SOCKS, InetSocketAddress(proxyAddr, 8888))
            val builder = OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)

            val request = Request.Builder()
                .url("")
                .build()
            // A new client is required each time, because destroy has shut down the previous one's
            // dispatcher.
            okHttpClient = OkHttpClient().newBuilder()
                .proxy(proxy)
                .build()
            // newWebSocket returns at once; the handshake completes later and is reported through
            // the listener.
            webSocket = okHttpClient.newWebSocket(
                request, object : WebSocketListener() {
                    override fun onOpen(webSocket: WebSocket, response: Response) {
                        webSocket.send("Hello, world!")
                        LogUtils.d(TAG, "webSocket onOpen")
                        isOpen = true
                    }

                    override fun onMessage(webSocket: WebSocket, text: String) {
                        LogUtils.d(TAG, "Received message: $text")
                        isOpen = true
                        // Each text frame becomes a freshly built TaskResponse whose body is the
                        // raw frame text.
                        val response = TaskResponse.Builder().build()
                        response.setBody(text)
                        mCallback?.onSuccess(response)
                    }

                    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                        LogUtils.d(TAG, "webSocket onClosed")
                        isOpen = false
                        val failResponse = TaskResponse.Builder().build()
                        // A close is reported to the callback through onFail, with an empty
                        // response.
                        mCallback?.onFail("webSocket onClosed ", failResponse)
                    }

                    override fun onFailure(
                        webSocket: WebSocket,
                        t: Throwable,
                        response: Response?
                    ) {
                        LogUtils.d(TAG, "webSocket onFailure")
                        // Unlike onClosed, a failure only logs and clears isOpen; mCallback is not
                        // notified.
                        isOpen = false
                    }
                }
            )
        }.start()
    }

    override fun build(context: Context): ITaskClient {
        // Every build call reconnects, so a second call replaces the first socket and client.
        reconnectWebSocket()
        return this
    }

    override fun send(taskRequest: TaskRequest) {
    }

    override fun send(taskRequest: TaskRequest, callback: ITaskClientCallback) {
    }

    override fun sendSync(taskRequest: TaskRequest): TaskResponse {
        return null!!
    }

    override fun sendSync(taskRequest: TaskRequest, callback: ITaskClientCallback?): TaskResponse {
        return null!!
    }

    override fun registerClientObserver(
        taskRequest: TaskRequest,
        observer: ITaskClientObserver
    ) {
    }

    override fun unregisterClientObserver(taskRequest: TaskRequest) {
    }

    override fun destroy() {
        // Status 1000 is the WebSocket normal-closure code; a null reason sends no reason text.
        if (::webSocket.isInitialized) webSocket.close(1000, null)
        if (::okHttpClient.isInitialized) {
            // Shutting down the dispatcher's executor means this client cannot run further calls,
            // and evictAll closes its pooled connections.
            okHttpClient.dispatcher.executorService.shutdown()
            okHttpClient.connectionPool.evictAll()
        }
    }
}
