/*
 * Sends analytics events to the vcode Tracker, as single events or trace events, through one
 * shared VCodeReporter. onSingleEvent and onTraceEvent check the isOpenKitVCode entry of
 * KitConfig.vCodeParams and fill in the default module id when none is given. They then call the
 * matching report...Async method, which passes a Runnable wrapping the companion's private send
 * function to LiteTPool.runSingle.
 */
package com.vivo.ai.gpt.kit.vcode

import com.vivo.ai.gpt.kit.core.KitConfig
import com.vivo.ai.gpt.kit.utils.thread.LiteTPool
import com.vivo.vcode.Tracker
import com.vivo.vcode.bean.SingleEvent
import com.vivo.vcode.bean.TraceEvent

class VCodeReporter {
    companion object {
        val DEFAULT_MODULE_ID = "S816"

        val EVENT_ID_KIT_INIT = "S816|10001"
        val EVENT_ID_SEND_REQUEST = "S816|10002"
        val EVENT_ID_SYNC_RESPONSE = "S816|10003"
        val EVENT_ID_CANCEL_REQUEST = "S816|10004"
        val EVENT_ID_UPLOAD_REQUEST = "S816|10006"
        val EVENT_ID_INTENT_REQUEST = "S816|10009"
        val EVENT_ID_VECTOR_REQUEST = "S816|10010"

        /**
         * Built on first access under a lock, so every caller gets the same VCodeReporter.
         */
        val instance: VCodeReporter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            VCodeReporter()
        }

        val TAG = "VCodeReporter"

        /**
         * The timestamp is read inside the Runnable, so it records when the pooled task runs
         * rather than when onSingleEvent was called.
         */
        private fun sendSingleEvent(modelId: String, eventId: String, args: Map<String, String>) {
            Tracker.onSingleEvent(
                SingleEvent(
                    modelId,
                    eventId,
                    System.currentTimeMillis(),
                    0,
                    args
                )
            )
        }

        private fun sendTraceEvent(modelId: String, eventId: String, args: Map<String, String>) {
            Tracker.onTraceEvent(
                TraceEvent(
                    modelId,
                    eventId,
                    System.currentTimeMillis(),
                    args
                )
            )
        }
    }

    fun reportSingleAsync(modelId: String, eventId: String, args: Map<String, String>) {
        LiteTPool.getInst()
            .runSingle(Runnable { sendSingleEvent(modelId, eventId, args) }, "vcode")
    }

    fun reportTraceAsync(modelId: String, eventId: String, args: Map<String, String>) {
        LiteTPool.getInst()
            .runSingle(Runnable { sendTraceEvent(modelId, eventId, args) }, "vcode")
    }

    fun onSingleEvent(
        eventId: String,
        args: Map<String, String> = mapOf(),
        modelId: String = DEFAULT_MODULE_ID
    ) {
        // Reporting is skipped only when the key is present and its value is not exactly "true".
        // An absent key or "true" sends the event, while "false" or "TRUE" drops it, because the
        // comparison is case-sensitive.
        if (KitConfig.vCodeParams.containsKey("isOpenKitVCode") &&
            "true" != KitConfig.vCodeParams["isOpenKitVCode"]) {
        } else {
            reportSingleAsync(modelId, eventId, args)
        }
    }

    fun onTraceEvent(
        eventId: String,
        args: Map<String, String> = mapOf(),
        modelId: String = DEFAULT_MODULE_ID
    ) {
        // Same gate as onSingleEvent, so one KitConfig entry switches off both kinds of event.
        if (KitConfig.vCodeParams.containsKey("isOpenKitVCode") &&
            "true" != KitConfig.vCodeParams["isOpenKitVCode"]) {
        } else {
            reportTraceAsync(modelId, eventId, args)
        }
    }
}
