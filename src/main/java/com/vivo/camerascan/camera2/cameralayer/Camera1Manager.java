/*
 * Drives a device camera through the legacy android.hardware.Camera API for CameraLayer callers.
 * startPreview opens the first back-facing camera and applies parameters through
 * CameraConfigurationManager, which also supplies the screen, preview and picture sizes. The
 * method named stopPreview then starts the preview, plus an AutoFocusController in "auto" focus
 * mode; startRecording stops both, and release closes the device. The camera, previewing and
 * autoFocusManager fields carry state between these steps. Preview frames reach an
 * AutoFocusManager through a single buffer queued by setCallback, while setZoom and the torch
 * switch in setFocus change live parameters.
 */
package com.vivo.camerascan.camera2.cameralayer;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Size;

import com.android.notes.utils.NoteLog;
import com.vivo.camerascan.camera2.focus.AutoFocusManager;

import java.util.ArrayList;

/**
 * This object wraps the Camera service object. It opens the back-facing camera, configures the
 * preview parameters and controls preview, torch and zoom.
 */
public class Camera1Manager extends CameraLayer {

    private static final String TAG = "CameraManager";

    /**
     * Source of camera parameters, resolutions, display orientation, focus mode and torch state;
     * created once in the constructor.
     */
    private CameraConfigurationManager configurator;
    private android.hardware.Camera camera;
    /**
     * Parameters built by the configurator on first configuration and reused when they are applied
     * again.
     */
    private Camera.Parameters parameters;
    /**
     * Exists only while a preview started in "auto" focus mode is running; cleared again by
     * startRecording.
     */
    private AutoFocusController autoFocusManager;
    /**
     * Keeps the preview from being started twice or stopped when it is not running.
     */
    private boolean previewing;
    /**
     * Set for the length of a setZoom call, so that a call arriving meanwhile returns without
     * changing anything.
     */
    private volatile boolean zooming;

    /**
     * 预览窗口显示大小
     */
    private Point screenSize;
    /**
     * 预览底层设置大小
     */
    private Point previewSize;
    /**
     * 拍照大小
     */
    private Point thumbnailSize;
    /**
     * 后置摄像头的索引
     */
    private int cameraId = -1;

    /**
     * 自动对焦间隔（毫秒）
     */
    private long autoFocusDelay = 500L;

    /**
     * Camera旋转角度： 默认90
     */
    private int displayOrientation = 90;

    private final Object lock = new Object();
    private ArrayList<Object> pendingBuffers = new ArrayList<>();
    private boolean callbackRegistered = false;
    private Context context;

    /**
     * Any of the sizes may be null; in that case applyPreviewParameters replaces all three with
     * values from the configurator.
     */
    public Camera1Manager(Context context, Point screenSize, Point previewSize, Point thumbnailSize) {
        this.context = context;
        this.screenSize = screenSize;
        this.previewSize = previewSize;
        this.thumbnailSize = thumbnailSize;
        configurator = new CameraConfigurationManager(context, screenSize, previewSize, thumbnailSize);
    }

    @Override
    public int getPreviewHeight() {
        // Returns -1 while the preview size is unknown.
        return previewSize == null ? -1 : previewSize.y;
    }

    @Override
    public int getPreviewFormat() {
        return configurator != null ? configurator.getPreviewFormat() : -1;
    }

    /**
     * Opens the back-facing camera if it is not open yet and applies the preview parameters.
     */
    @Override
    public void startPreview() throws java.lang.RuntimeException {
        // An already open camera is left as it is, so repeated calls neither reopen it nor reapply
        // parameters.
        if (camera == null) {
            Camera openedCamera = openCameraDevice(-1);
            NoteLog.debug(TAG, "[openDriver] openCameraImpl mCamera result: mCamera = " + openedCamera);
            camera = openedCamera;
            applyPreviewParameters();
        }
    }

    /**
     * Enables or disables the shutter sound.
     */
    @Override
    public void setFlash(boolean open) {
        try {
            camera.enableShutterSound(open);
        } catch (Exception e) {
            NoteLog.errorWithTrace(TAG, "enable shutter sound failed", e);
        }
    }

    /**
     * Returns the first camera whose facing is 0 (the back camera) and records its index in
     * cameraId. The facing argument only appears in the error message. Throws RuntimeException
     * when the device has no cameras or no back camera.
     */
    private Camera openCameraDevice(int facing) throws java.lang.RuntimeException {
        int numCameras = android.hardware.Camera.getNumberOfCameras();
        NoteLog.error(TAG, "[Camera1Manager]  openCameraImpl");
        if (numCameras == 0) {
            throw new RuntimeException("[openCameraImpl]  No Cameras!");
        } else {
            NoteLog.error(TAG, "[Camera1Manager]  numCameras: " + numCameras);
            int index;
            for (index = 0; index < numCameras; ++index) {
                android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
                android.hardware.Camera.getCameraInfo(index, cameraInfo);
                if (cameraInfo.facing == 0) {
                    break;
                }
            }
            // The loop ends with index equal to numCameras when nothing matched; with two front
            // cameras only, index is 2 and the call throws.
            if (index >= numCameras) {
                throw new RuntimeException("[openCameraImpl] Requested mCamera does not exist: " + facing);
            } else {
                NoteLog.error(TAG, "[Camera1Manager]  pre OpenCamera");
                android.hardware.Camera camera = android.hardware.Camera.open(index);
                NoteLog.error(TAG, "[Camera1Manager]  OpenCamera");
                cameraId = index;
                return camera;
            }
        }
    }

    /**
     * Works on this.camera as it is, so it expects startPreview to have opened the camera first.
     */
    public void applyPreviewParameters() {
        Camera camera = this.camera;
        NoteLog.debug(TAG, "[setPreviewParameters]  Camera Opened, Set Preview Parameters");
        // One missing value is enough for all four to be read again from the configurator, so the
        // sizes given to the constructor are replaced.
        if (this.parameters == null || this.screenSize == null || this.previewSize == null || thumbnailSize == null) {
            this.parameters = configurator.initFromCameraParameters(camera);
            screenSize = configurator.getScreenResolution();
            previewSize = configurator.getPreviewResolution();
            thumbnailSize = configurator.getPictureResolution();
        }
        try {
            this.configurator.setCameraParameters(camera, this.parameters, this.cameraId);
        } catch (RuntimeException runtimeException) {
            NoteLog.warn(TAG, "[setPreviewParameters]  Camera rejected parameters. Setting only minimal safe-mode parameters");
            NoteLog.info(TAG, "[setPreviewParameters]  Resetting to saved mCamera params");
            if (this.parameters != null) {
                try {
                    this.configurator.setCameraParameters(camera, parameters, cameraId);
                } catch (RuntimeException runtimeException1) {
                    NoteLog.warn(TAG, "[setPreviewParameters]  Camera rejected even safe-mode parameters! No configuration");
                }
            }
        }

        NoteLog.debug(TAG, "[setPreviewParameters]  End of Setting Preview Parameters");
        // Orientation and preview size are re-read after the parameters were applied, overwriting
        // any size passed to the constructor.
        this.displayOrientation = this.configurator.getDisplayOrientation();
        this.previewSize = this.configurator.getPreviewResolution();
    }

    @Override
    public boolean isOpened() {
        return camera != null;
    }

    /**
     * Starts the camera preview and, in auto focus mode, starts auto focus.
     */
    @Override
    public void stopPreview() {
        Camera camera = this.camera;

        try {
            NoteLog.error(TAG, "[startPreview]  startPreview start");
            // Returns when no camera is open or the preview already runs, so calling again does
            // not restart it.
            if (camera == null || previewing) {
                return;
            }
            NoteLog.error(TAG, "[startPreview]  startPreview error:");
            camera.startPreview();
            previewing = true;
            // An AutoFocusController is created only for the "auto" focus mode, with the 500 ms
            // default delay unless autoFocusDelay was changed.
            if (this.configurator != null && TextUtils.equals(this.configurator.getFocusMode(), "auto")) {
                NoteLog.error(TAG, "[startPreview]  mAutoFocusManager startAutoFocus");
                this.autoFocusManager =
                        new AutoFocusController(context, this.camera);
                this.autoFocusManager.setFocusDelay(
                        this.autoFocusDelay);
                this.autoFocusManager.start();
            }

        } catch (Exception e) {
            // Errors are only logged; if the failure came after camera.startPreview, previewing
            // stays true.
            NoteLog.errorWithTrace(TAG, "[startPreview]  startPreview error:", e);
        }

    }

    /**
     * Stops auto focus and the camera preview.
     */
    @Override
    public void startRecording() {
        AutoFocusController autoFocusManager = this.autoFocusManager;
        // Auto focus is stopped before the preview so that it does not run against a stopped
        // preview.
        if (autoFocusManager != null) {
            autoFocusManager.stop();
            this.autoFocusManager = null;
        }

        if (camera != null && previewing) {
            camera.addCallbackBuffer(null);
            // Clearing the preview callback detaches the handler registered by setCallback before
            // the preview stops.
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Returns whether the preview is running.
     */
    @Override
    public boolean isPreviewRunning() {
        return previewing;
    }

    @Override
    public void release() {
        // Dropping the camera reference makes isOpened false and lets the next startPreview open
        // the camera again.
        this.previewing = false;
        NoteLog.error(TAG, "[closeDriver]");
        if (this.camera != null) {
            NoteLog.error(TAG, "[closeDriver] camera != null");
            this.camera.release();
            this.camera = null;
        }
    }

    /**
     * Switches the torch on or off.
     */
    @Override
    public void setFocus(boolean on) throws AndroidRuntimeException {
        try {
            // The torch is only touched when the requested state differs from the current one, and
            // auto focus is paused while it changes.
            if (on != this.configurator.isTorchOn(this.camera) && this.camera != null) {
                if (this.autoFocusManager != null) {
                    this.autoFocusManager.stop();
                }
                this.configurator.setTorch(this.camera, on);
                if (this.autoFocusManager != null) {
                    this.autoFocusManager.resume();
                }
            }

        } catch (Exception e) {
            NoteLog.error(TAG, "[setTorch]  maybe light hardware broken ");
            // Any failure is rethrown wrapped, unlike the logging-only handling in the other
            // methods.
            throw new AndroidRuntimeException(e);
        }
    }

    @Override
    public void setCallback(AutoFocusManager handler) {
        if(camera != null){
            try {
                // Buffer size is width × height × bits per pixel / 8; a 1920×1080 preview at 12
                // bits per pixel needs 3110400 bytes. Only one buffer is queued, so later frames
                // reach the handler only if buffers are returned with addCallbackBuffer.
                camera.addCallbackBuffer(new byte[getPreviewWidth() * getPreviewHeight() * ImageFormat.getBitsPerPixel(getPreviewFormat()) / 8]);
                camera.setPreviewCallbackWithBuffer(handler);
            } catch (Exception e) {
                NoteLog.errorWithTrace(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Changes the zoom relative to the current zoom, in percent of the maximum zoom.
     */
    @Override
    public void setZoom(float zoom) {
        if (this.camera != null && !this.zooming) {
            this.zooming = true;
            // Any value below 1 except the minimum-int sentinel is negated: -20 becomes 20 and 0.5
            // becomes -0.5.
            if (zoom < 1 && zoom != -2147483648) {
                zoom = -zoom;
            }
            try {
                Camera.Parameters parameters = this.camera.getParameters();
                int maxZoom = parameters.getMaxZoom();
                int objectZoom;
                // Integer.MIN_VALUE toggles between 10% of maxZoom and maxZoom: with maxZoom 60,
                // minZoom is 6, so a current zoom of 30 goes to 6 and a current zoom of 6 goes to
                // 60.
                if (zoom == -2147483648) {
                    int currentZoom = parameters.getZoom();
                    int minZoom = (int) (maxZoom * 0.1);
                    objectZoom = currentZoom > minZoom ? minZoom : maxZoom;
                } else {
                    double factor = 0.01D;
                    // With maxZoom 100, current zoom 10 and zoom 20, the target is 10 + 20 × 0.01
                    // × 100 = 30; results are kept between 1% of maxZoom and maxZoom.
                    objectZoom = Math.min((int) ((double) parameters.getZoom() + (double) zoom * factor * maxZoom), maxZoom);
                    objectZoom = Math.max(objectZoom, (int) (maxZoom * factor));
                }

                NoteLog.error("CameraManager", "setZoomParameter  objectZoom : " + objectZoom + ",zoom:" + zoom
                        + ",maxZoom:" + maxZoom + ",currentZoom:" + parameters.getZoom());
                // Without zoom support the computed value is only logged.
                if (parameters.isZoomSupported()) {
                    parameters.setZoom(objectZoom);
                    this.camera.setParameters(parameters);
                }
            } catch (Exception e) {
                NoteLog.errorWithTrace(TAG, "[setZoomParameter]  SetZoomParameters : " + zoom, e);
            }
            // Reached after handled exceptions as well, so one failed call does not block later
            // ones.
            this.zooming = false;
        }
    }
    @Override
    public void setPreviewTexture(SurfaceTexture surface) throws Exception {
        // Does nothing while no camera is open.
        if(camera == null)
            return ;
        camera.setPreviewTexture(surface);
    }

    @Override
    public int getPreviewWidth() {
        // Returns -1 while the preview size is unknown.
        return previewSize == null ?-1 : previewSize.x;
    }

    @Override
    public Size getPreviewSize() {
        // Returns null while unknown, and a new Size on each call.
        if(previewSize == null)
            return null;
        return new Size(previewSize.x, previewSize.y);
    }

    @Override
    public Size getPictureSize() {
        if(thumbnailSize == null)
            return null;
        return new Size(thumbnailSize.x, thumbnailSize.y);
    }

    @Override
    public Size getVideoSize() {
        // Reports the screen resolution given to or read by the configurator.
        if(screenSize == null)
            return null;
        return new Size(screenSize.x, screenSize.y);
    }
}
