package com.vivo.camerascan.camera2.cameralayer

import android.graphics.Matrix
import android.graphics.RectF
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraCharacteristics.LENS_FACING
import android.hardware.camera2.CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE
import android.hardware.camera2.CameraCharacteristics.SENSOR_ORIENTATION
import android.hardware.camera2.CameraMetadata.LENS_FACING_FRONT

/**
 * Maps coordinates on the preview surface to camera sensor coordinates.
 */
class PreviewTransform {

    /**
     * Transformation matrix mapping the surface- to sensor coordinate system.
     */
    private var matrix: Matrix? = null

    /**
     * Bounds of the sensor array in pixel
     */
    private var sensorRect: RectF? = null

    /**
     * Creates a new transformation matrix.
     *
     * @param chr         Camera characteristics for the opened camera.
     * @param previewRect Bounds of the preview surface in pixel.
     */
    fun configure(chr: CameraCharacteristics, previewRect: RectF) {
        // A zero-width or zero-height preview would make the rect-to-rect scale divide by zero, so
        // it is rejected with IllegalArgumentException.
        require(isValidRect(previewRect)) { "previewRect" }
        val arraySize = chr.get(SENSOR_INFO_ACTIVE_ARRAY_SIZE)
        // Falls back to 90 degrees when the characteristic is absent.
        val sensorOrientation = chr.get(SENSOR_ORIENTATION) ?: 90
        // computeMatrix reads sensorRect, so it must be set before the call below.
        sensorRect = RectF(arraySize)
        val facing = chr.get(LENS_FACING)
        val shouldMirror = facing != null && facing == LENS_FACING_FRONT
        matrix = computeMatrix(shouldMirror, sensorOrientation, previewRect)
    }

    /**
     * Creates a transformation matrix for mapping surface to camera sensor coordinates.
     *
     * @param isFacingFront  Whether the sensor is mounted at the front of the device.
     * @param sensorOrientation Clockwise rotation of the sensor in degrees.
     * @param previewRect Bounds of the preview surface in pixel.
     * @return Transformation matrix
     */
    private fun computeMatrix(
        isFacingFront: Boolean,
        sensorOrientation: Int,
        previewRect: RectF
    ): Matrix {
        val matrix = Matrix()
        // Preview is mirrored for front cameras
        matrix.setScale(
            if (isFacingFront) -1f else 1f,  // Mirror for front sensor
            1f
        )
        // Mirroring comes before rotation. The negative angle undoes the sensor's clockwise
        // rotation.
        matrix.postRotate((-sensorOrientation).toFloat())
        // Back-transform the preview bounds
        matrix.mapRect(previewRect)
        // We have now the normalized preview surface
        // The next is to scale the preview to the actual sensor size
        val matrix2 = Matrix()
        // mapRect above rewrote previewRect in place, so the caller's rect now holds the rotated
        // bounds. FILL scales each axis on its own. For example, 1080x1920 rotated to 1920x1080
        // and mapped onto a 4000x3000 sensor scales x by about 2.08 and y by about 2.78.
        matrix2.setRectToRect(previewRect, sensorRect, Matrix.ScaleToFit.FILL)
        // The result is matrix2 * matrix, so the mirror and rotation apply first and the sensor
        // scale last.
        matrix.setConcat(matrix2, matrix)
        return matrix
    }

    private fun isValidRect(rect: RectF): Boolean {
        // Only zero is rejected; negative sizes pass.
        return rect.width() != 0f && rect.height() != 0f
    }
}
