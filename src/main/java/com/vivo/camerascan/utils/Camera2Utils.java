/*
 * Camera2 helpers: one picks the preview size best fitting the screen, the other decides from the
 * back camera's hardware level whether camera2 should be used.
 */
package com.vivo.camerascan.utils;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;

import com.android.notes.utils.NoteLog;

public class Camera2Utils {
    public static Size chooseBestPreviewSize(Size[] choices, final int screenWidth, final int screenHeight) {
        NoteLog.info("Camera2ConfigurationUtils", "screen:  " + screenWidth + "x" + screenHeight);
        double difference = Double.POSITIVE_INFINITY;
        //一、屏幕比例统一为短边比长边
        double screenRatio = ((double) screenWidth) / screenHeight;
        // A screen of 2400x1080 becomes 0.45, matching a portrait 1080x2400.
        if (screenRatio >= 1) screenRatio = 1 / screenRatio;
        // choices must hold at least one size.
        Size bestRatioSize = choices[0];
        boolean bigEnough;
        for (Size size : choices) {
            bigEnough = size.getWidth() > size.getHeight() ? true : false;

            // Each size is turned to portrait, so 1920x1080 is compared as 1080x1920.
            int sizeWidth = bigEnough ? size.getHeight() : size.getWidth();
            int sizeHeight = bigEnough ? size.getWidth() : size.getHeight();

            //二、假如有全屏的尺寸，直接选取
            if (sizeWidth == screenWidth && sizeHeight == screenHeight) {
                NoteLog.info("Camera2ConfigurationUtils", "choose PreviewSize:  " + size.getWidth() + "x" + size.getHeight());
                return size;
            }

            //三、否则选取比例最接近的尺寸
            double ratio = Math.abs((double) sizeWidth / sizeHeight - screenRatio);
            // Strict comparison keeps the earlier size on ties. With a 0.45 screen, 1920x1080
            // (diff 0.1125) beats 1440x1080 (diff 0.3).
            if (ratio < difference) {
                difference = ratio;
                bestRatioSize = size;
            }
        }
        NoteLog.info("Camera2ConfigurationUtils", "choose PreviewSize:  " + bestRatioSize.getWidth() + "x" + bestRatioSize.getHeight());
        return bestRatioSize;
    }

    /**
     * 判断是否支持camera2
     */
    public static boolean isCamera2Supported(Context context) {
        CameraManager mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            if (mCameraManager.getCameraIdList().length <= 0) {
                NoteLog.error("Camera2ConfigurationUtils", "[setupCamera] the devices has non camera , return ");
                return false;
            }
            String[] cameraIdList = mCameraManager.getCameraIdList();

            boolean compatible = false;

            for (String id : cameraIdList) {
                CameraCharacteristics cameraCharacteristics = mCameraManager.getCameraCharacteristics(id);
                //后摄像头
                Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);

                // A camera that reports no facing is treated as a back camera.
                if (facing != null && facing != CameraCharacteristics.LENS_FACING_BACK) {
                    continue;
                }

                Integer hardwareLevel = cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                NoteLog.error("Camera2ConfigurationUtils", "[isSupportCamera2] hardwareLevel:" + hardwareLevel);
                if (hardwareLevel != null) {
                    if (hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL || hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3) {
                        compatible = true;
                    }
                }
                // Returns from inside the loop, so only the first back camera decides: FULL or
                // LEVEL_3 gives true, anything else false.
                return compatible;
            }
        } catch (Exception e) {
            // Any failure to query the camera service reports camera2 as unsupported.
            return false;
        }
        return false;

    }
}
