// Stand-in for the skill kit SDK's client, which runs a skill command through the agent app. No agent
// app runs beside this one, so each run fails (retCode 10003, as the kit reads an unknown failure)
// and ends.
package com.vivo.ai.skillkit.client

import android.content.Context
import android.os.Bundle

class ISkillClient private constructor() {
    fun asyncCall(cmdJson: String, extra: Bundle?, callback: SkillCallback) {
        val request = SkillRequest(extra?.getString("request_id"))
        val info = Bundle().apply {
            putInt("retCode", 10003)
            putString("log", "skill service unavailable")
        }
        callback.onStatusUpdate(request, StatusCode.FAILED, info)
        callback.onCompleted(request, info)
    }

    companion object {
        private val inst = ISkillClient()

        @JvmStatic
        fun getInst(context: Context): ISkillClient = inst
    }
}
