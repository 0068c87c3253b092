// Stand-in for the skill kit SDK: the status a skill run reports.
package com.vivo.ai.skillkit.client

enum class StatusCode {
    SUCCESS,
    FAILED,
    UNKNOWN
}
