/*
 * Forwards chat and init tracking strings to IPCInvokerManager in the background, but only when
 * the test property read into isOpen equals "open". Each public sender launches a coroutine on the
 * shared IO scope, prefixes its payload with a tag, serializes any object to JSON with GsonUtils
 * and passes it to addString under a channel key. Every failure is logged and never reaches the
 * caller.
 */
package com.vivo.ai.gpt.kit.ipc

import android.util.Log
import com.vivo.ai.gpt.kit.core.KitContext
import com.vivo.ai.gpt.kit.core.utils.GsonUtils
import com.vivo.ai.gpt.kit.utils.SystemPropertiesCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object KitTrackBus {
    /**
     * Senders return at once and the IPC work runs on an IO thread.
     */
    private val scope = CoroutineScope(
        Job() + Dispatchers.IO
    )

    // Read once: tracking is only forwarded when this test property is set to "open"
    private val isOpen: Boolean = SystemPropertiesCompat.get("sys.copilot_test") == "open"

    fun sendWsMessage(message: String) {
        scope.launch {
            invokeIfOpen {
                try {
                    // This shares the "chat_send" key with sendUp and sendKitInit, so only the
                    // prefix tells the three apart.
                    it.addString("chat_send", "KIT-C:$message")
                } catch (e: Throwable) {
                    Log.e(TAG, "Error sending chat message.", e)
                }
            }
        }
    }

    fun sendUp(upInfo: IPCParams) {
        scope.launch {
            invokeIfOpen {
                try {
                    // Serialization happens when the coroutine runs, so changes made to upInfo
                    // after the call may still appear.
                    it.addString("chat_send", "UCS:${GsonUtils.toJson(upInfo)}")
                } catch (e: Throwable) {
                    Log.e(TAG, "Error sending chat message.", e)
                }
            }
        }
    }

    fun sendKitInit(message: Map<String, String>) {
        scope.launch {
            invokeIfOpen {
                try {
                    it.addString("chat_send", "KIT-I:${GsonUtils.toJson(message)}")
                } catch (e: Throwable) {
                    Log.e(TAG, "Error sending chat message.", e)
                }
            }
        }
    }

    fun sendSse(upInfo: IPCParams) {
        scope.launch {
            invokeIfOpen {
                try {
                    // SSE tracking goes to its own "sse_chat" key.
                    it.addString("sse_chat", "SSE:${GsonUtils.toJson(upInfo)}")
                } catch (e: Throwable) {
                    Log.e(TAG, "Error sending chat message.", e)
                }
            }
        }
    }

    private const val TAG = "TrackBus"

    /**
     * The senders catch addString errors themselves, so this catch mostly sees failures from
     * getInstance.
     */
    private fun invokeIfOpen(action: (mgr: IPCInvokerManager) -> Unit) {
        val context = KitContext.context
        if (isOpen) {
            try {
                action(IPCInvokerManager.getInstance(context))
            } catch (e: Throwable) {
                Log.e(TAG, "Error invoking IPC method.", e)
            }
        }
    }
}
