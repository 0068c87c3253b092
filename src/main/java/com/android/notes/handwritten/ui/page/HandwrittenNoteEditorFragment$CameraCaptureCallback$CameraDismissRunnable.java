/*
 * Performs the main-thread cleanup posted when the camera is dismissed: it releases the fragment's
 * camera controller if one exists and, only when the callback did not allow retry, shows an
 * auto-save hint naming the device.
 */
package com.android.notes.handwritten.ui.page;

/**
 * Runnable executed on the main thread when the camera is dismissed.
 */
class HandwrittenNoteEditorFragment$CameraCaptureCallback$CameraDismissRunnable implements Runnable {
    final HandwrittenNoteEditorFragment$CameraCaptureCallback callback;

    HandwrittenNoteEditorFragment$CameraCaptureCallback$CameraDismissRunnable(
            HandwrittenNoteEditorFragment$CameraCaptureCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.fragment.controller != null) {
            callback.fragment.controller.cleanUpCamera();
        }
        // Both fragment fields are checked for null before use because this runs later, from the
        // main-thread queue.
        if (callback.fragment.autoSaveController != null && !callback.allowRetry) {
            callback.fragment.autoSaveController.showHint(2, callback.fragment.getView(),
                    callback.deviceInfo.getDeviceName());
        }
    }
}
