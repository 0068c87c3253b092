/*
 * Process-wide singleton that listens to the default network through ConnectivityManager and
 * passes status changes on to the registered Callback objects. The system callback is registered
 * once, in the constructor, so nothing is heard until getInstance has been called. Only network
 * loss is forwarded, about 300 ms after it is reported, and always as false.
 */
package com.vivo.ai.gpt.kit.websocket

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import com.vivo.ai.gptlinksdk.LogUtils

class NetworkStatusMonitor private constructor(private val context: Context) {
    private val connectivityManager: ConnectivityManager =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)

    /**
     * Plain list of listeners. The checks in register and unregister keep each callback object in
     * it at most once.
     */
    private val netWorkCallbackList = ArrayList<Callback>()

    private val netWorkCallback = object : ConnectivityManager.NetworkCallback() {

        override fun onLost(network: Network) {
            LogUtils.e(TAG, "NetworkCallback:onLost")
            // Handler() binds to the looper of the thread that runs onLost. The list is read when
            // the delayed task fires, so a callback added within those 300 ms still gets notified.
            Handler().postDelayed({
                netWorkCallbackList.forEach { it.onStatusChanged(false) }
            }, 300)
        }
    }

    init {
        connectivityManager.registerDefaultNetworkCallback(netWorkCallback)
    }
    interface Callback {
        fun onStatusChanged(isConnected: Boolean)
    }

    @Suppress("unused")
    fun registerNetworkCallback(callback: Callback) {
        if (!netWorkCallbackList.contains(callback)) {
            netWorkCallbackList.add(callback)
        }

    }

    @Suppress("unused")
    fun unregisterNetworkNetworkCallback(callback: Callback) {
        if (netWorkCallbackList.contains(callback)) {
            netWorkCallbackList.remove(callback)
        }
    }

    companion object {
        const val TAG = "NetworkStatusMonitor"

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var INSTANCE: NetworkStatusMonitor? = null

        @Suppress("unused")
        fun getInstance(context: Context): NetworkStatusMonitor {
            // Double-checked locking on the @Volatile field creates at most one instance. Storing
            // applicationContext keeps the static reference from holding an Activity alive.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: NetworkStatusMonitor(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }
    }
}
