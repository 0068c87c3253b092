/*
 * Kit setup: init takes parameters, a task client and a nullable listener; resetConfig and unInit
 * do nothing unless overridden.
 */
package com.vivo.ai.gpt.kit.core

import com.vivo.ai.gpt.kit.core.init.InitListener
import com.vivo.ai.gptagent.taskmanager.client.ITaskClient

interface IKitInit {
    fun init(kitParams: HashMap<String, String>, taskClient: ITaskClient, initListener: InitListener?)
    fun resetConfig(map: HashMap<String, String>) {}
    fun unInit() {}
    fun isInit(): Boolean
}
