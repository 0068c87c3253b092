/*
 * Lazily builds one shared OkHttp client that sends traffic through an HTTP proxy at this device's
 * own local-host address on port 8888. It also logs full request and response bodies through
 * LogUtils. A call to build starts that work on a new thread only while no client exists, and
 * returns the object itself at once as the ITaskClient.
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
import java.net.UnknownHostException
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

object TaskClientHttpSocket : TaskClientAdapterBase() {
    const val TAG = "TaskClientHttpSocket"
    /**
     * Stays null until the background thread in build assigns it; destroy does not reset it.
     */
    var okHttpClient: OkHttpClient? = null
    var thread: Thread = Thread()

    override fun build(context: Context): ITaskClient {
        // Only this null check gates a new thread, so two quick build calls can each start one;
        // the inner check then lets a later thread skip building if another already assigned the
        // client.
        if (okHttpClient == null) {
            // Builds the proxied client off the calling thread
            Thread {
                if (okHttpClient == null) {
                    try {
                        // getLocalHost resolves the device's own host name and can throw
                        // UnknownHostException; the proxy then points at that address on port
                        // 8888.
                        val proxyAddr: InetAddress = InetAddress.getLocalHost()
                        val proxy =
                            Proxy(Proxy.Type.HTTP, InetSocketAddress(proxyAddr, 8888))

                        val builder = OkHttpClient().newBuilder()

                        val interceptor = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
                            override fun log(message: String) {
                                LogUtils.d(TAG, message)
                            }
                        })
                        // BODY level passes headers and complete bodies of every request and
                        // response to the logger above.
                        interceptor.level = HttpLoggingInterceptor.Level.BODY

                        okHttpClient = builder
                            .proxy(proxy)
                            .addInterceptor(interceptor)
                            .build()
                    } catch (e: UnknownHostException) {
                        // When thrown, okHttpClient stays null, so a later build call starts a
                        // fresh attempt.
                        throw e
                    }
                }

                // Also runs when another thread had already built the client, logging that
                // existing instance.
                LogUtils.d(TAG, "request okHttpClient $okHttpClient")
            }.start()
        }
        // Returns before the background thread has finished, so okHttpClient can still be null
        // here.
        return this
    }

    override fun destroy() {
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
}
