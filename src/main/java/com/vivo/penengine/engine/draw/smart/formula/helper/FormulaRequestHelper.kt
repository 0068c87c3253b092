/*
 * Sends the strokes of handwritten equations to a remote calculation service and reports
 * recognized results or failures back through OnRequestCallback. The two public request methods
 * build a CalculateRequest holding each equation's stroke points plus nearby reference strokes,
 * and executeCalculateRequest enqueues it asynchronously through Retrofit. Only one call is
 * tracked in calculateCall: the batch path cancels it first, and responses clear it only while it
 * is still the same call. Successful bodies are parsed, checked and given a has_result value
 * before onRequestSuccess; failure paths that reach the callback report the request's equation ids
 * with a NetworkErrorType.
 */
package com.vivo.penengine.engine.draw.smart.formula.helper

import android.content.Context
import android.text.TextUtils
import com.google.gson.JsonParser
import com.vivo.doodle.engine.entity.Stroke
import com.vivo.penengine.common.util.GsonTool
import com.vivo.penengine.common.util.LogUtil
import com.vivo.penengine.common.util.VivoUtil
import com.vivo.penengine.engine.draw.CanvasInfo
import com.vivo.penengine.engine.draw.smart.formula.entity.Equation
import com.vivo.penengine.engine.draw.smart.formula.entity.NetworkErrorType
import com.vivo.penengine.engine.draw.smart.formula.network.CalculateService
import com.vivo.penengine.engine.draw.smart.formula.network.EquationResult
import com.vivo.penengine.engine.draw.smart.formula.network.EquationResultData
import com.vivo.penengine.engine.draw.smart.formula.network.RetrofitHelper
import com.vivo.penengine.engine.draw.smart.formula.utils.FormulaEventManager
import com.vivo.penengine.engine.draw.smart.formula.utils.FormulaUtils
import com.vivo.penengine.engine.util.ReflectUtil
import java.io.IOException
import java.util.UUID
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FormulaRequestHelper(
    private val context: Context,
    private val callback: OnRequestCallback,
    private val canvasInfo: CanvasInfo
) {
    companion object {
        private const val TAG = "FormulaRequestHelper"
    }

    /**
     * Failure ids are the ids of every equation that went into the failed request, converted back
     * from strings with toLong.
     */
    interface OnRequestCallback {
        fun onRequestFailure(failedIds: List<Long>, errorType: NetworkErrorType)
        fun onRequestSuccess(result: EquationResult)
    }

    /**
     * JSON of the last batch request's data, used by generateMultipleRequest to skip repeats;
     * single-equation requests neither read nor update it.
     */
    private var lastRequestData = ""

    /**
     * Lazy, so the Retrofit service is only created when the first request is executed, not when
     * the helper is constructed.
     */
    private val calculateService: CalculateService by lazy {
        val retrofit = RetrofitHelper.getRetrofit("https://ai-formula-service.example")
        retrofit.create(CalculateService::class.java)
    }

    /**
     * The one call this helper tracks; each execute replaces it and cancelAndRemoveCalculateCall
     * sets it back to null.
     */
    private var calculateCall: Call<ResponseBody>? = null
    /**
     * Random per-instance value sent with every request this helper makes.
     */
    private val uuid = UUID.randomUUID().toString()
    /**
     * Sent with every request; which ReflectUtil getter supplies it depends on
     * VivoUtil.isOverseaProduct and is evaluated once at construction.
     */
    private val vaid = if (VivoUtil.isOverseaProduct()) {
        ReflectUtil.getGuid(context)
    } else {
        ReflectUtil.getVaid(context)
    }

    /**
     * A null request (no strokes, duplicate batch, or empty JSON) only records an event; the
     * callback is not invoked, so the caller gets neither success nor failure.
     */
    private fun executeCalculateRequest(request: CalculateService.CalculateRequest?) {
        if (request == null) {
            FormulaEventManager.uploadRequestDataNull(context)
            return
        }
        LogUtil.d(TAG, "executeCalculateRequest: ${request.timestamp}")
        // Stored before enqueueing so the response callbacks can compare it by identity and leave
        // a newer call alone.
        calculateCall = calculateService.calculate(request)
        FormulaEventManager.uploadRequestExecute(context)
        calculateCall?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    // Ids come from request.data, so equations skipped for having no strokes are
                    // never reported back.
                    handleResponseSuccess(response, request.data.map { it.id.toLong() })
                } else {
                    val code = response.code()
                    LogUtil.d(TAG, "onResponse: error code -> $code")
                    FormulaEventManager.uploadResponseFailure(context, code)
                    callback.onRequestFailure(request.data.map { it.id.toLong() }, NetworkErrorType.UNKNOWN)
                }
                // Clears the stored call once a response arrives, whether it succeeded or not,
                // unless a newer call has replaced it.
                if (calculateCall === call) cancelAndRemoveCalculateCall()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                LogUtil.d(TAG, "onResponse: failed -> ${t.message}")
                if (call.isCanceled) {
                    // 如果取消后触发了failure，则打印cause
                    LogUtil.d(TAG, "onResponse: failed by cancel -> ${t.cause}")
                    // The test is a case-sensitive substring match on the throwable's toString,
                    // which combines its class name and message.
                    if (!t.toString().contains("timeout")) {
                        // 如果是timeout也上报为failed，非timeout才是手动取消
                        FormulaEventManager.uploadRequestFailureByCancel(context)
                        return
                    }
                }
                FormulaEventManager.uploadRequestFailureByUnknown(context, t.message)
                val ids = request.data.map { it.id.toLong() }
                // NetworkErrorType decides the category from the throwable; the ids again come
                // from request.data only.
                val errorType = NetworkErrorType.resolveFromThrowable(t)
                callback.onRequestFailure(ids, errorType)
                if (calculateCall === call) cancelAndRemoveCalculateCall()
            }
        })
    }

    private fun generateMultipleRequest(
        equationList: List<Equation>,
        idleStroke: LinkedHashSet<Stroke>
    ): CalculateService.CalculateRequest? {
        // All equations in one batch share this timestamp, which is also written onto each
        // equation in generateRequestData.
        val timestamp = System.currentTimeMillis()
        val data = ArrayList<CalculateService.CalculateRequestData>()
        val result = ArrayList<CalculateService.CalculateRequestData>()
        for (equation in equationList) {
            generateRequestData(equation, timestamp, idleStroke)?.let {
                result.add(it)
            }
        }
        // Copies the generated entries into data unchanged, so data and result hold the same items
        // in equation order.
        for (requestData in result) {
            data.add(requestData)
        }
        // 这里使用一个字段来拦截重复请求，也就是保存上一次生成的请求数据，在发起请求前对比，
        // 相同则不请求
        val currentData = GsonTool.toJson(data)
        // Reached only when GsonTool returns an empty string; the request is then dropped after
        // recording a generation-failure event.
        if (TextUtils.isEmpty(currentData)) {
            FormulaEventManager.uploadRequestDataGenerateFailure(context)
            return null
        }
        // A repeat is skipped only if every equation already has a result; e.g. two unchanged
        // equations where one result is still null are sent again with identical data.
        if (currentData == lastRequestData && equationList.all { it.result != null }) {
            LogUtil.d(TAG, "generateMultipleRequest: same request")
            return null
        }
        // Updated before the call is executed, so the stored data reflects the request just built,
        // whatever its outcome.
        lastRequestData = currentData
        return CalculateService.CalculateRequest(timestamp, data, vaid, uuid)
    }

    private fun generateRequestData(
        equation: Equation,
        timestamp: Long,
        idleStroke: LinkedHashSet<Stroke>
    ): CalculateService.CalculateRequestData? {
        // Equations with null or empty strokes yield no entry, which drops them from the request
        // and from any reported ids.
        val mainStroke = equation.strokes
        if (mainStroke == null || mainStroke.isEmpty()) {
            return null
        }
        LogUtil.d(TAG, "generateRequestData: ${equation.id}, ${equation.strokes.size}")
        // Side effect on the equation: it records the timestamp of the request it was last
        // included in.
        equation.setRequestTimestamp(timestamp)
        // The id travels as a string; the response callbacks turn request.data ids back into Long
        // with toLong.
        val id = equation.id.toString()
        val mStrokeList = FormulaUtils.convertStrokeToPointList(equation.strokes)
        // FormulaUtils picks reference strokes from the idle strokes, scaled by the canvas pen
        // size ratio, and they are sent beside the equation's own points.
        val referenceStrokes = FormulaUtils.getEquationReferenceStroke(
            equation,
            idleStroke,
            canvasInfo.penSizeScaleRatioForCanvas
        )
        val referenceStrokeList = FormulaUtils.convertStrokeToPointList(referenceStrokes)
        return CalculateService.CalculateRequestData(id, mStrokeList, referenceStrokeList)
    }

    private fun generateSingleRequest(
        equation: Equation,
        idleStroke: LinkedHashSet<Stroke>
    ): CalculateService.CalculateRequest? {
        LogUtil.d(TAG, "generateSingleRequest: ${equation.id}")
        val timestamp = System.currentTimeMillis()
        val requestData = generateRequestData(equation, timestamp, idleStroke)
        if (requestData == null) {
            LogUtil.d(TAG, "generateSingleRequest: failed")
            return null
        }
        // A single request always wraps exactly one data entry and bypasses the duplicate check
        // used for batches.
        return CalculateService.CalculateRequest(timestamp, listOf(requestData), vaid, uuid)
    }

    /**
     * Checks run in order (empty body, parse to null, success flag not 1), and each stops at its
     * first failure with UNKNOWN for all request ids.
     */
    private fun handleResponseSuccess(response: Response<ResponseBody>, requestIds: List<Long>) {
        try {
            // Reading the body with string() consumes the stream and can throw IOException, which
            // the catch below reports as a parse failure.
            val body = response.body()?.string()
            if (TextUtils.isEmpty(body)) {
                LogUtil.d(TAG, "handleResponseSuccess: empty body")
                FormulaEventManager.uploadResponseEmptyData(context)
                callback.onRequestFailure(requestIds, NetworkErrorType.UNKNOWN)
                return
            }
            val result = GsonTool.fromJson(body, EquationResult::class.java)
            if (result == null) {
                LogUtil.d(TAG, "handleResponseSuccess: parse failed")
                FormulaEventManager.uploadResponseParseResultEmpty(context)
                callback.onRequestFailure(requestIds, NetworkErrorType.UNKNOWN)
                return
            }
            if (result.success != 1) {
                LogUtil.d(TAG, "handleResponseSuccess: result not success")
                FormulaEventManager.uploadResponseParseResultFailure(context, result.success)
                callback.onRequestFailure(requestIds, NetworkErrorType.UNKNOWN)
                return
            }
            // Cost is now minus the timestamp inside the parsed result; e.g. a result timestamp
            // 1500 ms before now records 1500.
            FormulaEventManager.uploadRequestResponseCost(context, (System.currentTimeMillis() - result.timestamp))

            // 处理混合返回的数据，记录has_result字段
            val processedResult = processMixedResultData(result, body.toString())

            callback.onRequestSuccess(processedResult)
        } catch (e: IOException) {
            LogUtil.d(TAG, "handleResponseSuccess: failed -> ${e.message}")
            FormulaEventManager.uploadResponseParseFailure(context, e.message)
            callback.onRequestFailure(requestIds, NetworkErrorType.UNKNOWN)
        }
    }

    /**
     * 处理混合结果数据，提取has_result字段信息
     *
     * @param result 原始解析结果
     * @param rawData 原始JSON数据
     * @return 添加了has_result字段信息的结果数据
     */
    private fun processMixedResultData(result: EquationResult, rawData: String): EquationResult {
        LogUtil.d(TAG, "Processing mixed result data")
        
        try {
            // 解析原始JSON数据
            val jsonElement = JsonParser.parseString(rawData)
            if (!jsonElement.isJsonObject) {
                // 如果不是JSON对象，则使用原始结果
                return result
            }
            
            val jsonObject = jsonElement.asJsonObject
            
            // 检查是否包含data数组并且是JSON数组类型
            if (!jsonObject.has("data") || !jsonObject.get("data").isJsonArray) {
                // 没有data数组，直接返回原始结果
                return result
            }
            
            // 处理data数组中的每个元素
            val dataJsonArray = jsonObject.getAsJsonArray("data")
            // JSON items are paired with result.data by index; non-object items or indexes past
            // result.data are skipped, so with 3 JSON items and 2 parsed entries the output holds
            // at most 2.
            val updatedDataList = mutableListOf<EquationResultData>()
            
            // 确保我们有正确数量的元素
            for (i in 0 until dataJsonArray.size()) {
                val dataJson = dataJsonArray[i]
                if (!dataJson.isJsonObject || i >= result.data.size) continue
                
                val dataJsonObject = dataJson.asJsonObject
                val originalData = result.data[i]
                
                if (dataJsonObject.has("has_result")) {
                    // 已经有has_result字段，直接使用原始数据
                    LogUtil.d(TAG, "Equation ${originalData.id} already has has_result field")
                    updatedDataList.add(originalData)
                } else {
                    // 添加has_result字段，基于confidence值
                    val hasResult = if (originalData.confidence > 0.9f) 1 else 0
                    LogUtil.d(TAG, "Adding has_result=$hasResult for equation ${originalData.id} with confidence ${originalData.confidence}")
                    
                    val updatedData = EquationResultData(
                        originalData.id,
                        originalData.parseResult,
                        originalData.calculateResult,
                        originalData.confidence,
                        hasResult // 添加has_result字段
                    )
                    updatedDataList.add(updatedData)
                }
            }
            
            // 创建新的结果对象
            return EquationResult(result.success, result.timestamp, updatedDataList)
        } catch (e: Exception) {
            // Any failure while re-parsing falls back to the result from the first parse, so a
            // well-formed response is not lost.
            LogUtil.d(TAG, "Error processing mixed result data:${e.message}")
            return result // 出错时返回原始结果
        }
    }

    /**
     * Cancels the tracked call only once it has been executed (enqueued), and always clears the
     * field; the callbacks call it too, after checking identity.
     */
    fun cancelAndRemoveCalculateCall() {
        LogUtil.d(TAG, "cancelAndRemoveCalculateCall")
        calculateCall?.takeIf { it.isExecuted }?.cancel()
        calculateCall = null
    }

    /**
     * @param equationList 要请求的算式列表
     * @param idleStroke 画布中除了算式以外的其他笔画
     */
    fun requestMultipleEquation(equationList: List<Equation>, idleStroke: LinkedHashSet<Stroke>) {
        // An empty list returns before cancelling, so a pending call is left running.
        if (equationList.isEmpty()) {
            return
        }
        if (VivoUtil.isOverseaProduct()) {
            LogUtil.d(TAG, "requestMultipleEquation: oversea product, skip formula recognition")
            return
        }
        // Cancelling first means the previous batch's callback sees isCanceled and, unless its
        // throwable mentions a timeout, returns without reporting.
        cancelAndRemoveCalculateCall()
        val request = generateMultipleRequest(equationList, idleStroke)
        executeCalculateRequest(request)
    }

    /**
     * @param equation 要请求的算式
     * @param idleStroke 画布中除了算式以外的其他笔画
     */
    fun requestSingleEquation(equation: Equation?, idleStroke: LinkedHashSet<Stroke>) {
        // A null equation does nothing; unlike the batch path, a pending call is not cancelled
        // here, so the new call simply replaces calculateCall.
        equation?.also {
            if (VivoUtil.isOverseaProduct()) {
                LogUtil.d(TAG, "requestSingleEquation: oversea product, skip formula recognition")
                // This return leaves requestSingleEquation itself, since the lambda passed to also
                // is inlined.
                return
            }
            val request = generateSingleRequest(it, idleStroke)
            executeCalculateRequest(request)
        }
    }

}
