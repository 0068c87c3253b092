package com.vivo.ai.gpt.kit.intent

import android.os.Bundle
import com.vivo.ai.gpt.kit.core.IKitInit
import com.vivo.ai.gpt.kit.intent.callback.IIntentCallback
import com.vivo.ai.gpt.kit.intent.callback.ISkillCallback
import com.vivo.ai.gptagent.taskmanager.client.ITaskClient

/**
 * IIntention indicates an intention protocol.
 */
internal interface IIntention : IKitInit {

    /**
     * Init this intention.
     * @param taskClient client of task manager.
     */
    fun init(taskClient: ITaskClient)

    /**
     * Intention skill operation.
     * @param requestJson target request, use json to describe it.
     * @param extra extra info.
     * @param callback event callback.
     */
    fun intentionSkillOpt(requestJson: String, extra: Bundle?, callback: ISkillCallback)

    /**
     * Extract intention result.
     * @param requestJson target request, use json to describe it.
     * @param extra extra info.
     * @param callback event callback.
     * @throws InterruptedException
     */
    @Throws(InterruptedException::class)
    fun extractIntention(requestJson: String, extra: Bundle?, callback: IIntentCallback)

    /**
     * Recall extract intention result.
     * @param recallJson target request, use json to describe it.
     * @param extra extra info.
     * @param callback event callback.
     * @throws InterruptedException
     */
    @Throws(InterruptedException::class)
    fun recallIntention(recallJson: String, extra: Bundle?, callback: IIntentCallback)
}
