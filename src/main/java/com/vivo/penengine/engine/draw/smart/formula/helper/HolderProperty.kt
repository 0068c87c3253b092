/*
 * Lets AnimViewBean read and write a SpringValueHolder's value directly, under the property name
 * "FormulaAnimValue", so a spring animation can drive that float.
 */
package com.vivo.penengine.engine.draw.smart.formula.helper

import com.vivo.penengine.engine.draw.smart.formula.helper.FormulaAnimHelper.SpringValueHolder
import com.vivo.springkit.wrapper.AnimViewBean

internal class HolderProperty : AnimViewBean<SpringValueHolder>("FormulaAnimValue") {
    override fun setValue(holder: SpringValueHolder, value: Float) {
        holder.value = value
    }

    override fun getValue(holder: SpringValueHolder): Float {
        return holder.value
    }
}
