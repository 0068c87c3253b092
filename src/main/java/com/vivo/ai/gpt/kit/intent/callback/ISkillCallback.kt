package com.vivo.ai.gpt.kit.intent.callback

import com.vivo.ai.gpt.kit.intent.bean.SkillResult

/**
 * The result of an intention run as a skill: its code and result.
 */
interface ISkillCallback {
    fun onResult(code: Int, result: SkillResult)
}
