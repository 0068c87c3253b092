/*
 * Wraps an on-device AI SDK for document scanning. init4 checks once whether an installed AI
 * service advertises a positive vision version, and if so it initializes the SDK. detect asks the
 * SDK for a document's four corners, reviseImage sends corners back to get a rectified bitmap, and
 * ocrAnalysis runs text recognition over image files and joins the text. The initialized and
 * aisEnabled flags are shared state: detect and reviseImage return a fallback (-1 or the input
 * bitmap) unless init4 ran first and found the service, and release clears both flags.
 */
package com.vivo.camerascan.utils

import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.text.TextUtils
import com.android.notes.utils.ApplicationHolder
import com.android.notes.utils.NoteLog
import com.vivo.aisdk.AISdkApiCallback
import com.vivo.aisdk.AISdkManager
import com.vivo.aisdk.ir.IRFrame
import com.vivo.camerascan.ExtractWordResult
import com.vivo.camerascan.ai.bean.PPTDocBean
import com.vivo.camerascan.ai.operator.AiSdkOperator
import org.json.JSONArray
import org.json.JSONObject

object DocumentUtil {

    private const val TAG: String = "DocumentUtil"

    /**
     * Set when init4 finishes, whether or not the SDK turned out to be available, so repeat init4
     * calls do nothing until release resets it.
     */
    private var initialized = false
    /**
     * True only when isAisSupported passed during init4; detect and reviseImage reach the SDK only
     * while it is set.
     */
    private var aisEnabled = false

    private var irFrame: IRFrame? = null


    fun init4(context: Context) {
        if (initialized) {
            return
        }
        aisEnabled = isAisSupported(context)
        if (aisEnabled) {
            // AIS版本
            NoteLog.debug(TAG, "init: xyj: ais")
            // The SDK callback binds the IR service, so binding happens in response to an SDK
            // result rather than directly here.
            AISdkManager.Builder()
                .context(context)
                .userId("com.android.notes")
                .callback(AiResultCallback)
                .application(ApplicationHolder.getAppContext(null) as Application)
                .appId("171310121106")
                .init()
            irFrame = AISdkManager.useIR() as IRFrame
        } else {
            NoteLog.debug(TAG, "init: xyj: doc")
        }

        initialized = true
    }

    private object AiResultCallback : AISdkApiCallback {
        /**
         * Runs for any command the SDK reports; cmd, subCmd and ext are only logged before the
         * service is bound.
         */
        override fun onAiResult(cmd: Int, subCmd: Int, ext: Array<Any>?) {
            NoteLog.debug(TAG, "init $cmd $subCmd $ext")
            IRFrame.bindService()
        }
    }

    /**
     * Reads an integer from one installed package's application metadata. A missing package,
     * missing metadata or an absent key (Bundle.getInt gives 0) all yield a non-positive value, so
     * only a positive version enables the SDK.
     */
    private fun isAisSupported(context: Context?): Boolean {
        val version = -1
        // 获取当前应用的包管理器
        if (context == null) {
            NoteLog.debug(TAG, "isAisSupport: context is null, code:$version")
            return false
        }

        val packageManager = context.packageManager

        var packageInfo: PackageInfo? = null
        try {
            packageInfo = packageManager.getPackageInfo("com.vivo.aiservice", PackageManager.GET_META_DATA)
        } catch (e: PackageManager.NameNotFoundException) {
            NoteLog.error(TAG, "isAisSupport: exception: $e")
        }

        var irVersion = -1
        val metaData = packageInfo?.applicationInfo?.metaData
        if (metaData != null) {
            irVersion = metaData.getInt("aiservice.cv.version")
        }
        NoteLog.debug(TAG, "isAisSupport: irMetaCode: $irVersion")
        return irVersion > 0
    }

    /**
     * Unbinds only if the SDK was enabled, then resets both flags so a later init4 checks support
     * and initializes again.
     */
    fun release() {
        if (aisEnabled) {
            IRFrame.unbindService()
        }
        aisEnabled = false
        initialized = false
    }

    /**
     * Writes corners into points in place and returns 0 on success, -1 otherwise. Every path
     * except the SDK-disabled one passes points through QuadValidator before returning.
     */
    suspend fun detect(bitmap: Bitmap, points: Array<Point>): Int {
        if (!initialized) {
            NoteLog.error(TAG, "detect failed, not init")
            QuadValidator.ensureValidQuad(points, bitmap.width, bitmap.height)
            NoteLog.debug(TAG, "detect: not init, afterCorrection: ${QuadValidator.pointsToString(points)}")
            return -1
        }
        // A side of 10 pixels or less skips detection; for example, a 10x500 bitmap goes straight
        // to the correction branch.
        return if (bitmap.width > 10 && bitmap.height > 10) {
            if (aisEnabled) aisDetect(bitmap, points) else -1
        } else {
            QuadValidator.ensureValidQuad(points, bitmap.width, bitmap.height)
            NoteLog.debug(TAG, "detect: width|height <= minSize, afterCorrection: ${QuadValidator.pointsToString(points)}")
            -1
        }
    }

    private suspend fun aisDetect(bitmap: Bitmap, topLeft: Array<Point>): Int {
        var ret = -1
        NoteLog.debug(TAG, "aisDetect: ")
        val detail = HashMap<String, Any?>()
        val irRet = AiSdkOperator.docDetect2(bitmap, detail)
        NoteLog.debug(TAG, "aisDetect: code=${irRet.resultCode} type=${irRet.resultType}")
        // Only this result type with code 200 is parsed; any other result leaves the caller's
        // points as they were before clamping.
        if (irRet.resultType == 1027 && irRet.resultCode == 200) {
            NoteLog.debug(TAG, "detect: ${irRet.results?.get(0)}")
            val irDoc: String? = irRet.results?.get(0) as String?
            if (irDoc != null) {
                val irPoints: JSONArray? = JSONObject(irDoc).optJSONArray("DocPoints")
                // Corners are copied only when exactly four arrive, in array order, so topLeft
                // needs at least four slots. Coordinates come as strings and are truncated, so
                // "12.7" becomes 12.
                irPoints?.takeIf { array -> array.length() == 4 }?.let { array ->
                    for (i in 0 until 4) {
                        val pointJson = array.optJSONObject(i)
                        val x = pointJson.optString("x").toFloat().toInt()
                        val y = pointJson.optString("y").toFloat().toInt()
                        topLeft[i] = PPTDocBean.DocPoint(x, y)
                    }
                    ret = 0
                }
            }
        }

        NoteLog.debug(TAG, "aisDetect: $ret")

        // 将角点限制在图片范围内
        for (point in topLeft) {
            if (point.x < 0) {
                point.x = 0
            }
            if (point.x > bitmap.width) {
                point.x = bitmap.width
            }

            if (point.y < 0) {
                point.y = 0
            }
            if (point.y > bitmap.height) {
                point.y = bitmap.height
            }
        }

        QuadValidator.ensureValidQuad(topLeft, bitmap.width, bitmap.height)
        NoteLog.debug(TAG, "aisDetect: afterCorrection: ${QuadValidator.pointsToString(topLeft)}")
        return ret
    }

    /**
     * 包含parseOcrResult，批量识别
     */
    suspend fun ocrAnalysis(pics: Array<String>): ExtractWordResult {
        // Decodes each path in order and skips files that fail to decode. Each parsed text is
        // appended followed by a blank line. pictureNum counts results whose raw string was
        // non-empty, even when parsing gives no text.
        var ocrText: String?
        val sb = StringBuilder()
        val extractWordResult = ExtractWordResult()
        var index = 0
        pics.forEachIndexed { _, s ->
            val bitmap = BitmapFactory.decodeFile(s) ?: return@forEachIndexed
            val result = AiSdkOperator.ocrAnalysis(bitmap, HashMap())
            NoteLog.debug(TAG, "aisRectify: code=${result.resultCode} type=${result.resultType}")
            if (result.resultCode == 200 && result.resultType == 1001 && null != result.results) {
                val resultStr = result.results!![0] as String
                if (!TextUtils.isEmpty(resultStr)) {
                    index++
                    ocrText = DataParser.parseOcrResult(resultStr)
                    if (null != ocrText && !TextUtils.isEmpty(ocrText)) {
                        sb.append(ocrText).append("\n\n")
                    }
                }
            }
        }
        val result = sb.toString()
        extractWordResult.content = result
        extractWordResult.pictureNum = index
        return extractWordResult
    }

    /**
     * Points are corrected before the initialization check, so the caller's array is normalized
     * even when the bitmap comes back unchanged. A null array returns the input at once.
     */
    suspend fun reviseImage(bitmap: Bitmap, points: Array<Point>?): Bitmap {
        if (points == null) {
            return bitmap
        }

        QuadValidator.ensureValidQuad(points, bitmap.width, bitmap.height)
        NoteLog.debug(TAG, "reviseImage: afterCorrection: ${QuadValidator.pointsToString(points)}")

        if (!initialized) {
            NoteLog.error(TAG, "reviseImage failed, not init")
            return bitmap
        }

        if (aisEnabled) {
            return aisRectify(bitmap, points)
        }
        return bitmap
    }

    /**
     * Corners are sent as a DocPoints array of objects with string-valued x and y, the same shape
     * detection reads. A mismatched type or code, or a missing bitmap, returns the original input.
     */
    private suspend fun aisRectify(bitmap: Bitmap?, topLeft: Array<Point>?): Bitmap {
        NoteLog.debug(TAG, "aisRectify: ")
        var out: Bitmap? = null
        val detail = HashMap<String, Any?>()
        val points = JSONArray()
        for (point in topLeft!!) {
            points.put(JSONObject().put("x", point.x.toString()).put("y", point.y.toString()))
        }
        detail["DocPoints"] = points // 转换角点坐标
        NoteLog.debug(TAG, "aisRectify: $points")
        val result = AiSdkOperator.docRectify2(bitmap, detail)
        NoteLog.debug(TAG, "aisRectify: code=${result.resultCode} type=${result.resultType}")
        if (result.resultType == 1028 && result.resultCode == 200) {
            out = if (null == result.results) null else result.results!![0] as Bitmap?
        }
        NoteLog.debug(TAG, "aisRectify: ${if (out != null) "success" else "fail"}")
        return out ?: bitmap!!
    }


}
