/*
 * Sends intent-extraction, recall and skill requests to an agent through an ITaskClient, and turns
 * each reply into a status code plus payload for the caller's callback. init stores the client,
 * stamps the shared template request with the app's package name, and sets mIsInit from the
 * agent's protocol meta version. Each request method checks that flag first; when it is false, the
 * method answers the callback at once with GptKit_Agent_Error and files a data report. Otherwise
 * the method throttles against its own last-request time, clones the template, gives the clone a
 * unique ID and an op, and sends it, and the send callbacks read the rid and code out of the JSON
 * bodies. intentionSkillOpt adds a second stage: a successful extraction body is handed to a skill
 * client on a background coroutine, and that call's status updates produce the final result.
 */
package com.vivo.ai.gpt.kit.intent

import android.os.Bundle
import com.vivo.ai.gpt.kit.core.KitContext
import com.vivo.ai.gpt.kit.core.init.InitListener
import com.vivo.ai.gpt.kit.core.utils.GsonUtils
import com.vivo.ai.gpt.kit.core.utils.KitLogUtils
import com.vivo.ai.gpt.kit.intent.bean.IntentResult
import com.vivo.ai.gpt.kit.intent.bean.SkillResult
import com.vivo.ai.gpt.kit.intent.callback.IIntentCallback
import com.vivo.ai.gpt.kit.intent.callback.ISkillCallback
import com.vivo.ai.gpt.kit.vcode.VCodeDataReportUtil
import com.vivo.ai.gptagent.taskmanager.aidl.TaskRequest
import com.vivo.ai.gptagent.taskmanager.aidl.TaskResponse
import com.vivo.ai.gptagent.taskmanager.api.ITaskClientCallback
import com.vivo.ai.gptagent.taskmanager.client.ITaskClient
import com.vivo.ai.gptagent.taskmanager.protocol.TaskConstant
import com.vivo.ai.gptagent.taskmanager.util.Utils
import com.vivo.ai.skillkit.client.ISkillClient
import com.vivo.ai.skillkit.client.SkillCallback
import com.vivo.ai.skillkit.client.SkillRequest
import com.vivo.ai.skillkit.client.StatusCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap
import java.util.UUID

/**
 * Each instance keeps its own client, init flag, timestamps and counter, but the template request
 * in the companion is shared by all instances, so any instance's init rewrites the template's from
 * field.
 */
class IntentionImpl : IIntention {

    companion object {
        const val TAG = "IntentionImpl"
        const val to = "Intent"
        /**
         * Shared by every instance and every call; each request below sends its own copy with its
         * uniqueID, op and body. The protocol version header is read once, when the class is first
         * loaded.
         */
        private var taskRequest: TaskRequest = TaskRequest.Builder().addHeadParams(
            "kitProtocolVersion",
            Utils.getCurGptKitProtocolVersion(
                KitContext.getContext()
            ).toString()
        ).to(to).build()
    }

    /**
     * Set by both init overloads. extractIntention and intentionSkillOpt dereference it with !!,
     * while recallIntention checks it first and sends nothing when it is null.
     */
    @Volatile
    private var taskClient: ITaskClient? = null

    /**
     * True only after an init call found agent protocol meta version 5 or higher; unInit clears
     * it. Each request method reads it before doing anything else.
     */
    @Volatile
    private var mIsInit = false

    /**
     * Wall-clock ms of the latest intentionSkillOpt send, used for its 10 ms throttle. The extract
     * and recall timestamps below are separate, so the three operations throttle independently of
     * each other.
     */
    @Volatile
    var lastRequestTime = 0L

    @Volatile
    var recallLastRequestTime = 0L

    @Volatile
    var extractLastRequestTime = 0L

    /**
     * Last segment of every uniqueID. init resets it to 0, and it grows by one for each accepted
     * request of any of the three operations, so the third such request after init ends in "/3".
     */
    @Volatile
    var intentionOptIndex = 0

    /**
     * Same as the overload below, except that no listener is notified.
     */
    override fun init(taskClient: ITaskClient) {
        KitLogUtils.i(TAG, "init IntentionImpl")
        this.taskClient = taskClient
        taskRequest.from = KitContext.getContext().packageName
        // Agent support is checked only here, so after the agent is upgraded init must run again
        // before requests are accepted.
        mIsInit = if (isAgentEnable()) {
            true
        } else {
            false
        }
        intentionOptIndex = 0
    }

    override fun init(
        kitParams: HashMap<String, String>, taskClient: ITaskClient, initListener: InitListener?
    ) {
        KitLogUtils.i(TAG, "init IntentionImpl")
        this.taskClient = taskClient
        taskRequest.from = KitContext.getContext().packageName
        mIsInit = if (isAgentEnable()) {
            true
        } else {
            false
        }
        // onSuccess fires even when the agent check failed, so callers must consult isInit to
        // learn whether requests will actually be sent.
        initListener?.onSuccess()
        intentionOptIndex = 0
    }

    /**
     * Accepts an agent protocol meta version of 5 or above: 4 returns false and 5 returns true. On
     * failure the version is read a second time for the log message.
     */
    private fun isAgentEnable(): Boolean {
        if (Utils.getAgentProtocolMetaVersion(KitContext.getContext()) < 5) {
            KitLogUtils.e(
                TAG,
                "Intent Call Fail! GptAgent is low,curAgentVersion = ${
                    Utils.getAgentProtocolMetaVersion(
                        KitContext.getContext()
                    )
                } , minAgentVersion = 5"
            )
            return false
        }
        return true
    }

    /**
     * Returns the top-level "rid" string; a missing key gives optString's empty default. Text that
     * is not a JSON object is logged and also gives an empty result, so every callback and report
     * still gets a rid value.
     */
    private fun parseRId(jsonStr: String): String {
        return try {
            val jsonObject = JSONObject(jsonStr)
            jsonObject.optString("rid")
        } catch (e: JSONException) {
            KitLogUtils.e("WebSocketToAgentImpl", "parseRId error is ", e)
            ""
        }
    }

    /**
     * Sends requestJson with op extractSlots and passes the agent's reply to callback as a code
     * plus a JSON string. The call may block the calling thread for 10 ms, hence the
     * InterruptedException declaration.
     */
    @Throws(InterruptedException::class)
    override fun extractIntention(requestJson: String, extra: Bundle?, callback: IIntentCallback) {
        // Rejection happens before counting or throttling: the callback gets a serialized
        // IntentResult carrying GptKit_Agent_Error, and the failure is reported under the
        // operation name "extract".
        if (!mIsInit) {
            val rid = parseRId(requestJson)
            val response = IntentResult()
            response.code = TaskConstant.StatusCode.GptKit_Agent_Error.status
            response.rid = rid
            response.message = "GptAgent isLow! GptAgent need update"
            val resJson = GsonUtils.toJson(response)
            callback.onResult(response.code, resJson)
            VCodeDataReportUtil.intentRequestVCodeData(
                rid, "extract", false, response.code.toString(), resJson
            )
            KitLogUtils.e(TAG, "extractIntention Call Fail! GptAgent is low")
            return
        }
        // Bumped before the throttle and the ID build, so this request's uniqueID carries the new
        // value.
        intentionOptIndex++
        val timeNow = System.currentTimeMillis()
        val delay = timeNow - extractLastRequestTime
        // Sleeps 10 ms when the previous extract went out less than 10 ms ago. For example, a last
        // send at 1000 and now at 1004 gives a delay of 4 and a sleep. A negative delay from a
        // clock moved back skips the sleep.
        if (delay in 0..9) {
            KitLogUtils.i(TAG, "extractIntention timeSinceLastRequest = $delay,delay 10ms")
            Thread.sleep(10)
        }
        // Taken after any sleep, so the next call is measured from the real send time.
        extractLastRequestTime = System.currentTimeMillis()
        val currTime = System.currentTimeMillis()
        // Per-request fields are set on a clone rather than on the shared template that every call
        // starts from.
        val request = taskRequest.clone() as TaskRequest
        // Random UUID, send time in ms and counter, joined by slashes, e.g. "<uuid>/<millis>/3".
        request.uniqueID = UUID.randomUUID().toString() + "/" + currTime + "/" + intentionOptIndex
        request.op = "extractSlots"
        request.body = requestJson
        // Unlike intentionSkillOpt, this operation forwards extra along with the agent request.
        request.setExtendBundleParams(extra)
        // 发起请求
        taskClient!!.send(request, object : ITaskClientCallback {

            // The rid comes from the original request because the failure body may not carry one.
            // The callback receives a serialized IntentResult with the raw body as its message.
            override fun onFail(error: String, resp: TaskResponse) {
                KitLogUtils.d(TAG, "recallIntention onFail res=" + resp.body)
                val res = resp.body
                var code = resp.code
                val rid = parseRId(requestJson)
                try {
                    val jsonObject = JSONObject(res)
                    // A "code" in a JSON body overrides the transport code. When the body has no
                    // "code" or is not JSON, resp.code is kept.
                    code = jsonObject.optInt("code", code)
                } catch (e: JSONException) {
                    KitLogUtils.e(TAG, "recallIntention error is ", e)
                }
                KitLogUtils.e(TAG, "recallIntention onFail code=$code")
                val response = IntentResult()
                response.code = code
                response.rid = rid
                response.message = res
                val resJson = GsonUtils.toJson(response)
                callback.onResult(code, resJson)
                VCodeDataReportUtil.intentRequestVCodeData(
                    rid, "extract", false, code.toString(), resJson
                )
            }

            // The agent body is passed through unchanged, and here the rid is read from the reply
            // rather than from the request.
            override fun onSuccess(resp: TaskResponse) {
                val res = resp.body
                val rid = parseRId(res)
                KitLogUtils.i(TAG, "extractIntention onSuccess rid=$rid")
                KitLogUtils.d(TAG, "recallIntention onSuccess res=" + resp.body)
                val responseBody = resp.body
                var code = 200
                try {
                    val jsonObject = JSONObject(responseBody)
                    // optInt without a fallback gives 0 when the JSON reply has no numeric code,
                    // so the 200 default survives only when the body is not JSON. For example,
                    // {"rid":"a"} is delivered with code 0.
                    code = jsonObject.optInt("code")
                } catch (e: JSONException) {
                    KitLogUtils.e(TAG, "recallIntention error is ", e)
                }
                callback.onResult(code, responseBody)
                VCodeDataReportUtil.intentRequestVCodeData(rid, "extract", true, "")
            }
        })
    }

    /**
     * Two stages: sends requestJson as extractSlots, then on success hands the reply body to the
     * skill client and reports only the skill's outcome. The callback receives SkillResult objects
     * rather than JSON strings.
     */
    override fun intentionSkillOpt(
        requestJson: String,
        extra: Bundle?,
        callback: ISkillCallback
    ) {
        // Same rejection as the other operations, but here the data report carries the message
        // text instead of a serialized result.
        if (!mIsInit) {
            val rid = parseRId(requestJson)
            val response = SkillResult()
            response.code = TaskConstant.StatusCode.GptKit_Agent_Error.status
            response.rid = rid
            response.message = "GptAgent isLow! GptAgent need update"
            callback.onResult(response.code, response)
            VCodeDataReportUtil.intentRequestVCodeData(
                rid,
                "intentionSkill",
                false,
                response.code.toString(),
                response.message
            )
            KitLogUtils.e(TAG, "intentionSkillOpt Call Fail! GptAgent is low")
            return
        }
        intentionOptIndex++
        val timeNow = System.currentTimeMillis()
        val delay = timeNow - lastRequestTime
        if (delay in 0..9) {
            KitLogUtils.i(TAG, "intentionSkillOpt timeSinceLastRequest = $delay,delay 10ms")
            Thread.sleep(10)
        }
        lastRequestTime = System.currentTimeMillis()
        val currTime = System.currentTimeMillis()
        val request = taskRequest.clone() as TaskRequest
        request.uniqueID = UUID.randomUUID().toString() + "/" + currTime + "/" + intentionOptIndex
        // Obtained before sending so that the success callback can reuse it for the skill call.
        val skillClient = ISkillClient.getInst(KitContext.getContext().applicationContext)
        KitLogUtils.i(TAG, "intentionSkillOpt begin")
        request.op = "extractSlots"
        // extra is not attached to the agent request; it is passed to the skill call after success
        // instead, with request_id added.
        request.body = requestJson
        taskClient!!.send(request, object : ITaskClientCallback {

            // Builds the code the same way as the extract failure path, but reports the raw body
            // rather than a serialized result.
            override fun onFail(error: String, resp: TaskResponse) {
                val rid = parseRId(requestJson)
                val res = resp.body
                KitLogUtils.i(TAG, "intentionSkillOpt onFail rid=$rid")
                KitLogUtils.d(TAG, "intentionSkillOpt onFail res=" + resp.body)
                var code = resp.code
                try {
                    val jsonObject = JSONObject(res)
                    code = jsonObject.optInt("code", code)
                } catch (e: JSONException) {
                    KitLogUtils.e(TAG, "recallIntention error is ", e)
                }
                KitLogUtils.e(TAG, "recallIntention onFail code=$code")
                val response = SkillResult()
                response.code = code
                response.rid = rid
                response.message = res
                callback.onResult(code, response)
                VCodeDataReportUtil.intentRequestVCodeData(
                    rid, "intentionSkill", false, code.toString(), res
                )
            }

            override fun onSuccess(res: TaskResponse) {
                val resBody = res.body
                val rid = parseRId(resBody)
                KitLogUtils.i(TAG, "intentionSkillOpt onSuccess rid=$rid")
                KitLogUtils.d(TAG, "intentionSkillOpt onSuccess res=" + res.body)
                // Writes the reply's rid into the caller's Bundle, which then travels with the
                // skill call. A null extra gets nothing added and is passed on as null.
                extra?.putString("request_id", rid)
                KitLogUtils.d(
                    TAG, "intentionSkillOpt skillClient asyncCall cmdJson=$resBody"
                )
                // The skill call runs in a GlobalScope coroutine on Dispatchers.IO, so no caller
                // lifecycle cancels it and the agent callback returns before the skill completes.
                GlobalScope.launch(Dispatchers.IO) {
                    skillClient.asyncCall(resBody, extra, object : SkillCallback() {
                        override fun onStatusUpdate(
                            request: SkillRequest?, code: StatusCode, info: Bundle?
                        ) {
                            KitLogUtils.i("SkillCallback", "intentionSkillOpt onStatusUpdate code=$code")
                            // Only SUCCESS, FAILED and UNKNOWN reach the caller. Other status
                            // codes are logged and dropped, and onCompleted does nothing.
                            when (code) {
                                StatusCode.SUCCESS -> {
                                    val requestId = request?.requestId
                                    val resCode = 200
                                    KitLogUtils.i("SkillCallback", "intentionSkillOpt skillClient SUCCESS")
                                    val response = SkillResult()
                                    response.code = resCode
                                    // Prefers the skill request's own id and falls back to the
                                    // agent rid; the data report always uses the agent rid.
                                    response.rid = requestId ?: rid
                                    response.message = ""
                                    response.resultBundle = info ?: Bundle()
                                    KitLogUtils.d(
                                        "SkillCallback",
                                        "intentionSkillOpt skillClient SUCCESS skillResult=$response"
                                    )
                                    callback.onResult(resCode, response)
                                    VCodeDataReportUtil.intentRequestVCodeData(
                                        rid, "intentionSkill", true, ""
                                    )
                                }
                                StatusCode.FAILED, StatusCode.UNKNOWN -> {
                                    val log = info?.getString("log")
                                    val requestId = request?.requestId
                                    // Bundle.getInt returns 0 for a missing key, so 10003 applies
                                    // only when info itself is null. For example, a Bundle without
                                    // retCode yields code 0.
                                    val resCode =
                                        info?.getInt("retCode") ?: 10003
                                    KitLogUtils.i("SkillCallback", "intentionSkillOpt skillClient FAIL")
                                    KitLogUtils.e(
                                        "SkillCallback", "recallIntention onFail resCode=$resCode"
                                    )
                                    val response = SkillResult()
                                    response.code = resCode
                                    response.rid = requestId ?: rid
                                    // Uses the Bundle's "log" string, or "SKILL FAIL" when it is
                                    // absent or info is null.
                                    response.message = log ?: "SKILL FAIL"
                                    response.resultBundle = info ?: Bundle()
                                    KitLogUtils.d(
                                        "SkillCallback",
                                        "intentionSkillOpt skillClient FAIL skillResult=$response"
                                    )
                                    callback.onResult(resCode, response)
                                    VCodeDataReportUtil.intentRequestVCodeData(
                                        rid,
                                        "intentionSkill",
                                        false,
                                        response.code.toString(),
                                        response.message
                                    )
                                }
                                else -> {
                                }
                            }
                        }

                        override fun onCompleted(request: SkillRequest?, info: Bundle?) {
                        }
                    })
                }
            }
        })
    }

    /**
     * Reflects the last init or unInit; it does not re-check the agent version.
     */
    override fun isInit(): Boolean = mIsInit

    /**
     * Same flow as extractIntention, with op "recall", its own timestamp and the report name
     * "recall".
     */
    @Throws(InterruptedException::class)
    override fun recallIntention(
        recallJson: String,
        extra: Bundle?,
        callback: IIntentCallback
    ) {
        if (!mIsInit) {
            val rid = parseRId(recallJson)
            val response = IntentResult()
            response.code = TaskConstant.StatusCode.GptKit_Agent_Error.status
            response.rid = rid
            response.message = "GptAgent isLow! GptAgent need update"
            val resJson = GsonUtils.toJson(response)
            callback.onResult(response.code, resJson)
            VCodeDataReportUtil.intentRequestVCodeData(
                rid, "recall", false, response.code.toString(), resJson
            )
            KitLogUtils.e(TAG, "recallIntention Call Fail! GptAgent is low")
            return
        }
        intentionOptIndex++
        val timeNow = System.currentTimeMillis()
        val delay = timeNow - recallLastRequestTime
        if (delay in 0..9) {
            KitLogUtils.i(TAG, "recallIntention timeSinceLastRequest = $delay,delay 10ms")
            Thread.sleep(10)
        }
        recallLastRequestTime = System.currentTimeMillis()
        val currTime = System.currentTimeMillis()
        val request = taskRequest.clone() as TaskRequest
        request.uniqueID = UUID.randomUUID().toString() + "/" + currTime + "/" + intentionOptIndex
        request.op = "recall"
        request.body = recallJson
        request.setExtendBundleParams(extra)
        // 发起请求
        if (taskClient != null) {
            // Runs only when a client is set. Without one, the request is still counted and built,
            // but nothing is sent and callback is never called.
            taskClient!!.send(request, object : ITaskClientCallback {
                override fun onFail(error: String, resp: TaskResponse) {
                    KitLogUtils.d(TAG, "recallIntention" + " onFail res=" + resp.body)
                    val res = resp.body
                    var code = resp.code
                    val rid = parseRId(recallJson)
                    try {
                        val jsonObject = JSONObject(res)
                        code = jsonObject.optInt("code", code)
                    } catch (e: JSONException) {
                        KitLogUtils.e(TAG, "recallIntention error is ", e)
                    }
                    KitLogUtils.e(TAG, "recallIntention onFail code=$code")
                    val response = IntentResult()
                    response.code = code
                    response.rid = rid
                    response.message = res
                    val resJson = GsonUtils.toJson(response)
                    callback.onResult(code, resJson)
                    VCodeDataReportUtil.intentRequestVCodeData(
                        rid, "recall", false, code.toString(), resJson
                    )
                }

                // Same pass-through as the extract success path: a JSON reply without a numeric
                // code is delivered with code 0.
                override fun onSuccess(resp: TaskResponse) {
                    val res = resp.body
                    val rid = parseRId(res)
                    KitLogUtils.i(TAG, "recallIntention onSuccess rid=$rid")
                    KitLogUtils.d(TAG, "recallIntention onSuccess res=" + resp.body)
                    val responseBody = resp.body
                    var code = 200
                    try {
                        val jsonObject = JSONObject(responseBody)
                        code = jsonObject.optInt("code")
                    } catch (e: JSONException) {
                        KitLogUtils.e(TAG, "recallIntention error is ", e)
                    }
                    callback.onResult(code, responseBody)
                    VCodeDataReportUtil.intentRequestVCodeData(rid, "recall", true, "")
                }
            })
        }
    }

    /**
     * Adds nothing of its own and only delegates to the IIntention implementation.
     */
    override fun resetConfig(hashMap: HashMap<String, String>) {
        super.resetConfig(hashMap)
    }

    /**
     * Clears the flag before the inherited teardown, so calls arriving meanwhile are rejected;
     * taskClient and the shared template are left untouched.
     */
    override fun unInit() {
        mIsInit = false
        super.unInit()
    }
}
