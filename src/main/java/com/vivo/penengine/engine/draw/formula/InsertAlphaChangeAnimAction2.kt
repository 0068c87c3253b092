/*
 * A second alpha-change animation callback whose invoke also does nothing.
 */
package com.vivo.penengine.engine.draw.formula

/**
 * 透明度变化动画回调
 *
 * 保留为空操作
 */
internal class InsertAlphaChangeAnimAction2 : () -> Unit {
    override fun invoke() {
    }
}
