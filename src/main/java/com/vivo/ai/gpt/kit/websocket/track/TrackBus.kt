/*
 * Records chat traffic through the IPC manager, but only when the system property sys.copilot_test
 * reads "open". Each ITrack call launches a coroutine on an IO scope and then passes through
 * invokeIfOpen. That helper fetches the manager and logs any exception. Sent and returned messages
 * share the chat_send key, told apart by the C: and S: prefixes, while URLs go under chat_url.
 */
package com.vivo.ai.gpt.kit.websocket.track

import android.util.Log
import com.vivo.ai.gpt.kit.core.KitContext
import com.vivo.ai.gpt.kit.ipc.IPCInvokerManager
import com.vivo.ai.gpt.kit.utils.SystemPropertiesCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object TrackBus : ITrack {
    private const val TAG = "TrackBus"
    /**
     * Read once when the object initializes, so later changes to the property do not reach it.
     */
    private val isOpen = SystemPropertiesCompat.get("sys.copilot_test") == "open"
    /**
     * The SupervisorJob keeps one failed launch from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Runs the action against the IPC manager only when the test property is set to "open".
    private fun invokeIfOpen(action: (IPCInvokerManager) -> Unit) {
        val context = KitContext.getContext()
        if (isOpen) {
            runCatching {
                action(IPCInvokerManager.getInstance(context))
            }.onFailure { e ->
                Log.e(TAG, "Error invoking IPC method.", e)
            }
        }
    }

    override fun returnResult(message: String) {
        scope.launch {
            invokeIfOpen {
                // This inner runCatching logs a call-specific error, so the outer one in
                // invokeIfOpen does not see this failure.
                runCatching {
                    it.addString("chat_send", "S:${message}")
                }.onFailure { e ->
                    Log.e(TAG, "Error sending chat result.", e)
                }
            }
        }
    }

    override fun sendMessage(message: String) {
        scope.launch {
            invokeIfOpen {
                runCatching {
                    it.addString("chat_send", "C:${message}")
                }.onFailure { e ->
                    Log.e(TAG, "Error sending chat message.", e)
                }
            }
        }
    }

    override fun sendUrl(message: String) {
        scope.launch {
            invokeIfOpen {
                runCatching {
                    it.putString("chat_url", message)
                }.onFailure { e ->
                    Log.e(TAG, "Error sending chat URL.", e)
                }
            }
        }
    }
}
