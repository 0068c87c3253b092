/*
 * Turns each image path into a bitmap, runs the engine's OCR on it and gathers the decoded text,
 * sending every outcome to the callback on the main thread. Before the loop it waits once for the
 * SDK gate and gives up with code 106 if the gate is still not ready. The shared counter num
 * counts only successful results that carry data. Once num equals the number of paths, the joined
 * text goes to ocrBatchText.
 */
package com.android.notes.component.ai

import android.graphics.BitmapFactory
import android.text.TextUtils
import com.android.notes.component.ai.engine.EngineFactory
import com.android.notes.utils.NoteLogger
import java.util.HashMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import decoder.ResultDecoder

internal class OcrBatchWorker(
    private val callback: DetectCallback?,
    private val num: Ref.IntRef,
    private val imagePathList: Array<String>,
) {

    suspend fun run(scope: CoroutineScope) {
        if (!AISdkGate.isReady()) {
            // launch followed by join suspends until ocrBatchWait finishes in a child of the given
            // scope, so the second readiness check sees its effect.
            scope.launch { ocrBatchWait() }.join()
        }
        // SDK still unavailable: report and stop the batch
        if (!AISdkGate.isReady()) {
            callback?.onResult(106, num.element.toString(), -1)
            return
        }
        val stringBuilder = Ref.ObjectRef<StringBuilder>()
        stringBuilder.element = StringBuilder()
        for (imagePath: String in imagePathList) {
            val bitmap = BitmapFactory.decodeFile(imagePath)
            // A file that does not decode sends the done notification and moves to the next path
            // without raising the count.
            if (bitmap == null) {
                withContext(Dispatchers.Main) {
                    OcrBatchDoneNotifier(callback, num).run(this)
                }
                continue
            }
            // The engine is fetched from the factory again for each image.
            val engine = EngineFactory.getEngine()
            val result = engine.analyzeOcr(bitmap, HashMap())
            // The bitmap is recycled straight after analysis because nothing reads it later.
            bitmap.recycle()
            NoteLogger.debug(
                "AISdkIRProxy",
                "ocrBatchAnalysis: code=${result.code}, type=${result.type}"
            )
            val handled: Unit? = if (result.type == 1001 && result.code == 200) {
                val jsonResult = result.data
                if (jsonResult != null) {
                    // A success with null data is not counted, so that image keeps num.element
                    // below the list size.
                    num.element++
                    val prefix = result.index
                    val text = ResultDecoder.decode(jsonResult, prefix)
                    if (text != null && !TextUtils.isEmpty(text)) {
                        stringBuilder.element.append(text).append("\n")
                    }
                }
                // With 3 paths, only the third counted success sends the text; the earlier ones
                // yield Unit, which skips the fallback below.
                if (num.element == imagePathList.size) {
                    withContext(Dispatchers.Main) {
                        ocrBatchText(callback, stringBuilder.element, num.element, result)
                    }
                } else {
                    Unit
                }
            } else {
                withContext(Dispatchers.Main) {
                    ocrBatchError(callback, num.element, result)
                }
            }
            // A null result falls back to the done notification
            if (handled == null) {
                withContext(Dispatchers.Main) {
                    OcrBatchDoneNotifier(callback, num).run(this)
                }
            }
        }
    }
}
