/*
 * Callback object that writes a debug log line under the helper's tag when the insert alpha
 * animation ends.
 */
package com.vivo.penengine.engine.draw.formula

import com.vivo.penengine.common.util.LogUtil

class AlphaAnimEndLogger(private val helper: FormulaDrawHelper) : () -> Unit {
    override fun invoke() {
        LogUtil.d(helper.tag, "startInsertAlphaChangeAnim: end")
    }
}
