package com.vivo.ai.gpt.kit.websocket.bean.intention

/**
 * Asks the server for the intention behind a query; the business adds its own fields.
 */
open class BaseIntentionRequest
