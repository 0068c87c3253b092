package com.vivo.camerascan.camera2.focus;

import com.android.notes.utils.NoteLog;

/**
 * Adapter for the camera events of AutoFocusManager: each event is only logged here, so a listener
 * overrides the ones it needs. Frames, the focus delay and the surface event stay abstract.
 */
public abstract class AutoFocusCallbacks implements AutoFocusManager {
    private static final String TAG = "AutoFocusCallbacks";

    @Override
    public void onCameraOpened() {
        NoteLog.debug(TAG, "onCameraOpened");
    }

    @Override
    public void onCameraReady() {
        NoteLog.debug(TAG, "onCameraReady");
    }

    @Override
    public void onPreviewFrameShow() {
        NoteLog.debug(TAG, "onPreviewFrameShow");
    }

    @Override
    public void onCameraClosed() {
        NoteLog.debug(TAG, "onCameraClosed");
    }

    @Override
    public void onError(CameraError error) {
        NoteLog.error(TAG, "onError code:" + (error == null ? -1 : error.code));
    }
}
