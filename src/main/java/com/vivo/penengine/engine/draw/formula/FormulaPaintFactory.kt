/*
 * Singleton factory that returns a new anti-aliased, dithered outline Paint with stroke width 10
 * on each call, so callers can change it freely.
 */
package com.vivo.penengine.engine.draw.formula

import android.graphics.Paint

object FormulaPaintFactory : () -> Paint {
    override fun invoke(): Paint {
        return Paint().apply {
            isAntiAlias = true
            isDither = true
            isFilterBitmap = true
            strokeWidth = 10f
            style = Paint.Style.STROKE
        }
    }
}
