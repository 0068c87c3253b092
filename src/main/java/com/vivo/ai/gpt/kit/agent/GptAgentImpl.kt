/*
 * Builds the fixed task request for the engine and sends requests through the engine client. The
 * request head carries the kit's init parameters, the app's version code and name, a protocol
 * version and the kit protocol version. The request is sent from the package name to "DataCenter".
 * KitContext.setApp must have run first, because context is read from a lateinit property.
 */
package com.vivo.ai.gpt.kit.agent

import com.vivo.ai.gpt.kit.core.KitBusinessManage
import com.vivo.ai.gpt.kit.core.KitConfig
import com.vivo.ai.gpt.kit.core.KitContext
import com.vivo.ai.gpt.kit.core.manager.EngineClientManager
import com.vivo.ai.gpt.kit.core.version.BusinessCopilot
import com.vivo.ai.gpt.kit.core.version.BusinessNote
import com.vivo.ai.gpt.kit.ktx.getAppVersionCode
import com.vivo.ai.gpt.kit.ktx.getAppVersionName
import com.vivo.ai.gptagent.taskmanager.aidl.TaskRequest
import com.vivo.ai.gptlinksdk.LogUtils
import com.vivo.ai.gptagent.taskmanager.util.Utils

class GptAgentImpl : IGptAgent {
    companion object {
        const val TAG: String = "GptAgentImpl"
    }

    @JvmField
    val clientCallback = GptAgentImplClientCallback()

    override fun buildFixedTaskRequestParams(): TaskRequest {
        val initParams = KitConfig.getInitParams()
        val appVersionCode =
            KitContext.context.getAppVersionCode().toString()
        val appVersionName = KitContext.context
            .getAppVersionName().toString()
        // Replaces KitBusinessManage's current map with initParams and registers the note and
        // copilot businesses. Registering again under the same business name replaces the earlier
        // entry.
        val protocolVersion = KitBusinessManage.initBusiness(initParams)
            .addBusiness(BusinessNote())
            .addBusiness(BusinessCopilot())
            .getProtocolVersion()
        val appName = KitContext.context.packageName

        return TaskRequest.Builder()
            .addHeadParams(initParams)
            .addHeadParams("versionCode", appVersionCode)
            .addHeadParams("versionName", appVersionName)
            .addHeadParams("protocolVersion", protocolVersion)
            .addHeadParams(
                "kitProtocolVersion",
                Utils.getCurGptKitProtocolVersion(KitContext.context).toString()
            )
            .from(appName)
            .to("DataCenter")
            .build()
    }

    override fun sendMessage(taskRequest: TaskRequest) {
        val engineClient = EngineClientManager.getEngineClient()
        LogUtils.d(TAG, "sendMessage")
        // With no engine client the request is dropped and clientCallback gets nothing.
        if (engineClient != null) {
            engineClient.send(taskRequest, clientCallback)
        }
    }
}
