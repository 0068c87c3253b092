/*
 * Receives the outcome of a camera capture and turns it into either a photo on the current
 * handwritten page or an error flow. onCameraResult copies the captured file into the current
 * page's image directory, then posts page insertion, an error toast or failure handling to the
 * main thread through MainThreadRunner. The fragment's keepCameraPhoto, cameraImagePath and
 * autoSaveController are shared state read and written here. Failure handling may show an error
 * dialog whose CameraDialogClickListener restarts capture on the same device, and dismissal posts
 * CameraDismissRunnable.
 */
package com.android.notes.handwritten.ui.page;

import android.content.Context;
import android.widget.Toast;

import com.android.notes.common.R;
import com.android.notes.handwritten.data.bean.HandwrittenPage;
import com.android.notes.handwritten.utils.GsonUtils;
import com.android.notes.handwritten.utils.HandwrittenFileUtils;
import com.android.notes.utils.AppContextHolder;
import com.android.notes.utils.GuidGenerator;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.MainThreadRunner;
import com.android.notes.utils.StatisticsUtils;
import com.vivo.proxy.bean.DdsDeviceInfo;

import g5.CameraCallback;
import g5.CameraController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Camera callback that inserts captured photos into handwritten pages.
 */
class HandwrittenNoteEditorFragment$CameraCaptureCallback implements CameraCallback {
    private static final String TAG = "HandwrittenNoteEditorFragment";

    final HandwrittenNoteEditorFragment fragment;
    final DdsDeviceInfo deviceInfo;
    /**
     * Passed on to the dismiss runnable and to the failure handler, where it helps decide whether
     * the error dialog offers a retry.
     */
    final boolean allowRetry;

    /**
     * Creates a camera capture callback for the editor.
     */
    HandwrittenNoteEditorFragment$CameraCaptureCallback(HandwrittenNoteEditorFragment fragment,
            DdsDeviceInfo deviceInfo, boolean allowRetry) {
        this.fragment = fragment;
        this.deviceInfo = deviceInfo;
        this.allowRetry = allowRetry;
    }

    @Override
    public void onCameraDismissed() {
        MainThreadRunner.post(new HandwrittenNoteEditorFragment$CameraCaptureCallback$CameraDismissRunnable(this));
    }

    @Override
    public void onCameraResult(boolean isSuccess, String fullPath, int errorCode) {
        // Recorded before any early return so the fragment field holds the latest result; it is
        // read again below to decide whether the copied photo is kept.
        fragment.keepCameraPhoto = isSuccess;
        LogUtils2.info(TAG, "onCameraCmdEnd isSuccess:" + isSuccess + ",fullPath:" + fullPath
                + ",errorCode:" + errorCode);
        if (isSuccess) {
            StatisticsUtils.reportEvent("040|119|15|3360", true, "result", "1");
            // With no adapter or a negative current position there is no page to receive the
            // photo, so nothing is copied.
            if (fragment.pageAdapter == null || fragment.getCurrentPagePosition() < 0) {
                MainThreadRunner.post(() -> onNoCurrentPage());
                return;
            }
            HandwrittenPage pageRef = fragment.getPageAt(fragment.getCurrentPagePosition());
            if (pageRef == null) {
                MainThreadRunner.post(() -> onNoPageInfo());
                return;
            }
            String guid = GuidGenerator.generate();
            // The new guid is appended directly to the page's image directory string, with no
            // separator added here, and the same guid later identifies the photo in
            // updateCurrentPageContent.
            fragment.cameraImagePath = GsonUtils.getImageDirectory(fragment.viewModel.noteRef.get().getGuid(),
                    pageRef.getGuid()) + guid;
            File targetDirectory = new File(GsonUtils
                    .getImageDirectory(fragment.viewModel.noteRef.get().getGuid(), pageRef.getGuid()));
            if (!targetDirectory.exists()) {
                targetDirectory.mkdirs();
            }
            boolean isSave = false;
            try {
                // REPLACE_EXISTING overwrites any file already at the target; if this copy throws
                // for any reason, HandwrittenFileUtils.copyFile is tried instead and its result
                // decides isSave.
                Files.copy(
                        new File(fullPath).toPath(),
                        new File(fragment.cameraImagePath).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                isSave = true;
            } catch (Exception e) {
                LogUtils2.debug(TAG, "onCameraCmdEnd catch Exception");
                isSave = HandwrittenFileUtils.copyFile(fullPath, fragment.cameraImagePath);
            }
            if (!isSave) {
                MainThreadRunner.post(() -> showInsertPhotoError());
            }
            LogUtils2.debug(TAG,
                    "onCameraCmdEnd isSave:" + isSave + ",mPhotoPath:" + fragment.cameraImagePath);
            if (isSave && fragment.keepCameraPhoto) {
                MainThreadRunner.post(() -> insertPhotoIntoPage(guid));
            } else {
                // Reached when the copy failed or keepCameraPhoto is false, so the target path is
                // deleted rather than left behind without a page that uses it.
                HandwrittenFileUtils.deleteFile(fragment.cameraImagePath);
            }
        } else {
            StatisticsUtils.reportEvent("040|119|15|3360", true,
                    "result", "0",
                    "fail_reason", errorCode + "");
            // Every failure code except 104 also disables the shared CameraController instance.
            if (errorCode != 104) {
                CameraController.getInstance().setEnabled(false);
            }
            MainThreadRunner.post(() -> onCameraFailed(errorCode, deviceInfo, allowRetry));
        }
    }

    /**
     * Both missing-page handlers set camera-busy to true, while the error and failure handlers set
     * it to false.
     */
    private void onNoCurrentPage() {
        if (fragment.autoSaveController != null) {
            fragment.autoSaveController.setCameraBusy(true);
        }
    }

    private void onNoPageInfo() {
        if (fragment.autoSaveController != null) {
            fragment.autoSaveController.setCameraBusy(true);
        }
    }

    private void showInsertPhotoError() {
        Context context = AppContextHolder.getInstance().getApplicationContext();
        Toast.makeText(context, context.getString(R.string.vdfs_insert_photo_error), Toast.LENGTH_SHORT).show();
        if (fragment.autoSaveController != null) {
            fragment.autoSaveController.setCameraBusy(false);
        }
    }

    private void insertPhotoIntoPage(String guid) {
        fragment.updateCurrentPageContent(guid);
    }

    private void onCameraFailed(int errorCode, DdsDeviceInfo deviceInfo, boolean allowRetry) {
        if (fragment.autoSaveController != null) {
            fragment.autoSaveController.setCameraBusy(false);
        }
        // Codes 106 and 104 end silently after clearing the busy flag, with no toast and no
        // dialog.
        if (errorCode != 106 && errorCode != 104) {
            Toast.makeText(AppContextHolder.getInstance().getApplicationContext(),
                    AppContextHolder.getInstance().getApplicationContext().getString(R.string.vdfs_take_photo_cancel),
                    Toast.LENGTH_SHORT).show();
        }

        if (errorCode != 106
                && errorCode != 104
                && fragment.controller != null) {
            boolean supports = CameraController.getInstance().supportsDevice(deviceInfo);
            boolean byosCamera = errorCode == 110;
            // Java precedence groups this as (allowRetry && supports) || byosCamera; for example
            // allowRetry false with errorCode 110 still gives true, while allowRetry true on an
            // unsupported device with code 105 gives false.
            boolean showRetry = allowRetry && supports || byosCamera;
            fragment.controller.showCameraErrorDialog(showRetry, deviceInfo.getDeviceName(),
                    new HandwrittenNoteEditorFragment$CameraCaptureCallback$CameraDialogClickListener(this, deviceInfo));
        }
    }
}
