/*
 * Sends the blacklist status request asynchronously and reports the result through
 * IAccountResultCallback. requestAuthStatus builds the parameter map once and uses it for both the
 * URL and the signature. It rejects a missing appId or appKey before any network work. It then
 * signs the request into headers, adds the token header and enqueues the call on a shared OkHttp
 * client. Success passes the whole response JSON. Every failure passes a code, a message and a
 * request id.
 */
package com.vivo.ai.gpt.kit.core.account

import com.vivo.ai.gpt.kit.core.utils.KitLogUtils
import com.vivo.ai.gpt.kit.sse.auth.AuthSigException
import com.vivo.ai.gpt.kit.sse.auth.AuthSigHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.ConnectionPool
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

object AccountHttpManager {

    const val TAG = "AuthHttpManager"

    private const val NAME = "Auth"

    /**
     * Created lazily on first request and shared by all calls. It keeps up to 3 idle connections
     * for 5 minutes, with a 30 s connect timeout and a 60 s read timeout.
     */
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder().connectTimeout(
            30,
            TimeUnit.SECONDS
        ).connectionPool(
            ConnectionPool(
                3,
                5,
                TimeUnit.MINUTES
            )
        ).readTimeout(60, TimeUnit.SECONDS).build()
    }

    fun requestAuthStatus(params: HashMap<String, String>, callback: IAccountResultCallback) {
        // 拼接请求参数
        val urlParams = AccountApi.urlParams(params)

        // 发起鉴权的参数
        val requestId = urlParams["request_id"] ?: ""
        // The URL is built from the same urlParams map that is signed below, so the request_id in
        // the query matches the signed parameters and the id reported on local failures.
        val authUrl = AccountApi.getUrl(urlParams)

        val appId = params["appId"] ?: ""
        val appKey = params["appKey"] ?: ""
        val token = params["vivoToken"] ?: ""

        // Only appId and appKey are checked, and an empty token is still sent. On failure this
        // returns with CODE_MISS_PARAMS before logging or creating any request.
        if (appId.isEmpty() || appKey.isEmpty()) {
            callback.onFail(AccountApi.CODE_MISS_PARAMS, "appId or appKey is empty", requestId)
            return
        }
        KitLogUtils.d(TAG, "requestAuthStatus authUrl:$authUrl")

        // 先获得签名，再作为 header 参数
        val headerBuilder = Headers.Builder()

        val authHeader = HashMap<String, String>()
        // getSignature fills authHeader in place. A signing exception is only logged, and the
        // request still goes out with whatever entries authHeader holds.
        try {
            AuthSigHelper.getSignature(
                appId,
                appKey,
                AccountApi.HTTP_METHOD_NAME,
                AccountApi.createMethod(),
                urlParams,
                authHeader
            )
        } catch (e: AuthSigException) {
            KitLogUtils.e(TAG, "requestAuthStatus AuthSigHelper getSignature error e=$e")
        }

        // Each signature entry becomes a request header; keys are unique because the source is a
        // HashMap.
        authHeader.entries.forEach {
            headerBuilder.add(it.key, it.value)
        }

        // 发起鉴权请求
        val request = Request.Builder().url(authUrl).headers(headerBuilder.build())
            .header(AccountApi.KEY_TOKEN, token).build()

        // enqueue returns at once, and both callbacks below run on an OkHttp worker thread, not on
        // the caller's thread.
        okHttpClient.newCall(request).enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                // A DNS lookup failure, recognised by its message text, maps to CODE_NET_ERROR.
                // Any other IOException, or a null message, maps to CODE_UNKNOWN_ERROR.
                val netErrorCode = if (e.message?.contains("No address associated with hostname") == true) {
                    AccountApi.CODE_NET_ERROR
                } else AccountApi.CODE_UNKNOWN_ERROR
                callback.onFail(netErrorCode, e.message ?: "UnKnown Error", requestId)
            }

            override fun onResponse(call: Call, response: Response) {

                try {
                    val responseJson = JSONObject(response.body?.string())

                    // optInt yields 0 when "code" is absent. That equals CODE_SUCCESS, so such a
                    // body is passed to onSuccess.
                    val code = responseJson.optInt("code")
                    // Server-side failures report the request_id from the response, which is "" if
                    // absent, rather than the locally generated one.
                    val responseRequestId = responseJson.optString("request_id")
                    if (code == AccountApi.CODE_SUCCESS) {
                        callback.onSuccess(responseJson.toString())
                    } else {
                        val msg = responseJson.optString("desc")
                        callback.onFail(code, msg, responseRequestId)
                    }
                } catch (e: JSONException) {
                    KitLogUtils.e(TAG, "requestAuthStatus onResponse json error")
                    callback.onFail(AccountApi.CODE_UNKNOWN_ERROR, "Response Json Error", requestId)
                } catch (e: IOException) {
                    KitLogUtils.e(TAG, "requestAuthStatus onResponse read error e=$e")
                    // A body read error is routed through onFailure, so it gets the same
                    // DNS-versus-unknown code mapping as a connection failure.
                    onFailure(call, e)
                }
            }
        })
    }
}
