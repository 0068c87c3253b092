package com.vivo.ai.gpt.kit.core.init

/**
 * Where the kit's answers come from: the agent app (and through it the cloud) or the on-device model.
 */
enum class GPTEngineType {
    ENGINE_AGENT,
    ENGINE_LOCAL
}
