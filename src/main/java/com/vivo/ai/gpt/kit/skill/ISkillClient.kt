/*
 * Declares the skill kit client contract: two init forms that bind a task client, a check for
 * whether init has run, and ways to expose or replace the local handler.
 */
package com.vivo.ai.gpt.kit.skill

import androidx.annotation.Keep
import com.vivo.ai.gptagent.taskmanager.client.ITaskClient
import com.vivo.ai.gptlinksdk.LocalHandler
import java.util.HashMap
import com.vivo.ai.gpt.kit.core.IKitInit
import com.vivo.ai.gpt.kit.core.init.InitListener

@Keep
interface ISkillClient : IKitInit {

    /**
     * 初始化 Kit 服务
     * @param gptKitBuilder Kit 配置参数
     * @param taskClient 任务通信客户端
     */
    override fun init(gptKitBuilder: HashMap<String, String>, taskClient: ITaskClient, initListener: InitListener?)

    /**
     * 返回作为 [LocalHandler] 使用的客户端
     */
    fun asLocalHandler(): LocalHandler

    /**
     * Binds a task client without a builder map or listener.
     */
    fun init(taskClient: ITaskClient)

    override fun isInit(): Boolean

    /**
     * A null handler is accepted.
     */
    fun setLocalHandler(h: LocalHandler?)
}
