package com.vivo.ai.gpt.kit.locallm.callback

import com.vivo.ai.gpt.kit.locallm.SupportInfo

/**
 * Whether a feature can move to the on-device model: the code and, on success, the support info.
 */
interface SupportInfoCallback {
    fun onResult(code: Int, supportInfo: SupportInfo?)
}
