/*
 * Bridges local calls from the GPT link layer to the task manager service. A call goes first to a
 * delegate handler if one is set and accepts the funcId. Otherwise it is sent as a skillExecute
 * request to the Skill target, carrying msg under "cmd". Results come back asynchronously: a
 * per-request observer and this object's own onReceive pass each response to a caller's callback,
 * and a failure reports to the caller as complete. One of the init overloads must run before
 * onLocalCall reaches the service, because that path needs the task client.
 */
package com.vivo.ai.gpt.kit.skill

import android.os.Bundle
import androidx.annotation.Keep
import com.vivo.ai.gptagent.taskmanager.aidl.TaskRequest
import com.vivo.ai.gptagent.taskmanager.aidl.TaskResponse
import com.vivo.ai.gptagent.taskmanager.api.ITaskClientCallback
import com.vivo.ai.gptagent.taskmanager.api.ITaskClientObserver
import com.vivo.ai.gptagent.taskmanager.client.ITaskClient
import com.vivo.ai.gptagent.taskmanager.client.TaskClient
import com.vivo.ai.gptagent.taskmanager.protocol.business.chat.GptParams
import com.vivo.ai.gptagent.taskmanager.util.Utils
import com.vivo.ai.gptlinksdk.GPTLinkManager
import com.vivo.ai.gptlinksdk.IGptLinkCallback
import com.vivo.ai.gptlinksdk.IGptLinkRequest
import com.vivo.ai.gptlinksdk.LocalHandler
import com.vivo.ai.gptlinksdk.LogUtils
import java.util.HashMap
import com.vivo.ai.gpt.kit.core.KitContext
import com.vivo.ai.gpt.kit.core.init.InitListener

@Keep
class SkillClient @JvmOverloads constructor(gptLinkManager: GPTLinkManager? = null) : ISkillClient,
    ITaskClientObserver, LocalHandler {

    /**
     * Set to true by either init and never reset.
     */
    private var mIsInit = false

    /**
     * Set only by init; reaching the service path before any init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var taskClient: ITaskClient

    init {
        // Registration happens at construction, independent of whether init has run.
        gptLinkManager?.setLocalHandler(this)
    }

    override fun init(taskClient: ITaskClient) {
        this.taskClient = taskClient
        mIsInit = true
    }

    override fun isInit(): Boolean {
        return mIsInit
    }

    companion object {
        private const val TAG = "GptSkillKit"
    }

    /**
     * Callback of the latest request whose send succeeded; onReceive reads it.
     */
    private var mCallback: IGptLinkCallback? = null

    /**
     * Optional delegate, read and written only while holding this object's monitor.
     */
    private var mLocalHandler: LocalHandler? = null

    override fun onLocalCall(funcId: String?, msg: String?, bundle: Bundle?, b: IGptLinkCallback?): IGptLinkRequest? {
        LogUtils.d(TAG,"onLocalCall funcId=$funcId, msg=$msg, bundle=$bundle, callback=$b")
        // Only the read of the delegate happens under the lock; its willHandle and onLocalCall run
        // outside it. When the delegate accepts funcId, the request it returns becomes this
        // method's result.
        synchronized(this) {
            mLocalHandler
        }?.takeIf {
            return@takeIf it.willHandle(funcId)
        }?.let {
            return it.onLocalCall(funcId, msg, bundle, b)
        }
        // Only msg is forwarded, under the key "cmd"; funcId and the caller's bundle are not put
        // into the request.
        val extendBundleParams = Bundle()
        extendBundleParams.putString("cmd", msg)
        // The header carries the kit protocol version read from the kit context, and the body is
        // an empty JSON object.
        val taskRequest = TaskRequest.Builder()
            .addHeadParams(
                "kitProtocolVersion",
                Utils.getCurGptKitProtocolVersion(KitContext.getContext()).toString()
            )
            .from(TaskClient.packageName)
            .to("Skill")
            .op("skillExecute")
            .body("{}")
            .gptParams(GptParams())
            .bundle(extendBundleParams)
            .build()
        LogUtils.d(TAG,"send taskRequest=$taskRequest")
        // Registered before send, so any response the task client hands to this request's
        // observers reaches b.
        taskClient.registerClientObserver(taskRequest, object : ITaskClientObserver {
            override fun onReceive(taskResponse: TaskResponse) = deliver(b, taskResponse)
        })
        taskClient.send(taskRequest, object : ITaskClientCallback {
            override fun onFail(error: String, taskResponse: TaskResponse) {
                val bundle = taskResponse.extendBundleParams
                // Keeps a retCode set by the service; otherwise marks the failure with 1 before
                // reporting it as complete.
                if (!bundle.containsKey("retCode")) {
                    bundle.putInt("retCode", 1)
                }
                b?.onResult(null, true, bundle)
            }

            override fun onSuccess(taskResponse: TaskResponse) {
                LogUtils.d(TAG, "onSuccess taskResponse=$taskResponse")
                // This request's results reach b through the observer registered above; b also
                // becomes the target of this object's own onReceive, replacing any earlier callback.
                mCallback = b
            }
        })
        // Null is returned whenever the call goes to the task service; results arrive only through
        // b.
        return null
    }

    /**
     * Forwards to the callback stored by the last successful send, and does nothing if none has
     * been stored.
     */
    override fun onReceive(taskResponse: TaskResponse) = deliver(mCallback, taskResponse)

    private fun deliver(callback: IGptLinkCallback?, taskResponse: TaskResponse) {
        LogUtils.d(TAG, "onReceive callback=$callback, taskResponse=$taskResponse")
        val extendBundleParams = taskResponse.extendBundleParams
        // A missing bundle and a missing isComplete key both count as complete; for example, a
        // bundle without the key gives true.
        val isComplete = extendBundleParams?.getBoolean("isComplete",true)
        callback?.onResult(null,isComplete?:true,extendBundleParams)
    }

    override fun setLocalHandler(h: LocalHandler?) {
        synchronized(this) { mLocalHandler = h }
    }

    /**
     * Accepts every funcId, so this object never declines a call routed to it.
     */
    override fun willHandle(funcId: String?): Boolean {
        return true
    }

    /**
     * Same as the one-argument init, except that it ignores the builder map and reports success to
     * the listener at once.
     */
    override fun init(
        gptKitBuilder: HashMap<String, String>,
        taskClient: ITaskClient,
        initListener: InitListener?
    ) {
        this.taskClient = taskClient
        mIsInit = true
        initListener?.onSuccess()
    }

    override fun asLocalHandler(): LocalHandler {
        return this
    }
}
