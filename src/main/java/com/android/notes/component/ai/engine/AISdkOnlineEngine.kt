/*
 * Implements DocEngine on the AI SDK's CV frame, turning its callback-based document rectify,
 * document detect and OCR requests into suspending calls. init checks once whether the AI service
 * package advertises a positive CV version in its meta-data, and builds the SDK manager only if it
 * does. The manager's callback binds the CV service, and release unbinds it and clears both flags.
 * Each request suspends on a cancellable continuation. ContinuationCallback resumes it with the
 * SDK's code, type and results, or the method resumes it with code 101 when starting the request
 * throws. Cancelling the caller cancels the pending SDK request.
 */
package com.android.notes.component.ai.engine

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import com.android.notes.utils.AppUtils
import com.android.notes.utils.NoteLogger
import com.vivo.aisdk.AISdkApiCallback
import com.vivo.aisdk.AISdkManager
import com.vivo.aisdk.cv.CVFrame
import com.vivo.aisdk.model.ApiStat
import com.vivo.aisdk.base.request.ClientRequest
import model.AiResult
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

object AISdkOnlineEngine: DocEngine {
    /**
     * Set by init and cleared by release, so the SDK manager is built at most once between
     * releases.
     */
    private var initialized = false
    /**
     * True only when the CV version check passed at the last init; detectDoc refuses to run
     * without it, and release unbinds only when it is set.
     */
    private var supported = false

    @JvmStatic
    fun isAisSupported() = supported

    /**
     * Receives the SDK manager's init callback and binds the CV service each time it fires,
     * whatever the state.
     */
    private fun onAiCallback(
        state: Int,
        eventId: String?,
        type: Int,
        apiStat: ApiStat?,
        vararg result: Any?
    ) {
        NoteLogger.info("AISdkOnlineEngine", "init $state $eventId $type")
        CVFrame.bindService()
    }

    private fun checkAisSupport(context: Context?): Boolean {
        // Stays -1 unless the meta-data int is read, so a missing package (getPackageInfo throws),
        // missing application info or missing meta-data all give false. A missing key reads as 0
        // and is also rejected.
        var irMetaCode = -1
        if (context == null) {
            NoteLogger.info("AISdkOnlineEngine", "isAisSupport: context is null, code:$irMetaCode")
            return false
        }
        val packageManager = context.packageManager
        try {
            val packageInfo =
                packageManager.getPackageInfo("com.vivo.aiservice", PackageManager.GET_META_DATA)
            irMetaCode = when (packageInfo != null) {
                true -> {
                    when (packageInfo.applicationInfo != null) {
                        true -> {
                            when (packageInfo.applicationInfo?.metaData != null) {
                                true -> packageInfo.applicationInfo!!.metaData.getInt("aiservice.cv.version")
                                else -> -1;
                            }
                        }
                        else -> -1
                    }
                }
                else -> -1
            }
        } catch (e: Exception) {
            NoteLogger.error("AISdkOnlineEngine", "isAisSupport: exception: $e")
        }
        NoteLogger.info("AISdkOnlineEngine", "isAisSupport: irMetaCode: $irMetaCode")
        return irMetaCode > 0
    }

    /**
     * Adapts the SDK callback to the continuation, passing the results varargs through as data and
     * tagging them with this engine's type.
     */
    class ContinuationCallback(private var continuation: CancellableContinuation<AiResult>) : AISdkApiCallback {
        override fun onAiResult(code: Int, type: Int, vararg results: Any) {
            continuation.resume(AiResult(code, type, getEngineType(), results))
        }
    }

    override suspend fun rectifyDoc(
        bitmap: Bitmap?,
        params: HashMap<String, Any>?
    ): AiResult {
        return suspendCancellableCoroutine { continuation ->
            var clientRequest: ClientRequest? = null
            try {
                val aisSdkApi = AISdkManager.useCV() as CVFrame
                // The SDK gets its own 5000 ms timeout; the returned request is kept so that
                // cancellation can reach it.
                clientRequest = aisSdkApi.docRectify(
                    bitmap,
                    ContinuationCallback(continuation),
                    5 * 1000L,
                    params
                )
            } catch (e: Exception) {
                NoteLogger.error("AISdkOnlineEngine", "aisDocRectify.e = $e")
                // If getting the CV frame or starting the request fails, the call resumes with
                // code 101 and type 1028, so the caller sees a failed result rather than an
                // exception.
                continuation.resume(AiResult(101, 1028, getEngineType(), null))
            }
            // This is registered after the request starts; if the catch ran, clientRequest is
            // still null and cancelling does nothing.
            continuation.invokeOnCancellation {
                NoteLogger.info("AISdkOnlineEngine", "aisDocRectify cancel")
                clientRequest?.cancel()
            }
        }
    }

    override suspend fun detectDoc(
        bitmap: Bitmap?,
        params: HashMap<String, Any>?
    ): AiResult {
        return suspendCancellableCoroutine { continuation ->
            if (!isAisSupported()) {
                NoteLogger.info("AISdkOnlineEngine", "aisDocDetect, Ais not support")
                // Without support the call resumes at once with code 102 and type 1027 and
                // returns, so no request or cancellation handler is set up.
                continuation.resume(AiResult(102, 1027, getEngineType(), null))
                return@suspendCancellableCoroutine
            }
            var clientRequest: ClientRequest? = null
            try {
                val aisSdkApi = AISdkManager.useCV() as CVFrame
                clientRequest = aisSdkApi.docDetect(
                    bitmap,
                    ContinuationCallback(continuation),
                    5 * 1000L,
                    params
                )
            } catch (e: Exception) {
                NoteLogger.error("AISdkOnlineEngine", "aisDocDetect.e = $e")
                continuation.resume(AiResult(101, 1027, getEngineType(), null))
            }
            continuation.invokeOnCancellation {
                NoteLogger.info("AISdkOnlineEngine", "aisDocDetect cancel")
                clientRequest?.cancel()
            }
        }
    }

    override suspend fun analyzeOcr(
        bitmap: Bitmap?,
        params: HashMap<String, Any>?
    ): AiResult {
        return suspendCancellableCoroutine { continuation ->
            var clientRequest: ClientRequest? = null
            try {
                val aisSdkApi = AISdkManager.useCV() as CVFrame
                // ocrV3 takes an extra argument before the timeout, passed here as null; on
                // failure the call resumes with type 1001.
                clientRequest = aisSdkApi.ocrV3(
                    bitmap,
                    ContinuationCallback(continuation),
                    null,
                    5 * 1000L,
                    params
                )
            } catch (e: Exception) {
                NoteLogger.error("AISdkOnlineEngine", "ocrAnalysis.e = $e")
                continuation.resume(AiResult(101, 1001, getEngineType(), null))
            }
            continuation.invokeOnCancellation {
                NoteLogger.info("AISdkOnlineEngine", "ocrAnalysis cancel")
                clientRequest?.cancel()
            }
        }
    }

    /**
     * Every AiResult built here carries 2 as its engine value.
     */
    fun getEngineType() = 2

    fun release() {
        if (supported) {
            CVFrame.unbindService()
        }
        // The flags are cleared even when nothing was bound, so the next init repeats the support
        // check.
        supported = false
        initialized = false
    }

    override fun init(context: Context): Int {
        if (!initialized) {
            supported = checkAisSupport(context)
            if (supported) {
                NoteLogger.info("AISdkOnlineEngine", "init: online with ais")
                AISdkManager.Builder()
                    .context(context)
                    .userId("com.android.notes")
                    .callback { state, type, results -> onAiCallback(state, null, type, null, *results) }
                    .application(AppUtils.getApplication(null) as Application)
                    .appId("YOUR_APP_ID")
                    .appKey("YOUR_APP_KEY")
                    .init()
            } else {
                NoteLogger.info("AISdkOnlineEngine", "init: online without ais")
            }
            // Set whether or not the service is supported, so an unsupported device is not checked
            // again until release.
            initialized = true
        } else {
            NoteLogger.info("AISdkOnlineEngine", "init: online engine already init")
        }
        // Returns the engine type in both branches, not a success code.
        return getEngineType()
    }

    override fun isInit() = initialized
}
