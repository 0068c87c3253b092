/*
 * Builds the HTTP stack for the formula service. One OkHttp client is built lazily on first use,
 * with two interceptors and three-second limits. A Retrofit instance uses Gson for bodies and
 * returns RxJava 2 types, and each read of retrofit builds a new one around that same client.
 */
package com.vivo.penengine.engine.draw.formula.network

import java.util.concurrent.TimeUnit

import com.vivo.penengine.engine.draw.smart.formula.network.HeaderInterceptor
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitHelper {

    /**
     * The value is in seconds and is used for the read, write, connect and whole-call timeouts, so
     * the whole call, interceptors included, must finish within 3 s.
     */
    private const val TIMEOUT = 3L

    private val okHttpClient: OkHttpClient by lazy { initOkHttpClient() }

    internal fun initOkHttpClient(): OkHttpClient {
        val okHttpClientBuilder = OkHttpClient.Builder()
        // Application interceptors run in the order they are added, so HeaderInterceptor sees each
        // request before RetryConnectInterceptor does.
        okHttpClientBuilder.addInterceptor(HeaderInterceptor())
        okHttpClientBuilder.addInterceptor(RetryConnectInterceptor())
        okHttpClientBuilder.readTimeout(TIMEOUT, TimeUnit.SECONDS)
        okHttpClientBuilder.writeTimeout(TIMEOUT, TimeUnit.SECONDS)
        okHttpClientBuilder.connectTimeout(TIMEOUT, TimeUnit.SECONDS)
        okHttpClientBuilder.callTimeout(TIMEOUT, TimeUnit.SECONDS)
        // This turns off OkHttp's own silent reconnect attempts.
        okHttpClientBuilder.retryOnConnectionFailure(false)
        return okHttpClientBuilder.build()
    }

    val retrofit: Retrofit
        get() {
            return Retrofit.Builder()
                .baseUrl("https://formula-service.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build()
        }
}
