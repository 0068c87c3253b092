/*
 * Receives the connection broadcast and passes its data bundle to GPTKit.onMsgReceive with the
 * code 2. It does so only when the intent has the expected action and names an explicit package
 * equal to this app's own.
 */
package com.vivo.ai.gpt.kit.core.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.vivo.ai.gpt.kit.core.GPTKit
import com.vivo.ai.gptlinksdk.LogUtils

class GptAgentBroadReceiver: BroadcastReceiver() {
    companion object {
        const val TAG = "GptAgentBroadReceiver"
        const val ACTION = "com.vivo.ai.gptagent.intent.action.CONNECTION"
        const val PERMISSION = "com.vivo.ai.gptagent.intent.action.permission"
        const val BUNDLE_DATA = "data"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        LogUtils.i(TAG, "onReceive")
        if (null == intent) {
            LogUtils.w(TAG, "intent = null")
            return
        }
        val packageName = intent.getPackage()
        LogUtils.i(TAG, "intent.package = $packageName")

        if (packageName == null) {
            return
        }

        if (ACTION == intent.action) {
            // A null context never matches here, because packageName is already known to be
            // non-null.
            if (packageName == context?.packageName) {
                val data: Bundle? = intent.getBundleExtra(BUNDLE_DATA)
                // Intents that lack the data bundle are logged and dropped.
                if (data != null) {
                    GPTKit.onMsgReceive(2, data)
                } else {
                    LogUtils.w(TAG, "bundle data = null")
                }
            }
        }
    }
}
