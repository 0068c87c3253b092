// Stand-in for the agent app's task-manager SDK: stamps each sent task with the sending app and kit
// and the moderation the agent is to apply, as head params.
package com.vivo.ai.gptagent.taskmanager.protocol

import android.content.Context
import com.vivo.ai.gptagent.taskmanager.aidl.TaskRequest

object TaskEventUtil {
    fun creatorSdkParams(context: Context, taskRequest: TaskRequest, kitName: String, kitVersion: String, moderationType: String) {
        taskRequest.extendHeadParams["packageName"] = context.packageName
        taskRequest.extendHeadParams["kitName"] = kitName
        taskRequest.extendHeadParams["kitVersion"] = kitVersion
        taskRequest.extendHeadParams["moderationType"] = moderationType
    }
}
