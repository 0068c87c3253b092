/*
 * Holds the tracking values for one skill request as mutable strings.
 */
package com.vivo.ai.gptlinksdk.tracker

data class SkillTrackerParams(
    var from: String, var query: String, var requestId: String, var traceId: String, var sessionId: String)
