// Stand-in for the skill kit SDK: told of a skill run's status and of its end.
package com.vivo.ai.skillkit.client

import android.os.Bundle

abstract class SkillCallback {
    abstract fun onStatusUpdate(request: SkillRequest?, code: StatusCode, info: Bundle?)

    abstract fun onCompleted(request: SkillRequest?, info: Bundle?)
}
