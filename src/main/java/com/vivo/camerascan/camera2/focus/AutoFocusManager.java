/*
 * Callback interface for the camera layer: preview frames arrive through Camera.PreviewCallback,
 * with image, error, lifecycle and focus-delay notifications as separate methods.
 */
package com.vivo.camerascan.camera2.focus;

import android.hardware.Camera;
import android.media.Image;

public interface AutoFocusManager extends Camera.PreviewCallback {
    void onImageAvailable(Image image);

    void onError(CameraError error);

    void onCameraReady();

    void setFocusDelay(long delay);

    void onCameraOpened();

    void onPreviewFrameShow();

    void onSurfaceAvailable();

    void onCameraClosed();
}
