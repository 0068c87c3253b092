/*
 * Wraps an AI engine for document corner detection, OCR and image rectification, reporting results
 * through a DetectCallback. Every public entry point except getEngineStatus and the suspend batch
 * method launches a coroutine in the object's own scope, whose context comes from AISdkGate.
 * Engine results are accepted only for specific type and code values, are decoded through
 * ResultDecoder, and are delivered on the main dispatcher. Detection and batch OCR first check
 * AISdkGate readiness and may wait once, for 500 ms, when the engine status is 2.
 */
package com.android.notes.component.ai

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import bean.ImageItem
import com.android.notes.component.ai.engine.EngineFactory
import com.android.notes.utils.AppUtils
import com.android.notes.utils.NoteLogger
import decoder.ResultDecoder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * AI SDK 代理：文档检测、OCR 分析与图片矫正
 * 所有公开方法均在内部协程作用域中异步执行
 */
object AISdkIRProxy : CoroutineScope {

    private const val TAG = "AISdkIRProxy"

    // 对象内部的协程作用域
    private val scope = CoroutineScope(AISdkGate.gateContext())

    /**
     * Delegating to the private scope makes every bare launch call in this object run with the
     * AISdkGate context.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    // -------------------- 对外接口 --------------------

    /**
     * 文档检测
     * 回调返回四点坐标位置
     */
    fun docDetect(bitmap: Bitmap?, callback: DetectCallback?, engineStrategy: Int) {
        // Errors other than cancellation are caught and reported as onFail(104, -1).
        launch {
            try {
                withContext(Dispatchers.IO) {
                    AISdkGate.logInfo("docDetect")
                    // The child job exists only when the engine is not ready; join then waits for
                    // the optional 500 ms pause, so there is at most one wait before readiness is
                    // checked again.
                    val job = if (!AISdkGate.isReady(engineStrategy)) {
                        launch {
                            // 状态为 2 时延迟 500 毫秒后再检查
                            if (2 == getEngineStatus(engineStrategy)) {
                                delay(500L)
                            }
                        }
                    } else {
                        null
                    }
                    job?.join()
                    // A second readiness failure reports onFail(106, -1) and then cancels the
                    // current coroutine, which ends detection without running the engine.
                    if (!AISdkGate.isReady(engineStrategy)) {
                        withContext(Dispatchers.Main) {
                            callback?.onFail(106, -1)
                        }
                        cancel()
                        return@withContext
                    }
                    bitmap?.let { targetBitmap ->
                        NoteLogger.d(TAG, "docDetect begin")
                        // The default corners are the full image frame, ordered clockwise from the
                        // top left: an 800x600 bitmap gives (0,0), (800,0), (800,600), (0,600).
                        // This array is handed to ResultDecoder.fillPoints and then passed to the
                        // callback.
                        val points = arrayOf(
                            Point(0, 0),
                            Point(targetBitmap.width, 0),
                            Point(targetBitmap.width, targetBitmap.height),
                            Point(0, targetBitmap.height)
                        )
                        val engine = EngineFactory.getEngine(engineStrategy)
                        val params = HashMap<String, Any>()
                        val resultBean = engine.detectDoc(targetBitmap, params)
                        NoteLogger.d(TAG, "docDetect: code=${resultBean.code}, type=${resultBean.type}")
                        // Success requires both type 1027 and code 200. Any other combination
                        // forwards the engine's own code and index to onFail.
                        if (resultBean.type != 1027 || resultBean.code != 200) {
                            withContext(Dispatchers.Main) {
                                callback?.onFail(resultBean.code, resultBean.index)
                            }
                        } else {
                            resultBean.data?.let { results ->
                                ResultDecoder.fillPoints(results, points, resultBean.index)
                                withContext(Dispatchers.Main) {
                                    callback?.onDetectSuccess(points, resultBean.index)
                                }
                            }
                        }
                    } ?: withContext(Dispatchers.Main) {
                        callback?.onFail(100, -1)
                    }
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so that the cancel above, or cancellation of the scope,
                // is not reported as failure 104.
                if (e is CancellationException) throw e
                withContext(Dispatchers.Main) {
                    callback?.onFail(104, -1)
                }
            }
        }
    }

    /**
     * 查询引擎状态
     */
    fun getEngineStatus(engineStrategy: Int = 0): Int {
        // Uses the application context, so callers need no Context; the strategy defaults to 0.
        val context: Context = AppUtils.getApplicationContext(null)
        return AISdkGate.getStatus(context, engineStrategy)
    }

    /**
     * OCR 分析
     */
    fun ocrAnalysis(bitmap: Bitmap?, imageId: String, callback: DetectCallback?) {
        launch {
            // A null bitmap leaves resultBean null, which leads to onFail(100, -1).
            val resultBean = bitmap?.let { EngineFactory.getEngine().analyzeOcr(it, HashMap<String, Any>()) }
            // Text is decoded only for type 1001 with code 200. If the data or the decoded text is
            // null, onFail receives the bean's code: for example, a 200 result that decodes to
            // null reports onFail(200, -1).
            val text = if (resultBean != null && resultBean.type == 1001 && resultBean.code == 200) {
                resultBean.data?.let { ResultDecoder.decode(it, resultBean.index) }
            } else {
                null
            }
            withContext(Dispatchers.Main) {
                if (resultBean != null && text != null) {
                    callback?.onOcrResult(imageId, text, resultBean.index)
                } else {
                    callback?.onFail(resultBean?.code ?: 100, -1)
                }
            }
        }
    }

    /**
     * 图片矫正
     */
    fun rectifyImage(targetBitmap: Bitmap, imageId: String, detectList: Array<Point?>?, callback: DetectCallback?) {
        launch {
            val resultBean = EngineFactory.getEngine().rectifyDoc(targetBitmap, hashMapOf<String, Any>("DocPoints" to docPoints(detectList)))
            withContext(Dispatchers.Main) {
                // Only the code is checked here, not the type, and the whole result bean goes to
                // the callback.
                if (resultBean.code == 200) {
                    callback?.onRectifyResult(imageId, resultBean)
                } else {
                    callback?.onFail(resultBean.code, resultBean.index)
                }
            }
        }
    }

    /** The corners as the engine takes them: [{"x":"12","y":"40"}, ...]. */
    private fun docPoints(points: Array<Point?>?): JSONArray {
        val array = JSONArray()
        // Null corners are dropped and coordinates become strings: [Point(12,40), null] gives
        // [{"x":"12","y":"40"}]. A null array gives [].
        points?.filterNotNull()?.forEach { array.put(JSONObject().put("x", it.x.toString()).put("y", it.y.toString())) }
        return array
    }

    /**
     * 批量 OCR 分析（同步返回）
     */
    suspend fun ocrBatchAnalysisSynced(imageItems: ArrayList<ImageItem>): ArrayList<ImageItem> {
        AISdkGate.logInfo("ocrBatchAnalysis synced")
        // Same readiness handshake as docDetect. If the engine is still not ready, the list comes
        // back untouched.
        if (!AISdkGate.isReady()) {
            val job = launch {
                // 状态为 2 时延迟 500 毫秒后再检查
                if (2 == getEngineStatus()) {
                    delay(500L)
                }
            }
            job.join()
        }
        if (!AISdkGate.isReady()) return imageItems
        for (imageItem in imageItems) {
            // Images whose file cannot be decoded are skipped and keep their previous text and
            // index.
            val bmp = BitmapFactory.decodeFile(imageItem.path) ?: continue
            // 使用默认引擎
            val engine = EngineFactory.getEngine()
            val params = HashMap<String, Any>()
            val encoded = engine.analyzeOcr(bmp, params)
            // The bitmap is recycled right after analysis, so only one decoded image is held per
            // iteration.
            bmp.recycle()
            NoteLogger.d(TAG, "ocrBatchAnalysisSynced: code=${encoded.code}, type=${encoded.type}")
            // 0x3E9 is 1001, the same OCR type accepted by ocrAnalysis.
            if (encoded.type == 0x3E9 && encoded.code == 200) {
                encoded.data?.let { res ->
                    ResultDecoder.decode(res, encoded.index)?.let { text ->
                        imageItem.index = encoded.index
                        if (!android.text.TextUtils.isEmpty(text)) {
                            imageItem.text = text
                        } else {
                            imageItem.text = ""
                        }
                    }
                }
            }
        }
        // The same list is returned, with its items updated in place.
        return imageItems
    }
}
