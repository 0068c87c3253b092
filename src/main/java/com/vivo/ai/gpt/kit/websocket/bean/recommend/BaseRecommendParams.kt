package com.vivo.ai.gpt.kit.websocket.bean.recommend

/**
 * One recommendation the server offers after an answer; the business adds its own fields.
 */
open class BaseRecommendParams
