// Stand-in for the skill kit SDK: one skill run, by its request id.
package com.vivo.ai.skillkit.client

class SkillRequest(val requestId: String?)
