package com.vivo.ai.gpt.kit.websocket

import android.content.Context
import java.net.InetAddress
import okhttp3.Dns

/**
 * The kit's DNS for its WebSocket client (one per process, whatever context asks): the system resolver, with the last good answer per
 * host kept for when a lookup fails (as it does while the network switches).
 */
class OkHttpDns private constructor() : Dns {
    private val lastGood = HashMap<String, List<InetAddress>>()

    override fun lookup(hostname: String): List<InetAddress> {
        return try {
            Dns.SYSTEM.lookup(hostname).also {
                synchronized(lastGood) { lastGood[hostname] = it }
            }
        } catch (e: java.net.UnknownHostException) {
            synchronized(lastGood) { lastGood[hostname] } ?: throw e
        }
    }

    companion object {
        @Volatile
        private var instance: OkHttpDns? = null

        @JvmStatic
        fun getInstance(context: Context): OkHttpDns {
            return instance ?: synchronized(this) {
                instance ?: OkHttpDns().also { instance = it }
            }
        }
    }
}
