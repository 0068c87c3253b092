/*
 * Sends a question as a signed JSON POST and streams the server-sent events back to an
 * ISseListener, using one shared OkHttp client. init copies the caller's parameters into
 * SseConfig, and send reads them for signing, headers and the URL, so init has to run before send.
 * Only the latest EventSource is kept, so cancel stops the newest stream. cancel also raises
 * isCancel, which send clears and onFailure checks to tell a user cancel from a real error.
 */
package com.vivo.ai.gpt.kit.sse.http

import com.vivo.ai.gpt.kit.LogMessageBuilder
import com.vivo.ai.gpt.kit.core.utils.KitLogUtils
import com.vivo.ai.gpt.kit.ipc.IPCParamsCache
import com.vivo.ai.gpt.kit.ipc.KitTrackBus
import com.vivo.ai.gpt.kit.sse.auth.AuthSigException
import com.vivo.ai.gpt.kit.sse.auth.AuthSigHelper
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources

object OkHttpSse {
    /**
     * The connect and read timeouts are five minutes each. The read timeout limits the wait
     * between reads, not the length of the whole stream.
     */
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder().apply {
        retryOnConnectionFailure(true)
        connectTimeout(5, TimeUnit.MINUTES)
        readTimeout(5, TimeUnit.MINUTES)
    }.build()
    private const val HTTP_METHOD_NAME = "POST"
    /**
     * Each send overwrites this handle, so when calls overlap the earlier handle is lost and
     * cancel only reaches the last stream.
     */
    private var eventSource: EventSource? = null

    private const val SOCKET_CLOSE = "Socket closed"

    private const val CONNECTION_ABORT = "Software caused connection abort"

    private const val CANCEL_MESSAGE = "stream was reset: CANCEL"
    /**
     * cancel raises this flag. It is cleared at the start of send and after a socket close caused
     * by a cancel. It is atomic because OkHttp's callback thread reads it.
     */
    internal val isCancel = AtomicBoolean(false)
    fun cancel() {
        isCancel.set(true)
        eventSource?.cancel()

    }
    /**
     * Only keys present in the map overwrite SseConfig, so missing keys keep their earlier values.
     * The whole map is also passed to KitTrackBus.
     */
    fun init(kitParams: HashMap<String, String>) {
        kitParams["openId"]?.let { SseConfig.openId = it }
        kitParams["appId"]?.let { SseConfig.appId = it }
        kitParams["appKey"]?.let { SseConfig.appKey = it }
        kitParams["vivoToken"]?.let { SseConfig.vivoToken = it }
        kitParams["businessName"]?.let { SseConfig.businessName = it }
        kitParams["vaid"]?.let { SseConfig.setVaid(it) }
        KitTrackBus.sendKitInit(kitParams)
    }
    /**
     * Same as init, so each update also reports through KitTrackBus.sendKitInit.
     */
    fun updateConfig(kitParams: HashMap<String, String>) {
        init(kitParams)
    }
    fun send(question: GptKitQuestion, sseListener: ISseListener) {
        // Clears a leftover cancel so that an earlier cancel cannot hide this request's
        // socket-close error.
        isCancel.set(false)
        val bodyString = SseApi.createRequestBody(question)
        // One timestamp feeds both the signed URL parameters and the final URL, so the two agree.
        val urlTime = System.currentTimeMillis().toString()
        val headerBuilder = SseApi.getHeaderBuilder()
        val requestBodyBuilder = RequestBody.create(
            "application/json".toMediaTypeOrNull(), bodyString
        )
        // getSignature is given this empty map, and whatever entries it holds afterwards become
        // request headers.
        var headers: MutableMap<String, String> = HashMap<String, String>()
        try {
            AuthSigHelper.getSignature(SseConfig.appId,SseConfig.appKey,HTTP_METHOD_NAME,
            SseApi.createMethod(),SseApi.urlParams(urlTime),headers)
        } catch (e: AuthSigException) {
            KitLogUtils.e("OkHttpSse","send AuthSigHelper getSignature error e=$e")
        }
        for (entry in headers.entries) {
            headerBuilder.add(entry.key, entry.value)
        }

        val url = SseApi.getUrl(urlTime)
        // The URL is recorded in the shared IPC params before the request starts.
        IPCParamsCache.getIpcParams().url = url
        headerBuilder.add("vivo-token", SseConfig.vivoToken)
        val request = Request.Builder().url(url).apply {
            headers(headerBuilder.build())
            post(requestBodyBuilder)
        }.build()
        KitLogUtils.d("OkHttpSse", "OkhttpSSe send url=$url")
        // Creating the event source starts the call asynchronously, and the listener callbacks run
        // on OkHttp threads rather than on the caller's thread.
        eventSource = EventSources.createFactory(okHttpClient)
            .newEventSource(request, object : EventSourceListener() {
                override fun onEvent(
                    eventSource: EventSource,
                    id: String?,
                    type: String?,
                    data: String
                ) {
                    // An event with no type is reported as message, which is the SSE default.
                    KitLogUtils.d("OkHttpSse", "event:${type ?: "message"}  data:$data")
                    sseListener.onChatResult(type ?: "message", data)
                }

                override fun onFailure(
                    eventSource: EventSource,
                    t: Throwable?,
                    response: Response?

                ) {
                    // Failures caused by a cancel end silently. The listener gets no error for a
                    // reset stream, for any message that contains Canceled, or for a connection
                    // abort.
                    if (CANCEL_MESSAGE == t?.message || (t?.message?.contains("Canceled") == true)) {
                        KitLogUtils.i("GptKit-SSE",
                            LogMessageBuilder.begin("stream was reset: CANCEL, requestId: ").append(question.request_id)
                                .toString()
                        )
                        return
                    }
                    if (CONNECTION_ABORT == t?.message) {
                        KitLogUtils.i("GptKit-SSE",
                            LogMessageBuilder.begin("software caused connection abort, requestId: ").append(question.request_id)
                                .toString()
                        )
                        return
                    }
                    // A closed socket counts as a cancel only while isCancel is set, and the flag
                    // is then reset. Otherwise the failure falls through and is reported as an
                    // error.
                    if (SOCKET_CLOSE == t?.message && isCancel.get()) {
                        KitLogUtils.i("GptKit-SSE",
                            LogMessageBuilder.begin("cancel Socket closed, requestId: ").append(question.request_id)
                                .toString()
                        )
                        isCancel.set(false)
                        return
                    }
                    KitLogUtils.d("OkHttpSse",LogMessageBuilder.begin("code:").append(response?.code).append(", message: ").append(response?.message).append(", error:").append(t?.message).toString())
                    // For example, with no response and t.message "timeout", the listener gets
                    // code -2 and the text "reponse message:Request unknown
                    // exception,error:timeout".
                    val message =
                        "reponse message:${response?.message ?: "Request unknown exception"},error:${t?.message}"
                    sseListener.onChatError(
                        response?.code ?: -2,
                        message,
                        question.request_id,
                        emptyMap()
                    )
                }
            })
    }
}
