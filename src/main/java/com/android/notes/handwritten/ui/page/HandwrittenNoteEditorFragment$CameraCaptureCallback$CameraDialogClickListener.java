/*
 * Handles a click on the camera error dialog by resetting the fragment's camera controller and
 * then starting a new camera command for the same device, reaching the fragment through the
 * capture callback.
 */
package com.android.notes.handwritten.ui.page;

import android.content.DialogInterface;

import com.vivo.proxy.bean.DdsDeviceInfo;

/**
 * Click listener for camera failure dialog.
 */
class HandwrittenNoteEditorFragment$CameraCaptureCallback$CameraDialogClickListener
        implements DialogInterface.OnClickListener {
    final HandwrittenNoteEditorFragment$CameraCaptureCallback callback;
    final DdsDeviceInfo deviceInfo;

    HandwrittenNoteEditorFragment$CameraCaptureCallback$CameraDialogClickListener(
            HandwrittenNoteEditorFragment$CameraCaptureCallback callback, DdsDeviceInfo deviceInfo) {
        this.callback = callback;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reset runs before the relaunch below, and the which argument is ignored, so any click
        // delivered to this listener restarts capture.
        callback.fragment.controller.resetCamera();
        callback.fragment.startCameraCmd(deviceInfo, false);
    }
}
