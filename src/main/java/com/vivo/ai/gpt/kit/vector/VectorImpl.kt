/*
 * Runs vector-store init, query and release as TaskRequests with ops "vector/init", "vector/query"
 * and "vector/release", sent through the ITaskClient given to init. Each reply becomes an integer
 * code plus a string for IVectorCallback. init must run first: it stores the client and fills the
 * companion template with the package name, app version and kit parameters. Every later call
 * clones that template with a fresh uniqueID. Before init, initVector and releaseVector only log,
 * while queryVector answers -1 at once.
 */
package com.vivo.ai.gpt.kit.vector

import com.vivo.ai.gpt.kit.core.KitContext
import com.vivo.ai.gpt.kit.core.init.InitListener
import com.vivo.ai.gpt.kit.core.utils.GsonUtils
import com.vivo.ai.gpt.kit.ktx.getAppVersionCode
import com.vivo.ai.gpt.kit.ktx.getAppVersionName
import com.vivo.ai.gpt.kit.vcode.VCodeDataReportUtil
import com.vivo.ai.gpt.kit.vector.bean.VectorQuery
import com.vivo.ai.gpt.kit.vector.callback.IVectorCallback
import com.vivo.ai.gptagent.taskmanager.aidl.TaskRequest
import com.vivo.ai.gptagent.taskmanager.aidl.TaskResponse
import com.vivo.ai.gptagent.taskmanager.api.ITaskClientCallback
import com.vivo.ai.gptagent.taskmanager.client.ITaskClient
import com.vivo.ai.gptlinksdk.LogUtils
import com.vivo.ai.gptagent.taskmanager.util.Utils
import com.vivo.ai.gpt.kit.core.utils.KitLogUtils
import com.vivo.ai.gpt.kit.vector.bean.VectorResult

import java.util.HashMap
import java.util.UUID

import org.json.JSONException
import org.json.JSONObject

/**
 * IVector 接口的默认实现。
 */
class VectorImpl : IVector {

    // 标记向量实现是否已初始化
    @Volatile
    private var mIsInit = false

    /**
     * Null until init runs, and each vector call checks it before sending.
     */
    @Volatile
    private var taskClient: ITaskClient? = null

    override fun init(
        kitParams: HashMap<String, String>,
        taskClient: ITaskClient,
        initListener: InitListener?
    ) {
        this.taskClient = taskClient
        // This changes the companion template, so it applies to the requests of every VectorImpl.
        // kitParams is merged last, so a kitParams entry named versionCode or versionName replaces
        // the value written just above.
        taskRequest.apply {
            from = KitContext.context.packageName
            extendHeadParams["versionCode"] = KitContext.context.getAppVersionCode().toString()
            extendHeadParams["versionName"] = KitContext.context.getAppVersionName().toString()
            extendHeadParams.putAll(kitParams)
        }
        // Set only after the template is filled, so true means the headers are in place; it does
        // not mean initVector has succeeded.
        mIsInit = true
    }

    override fun initVector(callback: IVectorCallback) {
        val taskReq = newRequest("vector/init")
        if (taskClient != null) {
            LogUtils.i(TAG, "VectorImpl initVector send")
            taskClient!!.send(taskReq, object : ITaskClientCallback {

                override fun onSuccess(taskResponse: TaskResponse) {
                    // Success is passed on as 0 and failure as -1, whatever the response says,
                    // each with the body text.
                    callback.onResult(0, taskResponse.body.toString())
                }

                override fun onFail(error: String, taskResponse: TaskResponse) {
                    callback.onResult(-1, taskResponse.body.toString())
                }
            })
            // Reported as a successful init as soon as send returns, without waiting for either
            // callback.
            VCodeDataReportUtil.vectorRequestVCodeData("init", true,"")
        } else {
            LogUtils.e(TAG, "VectorImpl initVector taskClient==null")
        }
    }

    override fun queryVector(request: VectorQuery, callback: IVectorCallback) {
        val taskReq = newRequest("vector/query")
        taskReq.body = GsonUtils.toJson(request)
        if (taskClient != null) {
            LogUtils.i(TAG, "VectorImpl queryVector send")
            taskClient!!.send(taskReq, object : ITaskClientCallback {

                override fun onSuccess(taskResponse: TaskResponse) {
                    val jsonString = taskResponse.body
                    var code = 0
                    try {
                        // A body with no "code" field gives 0, and a body that is not JSON keeps
                        // 0. The caller gets the raw body together with that code.
                        code = JSONObject(jsonString).optInt("code")
                    } catch (e: JSONException) {
                        KitLogUtils.e(TAG, "queryVector error is ", e)
                    }
                    LogUtils.i(TAG, "queryVector onSuccess")
                    callback.onResult(
                        code,
                        jsonString
                    )
                    VCodeDataReportUtil.vectorRequestVCodeData("query", true, "")
                }

                override fun onFail(error: String, taskResponse: TaskResponse) {
                    val jsonString = taskResponse.body
                    // Starts from the transport code and is replaced by the body's "code" field
                    // when the body parses as JSON. The transport code is kept if that field is absent.
                    var code = taskResponse.code
                    try {
                        code = JSONObject(jsonString).optInt("code", code)
                    } catch (e: JSONException) {
                        KitLogUtils.e(TAG, "queryVector error is ", e)
                    }
                    LogUtils.e(TAG, "queryVector onFail code=$code")
                    // Unlike onSuccess, the caller gets the raw body wrapped as the message of a
                    // serialised VectorResult. For example, body {"code":5001} with transport code
                    // 500 yields code 5001 and the JSON of a VectorResult holding 5001 and that
                    // body.
                    val result = VectorResult()
                    result.code = code
                    result.message = jsonString
                    val resultJson = GsonUtils.toJson(result)
                    callback.onResult(
                        code,
                        resultJson
                    )
                    VCodeDataReportUtil.vectorRequestVCodeData("query", false,
                        code.toString(), resultJson)
                }
            })
        } else {
            // Answered at once with -1, unlike initVector, which only logs and never calls its
            // callback.
            callback.onResult(-1, "GptKit SDK Init ERROR!")
            LogUtils.e(TAG, "VectorImpl queryVector taskClient==null")
        }
    }

    override fun releaseVector() {
        val taskReq = newRequest("vector/release")
        if (taskClient != null) {
            LogUtils.i(TAG, "VectorImpl releaseVector send")
            taskClient!!.send(taskReq, object : ITaskClientCallback {
                // Both outcomes are ignored, and release is reported to VCode as successful once
                // send returns.
                override fun onSuccess(taskResponse: TaskResponse) {
                }

                override fun onFail(error: String, taskResponse: TaskResponse) {
                }
            })
            VCodeDataReportUtil.vectorRequestVCodeData("release", true, "")
        } else {
            LogUtils.e(TAG, "VectorImpl releaseVector taskClient==null")
        }
    }

    override fun isInit(): Boolean {
        // Reflects only that init has run.
        return mIsInit
    }

    private fun newRequest(op: String): TaskRequest {
        // Each call gets its own clone of the template, and uniqueID and op are set on the clone,
        // not on the template, so one call's op does not leak into another's.
        val req = taskRequest.clone() as TaskRequest
        req.uniqueID = UUID.randomUUID().toString()
        req.op = op
        return req
    }

    companion object {
        const val TAG = "VectorImpl"
        //目标服务
        const val to = "Vector"
        /**
         * A single template request in the companion holds the headers shared by every instance.
         * Each call sends its own copy carrying its op, and only query sets a body.
         */
        private var taskRequest = TaskRequest.Builder()
                .addHeadParams("kitProtocolVersion", Utils.getCurGptKitProtocolVersion(KitContext.context).toString())
                .to(to).build()
    }
}
