/*
 * Wraps one of several ITaskClient implementations behind a facade configured by a Builder. The
 * Builder collects context, credentials, kit info, interceptors, moderation type and timeouts, and
 * build() passes it to the private constructor. The constructor copies those values into instance
 * and companion fields, then initBuilder picks the delegate by Type. The send methods attach SDK
 * parameters and a default interceptor list before forwarding, while observer, binding and destroy
 * calls go straight to the delegate. The companion fields are shared by all instances, so the most
 * recently built client overwrites them.
 */
package com.vivo.ai.gptagent.taskmanager.client

import android.app.Activity
import android.app.Service
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.vivo.ai.gptagent.taskmanager.aidl.TaskRequest
import com.vivo.ai.gptagent.taskmanager.aidl.TaskResponse
import com.vivo.ai.gptagent.taskmanager.api.IBindCallback
import com.vivo.ai.gptagent.taskmanager.api.ITaskClientCallback
import com.vivo.ai.gptagent.taskmanager.api.ITaskClientObserver
import com.vivo.ai.gptagent.taskmanager.client.adapter.TaskClientRemote
import com.vivo.ai.gptagent.taskmanager.client.adapter.TaskClientRemoteLLM
import com.vivo.ai.gptagent.taskmanager.client.adapter.TaskClientRemoteWebSocket
import com.vivo.ai.gptagent.taskmanager.client.adapter.TaskClientRemoteWebSocketOptic
import com.vivo.ai.gptagent.taskmanager.protocol.TaskEventUtil
import com.vivo.ai.gptlinksdk.LogUtils
import com.vivo.ai.gptagent.taskmanager.util.Utils

class TaskClient private constructor(builder: Builder) : ITaskClient, ComponentCallbacks2 {
    private val TAG = "TaskClient"
    private var type: Type
    private var mContext: Context
    private var taskClient: ITaskClient
    private var kitName = "default"
    private var kitVersion = "v1.0"
    private var interceptorList:String = ""
    private var moderationType:String
    /**
     * Captured once from the builder so that send(taskRequest) can restore moderationType after a
     * local override.
     */
    private val builderModerationType = builder.moderationType

    companion object {
        var appID: String = ""
            private set
        var appKey: String = ""
            private set
        var packageName: String = ""
            private set
        /**
         * -1 means no timeout was configured. initBuilder passes timeouts to the Optic client only
         * when at least one of the two values differs from -1.
         */
        var agentResultTimeOutValue:Int = -1
        var agentCallbackTimeoutValue:Int = -1
    }

    init {
        mContext = builder.context
        appID = builder.appID
        appKey = builder.appKey
        // Taken from the context rather than builder.packageName, so it is filled whichever with
        // overload was used.
        packageName = builder.context.packageName
        type = builder.type
        kitName = builder.kitName
        kitVersion = builder.kitVersion
        interceptorList = builder.interceptorList
        moderationType = builder.moderationType
        agentResultTimeOutValue = builder.agentResultTimeOutValue
        agentCallbackTimeoutValue = builder.agentCallbackTimeoutValue
        // taskClient has no initializer, so it gets its value here; every forwarding method below
        // depends on it.
        taskClient = initBuilder(builder)
    }

    /**
     * Ignores its arguments and returns this client unchanged; timeouts only take effect through
     * the Builder.
     */
    override fun build(context: Context, resultTimeoutValue: Int, callbackTimeoutValue: Int): ITaskClient {
        return this
    }

    /**
     * Builds the delegate again with the given context and returns the delegate itself. Calls on
     * the returned object therefore skip the SDK parameters and default interceptors that send
     * adds here.
     */
    override fun build(context: Context): ITaskClient {
        taskClient.build(context)
        return taskClient
    }

    override fun send(taskRequest: TaskRequest) {
        LogUtils.d(TAG, "moderationType =$moderationType")
        // Hands the request to TaskEventUtil.creatorSdkParams, together with the context, kit
        // name, kit version and current moderation type, before forwarding it.
        TaskEventUtil.creatorSdkParams(mContext,taskRequest,kitName,kitVersion,moderationType)
        // A request that already carries interceptors keeps them; only an empty list is filled
        // with the builder's '|'-joined string.
        if (taskRequest.interceptorList.size == 0)
            taskRequest.setInterceptorList(interceptorList)
        taskClient.send(taskRequest)
        // Resets to the builder's type after every send, so a type set by setLocalModerationType
        // applies to the next send(taskRequest) only. The callback overload does not reset it.
        this.moderationType = builderModerationType
    }

    override fun send(taskRequest: TaskRequest, callback: ITaskClientCallback) {
        TaskEventUtil.creatorSdkParams(mContext,taskRequest,kitName,kitVersion, moderationType)
        if (taskRequest.interceptorList.size == 0)
            taskRequest.setInterceptorList(interceptorList)
        taskClient.send(taskRequest, callback)
    }

    /**
     * Forwards to the delegate with a null callback. Unlike send, the sync methods add no SDK
     * parameters or default interceptors.
     */
    override fun sendSync(taskRequest: TaskRequest): TaskResponse {
        return  taskClient.sendSync(taskRequest, null)
    }

    override fun sendSync(taskRequest: TaskRequest, callback: ITaskClientCallback?): TaskResponse {
        var taskResponse = TaskResponse.Builder().build()
        return taskClient.sendSync(taskRequest, callback)
    }

    /**
     * Re-reads the builder values already copied in init, then chooses the delegate by type and
     * returns it.
     */
    private fun initBuilder(builder: Builder): ITaskClient {
        mContext = builder.context
        appID = builder.appID
        appKey = builder.appKey
        type = builder.type
        moderationType = builder.moderationType
        agentResultTimeOutValue = builder.agentResultTimeOutValue
        agentCallbackTimeoutValue = builder.agentCallbackTimeoutValue
        when (type) {
            Type.Remote -> {
                taskClient = TaskClientRemote().build(mContext)
            }
            Type.RemoteWebsocket -> {
                // The Optic websocket client is used only when Utils.isAgentProtocolVersionOver3
                // is true for this context. Otherwise TaskClientRemoteWebSocket is built and any
                // configured timeouts are not passed on.
                val protocolVersionOver3 = Utils.isAgentProtocolVersionOver3(mContext)
                taskClient =
                    if (protocolVersionOver3) {
                        // Both values at -1 means neither builder setter supplied one. If only one
                        // was set, for example resultTimeOutValue(5000), the call becomes
                        // build(context, 5000, -1).
                        if (agentResultTimeOutValue == -1 && agentCallbackTimeoutValue == -1) {
                            TaskClientRemoteWebSocketOptic().build(mContext)
                        } else {
                            LogUtils.i(TAG,"build agentResultTimeOutValue =$agentResultTimeOutValue" +
                                    ",agentCallbackTimeoutValue=$agentCallbackTimeoutValue")
                            TaskClientRemoteWebSocketOptic().build(
                                mContext, agentResultTimeOutValue, agentCallbackTimeoutValue
                            )
                        }
                    } else {
                        TaskClientRemoteWebSocket().build(mContext)
                    }
            }
            Type.LLM -> {
                taskClient = TaskClientRemoteLLM().build(mContext)
            }
            else -> {
            }
        }
        return taskClient
    }

    override fun registerClientObserver(taskRequest: TaskRequest, observer: ITaskClientObserver) {
        taskClient.registerClientObserver(taskRequest, observer)
    }

    override fun unregisterClientObserver(taskRequest: TaskRequest) {
        taskClient.unregisterClientObserver(taskRequest)
    }

    override fun initBindService(callback: IBindCallback) {
        taskClient.initBindService(callback)
    }

    /**
     * The override lasts until the next send(taskRequest), which restores the builder's value
     * afterwards.
     */
    override fun setLocalModerationType(type: String) {
        moderationType = type
        LogUtils.d(TAG, "setLocalModerationType type=$type")
    }

    override fun destroy() {
        taskClient.destroy()
    }

    /**
     * These ComponentCallbacks2 hooks only log; the delegate is not told about configuration or
     * memory changes.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        LogUtils.d(TAG, "newConfig:$newConfig")
    }

    override fun onLowMemory() {
        LogUtils.d(TAG, "onLowMemory:onLowMemory")
    }

    override fun onTrimMemory(level: Int) {
        LogUtils.d(TAG, "onTrimMemory:onTrimMemory")
    }

    enum class Type {
        Remote,
        RemoteWebsocket,
        LLM
    }

    class Builder {
        /**
         * Must be set by one of the with overloads before appId, appKey or build, since all of
         * them read it; reading it unset throws UninitializedPropertyAccessException.
         */
        lateinit var context: Context
        var appID: String = ""
        var appKey: String = ""
        var packageName: String = ""
        var kitName = "gptkit"
        var kitVersion = "v1.0"
        var type = Type.RemoteWebsocket
        var interceptorList = ""
        var moderationType:String = "NO_MODERATION"
        var agentResultTimeOutValue:Int = -1
        var agentCallbackTimeoutValue:Int = -1

        /**
         * Only this overload fills packageName, which appId and appKey pass to the metadata
         * lookup; the other overloads leave it empty.
         */
        fun with(context: Context): Builder {
            this.context = context
            this.packageName = context.packageName
            return this
        }

        fun with(activity: Activity): Builder {
            this.context = activity
            return this
        }

        fun with(fragmentActivity: FragmentActivity): Builder {
            this.context = fragmentActivity
            return this
        }

        fun with(fragment: Fragment): Builder {
            // Throws NullPointerException if the fragment is not attached to a host, because its
            // context is null then.
            this.context = fragment.context!!
            return this
        }

        fun with(service: Service): Builder {
            this.context = service
            return this
        }

        fun kitInfo(kitName: String, kitVersion: String): Builder {
            this.kitName = kitName
            this.kitVersion = kitVersion
            return this
        }



        /**
         * Falls back to the 'vivo-gptkit-appid' metadata value when the argument is null or empty,
         * passing an empty string as the lookup default.
         */
        fun appId(appId: String?): Builder {
            this.appID = if (appId.isNullOrEmpty()) {
                Utils.getStringMetaData(context, packageName, "vivo-gptkit-appid", "")
            } else {
                appId
            }
            return this
        }

        fun appKey(appKey: String?): Builder {
            this.appKey = if (appKey.isNullOrEmpty()) {
                Utils.getStringMetaData(context, packageName, "vivo-gptkit-appkey", "")
            } else {
                appKey
            }
            return this
        }

        /**
         * Choosing LLM also appends the moderation interceptor, so calling type(Type.LLM) twice
         * adds it twice.
         */
        fun type(type: Type): Builder {
            this.type = type
            if (type == Type.LLM)
                this.addInterceptor("Moderation-Interceptor")
            return this
        }

        fun addInterceptor(interceptor: String):Builder{
            // Joins entries with '|': starting empty, adding A and then B gives "A|B".
            this.interceptorList = if (TextUtils.isEmpty(this.interceptorList))
                                    interceptor else this.interceptorList+"|"+interceptor
            return this

        }

        fun addModeration(moderationType: String):Builder{
            this.moderationType = moderationType
            return this
        }

        fun resultTimeOutValue(time:Int?): Builder {
            // A null argument keeps the current value, which stays -1 unless it was set earlier.
            if (time!=null) this.agentResultTimeOutValue = time
            return this
        }

        fun callbackTimeOutValue(time:Int?): Builder {
            if (time!=null) this.agentCallbackTimeoutValue = time
            return this
        }



        fun build(): ITaskClient {
            // Each call creates a new TaskClient, which overwrites the companion appID, appKey,
            // packageName and timeout values.
            return TaskClient(this)
        }
    }
}
