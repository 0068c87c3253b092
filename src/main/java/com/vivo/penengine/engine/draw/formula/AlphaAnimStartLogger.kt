/*
 * Callback object that writes a debug log line under the helper's tag when the insert alpha
 * animation starts.
 */
package com.vivo.penengine.engine.draw.formula

import com.vivo.penengine.common.util.LogUtil

class AlphaAnimStartLogger(private val helper: FormulaDrawHelper) : () -> Unit {
    override fun invoke() {
        LogUtil.d(helper.tag, "startInsertAlphaChangeAnim: start")
    }
}
