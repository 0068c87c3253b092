/*
 * Runs a bound service whose only channel is a Messenger: clients bind and receive its binder, and
 * each Message they send is handled on the main looper by passing its Bundle to
 * GPTKit.onMsgReceive with the constant 1.
 */
package com.vivo.ai.gpt.kit.core.service

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import com.vivo.ai.gpt.kit.core.GPTKit
import com.vivo.ai.gpt.kit.core.utils.KitLogUtils

class GptKitService : Service() {

    companion object {
        const val TAG = "GptKitService"
    }

    /**
     * This is built on the first onBind, so one handler and binder serve every client for the
     * service's lifetime, and messages are handled in arrival order.
     */
    private val messenger: Messenger by lazy {
        val handler: Handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                KitLogUtils.i(TAG, "onReceive agent msg")
                val data = msg.data
                GPTKit.onMsgReceive(1, data)
            }
        }
        Messenger(handler)
    }

    override fun onBind(intent: Intent?): IBinder? {
        KitLogUtils.i(TAG, "onBind")
        return messenger.binder
    }

    override fun onCreate() {
        KitLogUtils.i(TAG, "onCreate")
    }

    override fun onDestroy() {
        KitLogUtils.i(TAG, "onDestroy")
        super.onDestroy()
    }

}
