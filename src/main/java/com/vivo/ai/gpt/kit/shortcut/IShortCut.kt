/*
 * Declares a shortcut component that takes a task client and then runs JSON requests, reporting a
 * result string with a code.
 */
package com.vivo.ai.gpt.kit.shortcut

import com.vivo.ai.gpt.kit.core.IKitInit
import com.vivo.ai.gptagent.taskmanager.client.ITaskClient

interface IShortCut : IKitInit {


    fun init(taskClient: ITaskClient)

    fun executeShortCut(json: String, listener: IShortCutListener)

    interface IShortCutListener {
        fun onResult(result: String, code: Int)
    }
}
