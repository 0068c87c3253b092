/*
 * Builds Retrofit instances that share one OkHttp client, which has the header and retry
 * interceptors and 30-second timeouts. Gson decodes replies, and RxJava2 return types are
 * supported. Each getRetrofit call builds a new Retrofit whose host a system property can
 * redirect.
 */
package com.vivo.penengine.engine.draw.smart.formula.network

import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitHelper {

    /**
     * System property naming the server that answers instead of the hosts written in the code
     * (scheme, host and port; the path of each base URL is kept), e.g. http://127.0.0.1:8080.
     */
    const val SERVER_URL_PROPERTY = "penengine.server.url"

    private const val TIMEOUT = 30L

    /**
     * The client is created when the first Retrofit is built and is then reused by every later
     * one.
     */
    private val okHttpClient: OkHttpClient by lazy { initOkHttpClient() }

    private fun initOkHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .addInterceptor(HeaderInterceptor())
            .addInterceptor(RetryConnectInterceptor())
            .readTimeout(TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
            .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
            .callTimeout(TIMEOUT, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .build()
    }

    fun getRetrofit(baseUrl: String): Retrofit {
        return Retrofit.Builder()
            .baseUrl(resolveBaseUrl(baseUrl))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okHttpClient)
            .build()
    }

    private fun resolveBaseUrl(baseUrl: String): String {
        // If the property is unset or is not a valid HTTP URL, the base URL is used unchanged.
        val server = System.getProperty(SERVER_URL_PROPERTY)?.toHttpUrlOrNull() ?: return baseUrl
        val url = baseUrl.toHttpUrlOrNull() ?: return baseUrl
        return url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build().toString()
    }
}
