/*
 * Wraps three callback-based operations of the AI SDK's IRFrame (document detection, document
 * rectification and OCR) as suspend functions returning DetectResult. Each function starts its
 * request inside suspendCancellableCoroutine and hands the SDK a ContinuationCallback, which
 * resumes the coroutine with the SDK's result code, type and payload. Each also registers a
 * cancellation handler that cancels the SDK's ClientRequest. If starting the request throws, the
 * coroutine resumes at once with a fixed error result instead of failing.
 */
package com.vivo.camerascan.ai.operator

import android.graphics.Bitmap
import com.android.notes.utils.NoteLog
import com.vivo.aisdk.AISdkApiCallback
import com.vivo.aisdk.AISdkManager
import com.vivo.aisdk.base.request.ClientRequest
import com.vivo.aisdk.ir.IRFrame
import com.vivo.camerascan.ai.bean.DetectResult
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

@Suppress("LabeledExpression")
object AiSdkOperator {
    private const val TAG = "AISdkOperator"

    /**
     * Runs document detection and suspends until the SDK reports a result.
     */
    suspend fun docDetect2(
        bitmap: Bitmap?,
        map: HashMap<String, Any?>?,
        timeout: Long = 5000,
    ): DetectResult {
        // The coroutine stays suspended until ContinuationCallback.onAiResult or the catch block
        // below resumes it. The timeout is only passed on to the SDK, so no coroutine-level
        // timeout applies here.
        return suspendCancellableCoroutine { continuation ->
            var clientRequest: ClientRequest? = null
            try {
                clientRequest = (AISdkManager.useIR() as IRFrame).docDetect(
                    bitmap,
                    ContinuationCallback(continuation),
                    timeout,
                    map
                )
            } catch (e: java.lang.Exception) {
                NoteLog.error(TAG, "aisDocDetect.e = $e")
                // Resumes with resultCode -100 and resultType 1027. docRectify2 and ocrAnalysis
                // use the same code with 1028 and -1, so the type differs per operation.
                continuation.resume(DetectResult(-100, 1027, null))
            }

            // Registered after the try so it sees clientRequest as set by the SDK call. If that
            // call threw, clientRequest stays null and only the log line runs.
            continuation.invokeOnCancellation {
                NoteLog.debug(TAG, "aisDocDetect cancel")
                clientRequest?.cancel()
            }
        }
    }

    /**
     * Runs document rectification and suspends until the SDK reports a result.
     */
    suspend fun docRectify2(
        bitmap: Bitmap?,
        map: HashMap<String, Any?>?,
        timeout: Long = 5000,
    ): DetectResult {
        return suspendCancellableCoroutine { continuation ->
            var clientRequest: ClientRequest? = null
            try {
                clientRequest = (AISdkManager.useIR() as IRFrame).docRectify(
                    bitmap,
                    ContinuationCallback(continuation),
                    timeout,
                    map
                )
            } catch (e: java.lang.Exception) {
                NoteLog.error(TAG, "aisDocRectify.e = $e")
                continuation.resume(DetectResult(-100, 1028, null))
            }

            continuation.invokeOnCancellation {
                NoteLog.debug(TAG, "aisDocRectify cancel")
                clientRequest?.cancel()
            }
        }
    }

    /**
     * Runs OCR and suspends until the SDK reports a result.
     */
    suspend fun ocrAnalysis(
        bitmap: Bitmap?,
        map: HashMap<String, String?>?,
        timeout: Long = 5000,
    ): DetectResult {
        return suspendCancellableCoroutine { continuation ->
            var clientRequest: ClientRequest? = null
            try {
                clientRequest = (AISdkManager.useIR() as IRFrame).ocr(
                    bitmap,
                    ContinuationCallback(continuation),
                    timeout,
                    map
                )
            } catch (e: java.lang.Exception) {
                NoteLog.error(TAG, "ocrAnalysis.e = $e")
                continuation.resume(DetectResult(-100, -1, null))
            }

            continuation.invokeOnCancellation {
                NoteLog.debug(TAG, "ocrAnalysis cancel")
                clientRequest?.cancel()
            }
        }
    }


     /**
      * Adapts the SDK's callback interface to one suspended call. Each instance holds the
      * continuation of the function that created it and resumes it when onAiResult fires, passing
      * the three SDK arguments unchanged into DetectResult.
      */
     class ContinuationCallback(cancellableContinuation: CancellableContinuation<DetectResult>) :
        AISdkApiCallback {
        private var continuation: CancellableContinuation<DetectResult>? = cancellableContinuation

        override fun onAiResult(resultCode: Int, resultType: Int, results: Array<Any>) {
            if (null != continuation) {
                continuation!!.resume(DetectResult(resultCode, resultType, results))
            } else {
                NoteLog.error(
                    TAG,
                    "reference is null !!!.Make sure the Processor have not been recycled."
                )
            }
        }

    }
}
