/*
 * Caches task clients by engine type and hands one out. It prefers the agent engine, then the
 * local engine, and otherwise builds a remote WebSocket client and caches it under the agent
 * engine.
 */
package com.vivo.ai.gpt.kit.core.manager

import com.vivo.ai.gpt.kit.core.KitConfig
import com.vivo.ai.gpt.kit.core.KitContext
import com.vivo.ai.gpt.kit.core.init.GPTEngineType
import com.vivo.ai.gptagent.taskmanager.client.ITaskClient
import com.vivo.ai.gptagent.taskmanager.client.TaskClient

import java.util.HashMap

object EngineClientManager {
    private var taskClientCacheMap: HashMap<GPTEngineType, ITaskClient> = hashMapOf()

    /**
     * 清空全部缓存
     */
    fun clearEngineClient() {
        taskClientCacheMap.clear()
    }

    /**
     * When neither engine is cached, KitConfig.initParams must hold appId and appKey as String
     * values. A missing or non-String entry makes the cast throw.
     */
    fun getEngineClient(): ITaskClient? {
        if (taskClientCacheMap.containsKey(GPTEngineType.ENGINE_AGENT)) {
            return taskClientCacheMap[GPTEngineType.ENGINE_AGENT]
        } else if (!taskClientCacheMap.isEmpty() && taskClientCacheMap.containsKey(GPTEngineType.ENGINE_LOCAL)) {
            return taskClientCacheMap[GPTEngineType.ENGINE_LOCAL]
        }
        // 默认返回GPTAgent, 防止外部没有连接
        val agentTaskClient = TaskClient.Builder()
            .with(KitContext.context)
            .appId(KitConfig.initParams["appId"] as String)
            .appKey(KitConfig.initParams["appKey"] as String)
            .type(TaskClient.Type.RemoteWebsocket)
            .build()
        // The built client is cached, so later calls return it until clearEngineClient or
        // unregisterEngineClient removes it.
        taskClientCacheMap[GPTEngineType.ENGINE_AGENT] = agentTaskClient
        return agentTaskClient
    }

    fun registerEngineClient(engineType: GPTEngineType, taskClient: ITaskClient) {
        taskClientCacheMap[engineType] = taskClient
    }

    fun unregisterEngineClient(engineType: GPTEngineType) {
        taskClientCacheMap.remove(engineType)
    }
}
