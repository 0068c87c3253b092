/*
 * An OkHttp interceptor that rebuilds every outgoing request with JSON Content-Type and Accept
 * headers, replacing any earlier values, before it passes the request on.
 */
package com.vivo.penengine.engine.draw.smart.formula.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Marks every smart-ink request as a JSON exchange.
 */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("Content-Type", "application/json; charset=utf-8")
            .header("Accept", "application/json")
            .build()
        return chain.proceed(request)
    }
}
