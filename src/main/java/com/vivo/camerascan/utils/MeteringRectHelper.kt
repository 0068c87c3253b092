/*
 * Offers one shared helper that crops the camera sensor's active array to a centred region for a
 * zoom ratio, alongside fixed tuning values and a table from display rotation constants to
 * degrees.
 */
package com.vivo.camerascan.utils

import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.params.MeteringRectangle
import android.util.SparseIntArray
import android.view.Surface

class MeteringRectHelper {

    private val areaScale = 0.022f
    private val edgeRatio = 0.2f
    private val focusRatio = 0.3f
    private val defaultArea = arrayOf(MeteringRectangle(0, 0, 0, 0, 0))
    /**
     * Evaluates to 22, that is 0.022 of the 0 to 1000 range.
     */
    private val focusOffset = lerp(0f, 1000f, areaScale)
    private val orientationMap = SparseIntArray()


    init {
        orientationMap.append(Surface.ROTATION_0, 90)
        orientationMap.append(Surface.ROTATION_90, 0)
        orientationMap.append(Surface.ROTATION_180, 270)
        orientationMap.append(Surface.ROTATION_270, 180)
    }

    companion object {
        @JvmStatic
        val instance: MeteringRectHelper = MeteringRectHelper()
    }

    fun computeFocusRect(
        characteristics: CameraCharacteristics,
        zoomRatio: Float
    ): Rect {
        // The double-bang throws if the camera does not report an active array size.
        val rect = characteristics[CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE]!!
        val centerW = rect.width() / 2
        val centerH = rect.height() / 2
        // Half the array size divided by zoom, measured from the array's own origin: a 4000x3000
        // array at zoom 2 gives w=1000, h=750 and the rect (1000, 750, 3000, 2250), while zoom 1
        // spans the whole array.
        val w = (rect.width() * 0.5f / zoomRatio).toInt()
        val h = (rect.height() * 0.5f / zoomRatio).toInt()
        return Rect(centerW - w, centerH - h, centerW + w, centerH + h)
    }

    private fun lerp(start: Float, end: Float, fraction: Float) = start + fraction * (end - start)


}
