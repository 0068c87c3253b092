/*
 * Configures a legacy android.hardware.Camera for preview and still capture.
 * initFromCameraParameters measures the full display, picks preview and picture sizes and an fps
 * range, and returns a Parameters object without applying it. setCameraParameters then sets the
 * focus mode, a fixed 90-degree display orientation, the formats, sizes and focus areas, applies
 * them to the camera and reads back the preview size the driver accepted. Torch state can be
 * toggled and queried separately through setTorch and isTorchOn.
 */
package com.vivo.camerascan.camera2.cameralayer;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.android.notes.utils.NoteLog;
import com.vivo.camerascan.utils.CameraConfigUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CameraConfigurationManager {
    /**
     * Static, so the focus area is computed once and shared by every instance; later preview sizes
     * never recompute it.
     */
    private static List<Camera.Area> focusAreas = new ArrayList<>();
    private final Context context;
    private Point screenResolution;
    private Point previewResolution;
    private Point pictureResolution;
    private int previewFormat;
    private String focusMode;
    private Map<String, Object> cameraExtras;

    /**
     * Fixed at 90; nothing in the class changes it.
     */
    private int displayOrientation = 90;

    public CameraConfigurationManager(Context context, Point screenResolution, Point previewResolution, Point pictureResolution) {
        this.context = context;
        this.screenResolution = screenResolution;
        this.previewResolution = previewResolution;
        this.pictureResolution = pictureResolution;
    }


    /**
     * Must run before setCameraParameters when the constructor got null resolutions, since that
     * method dereferences both. It returns null when no window service is available; otherwise the
     * returned Parameters take effect only once passed to setCameraParameters.
     */
    public Camera.Parameters initFromCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        NoteLog.debug("CameraConfigurationManager", "[initFromCameraParameters]  The first time to get parameters");

        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (manager == null) {
            NoteLog.error("CameraConfigurationManager", "manager is null,device is not in natural status");
            return null;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics reports the whole display including system bar areas, so the size search
        // uses the full screen.
        manager.getDefaultDisplay().getRealMetrics(metrics);
        Point point = new Point();
        point.x = metrics.widthPixels;
        point.y = metrics.heightPixels;
        this.screenResolution = point;
        NoteLog.info("CameraConfigurationManager", "[initFromCameraParameters]  Screen resolution: " + this.screenResolution);
        previewResolution = CameraConfigUtils.findBestPreviewSize(parameters, screenResolution);
        pictureResolution = CameraConfigUtils.findBestPictureSize(parameters, screenResolution);
        NoteLog.info("CameraConfigurationManager", "[initFromCameraParameters]  previewResolution: " + previewResolution);
        NoteLog.info("CameraConfigurationManager", "[initFromCameraParameters]  pictureResolution: " + pictureResolution);
        //设置预览Fps
        CameraConfigUtils.setBestPreviewFps(parameters, 20, 30);
        return parameters;
    }

    public Point getScreenResolution() {
        return screenResolution;
    }

    public Point getPreviewResolution() {
        return previewResolution;
    }

    public Point getPictureResolution() {
        return pictureResolution;
    }

    public int getPreviewFormat() {
        return previewFormat;
    }

    public void setCameraParameters(Camera theCamera, Camera.Parameters parameters, int displayRotation) {
        if (parameters == null) {
            parameters = theCamera.getParameters();
        }

        disableTorch(parameters);
        CameraConfigUtils.setFocusMode(parameters, false);
        // Read back after CameraConfigUtils has chosen the mode, so getFocusMode reports what was
        // actually set on the parameters.
        focusMode = parameters.getFocusMode();
        try {
            // If setDisplayOrientation fails, the 90-degree turn is applied to captured pictures
            // through setRotation instead. NoSuchMethodError is caught separately because it is an
            // Error, not an Exception.
            theCamera.setDisplayOrientation(displayOrientation);
        } catch (Exception e) {
            parameters.setRotation(90);
        } catch (NoSuchMethodError e) {
            parameters.setRotation(90);
        }

        previewFormat = findPreviewFormat(parameters);

        // -1 means neither NV21 nor YV12 is supported, and the driver's current format is left in
        // place.
        if (previewFormat >= 0) {
            parameters.setPreviewFormat(previewFormat);
        }
        parameters.setPreviewSize(previewResolution.x, previewResolution.y);
        parameters.setPictureSize(pictureResolution.x, pictureResolution.y);//照片
        // findPictureFormat returns 0 when JPEG, RGB_565 and NV21 are all unsupported, and that 0
        // is still set.
        parameters.setPictureFormat(findPictureFormat(parameters));
        setFocusAreas(parameters);

        theCamera.setParameters(parameters);
        // The driver may adjust the preview size, so the accepted size is read back and written
        // into the existing previewResolution Point, which any holder of that Point also sees.
        Camera.Parameters afterParameters = theCamera.getParameters();
        Camera.Size afterSize = afterParameters.getPreviewSize();
        if (afterSize != null && (previewResolution.x != afterSize.width || previewResolution.y != afterSize.height)) {
            previewResolution.x = afterSize.width;
            previewResolution.y = afterSize.height;
        }
    }


    private void setFocusAreas(Camera.Parameters parameters) {
        if (cameraExtras == null || parameters == null) {
            return;
        }
        if (focusAreas.isEmpty()) {
            int left, top, right, bottom;
            // For a landscape preview, the area is as wide as the preview is tall, in the driver's
            // -1000..1000 space. For 1920x1080, left = -(1080 * 1000) / 1920 = -562 and right is
            // 562, spanning the full height.
            if (previewResolution.x > previewResolution.y) {
                left = -(previewResolution.y * 1000) / previewResolution.x;
                top = -1000;
                right = previewResolution.y * 1000 / previewResolution.x;
                bottom = 1000;
            } else {
                left = -1000;
                top = -(previewResolution.x * 1000) / previewResolution.y;
                right = 1000;
                bottom = -(previewResolution.x * 1000) / previewResolution.y;
            }
            // Clamped to the -1000..1000 range Camera.Area coordinates must stay within.
            left = left < -1000 ? -1000 : left;
            top = top < -1000 ? -1000 : top;
            right = right > 1000 ? 1000 : right;
            bottom = bottom > 1000 ? 1000 : bottom;

            Rect focusArea = new Rect(left, top, right, bottom);
            Camera.Area area = new Camera.Area(focusArea, 1000);
            focusAreas.add(area);
        }
        // Areas are set only if the driver accepts at least one and the extras entry FocusArea
        // equals YES.
        if (parameters.getMaxNumFocusAreas() > 0) {
            if (TextUtils.equals((String) cameraExtras.get("FocusArea"), "YES")
                    && !focusAreas.isEmpty()) {
                parameters.setFocusAreas(focusAreas);
            }
        }
    }

    private void disableTorch(Camera.Parameters parameters) {
        setTorchMode(parameters, false);
    }

    /**
     * Reads, edits and writes back the camera's current parameters; a failed write is rethrown as
     * AndroidRuntimeException.
     */
    public void setTorch(Camera camera, boolean newSetting) {
        Camera.Parameters parameters = camera.getParameters();
        setTorchMode(parameters, newSetting);
        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            NoteLog.debug("CameraConfigurationManager", "[setTorch] Toggle Torch Error");
            throw new AndroidRuntimeException(e);
        }
    }

    private void setTorchMode(Camera.Parameters parameters, boolean newSetting) {
        CameraConfigUtils.setTorch(parameters, newSetting);
    }

    private int findPreviewFormat(Camera.Parameters parameters) {
        List<Integer> previewFormats = parameters.getSupportedPreviewFormats();
        // NV21 is preferred over YV12.
        if (previewFormats.contains(android.graphics.ImageFormat.NV21)) {
            return android.graphics.ImageFormat.NV21;
        } else if (previewFormats.contains(android.graphics.ImageFormat.YV12)) {
            return android.graphics.ImageFormat.YV12;
        }
        return -1;
    }

    private int findPictureFormat(Camera.Parameters parameters) {
        List<Integer> pictureForamats = parameters.getSupportedPictureFormats();
        // Preference order is JPEG, then RGB_565, then NV21.
        if (pictureForamats.contains(android.graphics.ImageFormat.JPEG)) {
            return android.graphics.ImageFormat.JPEG;
        } else if (pictureForamats.contains(android.graphics.ImageFormat.RGB_565)) {
            return android.graphics.ImageFormat.RGB_565;
        } else if (pictureForamats.contains(android.graphics.ImageFormat.NV21)) {
            return android.graphics.ImageFormat.NV21;
        }
        return 0;
    }

    public int getDisplayOrientation() {
        return displayOrientation;
    }

    /**
     * FLASH_MODE_ON counts as on, as does TORCH; a null camera or null parameters read as off.
     */
    public boolean isTorchOn(Camera camera) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters != null) {
                String flashMode = parameters.getFlashMode();

                return flashMode != null && (Camera.Parameters.FLASH_MODE_ON.equals(flashMode) ||
                        Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode));
            }
        }
        return false;
    }

    public String getFocusMode() {
        return focusMode;
    }

}
