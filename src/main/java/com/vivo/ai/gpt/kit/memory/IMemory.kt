package com.vivo.ai.gpt.kit.memory

import com.vivo.ai.gpt.kit.core.IKitInit
import com.vivo.ai.gpt.kit.memory.bean.ChatHistory
import com.vivo.ai.gpt.kit.memory.bean.MmIndex
import com.vivo.ai.gptagent.taskmanager.api.ITaskClientCallback
import com.vivo.ai.gptagent.taskmanager.client.ITaskClient

/**
 * 记忆管理模块对外接口定义
 */
interface IMemory: IKitInit {

    /**
     * 初始化记忆模块
     * 提供Host请求处理能力
     */
    fun init(taskClient: ITaskClient)

    /**
     * 发送记忆生成请求
     * @param op 操作类型，不同模块之间约定
     * @param params 请求数据，不同模块间格式约定
     */
    fun sendMemoryRequest(op: String, params: String?, callback: ITaskClientCallback)

    /**
     * 新增索引
     * @param list 索引列表
     */
    suspend fun createMmIndex(list: List<MmIndex>): List<MmIndex>

    /**
     * 查询索引
     * @param idList 要查询的id列表
     */
    suspend fun getMmIndex(idList: List<String>): List<MmIndex>

    /**
     * 新增聊天记录
     * @param chatHistories 聊天记录列表
     */
    suspend fun postMemory(chatHistories: List<ChatHistory>): Boolean


    /**
     * Only delegates to the IKitInit default.
     */
    override fun resetConfig(map: HashMap<String, String>) {
        super.resetConfig(map)
    }

    /**
     * Only delegates to the IKitInit default; no memory state is released here.
     */
    override fun unInit() {
        super.unInit()
    }
}
