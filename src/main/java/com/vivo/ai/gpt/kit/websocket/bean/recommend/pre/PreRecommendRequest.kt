package com.vivo.ai.gpt.kit.websocket.bean.recommend.pre

/**
 * Asks for recommendations before any answer; the business adds its own fields.
 */
open class PreRecommendRequest
