/*
 * Rewrites every outgoing upload request: it appends a fixed set of query parameters, stores the
 * resulting URL in the shared IPCParamsCache params, and rebuilds the headers from the original
 * ones plus signature output and a token. The timestamp and request id are fetched once per
 * request and passed to both the query and signing steps, so their values agree.
 */
package com.vivo.ai.gpt.kit.upload.http

import com.vivo.ai.gpt.kit.core.KitConfig
import com.vivo.ai.gpt.kit.core.utils.KitLogUtils
import com.vivo.ai.gpt.kit.ipc.IPCParamsCache
import com.vivo.ai.gpt.kit.sse.auth.AuthSigException
import com.vivo.ai.gpt.kit.sse.auth.AuthSigHelper
import com.vivo.ai.gpt.kit.utils.AppInfoUtils
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class UploadInterceptor : Interceptor {

    private fun addHeaders(
        request: Request,
        systemTimeStr: String,
        requestId: String
    ): okhttp3.Headers {
        val path = request.url.encodedPath
        val method = request.method
        val urlParams = urlParamsMap(systemTimeStr, requestId)
        val headerParams = HashMap<String, String>()
        try {
            // headerParams is passed in empty, and whatever entries it holds afterwards are copied
            // into the headers below.
            AuthSigHelper.getSignature(
                HttpUploadConfig.getAppId(),
                HttpUploadConfig.getAppKey(),
                method,
                path,
                urlParams,
                headerParams
            )
        } catch (e: AuthSigException) {
            // A signing failure is only logged, so the request still proceeds with whatever
            // headerParams holds.
            KitLogUtils.e("UploadInterceptor", "addHeaders AuthSigHelper getSignature error e=$e")
        }
        // Starts from the original headers; add appends rather than replaces, so an existing
        // header with the same name stays alongside the new one.
        val headerBuilder = request.headers.newBuilder()
        for (entry in headerParams.entries) {
            headerBuilder.add(entry.key, entry.value)
        }
        headerBuilder.add(
            "vivoToken", HttpUploadConfig.vivoToken
        )
        return headerBuilder.build()
    }

    private fun urlParamsMap(systemTimeStr: String, requestId: String): HashMap<String?, String?> {
        val urlParams = HashMap<String?, String?>()
        urlParams["requestId"] = requestId
        urlParams["android_version"] = HttpUploadConfig.getAndroidVersion()
        urlParams["client_version"] = HttpUploadConfig.businessVersion
        urlParams["system_version"] = HttpUploadConfig.getSystemVersion()
        // A missing init param becomes "".
        urlParams["business_name"] = KitConfig.initParams["businessName"] ?: ""
        urlParams["net_type"] = HttpUploadConfig.getNetType()
        urlParams["system_time"] = systemTimeStr
        urlParams["model"] = HttpUploadConfig.getModel()
        urlParams["product"] = HttpUploadConfig.getProduct()
        urlParams["vaid"] = HttpUploadConfig.getVaid()
        urlParams["appid"] = KitConfig.initParams["appId"] ?: ""
        urlParams["openid"] = KitConfig.initParams["openId"] ?: ""
        urlParams["protocol_version"] = KitConfig.initParams["protocolVersion"] ?: ""
        urlParams["device"] = AppInfoUtils.getDeviceType()
        return urlParams
    }


    override fun intercept(chain: Interceptor.Chain): Response {
        val origin = chain.request()
        val systemTimeStr = HttpUploadConfig.getSystemTime()
        val requestId = HttpUploadConfig.getRequestId()
        val urlParams = urlParamsMap(systemTimeStr, requestId)
        val urlBuilder = origin.url.newBuilder()
        for (entry in urlParams.entries) {
            // These are appended after any existing query, such as testParams; a null value adds
            // the name without "=".
            urlBuilder.addQueryParameter(entry.key!!, entry.value)
        }
        val url = urlBuilder.build()
        val ipcParams = IPCParamsCache.ipcParams
        // Overwrites the shared url on each request, so it holds only the most recent one.
        ipcParams.url = url.toString()
        val requestBuilder = origin.newBuilder().url(url)
        val response = chain.proceed(
            requestBuilder.headers(addHeaders(origin, systemTimeStr, requestId)).build()
        )
        return response
    }
}
